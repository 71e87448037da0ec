/*
 * Callbacks through which the distribution presenter delivers a goal-completion result or reports
 * a failure.
 */
package fr.sybenex.bewellconnect.myoxy.distributiongraphic;

import fr.sybenex.bewellconnect.dashboard.data.holders.GoalCompletion;

interface DistributionView {

    void showError();

    void showDistribution(GoalCompletion goalCompletion);
}

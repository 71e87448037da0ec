/*
 * Callbacks the presenter uses to hand loaded goal ranges, or a failure, to the screen.
 */
package fr.sybenex.bewellconnect.mytensio.info;

import fr.sybenex.bewellconnect.goals.GoalSettings;

interface InfoView {
    void showError();

    void showGoals(GoalSettings systolicGoal, GoalSettings diastolicGoal);

    void showPulse(GoalSettings goal);
}

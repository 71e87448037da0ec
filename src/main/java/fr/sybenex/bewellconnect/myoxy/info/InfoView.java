/*
 * Callbacks that receive goal thresholds to display, or report that loading them failed.
 */
package fr.sybenex.bewellconnect.myoxy.info;

import fr.sybenex.bewellconnect.goals.GoalSettings;

interface InfoView {

    void onLoadError();

    void showClassification(GoalSettings goalSettings);
}

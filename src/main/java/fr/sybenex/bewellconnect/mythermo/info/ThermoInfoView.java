/*
 * Callbacks a presenter uses to deliver loaded goal settings or a failure.
 */
package fr.sybenex.bewellconnect.mythermo.info;

import fr.sybenex.bewellconnect.goals.GoalSettings;

interface ThermoInfoView {
	void showError();

	void showGoals(GoalSettings goalSettings);
}

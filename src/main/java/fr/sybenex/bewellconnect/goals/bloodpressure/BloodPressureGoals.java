/*
 * Declares read access to the systolic and diastolic goal settings.
 */
package fr.sybenex.bewellconnect.goals.bloodpressure;

import fr.sybenex.bewellconnect.goals.GoalSettings;

public interface BloodPressureGoals {

    GoalSettings getSystolicGoal();

    GoalSettings getDiastolicGoal();

}

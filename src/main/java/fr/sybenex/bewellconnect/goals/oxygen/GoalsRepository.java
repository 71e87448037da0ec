/*
 * Declares the oxygen saturation goal settings and the bounds for its value picker.
 */
package fr.sybenex.bewellconnect.goals.oxygen;

import fr.sybenex.bewellconnect.goals.GoalSettings;

public interface GoalsRepository {

    GoalSettings getOxygenGoal();

    int[] getPickerValues();
}

/*
 * Colors a value against the oxygen saturation goal and derives the value picker's bounds from its
 * ranges.
 */
package fr.sybenex.bewellconnect.goals.oxygen;

import fr.sybenex.bewellconnect.goals.GoalRegistry;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;

public class GoalGradingTable extends GoalRegistry implements GoalsRepository {

    public static final int DEFAULT_VALUE_PICKER = 95;

    public GoalGradingTable(ProfileListResponse response) {
        loadGoals(response);
    }

    public MeasurementColor getColor(int value) {
        return classify("Oxygen saturation", value);
    }

    @Override
    public GoalSettings getOxygenGoal() {
        return getGoal("Oxygen saturation").copy();
    }

    @Override
    public int[] getPickerValues() {
        GoalSettings goals = getOxygenGoal();
        // Takes the first red lower bound and the first green upper bound, truncated, so 85.0 and
        // 100.0 give {85, 100}. Both lists must be non-empty.
        return new int[]{(int) goals.red.get(0).from, (int) goals.green.get(0).to};
    }

}

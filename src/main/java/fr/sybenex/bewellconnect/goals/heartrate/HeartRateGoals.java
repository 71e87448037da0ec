/*
 * Reads heart rate bounds from the goal loaded out of a profile response, and colors a value
 * against the same goal.
 */
package fr.sybenex.bewellconnect.goals.heartrate;

import fr.sybenex.bewellconnect.goals.GoalRegistry;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

public final class HeartRateGoals extends GoalRegistry implements GoalStore {

    public static final int DEFAULT_PULSE = 70;

    public HeartRateGoals(ProfileListResponse response) {
        loadGoals(response);
    }

    @Override
    public double getHyperLimit() {
        GoalSettings goal = getGoal("Heart Rate");

        // Takes the second red range's upper bound, or the first's if only one exists, minus one.
        // So red 40–50 and 120–200 gives 199. A missing goal or an empty red list fails here.
        return goal.red.size() > 1 ? goal.red.get(1).to - 1 : goal.red.get(0).to - 1;
    }

    public MeasurementColor getColor(int value) {
        return classify("Heart Rate", value);
    }

    @Override
    public double getGreenMax() {
        GoalSettings goal = getGoal("Heart Rate");
        // Returns 0 when the goal, its green list or the first green range is missing.
        return goal != null && !ListUtils.isEmpty(goal.green) && goal.green.get(0) != null ? goal.green.get(0).to : 0;
    }

    @Override
    public double getOrangeMin() {
        // Unlike the green getters, this needs the goal and at least one orange range.
        return getGoal("Heart Rate").orange.get(0).from;
    }

    @Override
    public double getGreenMin() {
        GoalSettings goal = getGoal("Heart Rate");
        return goal != null && !ListUtils.isEmpty(goal.green) && goal.green.get(0) != null ? goal.green.get(0).from : 0;
    }

    @Override
    public double getHypoLimit() {
        GoalSettings goal = getGoal("Heart Rate");
        if (goal == null || ListUtils.isEmpty(goal.red)) return 0;

        // With two or more red ranges, the second one's lower bound is used.
        int position = goal.red.size() > 1 ? 1 : 0;

        return goal.red.get(position) == null ? 0 : goal.red.get(position).from;
    }

}

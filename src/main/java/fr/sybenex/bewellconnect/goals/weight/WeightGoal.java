/*
 * Loads weight limits from a profile response. It first adjusts an existing WEIGHT goal and writes
 * it back to the current profile. getWeightLimits reads the result under the same WEIGHT key.
 */
package fr.sybenex.bewellconnect.goals.weight;

import fr.sybenex.bewellconnect.goals.GoalMapper;
import fr.sybenex.bewellconnect.goals.GoalRegistry;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class WeightGoal extends GoalRegistry {


    public WeightGoal(ProfileListResponse components) {

        // When a WEIGHT goal is found, its limits are reset and the current profile is updated
        // with it before loadGoals runs.
        Goal weightGoal = GoalMapper.findOldGoal(components.getGoal(), "WEIGHT");
        if (weightGoal != null) {
            resetGoalLimits(weightGoal);
            Dao.profile().getCurrentProfile().updateGoal(weightGoal);
        }
        loadGoals(components);
    }

    /**
     * Sets the lower bound of the first green limit and the upper bound of the
     * first red limit to zero.
     */
    public Goal resetGoalLimits(Goal goal) {

        if (goal != null) {
            goal.getGoalLimits().getGreen().get(0).setFrom(0d);
            goal.getGoalLimits().getRed().get(0).setTo(0d);
        }

        return goal;
    }

    /**
     * Returns null when no WEIGHT goal was loaded; otherwise it returns the goal's copy().
     */
    public GoalSettings getWeightLimits() {
        if (getGoal("WEIGHT") != null) {
            return getGoal("WEIGHT").copy();
        }
        return null;
    }
}

/*
 * Loads the sleep and step goals from a profile response and reads back their settings and target
 * amounts. The constructor first patches the stored "Sleep quantity" and "Steps day" goals and
 * pushes them to the current profile, then passes the whole response to loadGoals, which is what
 * the getters below read from. The settings getters return a copy, or null when the goal is
 * absent. The amount getters fall back to a default instead.
 */
package fr.sybenex.bewellconnect.goals.activity;

import fr.sybenex.bewellconnect.goals.GoalMapper;
import fr.sybenex.bewellconnect.goals.GoalRegistry;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.ValueRange;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.List;

public class GoalsRepositoryImpl extends GoalRegistry implements GoalsCalculator {

    public static final int DEFAULT_SLEEP_GOAL = 8;
    public static final int DEFAULT_STEP_GOAL = 10000;

    public static final int MAX_STEPS = 200000;

    public GoalsRepositoryImpl(ProfileListResponse profileListResponse) {
        // A null here means the response holds no such goal, so nothing is saved to the profile.
        Goal goal = clampGreenFrom(GoalMapper.findOldGoal(profileListResponse.getGoal(), "Sleep quantity"));
        if (goal != null) {
            Dao.profile().getCurrentProfile().updateGoal(goal);
        }

        goal = clampGreenFrom(GoalMapper.findOldGoal(profileListResponse.getGoal(), "Steps day"));
        if (goal != null) {
            Dao.profile().getCurrentProfile().updateGoal(goal);

        }
        loadGoals(profileListResponse);
    }

    /**
     * A non-null goal needs at least one green range. It is changed in place when its first green
     * lower bound equals Double.MIN_VALUE, and the same object is returned.
     */
    private Goal clampGreenFrom(Goal goal) {
        if (goal != null  &&  goal.getGoalLimits().getGreen().get(0).getFrom() == Double.MIN_VALUE) {
            goal.getGoalLimits().getGreen().get(0).setFrom(0);
        }
        return goal;
    }

    @Override
    public GoalSettings getSleepGoal() {
        if (getGoal("Sleep quantity") != null) {
            return getGoal("Sleep quantity").copy();
        } else return null;
    }

    @Override
    public GoalSettings getStepGoal() {
        if (getGoal("Steps day") != null) {
            return getGoal("Steps day").copy();
        } else return null;
    }

    @Override
    public int getSleepGoalAmount() {
        if (getGoal("Sleep quantity") == null) {
            // The amount is in minutes, the default in hours.
            return DEFAULT_SLEEP_GOAL * 60;
        }
        List<ValueRange> list = getGoal("Sleep quantity").green;
        ValueRange value = list.get(0);
        // The target is the first green range's lower bound, or its upper bound when the lower
        // bound is 0. The cast drops any fraction, so from 0 and to 450.7 gives 450.
        double sleepGoal = value.from;
        if (sleepGoal == 0) {
            sleepGoal = value.to;
            if (sleepGoal == 0) {
                return 0;
            }
        }
        return (int) sleepGoal;
    }

    @Override
    public int getStepGoalAmount() {
        if (getGoal("Steps day") == null) {
            return DEFAULT_STEP_GOAL;
        }
        List<ValueRange> list = getGoal("Steps day").green;
        ValueRange value = list.get(0);
        double stepsGoal = value.from;
        if (stepsGoal == 0) {
            stepsGoal = value.to;
            if (stepsGoal == 0) {
                return 0;
            }
        }
        return (int) stepsGoal;
    }
}

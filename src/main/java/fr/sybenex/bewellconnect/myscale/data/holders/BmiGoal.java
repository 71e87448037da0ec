/*
 * Builds BMI goals as Goal objects carrying green, orange and red limit bands, and grades a BMI
 * value against a goal, using the default goal when none is given. The green band runs from 18.5
 * up to the caller's target, orange covers 16.5 to 18.5 and target to 30, and red is open-ended
 * above 30 and below 16.5.
 */
package fr.sybenex.bewellconnect.myscale.data.holders;

import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.GoalLimit;
import fr.sybenex.bewellconnect.zbase.data.GoalLimits;
import fr.sybenex.bewellconnect.zbase.data.grading.Grading;

import java.util.Arrays;
import java.util.Date;

public class BmiGoal {
    public static final String LABEL = "BMI";
    public static final double MIN = 0D;
    public static final double MAX = Double.MAX_VALUE;
    public static final double GREEN_FROM = 18.5D;
    public static final int GREEN_TO = 25;
    public static final double ORANGE_TO = 30D;

    public static Goal defaultGoal() {
        // The default target is 25, giving a green band of 18.5 to 25 and an upper orange band of
        // 25 to 30.
        return newGoal(GREEN_TO, null);
    }

    public static Grading gradingOf(Goal goal, double value) {
        if (goal == null) {
            goal = defaultGoal();
        }

        return Grading.gradingOf(goal, value);
    }

    public static Goal newGoal(float targetWeight, String completionDate) {
        Goal goal = new Goal();

        goal.setLabel(LABEL);

        // Both dates are set only when a completion date is given; otherwise neither is set.
        if (completionDate != null) {
            goal.setCompletionDate(completionDate);
            goal.setCreationDate(DateUtils2.formatDate(new Date()));
        }

        GoalLimits limits = new GoalLimits();
        GoalLimit green = new GoalLimit(GREEN_FROM, targetWeight);
        GoalLimit orange_1 = new GoalLimit(16.5D, GREEN_FROM);
        GoalLimit orange_2 = new GoalLimit(targetWeight, ORANGE_TO);
        GoalLimit red_1 = new GoalLimit();
        GoalLimit red_2 = new GoalLimit();

        red_1.setFrom(ORANGE_TO);
        red_2.setTo(16.5D);

        limits.setGreen(green.toArray());
        limits.setOrange(Arrays.asList(orange_1, orange_2));
        limits.setRed(Arrays.asList(red_1, red_2));

        goal.setGoalLimits(limits);

        return goal;
    }
}

/*
 * Grades glucose readings into five levels. Each level ties an indicator drawable to a grading key
 * from GlucoseGoalSource and a color resource. A value is graded against a goal's green, red and
 * orange ranges, and a stored key is turned back into a level or a color.
 */
package fr.sybenex.bewellconnect.goals.gluco;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.goals.GoalSettings;

public enum GlucoGrading {

    HYPER_ORANGE(R.drawable.gluco_goal_orange_hyper, GlucoseGoalSource.GOAL_ORANGE_PLUS, R.color.indicator_orange),

    HYPO_ORANGE(R.drawable.gluco_goal_orange_hypo, GlucoseGoalSource.GOAL_ORANGE_MINUS, R.color.indicator_orange),

    HYPO_RED(R.drawable.gluco_goal_red_hypo, GlucoseGoalSource.GOAL_RED_MINUS, R.color.indicator_red),

    HYPER_RED(R.drawable.gluco_goal_red_hyper, GlucoseGoalSource.GOAL_RED_PLUS, R.color.indicator_red),

    NORMAL(R.drawable.ic_glucose_level_green, GlucoseGoalSource.GOAL_GREEN, R.color.indicator_green);

    public final int indicatorResId;
    public final String grading;
    public final int color;

    GlucoGrading(int indicatorResId, String grading, int color) {
        this.indicatorResId = indicatorResId;
        this.grading = grading;
        this.color = color;
    }

    public static GlucoGrading fromString(String grading) {
        // Plain "red" and "orange" become their plus variants. Any key that still matches no level
        // throws IllegalArgumentException.
        if (grading.equals("red")) {
            grading = GlucoseGoalSource.GOAL_RED_PLUS;
        }
        if (grading.equals("orange")) {
            grading = GlucoseGoalSource.GOAL_ORANGE_PLUS;
        }
        for (GlucoGrading anEnum : values()) {
            if (anEnum.grading.equals(grading)) {
                return anEnum;
            }
        }
        throw new IllegalArgumentException("invalid grading = " + grading);
    }

    public static int getGrading(String grading) {
        for (GlucoGrading anEnum : values()) {
            if (anEnum.grading.equals(grading)) {
                return anEnum.color;
            }
        }
        // Only the five variant keys match, so plain "red", plain "orange" and unknown keys all
        // get grey.
        return R.color.grey_85;
    }

    public static GlucoGrading getGrading(GoalSettings goal, double value) {
        if (goal == null) {
            return NORMAL;
        }
        // Green is tested first, then the first red range as hypo and the second as hyper, then up
        // to two orange ranges. One green and two red ranges are required. A value in none of them
        // counts as NORMAL, as does a null goal.
        if (goal.green.get(0).contains(value)) {
            return NORMAL;
        } else if (goal.red.get(0).contains(value)) {
            return HYPO_RED;
        } else if (goal.red.get(1).contains(value)) {
            return HYPER_RED;
        } else if (goal.orange.size() > 0 && goal.orange.get(0).contains(value)) {
            return HYPO_ORANGE;
        } else if (goal.orange.size() > 1 && goal.orange.get(1).contains(value)) {
            return HYPER_ORANGE;
        }
        return NORMAL;
    }

}

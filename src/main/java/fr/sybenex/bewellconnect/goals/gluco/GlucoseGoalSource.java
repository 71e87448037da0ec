/*
 * Holds the grading keys and tendency labels, and declares the glucose goal lookups: one per time
 * slot, the general goal, display limits, and a step that fills in missing goal bounds.
 */
package fr.sybenex.bewellconnect.goals.gluco;

import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;

import java.util.List;

public interface GlucoseGoalSource {

    /**
     * The GOAL_ constants below are the grading keys that GlucoGrading matches against.
     */
    String HYPER_TENDENCY = "Hyper";
    String HYPO_TENDENCY = "Hypo";
    String MIX_TENDENCY = "+/-";
    String NO_TENDENCY = "No Tendency";
    String GOAL_ORANGE = "orange";
    String GOAL_ORANGE_PLUS = "orange_plus";
    String GOAL_ORANGE_MINUS = "orange_minus";
    String GOAL_GREEN = "green";
    String GOAL_RED = "red";
    String GOAL_RED_PLUS = "red_plus";
    String GOAL_RED_MINUS = "red_minus";

    GoalSettings getPreMealGoal();

    GoalSettings getNightGoal();

    GoalSettings getPostMealGoal();

    GoalSettings getEveningGoal();

    GoalSettings getGlucoseGoal();

    double[] getLimits();

    List<Goal> applyDefaultLimits(Goal[] goals);
}

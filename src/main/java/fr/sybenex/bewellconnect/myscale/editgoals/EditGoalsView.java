/*
 * Callbacks the weight-goal presenter uses to update the goal-editing screen.
 */
package fr.sybenex.bewellconnect.myscale.editgoals;

public interface EditGoalsView {

    void showSaveError();

    void showGoalData(double[] goal, String currentDate);

    void showLockedGoalsDialog();

    void onGoalSaved();
}

/*
 * Callbacks the goal-editing logic uses to show thresholds, errors or the locked-goals dialog, and
 * to close the screen.
 */
package fr.sybenex.bewellconnect.mythermo.editgoals;

public interface EditGoalsView {
    void showError();

    void showGoals(double normalTemperature, double dangerTemperature, String unitLabel);

    void showLockedGoalsDialog();

    void closeScreen();
}

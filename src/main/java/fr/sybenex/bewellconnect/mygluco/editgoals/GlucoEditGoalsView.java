/*
 * Callbacks the goals presenter uses to update or close the screen.
 */
package fr.sybenex.bewellconnect.mygluco.editgoals;

public interface GlucoEditGoalsView {

    void showGoals();

    void showError();

    void showLockedDialog();

    void closeScreen();
}

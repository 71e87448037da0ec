/*
 * Callbacks through which the presenter hands bound values, save success, locked goals and errors
 * back to the screen.
 */
package fr.sybenex.bewellconnect.mytensio.editgoals;

public interface TensioEditGoalsView {
    void showError();

    void showDangerGoals(int dangerSysLow, int dangerDiaLow, int dangerSysHigh, int dangerDiaHigh);


    void showLockedGoals();

    void showNormalGoals(int normalSysFrom, int normalDiaFrom, int normalSysTo, int normalDiaTo);

    void onGoalSaved();


}

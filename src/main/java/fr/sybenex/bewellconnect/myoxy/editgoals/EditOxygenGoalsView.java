/*
 * Callbacks the oxygen goals presenter uses to show limits, outcomes and errors.
 */
package fr.sybenex.bewellconnect.myoxy.editgoals;

public interface EditOxygenGoalsView {

    void showError();

    void showRanges(final int normalFrom, final int normalTo);

    void showLockedGoals();

    void onSaved();
}

package fr.sybenex.bewellconnect.mycoach.editgoals;

/**
 * Callbacks from the presenter; each save that is not cancelled reports exactly one of the three
 * results.
 */
interface EditGoalsView {

    /**
     * Show the current goals in the UI.
     * @param steps The number of steps of goals.
     * @param sleep The sleep time goal in hours.
     */
    void showGoals(int steps, int sleep);

    /** The goal values were updated both in the local database and the web API. */
    void onSaveSuccess();

    /** The server refused the goals update (HTTP 403): the goals are locked. */
    void onLockedGoals();

    /** The goals may not have been sent to the web API. */
    void onSaveError();
}

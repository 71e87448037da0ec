package fr.sybenex.bewellconnect.mycoach.editgoals;

/**
 * Saves the goals from the UI.
 */
interface GoalSaver {

    /**
     * Saves the steps and sleep goals entered in the UI.
     * @param steps The steps objective.
     * @param sleepHours The sleep time objective in hours.
     */
    void save(float steps, float sleepHours);

    /**
     * Cancels the data operation.
     */
    void cancel();
}

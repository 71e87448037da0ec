/*
 * Contract for loading weight goals and saving a target weight with a date.
 */
package fr.sybenex.bewellconnect.myscale.editgoals;

import java.util.Date;

public interface EditGoalsPresenter {

    void loadGoals();

    void saveGoal(float weightGoal, Date date);
}

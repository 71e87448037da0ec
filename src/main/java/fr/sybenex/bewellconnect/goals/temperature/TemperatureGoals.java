/*
 * Declares reading and replacing the temperature goal, plus getters that return range bounds as
 * arrays, which TemperatureGoal fills as {from, to}.
 */
package fr.sybenex.bewellconnect.goals.temperature;

import fr.sybenex.bewellconnect.goals.GoalSettings;

public interface TemperatureGoals {

    void setTemperatureGoal(GoalSettings goal);

    double[] getGreenLowBounds();

    double[] getGreenHighBounds();

    double[] getRedLowBounds();

    GoalSettings getTemperatureGoal();

    double[] getRedHighBounds();

    double[] getOrangeLowBounds();

}

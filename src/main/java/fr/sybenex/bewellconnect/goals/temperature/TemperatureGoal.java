/*
 * Classifies body-temperature readings against the single goal named Temperature in GoalRegistry,
 * and exposes that goal's ranges as {from, to} arrays. The colour check applies fixed bounds
 * before classify. isOutOfRange builds on that check and then tests only index 1 of the orange and
 * red range lists.
 */
package fr.sybenex.bewellconnect.goals.temperature;

import fr.sybenex.bewellconnect.goals.GoalRegistry;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.goals.ValueRange;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;

public final class TemperatureGoal extends GoalRegistry implements TemperatureGoals {


    public static final int DEFAULT_VALUE_PICKER = 37;


    public TemperatureGoal(ProfileListResponse components) {
        loadGoals(components);
    }

    /**
     * Both bounds are inclusive: 30.0 and 43.0 are classified, while 29.9 or 43.1 return
     * OUTSIDE_BOUNDS without reading the goal.
     */
    public MeasurementColor colorForTemperature(float temperature) {

        // bounds for temperature (°C)
        if (temperature < 30 || temperature > 43) {
            return MeasurementColor.OUTSIDE_BOUNDS;
        }
        return classify("Temperature", temperature);
    }

    @Override
    public void setTemperatureGoal(GoalSettings limits) {
        // Replaces the stored goal under the same key that classify and every getter read.
        putGoal("Temperature", limits);
    }

    /**
     * For example, a reading in the lower red range gets a colour but falls in neither index-1
     * range, so it returns false. The goal must hold at least two orange ranges and two red
     * ranges, because index 1 is read.
     */
    public boolean isOutOfRange(float value) {
        MeasurementColor color = colorForTemperature(value);

        if (color == MeasurementColor.GREEN || color == MeasurementColor.OUTSIDE_BOUNDS) {
            return false;
        }

        // only the upper orange and red ranges count as out of range
        GoalSettings goal = getGoal("Temperature");
        ValueRange orange = goal.orange.get(1);
        ValueRange red = goal.red.get(1);

        return orange.contains(value) || red.contains(value);
    }

    @Override
    public double[] getGreenLowBounds() {
        ValueRange gl = getGoal("Temperature").orange.get(0);
        return new double[]{gl.from, gl.to};
    }

    @Override
    public double[] getGreenHighBounds() {
        ValueRange gl = getGoal("Temperature").orange.get(1);
        return new double[]{gl.from, gl.to};
    }

    @Override
    public double[] getRedLowBounds() {
        // Index 0 of red holds the lower red range and index 1 the upper one, which is the range
        // isOutOfRange tests.
        ValueRange gl = getGoal("Temperature").red.get(0);
        return new double[]{gl.from, gl.to};
    }

    @Override
    public GoalSettings getTemperatureGoal() {
        return getGoal("Temperature").copy();
    }

    @Override
    public double[] getRedHighBounds() {
        ValueRange gl = getGoal("Temperature").red.get(1);
        return new double[]{gl.from, gl.to};
    }

    @Override
    public double[] getOrangeLowBounds() {
        ValueRange gl = getGoal("Temperature").green.get(0);
        return new double[]{gl.from, gl.to};
    }
}

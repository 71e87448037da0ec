/*
 * Plain holder for three lists of GoalLimit, grouped as green, orange and red. Each getter returns
 * the stored list itself, so changes made through it alter this object, and each list is null
 * until it is set.
 */
package fr.sybenex.bewellconnect.mythermo.data.holders;

import fr.sybenex.bewellconnect.zbase.data.GoalLimit;

import java.util.ArrayList;

public class TemperatureGoalLimits {
    private ArrayList<GoalLimit> green;
    private ArrayList<GoalLimit> orange;
    private ArrayList<GoalLimit> red;

    public ArrayList<GoalLimit> getGreen() {
        return green;
    }

    public ArrayList<GoalLimit> getOrange() {
        return orange;
    }

    public ArrayList<GoalLimit> getRed() {
        return red;
    }

    public void setGreen(ArrayList<GoalLimit> green) {
        this.green = green;
    }

    public void setOrange(ArrayList<GoalLimit> orange) {
        this.orange = orange;
    }

    public void setRed(ArrayList<GoalLimit> red) {
        this.red = red;
    }
}

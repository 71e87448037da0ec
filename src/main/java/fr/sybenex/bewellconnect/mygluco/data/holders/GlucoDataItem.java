/*
 * Serializable holder for one glucose reading shown in the app: a numeric value, a meal-time code
 * tagged with GlucoData.MealTime, and an icon resource id. It is filled and read through plain
 * setters and getters.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import java.io.Serializable;

public class GlucoDataItem implements Serializable {

    @GlucoData.MealTime
    private int mealTime;
    private int iconRes;
    private double value;

    public int getIconRes() {
        return iconRes;
    }

    public int getMealTime() {
        return mealTime;
    }

    public double getValue() {
        return value;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setMealTime(int mealTime) {
        this.mealTime = mealTime;
    }

    public void setValue(double value) {
        this.value = value;
    }
}

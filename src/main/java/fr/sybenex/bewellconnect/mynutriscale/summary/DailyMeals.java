/*
 * Holds one MealData for each meal slot of a day (breakfast, lunch, dinner and snack) through
 * plain getters and setters; any slot may be null.
 */
package fr.sybenex.bewellconnect.mynutriscale.summary;

import fr.sybenex.bewellconnect.mynutriscale.data.MealData;

import java.io.Serializable;

/**
 * Java serialization of this object also writes the four MealData values, so those must be
 * serializable when it is written. toString prints all four slots.
 */
public class DailyMeals implements Serializable {

    private MealData breakfast;
    private MealData lunch;
    private MealData dinner;
    private MealData snack;

    public MealData getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(MealData breakfast) {
        this.breakfast = breakfast;
    }

    public MealData getDinner() {
        return dinner;
    }

    public void setDinner(MealData dinner) {
        this.dinner = dinner;
    }

    public MealData getLunch() {
        return lunch;
    }

    public void setLunch(MealData lunch) {
        this.lunch = lunch;
    }

    public MealData getSnack() {
        return snack;
    }

    public void setSnack(MealData snack) {
        this.snack = snack;
    }

    @Override
    public String toString() {
        return "DailyMeals{" +
                "breakfast=" + breakfast +
                ", lunch=" + lunch +
                ", dinner=" + dinner +
                ", snack=" + snack +
                '}';
    }
}

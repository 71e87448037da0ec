/*
 * Estimates energy spent from elapsed time by choosing one hourly rate from three IntensityValues
 * values according to body weight, then scaling it linearly. getCalories truncates the result to
 * int, and getKcal divides it by 1000.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion.data;

import fr.sybenex.bewellconnect.mycoach.data.realtime.IntensityValues;

import java.io.Serializable;

public class KcalCalculator implements Serializable {
    private final int ONE_HOUR_IN_MILLIS = 3600000;
    private final int KCAL_IN_CALORIES = 1000;
    private int caloriesPerHourRange0_64;
    private int caloriesPerHourRange65_79;
    private int caloriesPerHourRange80_more;
    private int weight;

    public KcalCalculator(int weight, IntensityValues intensityValues) {
        this.caloriesPerHourRange0_64 = intensityValues.get60();
        this.caloriesPerHourRange65_79 = intensityValues.get70();
        this.caloriesPerHourRange80_more = intensityValues.get85();
        this.weight = weight;
    }

    private double calculateCalories(long millis) {
        int caloriesPerHour = 0;
        // Bands are 0–64 using get60, 65–79 using get70, and 80 and above using get85; a negative
        // weight leaves the rate at 0.
        if (this.weight >= 0 && this.weight <= 64) {
            caloriesPerHour = this.caloriesPerHourRange0_64;
        } else if (this.weight >= 65 && this.weight <= 79) {
            caloriesPerHour = this.caloriesPerHourRange65_79;
        } else if (this.weight >= 80) {
            caloriesPerHour = this.caloriesPerHourRange80_more;
        }

        // Example: a rate of 600 over 1,800,000 ms (half an hour) gives 300.0, so getCalories
        // returns 300 and getKcal returns 0.3.
        return caloriesPerHour * (millis / (double) ONE_HOUR_IN_MILLIS);
    }

    public int getCalories(long elapsedMillis) {
        return (int) calculateCalories(elapsedMillis);
    }

    public double getKcal(long elapsedMillis) {
        return calculateCalories(elapsedMillis) / KCAL_IN_CALORIES;
    }
}

/*
 * Serializable point for a glucose graph: a timestamp, a meal-time code, a value and a grading
 * string. The nested comparator orders these points by timestamp.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import java.io.Serializable;
import java.util.Comparator;

public class GlucoGraphResponse implements Serializable {

    private long date;
    @GlucoData.MealTime
    private int mealTime;
    private double value;
    private String gradeing;

    public long getDate() {
        return date;
    }

    public String getGradeing() {
        return gradeing;
    }

    public int getMealTime() {
        return mealTime;
    }

    public double getValue() {
        return value;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setGradeing(String gradeing) {
        this.gradeing = gradeing;
    }

    public void setMealTime(int mealTime) {
        this.mealTime = mealTime;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Sorts points by ascending date. For example, dates 100 and 200 give -1, so the earlier point
     * comes first. Comparing the longs instead of subtracting them keeps the result correct for
     * any pair of timestamps.
     */
    public static class DateComparator implements Comparator<GlucoGraphResponse> {
        @Override
        public int compare(GlucoGraphResponse o1, GlucoGraphResponse o2) {
            if (o2.getDate() > o1.getDate()) {
                return -1;
            } else if (o2.getDate() < o1.getDate()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}

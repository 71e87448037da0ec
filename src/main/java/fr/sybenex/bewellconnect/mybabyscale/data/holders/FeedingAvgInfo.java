/*
 * Per-day feeding averages: the number of feedings a day, a per-day value, and breast milk and
 * milk amounts. All start at zero until set.
 */
package fr.sybenex.bewellconnect.mybabyscale.data.holders;

public class FeedingAvgInfo {

    /**
     * An int count, while the other three fields are doubles that can hold fractional amounts.
     */
    private int    timesPerDay;
    private double valuePerDay;
    private double breastMilk;
    private double milk;

    public double getBreastMilk() {
        return breastMilk;
    }

    public double getMilk() {
        return milk;
    }

    public int getTimesPerDay() {
        return timesPerDay;
    }

    public double getValuePerDay() {
        return valuePerDay;
    }

    public void setBreastMilk(double breastMilk) {
        this.breastMilk = breastMilk;
    }

    public void setMilk(double milk) {
        this.milk = milk;
    }

    public void setTimesPerDay(int timesPerDay) {
        this.timesPerDay = timesPerDay;
    }

    public void setValuePerDay(double valuePerDay) {
        this.valuePerDay = valuePerDay;
    }
}

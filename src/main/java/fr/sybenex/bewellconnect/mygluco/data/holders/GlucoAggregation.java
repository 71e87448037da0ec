/*
 * Accumulates one aggregation period: a time, a glucose value and the counts of readings in the
 * green, orange and red bands. The add methods sum into the counts and the set methods overwrite
 * them. The nested comparator orders periods by time.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import java.util.Comparator;
import java.util.Date;

public class GlucoAggregation {
    private int greenValues;
    private int orangeValues;
    private int redValues;
    private Date time;
    private double value;

    public void addGreen(int green) {
        greenValues = greenValues + green;
    }

    public void addOrange(int orange) {
        orangeValues = orangeValues + orange;
    }

    public void addRed(int red) {
        redValues = redValues + red;
    }

    public int getGreenValues() {
        return greenValues;
    }

    public int getOrangeValues() {
        return orangeValues;
    }

    public int getRedValues() {
        return redValues;
    }

    public Date getTime() {
        return time;
    }

    public double getValue() {
        return value;
    }

    /**
     * Returns the counts as floats in green, orange, red order; for example, 3, 1 and 0 give {3f,
     * 1f, 0f}.
     */
    public float[] getValuesArray() {
        return new float[]{greenValues, orangeValues, redValues};
    }

    /**
     * Sum of the three counts; for example, 3 + 1 + 0 = 4.
     */
    public int getValuesCount() {
        return greenValues + redValues + orangeValues;
    }

    public void setGreenValues(int greenValues) {
        this.greenValues = greenValues;
    }

    public void setOrangeValues(int orangeValues) {
        this.orangeValues = orangeValues;
    }

    public void setRedValues(int redValues) {
        this.redValues = redValues;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public static class DateComparator implements Comparator<GlucoAggregation> {

        /**
         * Sorts the earliest time first; a null time throws NullPointerException.
         */
        @Override
        public int compare(GlucoAggregation o1, GlucoAggregation o2) {
            return o1.getTime().compareTo(o2.getTime());
        }
    }
}

/*
 * Reads baby scale values (head circumference, height and weight) from a Measurements record
 * through the inherited MeasurementInterpreter get lookup, keyed by the three FN_ name strings.
 * Equality and hashing delegate to the wrapped measurements, and DateComparator orders instances
 * by their time.
 */
package fr.sybenex.bewellconnect.mybabyscale.data.holders;

import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.zbase.data.MeasurementInterpreter;

import java.io.Serializable;
import java.util.Comparator;

public class BabyScaleMeasurement extends MeasurementInterpreter implements Serializable {

    /**
     * These strings are the lookup keys passed to get, so each must exactly match the name a
     * measurement carries.
     */
    public static final String FN_HEAD   = "Head Occipital-frontal circumference";
    public static final String FN_HEIGHT = "Body height Measured";
    public static final String FN_WEIGHT = "Body weight Measured";

    public BabyScaleMeasurement() {
    }

    public BabyScaleMeasurement(Measurements measurements) {
        super(measurements);
    }

    /**
     * Two instances are equal when their wrapped measurements are equal. hashCode below uses the
     * same field, so the two stay consistent for hash sets and maps.
     */
    public boolean equals(Object o) {
        if (o instanceof BabyScaleMeasurement) {
            return measurements.equals(((BabyScaleMeasurement) o).measurements);
        }

        return false;
    }

    public float getHeadCircumference() {
        return get(FN_HEAD);
    }

    public float getHeight() {
        return get(FN_HEIGHT);
    }

    public float getWeight() {
        return get(FN_WEIGHT);
    }

    @Override
    public int hashCode() {
        return measurements.hashCode();
    }

    public static class DateComparator implements Comparator<BabyScaleMeasurement> {

        /**
         * Ascending order: the instance with the earlier getTime() sorts first.
         */
        public int compare(BabyScaleMeasurement babyScaleMeasurement, BabyScaleMeasurement babyScaleMeasurement2) {
            return babyScaleMeasurement.getTime().compareTo(babyScaleMeasurement2.getTime());
        }
    }
}

/*
 * Reads pedometer steps, calories and distance out of a wrapped Measurements by field name,
 * through the lookups of MeasurementInterpreter. Instances compare and hash by the wrapped
 * measurements, and a nested comparator orders them by time.
 */
package fr.sybenex.bewellconnect.mycoach.data.holders;

import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.zbase.data.MeasurementInterpreter;

import java.util.Comparator;

public class CoachMeasurement extends MeasurementInterpreter {
    public static final String UN_CALORIES = "Kcal";
    public static final String UN_DISTANCE = "km";
    public static final String UN_STEPS = "Step";

    public CoachMeasurement() {
    }

    public CoachMeasurement(Measurements measurements) {
        super(measurements);
    }

    @Override
    public boolean equals(Object object) {
        // Equality and hashCode both delegate to the wrapped measurements, so two wrappers around
        // equal data are equal and hash alike.
        return object instanceof CoachMeasurement && this.measurements.equals(((CoachMeasurement) object).measurements);
    }

    /**
     * Uses the aggregated lookup instead of get for the same step field; the float result is
     * truncated toward zero by the cast.
     */
    public int getAgregatedSteps() {
        return (int) getAgregated("Number of steps in unspecified time Pedometer");
    }

    public float getCalories() {
        return get("Calories burned in unspecified time Pedometer");
    }

    public float getDistance() {
        return get("Distance walked in unspecified time Pedometer");
    }

    public int getSteps() {
        return (int) get("Number of steps in unspecified time Pedometer");
    }

    @Override
    public int hashCode() {
        return this.measurements.hashCode();
    }


    /**
     * Orders ascending by getTime(), so sorting with it puts the earliest measurement first.
     */
    public static class DateComparator implements Comparator<CoachMeasurement> {
        @Override
        public int compare(CoachMeasurement s1, CoachMeasurement s2) {
            return s1.getTime().compareTo(s2.getTime());
        }
    }
}

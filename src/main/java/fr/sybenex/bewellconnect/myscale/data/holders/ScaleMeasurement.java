/*
 * Reads scale values out of a Measurements record by looking each one up under a long descriptive
 * key through the inherited get and getUnit methods. The FN_ constants are those keys and must
 * match the names stored in the record. Equality and hashing both go through the wrapped
 * measurements, and DateComparator sorts by time.
 */
package fr.sybenex.bewellconnect.myscale.data.holders;

import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.zbase.data.MeasurementInterpreter;

import java.io.Serializable;
import java.util.Comparator;

public class ScaleMeasurement extends MeasurementInterpreter implements Serializable {

    public static final String FN_CALORIES = "Calorie need 24 hour Estimated";

    public static final String FN_BMI = "Body mass index (BMI) [Ratio]";

    public static final String FN_HYDRIC = "Total body water";

    public static final String FN_FAT = "Percentage of body fat Measured";

    /**
     * Alias of FN_HYDRIC, so getWater reads the same entry as the total body water key.
     */
    public static final String FN_WATER = FN_HYDRIC;

    public static final String FN_BONE = "Total bone mass";

    public static final String FN_MUSCLE = "Body muscle mass/Body weight Measured";

    public static final String FN_VISCERAL_FAT = "Visceral fat percentage of total body composition";

    public static final String FN_WEIGHT = "Body weight Measured";

    public static final String FN_WAIST = "Waist Circumference at umbilicus by Tape measure";

    public static final String FN_HEAD_CIRCUMFERENCE = "Head Occipital-frontal circumference";

    public ScaleMeasurement() {

    }

    public ScaleMeasurement(Measurements measurements) {
        super(measurements);
    }

    /**
     * Orders ascending by the natural ordering of whatever getTime returns.
     */
    public static class DateComparator implements Comparator<ScaleMeasurement> {
        @Override
        public int compare(ScaleMeasurement ov1, ScaleMeasurement ov2) {
            return ov1.getTime().compareTo(ov2.getTime());
        }
    }

    @Override
    public boolean equals(Object object) {
        // Uses instanceof, so subclasses can compare equal when their measurements match; hashCode
        // uses the same field, keeping the two consistent.
        return object instanceof ScaleMeasurement && this.measurements.equals(((ScaleMeasurement) object).measurements);
    }

    public float getBmi() {
        return get(FN_BMI);
    }

    public float getBone() {
        return get(FN_BONE);
    }

    public float getFat() {
        return get(FN_FAT);
    }

    /**
     * The unit string comes from the record itself, not from this class.
     */
    public String getFatUnit() {
        return getUnit(FN_FAT);
    }

    public float getMuscle() {
        return get(FN_MUSCLE);
    }

    public String getMuscleUnit() {
        return getUnit(FN_MUSCLE);
    }

    public float getVisceralFat() {
        return get(FN_VISCERAL_FAT);
    }

    public String getVisceralFatUnit() {
        return getUnit(FN_VISCERAL_FAT);
    }

    public float getWater() {
        return get(FN_WATER);
    }

    public String getWaterUnit() {
        return getUnit(FN_WATER);
    }

    public float getWeight() {
        return get(FN_WEIGHT);
    }

    /**
     * Reads the waist circumference key.
     */
    public float getWeist() {
        return get(FN_WAIST);
    }

    @Override
    public int hashCode() {
        return this.measurements.hashCode();
    }
}

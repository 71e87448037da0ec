/*
 * Holds a scale measurement together with how it was taken, and compares two such holders field by
 * field. Only the wrapped measurement's values and the scale type feed hashCode.
 */
package fr.sybenex.bewellconnect.zbase.ble;

import prideno.fr.bleframework.data.scale.ScaleMeasurementData;

/**
 * Wraps a ScaleMeasurementData with a scale type and three flags (user profile, body composition,
 * fat overflow). equals and hashCode read the wrapped measurement, so it must not be null.
 */
public class BWCScaleMeasurementData {

    public enum ScaleType {
        INTERMEDIATE_MEASUREMENT_VALUE_SCALE_TYPE,
        FAT_SCALE_TYPE,
        BODY_SCALE_TYPE,
        BABY_SCALE_TYPE;
    }

    public ScaleType scaleType;
    public boolean hasUserProfile;
    public boolean hasBodyComposition;
    public boolean fatOverflow;

    /**
     * Package-private, so classes in the same package can read the wrapped measurement directly.
     */
    ScaleMeasurementData measurement;

    public BWCScaleMeasurementData()
    {
        measurement = new ScaleMeasurementData(null, 0);
    }

    public BWCScaleMeasurementData(ScaleMeasurementData measurement)
    {
        this.measurement = measurement;
    }

    @Override
    public boolean equals(Object object)
    {
        if (this == object)
            return true;

        if (object == null || BWCScaleMeasurementData.class != object.getClass())
            return false;

        BWCScaleMeasurementData measurementData = (BWCScaleMeasurementData) object;

        // Gender and age are compared with != as plain values. Each float uses Float.compare,
        // which treats NaN as equal to NaN and treats 0.0f and -0.0f as different.
        if (measurement.getGender()!= measurementData.measurement.getGender())
            return false;

        if (measurement.getAge()!= measurementData.measurement.getAge())
            return false;

        if (Float.compare(measurementData.measurement.getBodyHeight(), measurement.getBodyHeight()) != 0)
            return false;

        if (Float.compare(measurementData.measurement.getBodyWeight(), measurement.getBodyWeight()) != 0)
            return false;

        if (Float.compare(measurementData.measurement.getFatPercentage(), measurement.getFatPercentage()) != 0)
            return false;

        if (Float.compare(measurementData.measurement.getBoneWeight(), measurement.getBoneWeight()) != 0)
            return false;

        if (Float.compare(measurementData.measurement.getMuscle(), measurement.getMuscle()) != 0)
            return false;

        if (Float.compare(measurementData.measurement.getVisceraFatPercentage(), measurement.getVisceraFatPercentage()) != 0)
            return false;

        if (Float.compare(measurementData.measurement.getWaterPercentage(), measurement.getWaterPercentage()) != 0)
            return false;

        if (Float.compare(measurementData.measurement.getCalorie(), measurement.getCalorie()) != 0)
            return false;

        // The three flags take part in equals but not in hashCode. This stays valid, because
        // objects that are equal under equals still hash alike.
        if (measurementData.hasUserProfile != hasUserProfile)
            return false;
        if (measurementData.hasBodyComposition != hasBodyComposition)
            return false;
        if (measurementData.fatOverflow != fatOverflow)
            return false;

        return scaleType == measurementData.scaleType;
    }


    @Override
    public int hashCode()
    {
        // Uses the usual 31-multiplier scheme. A float equal to 0 contributes 0 instead of its
        // bits, so 0.0f and -0.0f hash the same even though equals tells them apart.
        int result = scaleType != null ? scaleType.hashCode() : 0;
        result = 31 * result + measurement.getGender();
        result = 31 * result + measurement.getAge();
        result = 31 * result + (measurement.getBodyHeight() != 0 ? Float.floatToIntBits(measurement.getBodyHeight()) : 0);
        result = 31 * result + (measurement.getBodyWeight() != 0 ? Float.floatToIntBits(measurement.getBodyWeight()) : 0);
        result = 31 * result + (measurement.getFatPercentage() != 0 ? Float.floatToIntBits(measurement.getFatPercentage()) : 0);
        result = 31 * result + (measurement.getBoneWeight() != 0 ? Float.floatToIntBits(measurement.getBoneWeight()) : 0);
        result = 31 * result + (measurement.getMuscle() != 0 ? Float.floatToIntBits(measurement.getMuscle()) : 0);
        result = 31 * result + (measurement.getVisceraFatPercentage() != 0 ? Float.floatToIntBits(measurement.getVisceraFatPercentage()) : 0);
        result = 31 * result + (measurement.getWaterPercentage() != 0 ? Float.floatToIntBits(measurement.getWaterPercentage()) : 0);
        result = 31 * result + (measurement.getCalorie() != 0 ? Float.floatToIntBits(measurement.getCalorie()) : 0);


        return result;
    }
}

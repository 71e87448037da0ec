/*
 * Wraps a dashboard measurement so that oximetry readings can be read by field name: oxygen
 * saturation and pulse, either as integers or as value-unit pairs. Static helpers narrow a list to
 * one field and find its lowest and highest values. Equality and hashing both delegate to the
 * wrapped measurement, so two wrappers around equal measurements are equal and hash alike.
 */
package fr.sybenex.bewellconnect.myoxy.data;

import fr.sybenex.bewellconnect.zbase.data.MeasurementInterpreter;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OxyMeasurement extends MeasurementInterpreter implements Serializable {

    public static final String FN_OXYGEN_LEVEL = "Oxygen saturation in Capillary blood by Oximetry";
    public static final String FN_PULSE = "Heart rate by Pulse oximetry";

    public interface FieldNames {
        String OxygenLevel = "Oxygen saturation in Capillary blood by Oximetry";
    }

    public OxyMeasurement() {
    }

    public OxyMeasurement(fr.sybenex.bewellconnect.dashboard.data.holders.Measurements measurements) {
        super(measurements);
    }

    public static List<OxyMeasurement> filterBy(List<OxyMeasurement> measurements, String fiedName) {
        List<OxyMeasurement> filtered = new ArrayList<>();
        for (OxyMeasurement measurement : measurements) {
            List<ValueUnitPair> valueUnitPairs = measurement.getListValueUnitPair(fiedName);
            // Each wrapped measurement's data is replaced in place by only the pairs for the given
            // field. Input objects are changed even when they end up left out of the result.
            measurement.measurements.setData(valueUnitPairs);
            if(valueUnitPairs != null && !valueUnitPairs.isEmpty())
                filtered.add(measurement);
        }
        return filtered;
    }

    public static double[] getMinMaxValues(List<OxyMeasurement> measurements) {
        double min = 0, max = 0, value;
        for (OxyMeasurement m : measurements) {
            // Only the first value pair of each measurement is compared.
            if (m.getValue() != null) {
                value = m.getValueNamePair(0).getDoubleValue();
                // Zero stands for "not set yet", so the first non-null value seeds both bounds.
                // For example, values 97, 94 and 99 give [94, 99]. An empty list gives [0, 0].
                if (min == 0 || value < min) min = value;
                if (max == 0 || value > max) max = value;
            }
        }
        return new double[]{min, max};
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OxyMeasurement && measurements.equals(((OxyMeasurement) obj).measurements);
    }

    @Override
    public int hashCode() {
        return measurements.hashCode();
    }

    /**
     * Returns -1 when no saturation pair or value is present. Otherwise the stored number is
     * truncated to an int.
     */
    public int getOxygenLevel() {
        ValueUnitPair pair = getValueUnitPair(FN_OXYGEN_LEVEL);
        if (pair != null && pair.getValue() != null) {
            return pair.getValue().intValue();
        }
        return -1;
    }

    public ValueUnitPair getOxygenLevelVUP() {
        // Scans the wrapped data only when a date is set, and returns the first pair whose field
        // name matches the saturation name, or null if none does.
        if (measurements != null &&
                measurements.getDate() != null) {
            for (ValueUnitPair pair : measurements.getData()) {
                if (pair.getFieldName().equals(FN_OXYGEN_LEVEL))
                    return pair;
            }
        }
        return null;
    }

    public ValueUnitPair getPluseVUP() {
        // Same scan as the saturation getter, this time matching the pulse field name.
        if (measurements != null &&
                measurements.getDate() != null) {
            for (ValueUnitPair pair : measurements.getData()) {
                if (pair.getFieldName().equals(FN_PULSE))
                    return pair;
            }
        }
        return null;
    }


    /**
     * As with the saturation getter, -1 means there is no pulse value.
     */
    public int getPulse() {
        ValueUnitPair pair = getValueUnitPair(FN_PULSE);
        if (pair != null && pair.getValue() != null) {
            return pair.getValue().intValue();
        }
        return -1;
    }
}

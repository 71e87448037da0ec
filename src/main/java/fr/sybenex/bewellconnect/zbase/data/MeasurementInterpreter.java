/*
 * Wraps one Measurements record and reads its list of ValueUnitPair entries by field name. Lookups
 * return the first match, except for the aggregated sum, which adds every match. Missing data is
 * reported as NO_DATA, 0, an empty string or null, depending on the method. Static helpers and two
 * comparators order or filter interpreters by the record's date.
 */
package fr.sybenex.bewellconnect.zbase.data;

import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MeasurementInterpreter implements Serializable {

    /**
     * Returned by get when no entry with a value exists for the name.
     */
    public static final int NO_DATA = -1;

    public Measurements measurements;

    public MeasurementInterpreter() {
        measurements = new Measurements();
    }

    public MeasurementInterpreter(Measurements measurements) {
        this.measurements = measurements;
    }

    /**
     * Uses only the first entry whose field name matches, so duplicate names are ignored here.
     */
    public float get(String name) {

        ValueUnitPair valueNamePair = getValueUnitPair(name);
        if (valueNamePair != null && valueNamePair.getValue() != null) {
            return valueNamePair.getValue().floatValue();
        }

        return NO_DATA;
    }

    /**
     * Sums the float values of every entry with this name and skips entries with no value. For
     * example, entries of 1000 and 2500 give 3500. A missing measurements object or missing data
     * gives 0.
     */
    public float getAgregated(String name) {
        float result = 0;
        List<ValueUnitPair> listValueNamePair = getListValueUnitPair(name);
        if (listValueNamePair == null) {
            return result;
        }
        for (ValueUnitPair valueUnitPair : listValueNamePair) {
            if (valueUnitPair != null && valueUnitPair.getValue() != null) {
                result += valueUnitPair.getValue().floatValue();
            }
        }

        return result;
    }

    public Long getDateTimeStamp() {
        return measurements.getDate().getTime();
    }

    /**
     * Returns null when there is no data, but an empty list when data exists and nothing matches;
     * callers must handle both.
     */
    public List<ValueUnitPair> getListValueUnitPair(String name) {
        List<ValueUnitPair> listValueUnitPair = new ArrayList<>();

        if (measurements == null || measurements.getData() == null) {
            return null;
        }

        for (ValueUnitPair valueUnitPair : measurements.getData()) {
            if (valueUnitPair.getFieldName().equals(name)) {
                listValueUnitPair.add(valueUnitPair);
            }
        }

        return listValueUnitPair;
    }

    public Date getTime() {
        return measurements.getDate();
    }

    /**
     * Returns an empty string when the field is absent or has no unit.
     */
    public String getUnit(String name) {
        ValueUnitPair valueNamePair = getValueUnitPair(name);
        if (valueNamePair != null && valueNamePair.getUnits() != null) {
            return valueNamePair.getUnits();
        }

        return "";
    }

    /**
     * Takes the entry at position 0 whatever its name, and returns null when the list is empty.
     */
    public Number getValue() {
        ValueUnitPair valueUnitPair = getValueNamePair(0);
        if (valueUnitPair != null) {
            return valueUnitPair.getValue();
        }

        return null;
    }

    /**
     * Guards only against an index past the end; the list itself is read without a null check.
     */
    public ValueUnitPair getValueNamePair(int index) {
        if (index < measurements.getData().size()) {
            return measurements.getData().get(index);
        }

        return null;
    }

    public ValueUnitPair getValueUnitPair(String name) {
        if (measurements == null || measurements.getData() == null) {
            return null;
        }

        for (ValueUnitPair valueUnitPair : measurements.getData()) {
            if (valueUnitPair.getFieldName().equals(name)) {
                return valueUnitPair;
            }
        }

        return null;
    }

    /**
     * Both bounds are exclusive: a measurement dated exactly at date1 or date2 is not between
     * them.
     */
    public static boolean measurementIsBetween(MeasurementInterpreter val, Date date1, Date date2) {
        return date1.before(val.getTime()) && date2.after(val.getTime());
    }

    /**
     * Sorts by measurement date, oldest first.
     */
    public static class DateComparator implements Comparator<MeasurementInterpreter> {
        @Override
        public int compare(MeasurementInterpreter measurement1, MeasurementInterpreter measurement2) {
            return measurement1.measurements.getDate().compareTo(measurement2.measurements.getDate());
        }
    }

    /**
     * Swaps the arguments of DateComparator, so the newest measurements come first.
     */
    public static class InverseDateComparator implements Comparator<MeasurementInterpreter> {
        @Override
        public int compare(MeasurementInterpreter measurement1, MeasurementInterpreter measurement2) {
            return measurement2.measurements.getDate().compareTo(measurement1.measurements.getDate());
        }
    }

    /**
     * Returns a new ascending DateComparator on each call.
     */
    public Comparator<MeasurementInterpreter> getComparator() {
        return new DateComparator();
    }
}

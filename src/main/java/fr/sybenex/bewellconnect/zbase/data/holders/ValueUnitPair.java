/*
 * Holds one measured value together with its unit or grading label, its field name, a normal or
 * abnormal interpretation and an optional validity period. The getters turn the nullable Double
 * into primitives or a Number, each with its own fallback for a missing value. The period is kept
 * in applies as two date strings written through DateUtils2 and parsed back by getStartDate and
 * getEndDate.
 */
package fr.sybenex.bewellconnect.zbase.data.holders;

import fr.sybenex.bewellconnect.util2.DateUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class Data model, holding unit & value of a specified field
 */
public class ValueUnitPair implements Serializable {

    /**
     * Index 0 is the start date and index 1 the end date; with fewer than two entries both date
     * getters return null.
     */
    private List<String> applies;

    private String bwGrading;

    private Double difference;

    private String fieldName;

    private String interpretation;

    private String tendency;

    /**
     * A grading such as "green" may be stored here, which getGrading reads as a Grading constant.
     */
    private String units; //or grading

    private Double value;

    public ValueUnitPair() {
        super();
    }

    public ValueUnitPair(int value, String units, String fieldName) {
        this.fieldName = fieldName;
        this.units = units;
        this.value = Double.valueOf(value);
    }

    public ValueUnitPair(int value, String units, String fieldName, boolean isIrregular) {
        this.value = Double.valueOf(value);
        this.units = units;
        this.fieldName = fieldName;
        // Only this constructor sets interpretation, and isIrregular compares against the same
        // "Abnormal" text.
        interpretation = isIrregular ? "Abnormal" : "Normal";
    }

    public List<String> getApplies() {
        return applies;
    }

    public String getBwGrading() {
        return bwGrading;
    }

    public Double getDifference() {
        return difference;
    }

    /**
     * A missing value reads as 0 here, whereas getValue reports -1 for the same case.
     */
    public double getDoubleValue() {
        if (value == null) {
            return 0d;
        }

        return value.doubleValue();
    }

    public Date getEndDate() {
        if (applies != null && applies.size() >= 2) {
            return DateUtils2.parseDate(applies.get(1));
        }

        return null;
    }

    public String getFieldName() {
        return fieldName;
    }

    public float getFloatValue(float defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        return value.floatValue();
    }

    public Grading getGrading() {
        if (units == null) {
            return null;
        }

        // Uppercasing lets "green" match GREEN, but a real unit such as "kg" has no constant and
        // valueOf throws IllegalArgumentException.
        return Grading.valueOf(units.toUpperCase());
    }

    public int getIntValue() {
        if (value == null) {
            return 0;
        }

        return value.intValue();
    }

    public Date getStartDate() {
        if (applies != null && applies.size() >= 2) {
            return DateUtils2.parseDate(applies.get(0));
        }

        return null;
    }

    public String getTendency() {
        return tendency;
    }

    public String getUnits() {
        return units;
    }

    /**
     * The result is an Integer when value is null and a Double otherwise, so callers should not
     * cast to one type.
     */
    public Number getValue() {
        if (value == null) {
            return Integer.valueOf(-1);
        }

        return value;
    }

    public boolean isIrregular () {
        return interpretation != null && interpretation.contentEquals("Abnormal");
    }

    /**
     * Both strings are appended, so on a non-empty list the date getters still read the first two
     * entries; with periodTimestamp 86400000 the end falls one day after startDate, which must be
     * non-null.
     */
    public void setApplies (Date startDate, long periodTimestamp) {
        if (applies == null) {
            applies = new ArrayList<>();
        }

        applies.add(DateUtils2.formatDate(startDate));
        applies.add(DateUtils2.formatDate(new Date(startDate.getTime() + periodTimestamp)));
    }

    public void setApplies(List<String> applies) {
        this.applies = applies;
    }

    public void setDifference(Double difference) {
        this.difference = difference;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setTendency(String tendency) {
        this.tendency = tendency;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Only units, value and applies are printed.
        return "ValueUnitPair{" +
                ", units='" + units + '\'' +
                ", value=" + value +
                ", applies=" + applies +
                '}';
    }

    public enum Grading {
        GREEN,
        ORANGE,
        RED
    }
}

/*
 * Holds one dashboard time point as a time string plus value-unit pairs. Static helpers filter
 * lists of these by field name and test values against the NO_DATA marker. getValue returns that
 * marker when a field is absent.
 */
package fr.sybenex.bewellconnect.dashboard.data.holders;

import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AggregationVO implements Serializable {
    /**
     * Marker for a missing value; getValue returns it and isValidValue tests for it.
     */
    public static final float NO_DATA = -1f;
    private String time;

    //contains graph specific data(i.e value, grading/color)
    private List<ValueUnitPair> data;

    public AggregationVO() {
    }

    /**
     * Filter a List of AggregationVO  for a specific fieldName
     *
     * @param data      List of AggregationVO to be filtered
     * @param fieldName Field to filter by
     */
    public static List<AggregationVO> filterBy(List<AggregationVO> data, String fieldName) {
        // Each kept item has its data list replaced in place by only the matching pairs, so the
        // input objects change too. Items with no match are left out of the result and keep their
        // full data.
        List<AggregationVO> result = new ArrayList<>();
        for (AggregationVO agg : data) {
            List<ValueUnitPair> vups = new ArrayList<>();
            for (ValueUnitPair vup : agg.getData()) {
                if (vup.getFieldName().equals(fieldName)) vups.add(vup);
            }
            if (!vups.isEmpty()) {
                agg.setData(vups);
                result.add(agg);
            }
        }
        return result;
    }

    public static boolean isValidValue(float value) {
        // Compares raw bit patterns, so only exactly -1f counts as missing; NaN, 0 and every other
        // value pass.
        return Float.floatToRawIntBits(value) != Float.floatToRawIntBits(NO_DATA);
    }

    public List<ValueUnitPair> getData() {
        return data;
    }

    public String getTime() {
        return time;
    }

    public Date getTimeDate() {
        return DateUtils2.parseDate(time);
    }

    public float getValue(String fieldName) {
        // Returns the value of the first matching pair; the loop needs data to be non-null.
        for (ValueUnitPair vup : data) {
            if (vup.getFieldName().equals(fieldName)) {
                return vup.getValue().floatValue();
            }
        }
        return NO_DATA;
    }

    public float[] getValuesArray(String fieldName) {
        // Three slots indexed by the grading's ordinal, so a grading with ordinal 3 or more would
        // throw. Slots without a matching pair stay 0, and a later pair with the same grading
        // overwrites an earlier one.
        float[] result = new float[3];
        for (ValueUnitPair vup : data) {
            if (vup.getFieldName().equals(fieldName)) {
                result[vup.getGrading().ordinal()] = vup.getValue().floatValue();
            }
        }
        return result;
    }

    public void setData(List<ValueUnitPair> data) {
        this.data = data;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Shows only the first pair, so data must hold at least one.
        return this.time + "->" + this.data.get(0).getFieldName() + " " + this.data.get(0).getValue();
    }
}

/*
 * Holds one measurement as a time string plus value-unit pairs, together with its mode, bundle id,
 * grading, weight difference and tendency. Equality and the hash code both come from the parsed
 * time, so two measurements at the same instant count as equal whatever their data. toScaleData
 * turns the pairs into a ScaleDataDecorator by matching known field names.
 */
package fr.sybenex.bewellconnect.dashboard.data.holders;

import fr.sybenex.bewellconnect.myscale.data.holders.ScaleBleData;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleDataDecorator;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Measurements implements Serializable {

    private List<ValueUnitPair> data;

    //DATE AS STRING FORMATTED
    private String time;
    /**
     * Expected to be one of the MeasureMode strings; isConnectedDeviceData compares it with
     * CONNECTED_DEVICE.
     */
    private String measureMode;
    private String bundleId;

    public String bwGrading;
    private double differenceOfWeight;
    private String tendency;

    public Measurements(){
        // Stamps the current time as a string formatted through DateUtils2, so getDate parses back
        // to this moment.
        this.time = DateUtils2.formatDate(new Date(System.currentTimeMillis()));
    }

    public Measurements(List<ValueUnitPair> data, String time, @MeasureMode.Values String measureMode) {
        this.data = data;
        this.time = time;
        this.measureMode = measureMode;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the parsed dates are compared; data, mode and every other field are ignored.
        if (obj instanceof Measurements) {
            return this.getDate().equals(((Measurements) obj).getDate());
        }
        return false;
    }

    public String getBundleId() {
        return bundleId;
    }

    public List<ValueUnitPair> getData() {
        return data;
    }

    //DATE AS OBJECT --> DERIVED FROM DATE AS STRING
    public Date getDate() {
        // Parses the string on every call, so setTime changes the date, equality and hash code of
        // an existing object.
        return DateUtils2.parseDate(time);
    }

    public double getDifferenceOfWeight() {
        return differenceOfWeight;
    }

    public String getTendency() {
        return tendency;
    }

    //DATE AS STRING
    public String getTime() {
        return time;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals, which also compares only getDate.
        return getDate().hashCode();
    }

    public boolean isConnectedDeviceData() {
        // A null mode counts as not connected.
        return measureMode != null && MeasureMode.CONNECTED_DEVICE.contentEquals(measureMode);
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setData(List<ValueUnitPair> data) {
        this.data = data;
    }

    public void setDifferenceOfWeight(double differenceOfWeight) {
        this.differenceOfWeight = differenceOfWeight;
    }

    public void setMeasureMode(@MeasureMode.Values String measureMode) {
        this.measureMode = measureMode;
    }

    public void setTendency(String tendency) {
        this.tendency = tendency;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public ScaleDataDecorator toScaleData() {
        // bmi and waist stay 0 when no matching pair exists. They go to the decorator directly
        // rather than through the builder.
        float bmi = 0, waist = 0;
        final ScaleBleData.Builder scaleBleDatabuilder = new ScaleBleData.Builder(-1, "", "");
        // Field names must match these strings exactly; other pairs are skipped, and a later pair
        // with the same name overwrites an earlier value. For example, a pair named "Body weight
        // Measured" with value 70 sets the builder weight to 70.
        for (ValueUnitPair vup : data) {
            float value = vup.getFloatValue(0f);
            switch (vup.getFieldName()) {
                case "Total bone mass":
                    scaleBleDatabuilder.boneWeight(value);
                    break;
                case "Body weight Measured":
                    scaleBleDatabuilder.weight(value);
                    break;
                case "Percentage of body fat Measured":
                    scaleBleDatabuilder.fatPercentage(value);
                    break;
                case "Visceral fat percentage of total body composition":
                    scaleBleDatabuilder.visceraFatPercentage(value);
                    break;
                case "Body muscle mass/Body weight Measured":
                    scaleBleDatabuilder.muscle(value);
                    break;
                case "Total body water":
                    scaleBleDatabuilder.waterPercentage(value);
                    break;
                case "Body mass index (BMI) [Ratio]":
                    bmi = value;
                    break;
                case "Waist Circumference at umbilicus by Tape measure":
                    waist = value;
                    break;
            }
        }
        return new ScaleDataDecorator(scaleBleDatabuilder.build(), bmi, waist);
    }

}

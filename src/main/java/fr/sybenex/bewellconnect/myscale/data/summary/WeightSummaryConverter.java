/*
 * Turns a SummaryMeasurements response into the SummaryValues shown on the weight summary.
 * convertFrom first stores the response in the inherited summaryMeasurements field. It then fills
 * the last, minimum and maximum slots through inherited getters. The average and previous slots
 * are reused for two ideal-weight entries built from the response's ideal-weight lists. Each
 * builder here formats weights in the user's selected unit with one decimal and a unit label. Any
 * exception while building an entry is logged and turns that entry into null.
 */
package fr.sybenex.bewellconnect.myscale.data.summary;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.common.summary.BaseSummaryConverter;
import fr.sybenex.bewellconnect.common.summary.MeasurementValue;
import fr.sybenex.bewellconnect.common.summary.SummaryValues;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.settings.units.UnitFormat;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.SummaryMeasurements;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.util.Date;
import java.util.List;

public class WeightSummaryConverter extends BaseSummaryConverter {

    @Override
    public SummaryValues convertFrom(SummaryMeasurements providerResponse) {
        this.summaryMeasurements = providerResponse;
        SummaryValues summaryValues = new SummaryValues();
        summaryValues.setLastMeasure(getLastMeasure());
        summaryValues.setMinMeasure(getMinMeasurement());
        summaryValues.setMaxMeasure(getMaxMeasurement());
        // The average slot carries the first ideal-weight entry and the previous slot carries the
        // second; WeightSummaryMeasureController places them at the ideal-weight 1 and 2 layouts.
        summaryValues.setAvgMeasure(getIdealWeight1(providerResponse.getIdealWeightBmiNo1()));
        summaryValues.setPrevMeasure(getIdealWeight2(providerResponse.getIdealWeightBmiNo2()));
        return summaryValues;
    }

    /**
     * Reads only the first Measurements element, whose data list must hold ValueUnitPair values
     * with the ideal weight at index 0 and the BMI at index 1. An empty list, a shorter data list
     * or another value type throws, and the catch returns null.
     */
    protected MeasurementValue getIdealWeight1(List<Measurements> data) {
        try {
            ValueUnitPair idealWeightValue = (ValueUnitPair) data.get(0).getData().get(0);
            ValueUnitPair bmiValue = (ValueUnitPair) data.get(0).getData().get(1);

            double idealWeight = idealWeightValue.getDoubleValue();
            double bmi = bmiValue.getDoubleValue();

            String tendency = data.get(0).getTendency();

            int gradingColor = getGradingColor(data.get(0));

            // The stored weight is in the default unit and is converted to the selected unit, cut
            // to one decimal and given its unit label.
            UnitValue idealWeightMeasure = Units.weight();
            idealWeightMeasure.setFromDefaultUnit(idealWeight);
            idealWeightMeasure.formatWithDigits(1);
            idealWeightMeasure.appendLabel();

            String idealWeightString = idealWeightMeasure.getText();

            // With a BMI of 22.46, this gives the upper-cased BMI label followed by " 22.5". The
            // shown text then reads "<weight with label> - <label> 22.5".
            String bmiString = BWCApp.getAppContext().getString(R.string.myscale_bmi).toUpperCase() + " " + UnitFormat.format(bmi, 1);

            String valueText = idealWeightString + " - " + bmiString;

            MeasurementValue measure = new MeasurementValue();
            // This entry gets an explicit null date; the second ideal-weight entry leaves the date
            // unset.
            measure.setDate(null);
            measure.setValueText(valueText);
            measure.setGradingColor(gradingColor);
            measure.setTendency(tendency);

            return measure;
        } catch (Exception e) {
            Logs.e(e);
            return null;
        }
    }

    /**
     * Same steps and input layout as getIdealWeight1, except that setDate is never called.
     */
    protected MeasurementValue getIdealWeight2(List<Measurements> data) {
        try {
            ValueUnitPair idealWeightValue = (ValueUnitPair) data.get(0).getData().get(0);
            ValueUnitPair bmiValue = (ValueUnitPair) data.get(0).getData().get(1);

            double idealWeight = idealWeightValue.getDoubleValue();
            double bmi = bmiValue.getDoubleValue();

            String tendency = data.get(0).getTendency();

            int gradingColor = getGradingColor(data.get(0));

            UnitValue idealWeightMeasure = Units.weight();
            idealWeightMeasure.setFromDefaultUnit(idealWeight);
            idealWeightMeasure.formatWithDigits(1);
            idealWeightMeasure.appendLabel();

            String idealWeightString = idealWeightMeasure.getText();

            String bmiString = BWCApp.getAppContext().getString(R.string.myscale_bmi).toUpperCase() + " " + UnitFormat.format(bmi, 1);

            String valueText = idealWeightString + " - " + bmiString;

            MeasurementValue measure = new MeasurementValue();
            measure.setValueText(valueText);
            measure.setGradingColor(gradingColor);
            measure.setTendency(tendency);

            return measure;
        } catch (Exception e) {
            Logs.e(e);
            return null;
        }
    }

    /**
     * Builds one dated entry from the first element: its first data value is the weight, plus its
     * date, tendency and weight difference.
     */
    @Override
    protected MeasurementValue getMeasurement(List<Measurements> data) {
        try {
            ValueUnitPair childValue = (ValueUnitPair) data.get(0).getData().get(0);
            double value = childValue.getDoubleValue();
            Date date = data.get(0).getDate();
            String tendency = data.get(0).getTendency();
            double diffDoubleValue = data.get(0).getDifferenceOfWeight();

            // A difference of exactly 0 leaves the difference text null. Any other value, for
            // example -1.5 in the default unit, is converted and labelled like the weight itself.
            String diffStringValue = null;
            if (diffDoubleValue != 0) {
                UnitValue diffUnitValue = Units.weight();
                diffUnitValue.setFromDefaultUnit(diffDoubleValue);
                diffUnitValue.formatWithDigits(1);
                diffUnitValue.appendLabel();
                diffStringValue = diffUnitValue.getText();
            }

            UnitValue valueUnitValue = Units.weight();
            valueUnitValue.setFromDefaultUnit(value);
            valueUnitValue.formatWithDigits(1);
            valueUnitValue.appendLabel();
            String valueText = valueUnitValue.getText();

            int gradingColor = getGradingColor(data.get(0));

            MeasurementValue measure = new MeasurementValue();
            measure.setDate(date);
            measure.setValueText(valueText);
            measure.setGradingColor(gradingColor);
            measure.setTendency(tendency);
            measure.setDifference(diffStringValue);

            return measure;
        } catch (Exception e) {
            Logs.e(e);
            return null;
        }
    }
}

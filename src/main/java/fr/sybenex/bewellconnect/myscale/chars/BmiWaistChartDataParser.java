/*
 * Builds the BMI and waist line chart. parse loads measurements and reads from the current profile
 * whether BMI is shown. It then builds one LineData whose x values come from the selected
 * measurement names. The BMI set goes on the left axis, only when shown, and the waist set goes on
 * the right axis. The same name keys are passed for x values and entries, so both refer to the
 * same stored measurements.
 */
package fr.sybenex.bewellconnect.myscale.chars;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.myscale.views.ArrowIndicatorImageView;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;

/**
 * Chart Data Parser used for BMI and Waist Measures
 */
public class BmiWaistChartDataParser extends ScaleChartDataParser {

    /**
     * Refreshed on every parse from the current profile; createBmiDataSet is called only when it
     * is true.
     */
    private boolean showBmi;

    public BmiWaistChartDataParser(ScaleArgsHolder holder){
        super(holder);
    }

    /**
     * Uses a simple value formatter and bmi_color; the left axis keeps the BMI scale apart from
     * the waist scale.
     */
    private LineDataSet createBmiDataSet() {
        final LineDataSet lineDataSet = new LineDataSet(getEntries("Body mass index (BMI) [Ratio]"), holder.getContext().getString(R.string.myscale_bmi).toUpperCase());

        ChartGeneralSetup.customizeDataSet(lineDataSet, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, null, R.color.bmi_color);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        return lineDataSet;
    }

    /**
     * Grey waist line on the right axis, so its scale is independent of BMI.
     */
    private LineDataSet createWaistDataSet() {
        LineDataSet dataSet1 = new LineDataSet(getEntries("Waist Circumference at umbilicus by Tape measure"), holder.getContext().getString(R.string.myscale_waist_size).toUpperCase());

        ChartGeneralSetup.customizeDataSet(dataSet1, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, null, R.color.grey_58);
        dataSet1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        return dataSet1;
    }


    @SuppressWarnings("unchecked")
    @Override
    public ChartData parse() {
        // Measurements are loaded before any x values or entries are requested.
        loadMeasurements();
        showBmi = Dao.profile().getCurrentProfile().shouldDisplayBmi();
        final ArrayList<String> namesList = new ArrayList<>();
        if(showBmi){
            namesList.add("Body mass index (BMI) [Ratio]");
        }
        namesList.add("Waist Circumference at umbilicus by Tape measure");
        // For example, with BMI hidden only the waist name is passed, so the x values come from
        // waist alone.
        final LineData ld = new LineData(getXValues(namesList.toArray(new String[namesList.size()])));

        if (showBmi){
            ld.addDataSet(createBmiDataSet());
        }

        ld.addDataSet(createWaistDataSet());
        ArrowIndicatorImageView.Progress bmiProgress = showBmi ? getProgress("Body mass index (BMI) [Ratio]"):ArrowIndicatorImageView.Progress.UNDEFINED;

        ArrowIndicatorImageView.Progress waistProgress = getProgress("Waist Circumference at umbilicus by Tape measure");
        float lastWaistMeasure = getLatestValue("Waist Circumference at umbilicus by Tape measure");
        float lastBmiMeasure = getLatestValue("Body mass index (BMI) [Ratio]");
        float waistMax = getMaxValue("Waist Circumference at umbilicus by Tape measure");
        return ld;
    }
}

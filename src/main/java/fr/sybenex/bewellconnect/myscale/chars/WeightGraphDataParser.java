/*
 * Turns the loaded scale measurements into one MPAndroidChart LineData for a weight chart. parse
 * loads the measurements, then picks a path from the argument holder's flags. If indicator flags
 * are present it builds body-composition series (fat, bone, muscle, water) on one x axis.
 * Otherwise it builds weight, or BMI, optionally paired with waist on the right axis. Data sets,
 * entries and labels live in fields that each generator overwrites, and the result is also kept in
 * chartData.
 */
package fr.sybenex.bewellconnect.myscale.chars;

import android.content.res.Resources;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;

import java.util.ArrayList;
import java.util.List;

public class WeightGraphDataParser extends ScaleChartDataParser {

    private static final String TAG = "WeightGraphDataParser";

    // indicators
    private boolean existDatas = false;
    LineDataSet fatDataSet;
    LineDataSet boneDataSet;
    LineDataSet weightDataSet;
    LineDataSet bmiDataSet;
    LineDataSet muscleDataSet;
    LineDataSet waterDataSet;
    LineDataSet waistDataSet;

    ArrayList<Entry> fatEntries;
    ArrayList<Entry> boneEntries;
    ArrayList<Entry> weightEntries;
    ArrayList<Entry> bmiEntries;
    ArrayList<Entry> muscleEntries;
    ArrayList<Entry> waterEntries;
    ArrayList<Entry> waistEntries;

    List<String> fatLabels;
    List<String> boneLabels;
    List<String> weightLabels;
    List<String> bmiLabels;
    List<String> muscleLabels;
    List<String> waterLabels;
    List<String> waistLabels;

    LineData indicatorsData;
    LineData weightData;
    LineData combinedWeightData;
    /**
     * Positions 0 to 3 select fat, bone, muscle and water. The array stays null when the holder
     * supplies none, and parse then takes the weight path instead.
     */
    private boolean[] indicatorFlags;
    /**
     * Position 0 selects weight, 1 BMI (used only when weight is off) and 2 waist. When null,
     * generateWeightData draws the weight series alone.
     */
    private boolean[] weightFlags;
    LineData chartData;

    /**
     * Copies the flag arrays from the holder only when they are non-null, so either field can stay
     * null. parse relies on that to choose a path.
     */
    public WeightGraphDataParser(ScaleArgsHolder argsHolder){
        super(argsHolder);

        // indicators
        if (getArgsHolder().getIndicators() != null) {
            indicatorFlags = getArgsHolder().getIndicators();
        }

        // weightIndicators
        if (getArgsHolder().getWeightIndicators() != null) {
            weightFlags = getArgsHolder().getWeightIndicators();
        }
    }

    /**
     * Builds every selected indicator series first, then adds only the non-empty ones in fat,
     * bone, muscle, water order. The x labels come from the first selected indicator, because
     * later blocks only create indicatorsData if it is still null. Returns null when no flag in
     * positions 0 to 3 is set.
     */
    private LineData generateIndicatorsData() {
        Long startTime = System.currentTimeMillis();
        Logs.d(TAG, "generateIndicatorsData");
        Resources res = getArgsHolder().getContext().getResources();
        // Both results are cleared so that a new call cannot return or report a chart from an
        // earlier one.
        existDatas = false;
        indicatorsData = null;

        if (indicatorFlags[0]) {
            fatLabels = getXValues("Percentage of body fat Measured");
            indicatorsData = new LineData(fatLabels);
            // Only the fat lookup is wrapped: an exception is logged and processing goes on to the
            // other indicators.
            try {
                fatEntries = getEntries("Percentage of body fat Measured");
            } catch (Exception e) {
                Logs.e(TAG, "list parser graph", e);
                Logs.e(e);
            }
            Logs.d(TAG, "entriesFat="+fatEntries);
            fatDataSet = new LineDataSet(fatEntries, res.getString(R.string.myscale_fat).toUpperCase());
            ChartGeneralSetup.customizeDataSet(fatDataSet, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, null, R.color.myscale_fat);
        }

        if (indicatorFlags[1]) {
            boneLabels = getXValues("Total bone mass");

            // The LineData is created only for the first selected indicator. With flags {false,
            // true, true, false}, the bone labels become the shared x axis and the muscle labels
            // are read but not used for it.
            if (indicatorsData == null) {
                indicatorsData = new LineData(boneLabels);
            }

            boneEntries = getEntries("Total bone mass");
            Logs.d(TAG, "entriesBone="+boneEntries);
            boneDataSet = new LineDataSet(boneEntries, res.getString(R.string.myscale_bone).toUpperCase());
            ChartGeneralSetup.customizeDataSet(boneDataSet, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, null, R.color.myscale_bone);
        }

        if (indicatorFlags[2]) {
            muscleLabels = getXValues("Body muscle mass/Body weight Measured");

            if (indicatorsData == null) {
                indicatorsData = new LineData(muscleLabels);
            }
            muscleEntries = getEntries("Body muscle mass/Body weight Measured");
            Logs.d(TAG, "entriesMuscle="+muscleEntries);
            muscleDataSet = new LineDataSet(muscleEntries, res.getString(R.string.myscale_muscle).toUpperCase());
            ChartGeneralSetup.customizeDataSet(muscleDataSet, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, null, R.color.myscale_muscle);
        }

        if (indicatorFlags[3]) {
            waterLabels = getXValues("Total body water");

            if (indicatorsData == null) {
                indicatorsData = new LineData(waterLabels);
            }
            waterEntries = getEntries("Total body water");
            Logs.d(TAG, "entriesWater="+waterEntries);
            waterDataSet = new LineDataSet(waterEntries, res.getString(R.string.myscale_water).toUpperCase());
            ChartGeneralSetup.customizeDataSet(waterDataSet, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, null, R.color.myscale_water);
        }
        // This second pass runs after every data set is built. A series that is selected but has
        // zero entries is left out of the chart and does not set existDatas.
        if (indicatorFlags[0]) {
            if (fatDataSet != null && fatDataSet.getEntryCount() > 0) {
                indicatorsData.addDataSet(fatDataSet);
                existDatas = true;
            }
        }
        if (indicatorFlags[1]) {
            if (boneDataSet != null && boneDataSet.getEntryCount() > 0) {
                indicatorsData.addDataSet(boneDataSet);
                existDatas = true;
            }
        }
        if (indicatorFlags[2]) {
            if (muscleDataSet != null && muscleDataSet.getEntryCount() > 0) {
                indicatorsData.addDataSet(muscleDataSet);
                existDatas = true;
            }
        }
        if (indicatorFlags[3]) {
            if (waterDataSet != null && waterDataSet.getEntryCount() > 0) {
                indicatorsData.addDataSet(waterDataSet);
                existDatas = true;
            }
        }
        Logs.d(TAG, "existDatas= "+existDatas);
        // The elapsed time is divided by 1000 in long arithmetic, so it logs whole seconds and
        // anything under a second shows as 0.
        Logs.d(TAG, "duration=>"+(System.currentTimeMillis() - startTime)/1000);
        return indicatorsData;
    }


    /**
     * With flags present, it builds the selected series and then picks the first matching pairing
     * in this order: weight with waist, weight alone, BMI with waist, BMI alone, waist alone. It
     * returns null when no selected series has entries. With no flags, it always returns a
     * LineData holding the weight series.
     */
    private LineData generateWeightData(){
        Logs.d(TAG, "generateWeightData");
        Resources res = getArgsHolder().getContext().getResources();

        if (weightFlags != null) {
            // Weight and BMI are exclusive here. When both flags are set, only weight is built.
            if (weightFlags[0]) {
                weightLabels = getXValues("Body weight Measured");
                weightData = new LineData(weightLabels);
                weightEntries = getEntries("Body weight Measured");
                weightDataSet = new LineDataSet(weightEntries, res.getString(R.string.general_weight).toUpperCase());
                ChartGeneralSetup.customizeDataSet(weightDataSet, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, null, R.color.scale);
            } else if (weightFlags[1]) {
                bmiLabels = getXValues("Body mass index (BMI) [Ratio]");
                LineData bmiData = new LineData(bmiLabels);
                bmiEntries = getEntries("Body mass index (BMI) [Ratio]");
                bmiDataSet = new LineDataSet(bmiEntries, res.getString(R.string.myscale_bmi_upper).toUpperCase());
                ChartGeneralSetup.customizeDataSet(bmiDataSet, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, null, R.color.scale);
            }
            if (weightFlags[2]) {
                waistLabels = getXValues("Waist Circumference at umbilicus by Tape measure");
                LineData waistData = new LineData(waistLabels);
                waistEntries = getEntries("Waist Circumference at umbilicus by Tape measure");
                waistDataSet = new LineDataSet(waistEntries, res.getString(R.string.myscale_waist_graph).toUpperCase());
                // Waist is bound to the right Y axis, so it can share a chart with weight or BMI,
                // which have different ranges.
                waistDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                ChartGeneralSetup.customizeDataSet(waistDataSet, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, null, R.color.black);
            }
            combinedWeightData = null;
            // Each entry-count check runs only after its own flag test has passed, so a data set
            // is read only when its flag is set. For example, {true, false, true} with 5 weight
            // entries and 0 waist entries falls through to the weight-only branch.
            if (weightFlags[0] && weightDataSet.getEntryCount() > 0 && weightFlags[2] && waistDataSet.getEntryCount() > 0) {
                // The two-name getXValues overload gives labels for both series, because weight
                // and waist are drawn on one x axis.
                combinedWeightData = new LineData(getXValues("Body weight Measured", "Waist Circumference at umbilicus by Tape measure"));
                combinedWeightData.addDataSet(weightDataSet);
                combinedWeightData.addDataSet(waistDataSet);
            } else if (weightFlags[0] && weightDataSet.getEntryCount() > 0) {
                combinedWeightData = new LineData(weightLabels);
                combinedWeightData.addDataSet(weightDataSet);
            } else if (!weightFlags[0] && weightFlags[1] && bmiDataSet.getEntryCount() > 0 && weightFlags[2] && waistDataSet.getEntryCount() > 0) {
                combinedWeightData = new LineData(bmiLabels);
                combinedWeightData.addDataSet(bmiDataSet);
                combinedWeightData.addDataSet(waistDataSet);
            } else if (!weightFlags[0] && weightFlags[1] && bmiDataSet.getEntryCount() > 0) {
                combinedWeightData = new LineData(bmiLabels);
                combinedWeightData.addDataSet(bmiDataSet);
            } else if (weightFlags[2] && waistDataSet.getEntryCount() > 0) {
                // combinedWeightData is reset above, so a new LineData is created here.
                if (combinedWeightData == null) {
                    combinedWeightData = new LineData(waistLabels);
                }
                combinedWeightData.addDataSet(waistDataSet);
            }
            return combinedWeightData;
        } else {
            // There are no flags in this branch, so the weight series is drawn alone. It is added
            // even if it has no entries.
            weightData = new LineData(getXValues("Body weight Measured"));
            weightEntries = getEntries("Body weight Measured");
            weightDataSet = new LineDataSet(weightEntries, res.getString(R.string.general_weight).toUpperCase());
            weightLabels = getXValues("Body weight Measured");
            ChartGeneralSetup.customizeDataSet(weightDataSet, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, null, R.color.scale);
            weightData.addDataSet(weightDataSet);
            return weightData;
        }

    }

    @Override
    public ChartData parse(){
        Logs.d(TAG, "parse");
        loadMeasurements();
        if (indicatorFlags == null){
            chartData = generateWeightData();
        } else {
            chartData = generateIndicatorsData();
        }
        getProgress("Body weight Measured");
        getLatestValue("Body weight Measured");
        return chartData;
    }


}

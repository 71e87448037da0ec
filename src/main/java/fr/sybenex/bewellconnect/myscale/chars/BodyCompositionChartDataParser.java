/*
 * Builds a line chart of body composition for each scale record. It draws four cumulative
 * percentage lines that split each record into bands: bone, bone plus other tissue, that plus fat,
 * and a constant 100. A separate body water line is drawn as well. getChartData first loads
 * measurements into the args holder and builds the x labels. It then walks either the holder's
 * aggregation list or, when that is null, its scale measurement list, and wraps each series in a
 * styled data set. The last two valid water readings are kept in fields during the walk.
 */
package fr.sybenex.bewellconnect.myscale.chars;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleMeasurement;
import fr.sybenex.bewellconnect.myscale.views.ArrowIndicatorImageView;

import java.util.ArrayList;
import java.util.List;

public class BodyCompositionChartDataParser extends AbstractBodyCompChartParser {
    private static final String TAG = "BodyCompChartDataParser";

    /**
     * Most recent valid water reading and the one before it, where -1 means none yet; each valid
     * reading shifts lastBodyWater into previousBodyWater before replacing it.
     */
    private float lastBodyWater = -1F;
    private float previousBodyWater = -1F;

    public BodyCompositionChartDataParser(ScaleArgsHolder viewFinder) {
        super(viewFinder);

    }

    /**
     * Styles the water series as a thin, unfilled line with no circles or value labels on the left
     * axis; its legend label is the localized hydric string in upper case.
     */
    private LineDataSet createHydricDataSet(ArrayList<Entry> entries) {
        int hydricColor = getViewFinder().getContext().getResources().getColor(R.color.hidric);
        LineDataSet dataSet = new LineDataSet(entries, getViewFinder().getContext().getString(R.string.myscale_hydric).toUpperCase());
        dataSet.setColor(hydricColor);
        dataSet.setLineWidth(1.5f);
        dataSet.setCircleColor(hydricColor);
        dataSet.setDrawCircles(false);
        dataSet.setDrawFilled(false);
        dataSet.setDrawValues(false);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        return dataSet;
    }


    @Override
    public ChartData getChartData() {
        Logs.d(TAG, "parse");
        loadMeasurements();

        // The labels are built first, from the same holder lists the loops below read; a record
        // gets a date label if any of these four fields is valid for it.
        ChartData data = new LineData(
                getXValues(
                        "Body muscle mass/Body weight Measured",
                        "Percentage of body fat Measured",
                        "Total bone mass",
                        "Total body water"));

        ArrayList<Entry> dataWaterPercentage = new ArrayList<>();
        ArrayList<Entry> dataBone = new ArrayList<>();
        ArrayList<Entry> dataOther = new ArrayList<>();
        ArrayList<Entry> dataOverallFatPercentage = new ArrayList<>();
        ArrayList<Entry> dataMusclePercentage = new ArrayList<>();

        // x positions start at 1 and i advances for every record, even one with nothing plotted,
        // so each entry keeps the x position of its record and missing readings leave gaps.
        int i = 1;
        List<AggregationVO> aggregationVOs = getViewFinder().getAggregation();
        List<ScaleMeasurement> measurements = getViewFinder().getDataList();
        if (aggregationVOs != null) {
            for (AggregationVO aggregationVO : aggregationVOs) {
                float water = aggregationVO.getValue("Total body water");
                float weight = aggregationVO.getValue("Body weight Measured");

                // A water point needs both water and weight to be valid, though only the water
                // value is plotted.
                if (AggregationVO.isValidValue(water) && AggregationVO.isValidValue(weight)) {
                    dataWaterPercentage.add(new Entry(water, i));
                    previousBodyWater = lastBodyWater;
                    lastBodyWater = water;
                }

                float bone = aggregationVO.getValue("Total bone mass");
                float overallFatPercentage = aggregationVO.getValue("Percentage of body fat Measured");

                float musclesPercentage = aggregationVO.getValue("Body muscle mass/Body weight Measured");
                if (AggregationVO.isValidValue(musclesPercentage)
                        && AggregationVO.isValidValue(overallFatPercentage)
                        && AggregationVO.isValidValue(bone)
                        && AggregationVO.isValidValue(weight)) {

                    // Bone mass becomes a percent of body weight, e.g. bone 3.2 with weight 80
                    // gives 4.
                    float boneFatPercentage = bone * 100 / weight;

                    dataBone.add(new Entry(boneFatPercentage, i));

                    // Whatever is not fat, muscle or bone counts as other, and the lines are
                    // cumulative so each band's height is its share: with fat 25, muscle 40 and
                    // bone 4, other is 31 and the lines sit at 4, 35, 60 and 100, leaving a muscle
                    // band of 40.
                    float percentageForOthers = 100F - overallFatPercentage - musclesPercentage - boneFatPercentage;
                    dataOther.add(new Entry(percentageForOthers + boneFatPercentage, i));

                    dataOverallFatPercentage.add(new Entry(percentageForOthers + boneFatPercentage + overallFatPercentage, i));

                    dataMusclePercentage.add(new Entry(100F, i));
                }
                i++;
            }
        } else {
            for (ScaleMeasurement measurement : measurements) {
                float water = measurement.get("Total body water");
                float weight = measurement.get("Body weight Measured");

                // In scale measurements -1 marks a missing reading, so this branch compares
                // against -1 instead of calling isValidValue.
                if (water != -1F && weight != -1F) {
                    dataWaterPercentage.add(new Entry(water, i));
                    previousBodyWater = lastBodyWater;
                    lastBodyWater = water;
                }

                float bone = measurement.get("Total bone mass");
                float overallFatPercentage = measurement.get("Percentage of body fat Measured");
                float musclesPercentage = measurement.get("Body muscle mass/Body weight Measured");
                if (musclesPercentage != -1F
                        && overallFatPercentage != -1F
                        && bone != -1F
                        && weight != -1F) {

                    float boneFatPercentage = bone * 100 / weight;

                    dataBone.add(new Entry(boneFatPercentage, i));

                    float percentageForOthers = 100F - overallFatPercentage - musclesPercentage - boneFatPercentage;
                    dataOther.add(new Entry(percentageForOthers + boneFatPercentage, i));

                    dataOverallFatPercentage.add(new Entry(percentageForOthers + boneFatPercentage + overallFatPercentage, i));

                    dataMusclePercentage.add(new Entry(100F, i));
                }

                i++;
            }
        }

        // A series with exactly CRITICAL_SIZE points is padded on both sides; the four composition
        // series are padded only when all have that size, so their bands stay aligned.
        if (dataMusclePercentage.size() == CRITICAL_SIZE
                && dataOverallFatPercentage.size() == CRITICAL_SIZE
                && dataOther.size() == CRITICAL_SIZE
                && dataBone.size() == CRITICAL_SIZE) {
            addBoundaryEntries(dataMusclePercentage);
            addBoundaryEntries(dataOverallFatPercentage);
            addBoundaryEntries(dataOther);
            addBoundaryEntries(dataBone);
        }


        if (dataWaterPercentage.size() == CRITICAL_SIZE) {
            addBoundaryEntries(dataWaterPercentage);
        }


        // Data sets are drawn in the order added, so the 100 line goes first, each lower
        // cumulative line is drawn over it, and water comes last.
        data.addDataSet(createMuscleDataSet(dataMusclePercentage));
        data.addDataSet(createFatDataSet(dataOverallFatPercentage));
        data.addDataSet(createOtherDataSet(dataOther));
        data.addDataSet(createBoneDataSet(dataBone));
        data.addDataSet(createHydricDataSet(dataWaterPercentage));

        ArrowIndicatorImageView.Progress progressOverall = ArrowIndicatorImageView.Progress.valueOf(previousBodyWater, lastBodyWater);
        Math.round(lastBodyWater);

        return data;
    }
}

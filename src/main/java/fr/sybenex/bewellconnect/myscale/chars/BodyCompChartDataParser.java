/*
 * Turns scale data into a body-composition band chart plus a weight line. Entries come from the
 * holder's aggregation when it is set, otherwise from its raw measurement list. Either list is
 * sorted by date and its points are numbered from 1 in that order. A point whose weight, fat,
 * muscle and bone are all valid yields stacked heights: bone share, bone plus other, that plus
 * fat, and 100 for muscle. Sets are added tallest first. Weight points need only a valid weight
 * and go on the left axis.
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
import fr.sybenex.bewellconnect.zbase.charts.ChartDataComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chart Data Parser used for Body Composition Measures: weight, fat, bone and muscle
 */
public class BodyCompChartDataParser extends AbstractBodyCompChartParser {

    private static final String TAG = "BodyCompChartDataParser";



    public BodyCompChartDataParser(ScaleArgsHolder args) {
        super(args);
    }

    /**
     * A 1.5-wide unfilled line without circles or values; the left axis keeps the weight scale
     * independent of the percentage bands on the right.
     */
    private LineDataSet createWeightDataSet(ArrayList<Entry> entries) {
        int color = getHolder().getContext().getResources().getColor(R.color.scale);
        LineDataSet shapeView = new LineDataSet(entries, getHolder().getContext().getString(R.string.general_weight).toUpperCase());
        shapeView.setColor(color);
        shapeView.setLineWidth(1.5f);
        shapeView.setCircleColor(color);
        shapeView.setDrawCircles(false);
        shapeView.setDrawCircleHole(false);

        shapeView.setDrawFilled(false);
        shapeView.setDrawValues(false);
        shapeView.setAxisDependency(YAxis.AxisDependency.LEFT);
        return shapeView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ChartData parse() {
        Logs.d(TAG, "parse");
        loadMeasurements();
        final ArrayList<Entry> muscleArrayList = new ArrayList<>();
        final ArrayList<Entry> boneArrayList = new ArrayList<>();
        final ArrayList<Entry> otherArrayList = new ArrayList<>();
        final ArrayList<Entry> fatArrayList = new ArrayList<>();
        final ArrayList<Entry> wArrayList = new ArrayList<>();

        // The holder hands out a copy of the aggregation, so sorting it leaves the holder's own
        // list in place; the raw list is sorted as getDataList returns it.
        final List<AggregationVO> aggregation = holder.getAggregation();
        List<ScaleMeasurement> measurementList = holder.getDataList();
        if(aggregation != null){
            Collections.sort(aggregation, new ChartDataComparators.DateComparator());
            // The index grows for every date, including skipped ones, so each series keeps the
            // same x position for the same date.
            int i = 1;
            for(AggregationVO aggregationVO: aggregation ){
                float bmWeight =aggregationVO.getValue("Body weight Measured");
                if(AggregationVO.isValidValue(bmWeight)){
                    wArrayList.add(new Entry(bmWeight, i));
                }

                float tbm = aggregationVO.getValue("Total bone mass");
                float pbf = aggregationVO.getValue("Percentage of body fat Measured");
                float mm = aggregationVO.getValue("Body muscle mass/Body weight Measured");
                boolean validMeasure = AggregationVO.isValidValue(bmWeight) && AggregationVO.isValidValue(mm) && AggregationVO.isValidValue(pbf) && AggregationVO.isValidValue(tbm);

                if(validMeasure){
                    // Bone mass becomes a percentage of weight; fat and muscle are already used as
                    // percentages. Example: weight 70, bone 3.5, fat 20, muscle 40 gives bone 5
                    // and other 100-20-40-5=35. The stacked tops are then 5, 40, 60 and 100, so
                    // muscle fills 60 to 100.
                    float bonePart = tbm * 100 / bmWeight;
                    boneArrayList.add(new Entry(bonePart, i));

                    float other = 100 - pbf - mm;
                    other = other - bonePart;
                    otherArrayList.add(new Entry(bonePart + other, i));

                    fatArrayList.add(new Entry(bonePart + other + pbf, i));

                    muscleArrayList.add(new Entry(100.0f, i));
                }
                i++;
            }
        }
        else {
            // In this branch a value of -1 counts as missing.
            Collections.sort(measurementList, new ScaleMeasurement.DateComparator());

            int i = 1;
            for (ScaleMeasurement objects : measurementList) {
                float bmWeight = objects.get("Body weight Measured");
                if (bmWeight != -1.0f) {
                    wArrayList.add(new Entry(bmWeight, i));
                }

                float tbm = objects.get("Total bone mass");
                float pbf = objects.get("Percentage of body fat Measured");
                float mm = objects.get("Body muscle mass/Body weight Measured");
                // Same rule as the aggregation branch: one missing part drops the whole stack for
                // that date, though the weight point may still be kept.
                boolean validMeasure = bmWeight != -1.0f && mm != -1.0f && pbf != -1.0f && tbm != -1.0f;
                if (validMeasure) {
                    float bonePart = (tbm * 100) / bmWeight;
                    boneArrayList.add(new Entry(bonePart, i));

                    float other = (100 - pbf) - mm;
                    other = other - bonePart;
                    otherArrayList.add(new Entry(bonePart + other, i));

                    fatArrayList.add(new Entry(bonePart + other + pbf, i));

                    muscleArrayList.add(new Entry(100.0f, i));
                }
                i++;
            }
        }
        // single-point series: data sets are built for them and the results are not used
        if(muscleArrayList.size() == 1 && fatArrayList.size() == 1 && otherArrayList.size() == 1 && boneArrayList.size() == 1 ){
            createBoneDataSet(muscleArrayList);
            createBoneDataSet(fatArrayList);
            createBoneDataSet(otherArrayList);
            createBoneDataSet(boneArrayList);
        }
        if(wArrayList.size() == 1){
            createBoneDataSet(wArrayList);
        }

        final LineData ld = new LineData(getXValues("Body muscle mass/Body weight Measured", "Percentage of body fat Measured", "Total bone mass", "Body weight Measured"));
        // Sets are added tallest first, muscle down to bone, so each shorter opaque band is drawn
        // over the taller ones; the weight line comes last.
        ld.addDataSet(createMuscleDataSet(muscleArrayList));
        ld.addDataSet(createFatDataSet(fatArrayList));
        ld.addDataSet(createOtherDataSet(otherArrayList));
        ld.addDataSet(createBoneDataSet(boneArrayList));
        ld.addDataSet(createWeightDataSet(wArrayList));

        return ld;
    }



}

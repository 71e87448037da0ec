/*
 * Builds a line chart of body fat percentage on the left axis and visceral fat percentage on the
 * right axis from scale data. getChartData loads measurements, then sorts either the holder's
 * aggregation list or, when that is null, its scale measurement list by date. It walks that list
 * once, collecting both series and tracking the largest weight and the last two valid readings of
 * each fat value. Labels are built after the walk, and a data set is added only for a series with
 * at least one point.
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
import fr.sybenex.bewellconnect.zbase.charts.ChartDataComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BodyFatChartDataParser extends ScaleChartDataParser {
    private static final String TAG = "BodyCompChartDataParser";

    public BodyFatChartDataParser(ScaleArgsHolder viewFinder) {
        super(viewFinder);

    }

    /**
     * Largest body weight seen by getChartData; it starts at 0 and only grows.
     */
    private float maxWeight = 0F;
    /**
     * Last and previous valid reading of each fat series in walk order, -1 until set.
     */
    private float lastFat = -1F;
    private float previousFat = -1F;
    private float lastVisceralFat = -1F;
    private float previousVisceralFat = -1F;


    /**
     * The fat series is drawn as a solid area with zero line width, so only the fill shows; a fill
     * alpha of 0xFF makes it fully opaque.
     */
    private LineDataSet createFatDataSet(ArrayList<Entry> entries) {
        int fatColor = getViewFinder().getContext().getResources().getColor(R.color.body_fat);
        LineDataSet dataSet = new LineDataSet(entries, getViewFinder().getContext().getString(R.string.myscale_fat).toUpperCase());
        dataSet.setColor(fatColor);
        dataSet.setLineWidth(0f);
        dataSet.setCircleColor(fatColor);
        dataSet.setDrawCircles(false);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(fatColor);
        dataSet.setDrawValues(false);
        dataSet.setFillAlpha(0xFF);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        return dataSet;
    }

    /**
     * Same style as the fat series but in the visceral colour and bound to the right axis, so the
     * two percentages are scaled separately.
     */
    private LineDataSet createVisceralFatDataSet(ArrayList<Entry> entries) {
        int fatColor = getViewFinder().getContext().getResources().getColor(R.color.visc_fat);
        LineDataSet dataSet = new LineDataSet(entries, getViewFinder().getContext().getString(R.string.myscale_visceral_fat).toUpperCase());
        dataSet.setColor(fatColor);
        dataSet.setLineWidth(0f);
        dataSet.setCircleColor(fatColor);
        dataSet.setDrawCircles(false);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(fatColor);
        dataSet.setDrawValues(false);
        dataSet.setFillAlpha(0xFF);
        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        return dataSet;
    }


    @Override
    public ChartData getChartData() {
        Logs.d(TAG, "parse");
        loadMeasurements();
        ArrayList<Entry> dataFat = new ArrayList<>();
        ArrayList<Entry> dataVisc = new ArrayList<>();

        // i starts at 1 because getXValues puts an empty label at index 0, and it advances for
        // every record so entries line up with the per-record labels that follow.
        int i = 1;
        List<AggregationVO> aggregationVOs = getViewFinder().getAggregation();
        List<ScaleMeasurement> measurements = getViewFinder().getDataList();
        if (aggregationVOs != null) {
            // Sorting first makes the x indices follow the comparator's date order, so lastFat and
            // lastVisceralFat end as the values of the last valid records in that order.
            Collections.sort(aggregationVOs, new ChartDataComparators.DateComparator());
            for (AggregationVO aggregationVO : aggregationVOs) {
                float weight = aggregationVO.getValue("Body weight Measured");
                if (weight > maxWeight) {
                    maxWeight = weight;
                }
                float pbf = aggregationVO.getValue("Percentage of body fat Measured");
                float vfpt = aggregationVO.getValue("Visceral fat percentage of total body composition");

                // Each valid reading is plotted and pushes the old last value back; with readings
                // 30, invalid, 28, lastFat is 28 and previousFat is 30.
                if (AggregationVO.isValidValue(pbf)) {
                    dataFat.add(new Entry(pbf, i));
                    previousFat = lastFat;
                    lastFat = pbf;
                }

                if (AggregationVO.isValidValue(vfpt)) {
                    dataVisc.add(new Entry(vfpt, i));
                    previousVisceralFat = lastVisceralFat;
                    lastVisceralFat = vfpt;
                }

                i++;
            }
        } else {
            Collections.sort(measurements, new ScaleMeasurement.DateComparator());
            for (ScaleMeasurement measurement : measurements) {
                float weight = measurement.get("Body weight Measured");
                if (weight > maxWeight) {
                    maxWeight = weight;
                }

                float pbf = measurement.get("Percentage of body fat Measured");
                float vfpt = measurement.get("Visceral fat percentage of total body composition");

                if (AggregationVO.isValidValue(pbf)) {
                    dataFat.add(new Entry(pbf, i));
                    previousFat = lastFat;
                    lastFat = pbf;
                }

                if (AggregationVO.isValidValue(vfpt)) {
                    dataVisc.add(new Entry(vfpt, i));
                    previousVisceralFat = lastVisceralFat;
                    lastVisceralFat = vfpt;
                }

                i++;
            }
        }

        // A one-point series is padded to three points, e.g. a lone point at x 1 gets copies at 0
        // and 2.
        if (dataFat.size() == CRITICAL_SIZE) {
            addBoundaryEntries(dataFat);
        }

        if (dataVisc.size() == CRITICAL_SIZE) {
            addBoundaryEntries(dataVisc);
        }

        // Only body fat validity decides which records get a date label, so a record with only a
        // visceral value gets an empty label.
        ChartData data = new LineData(getXValues("Percentage of body fat Measured"));
        if (!dataFat.isEmpty()) data.addDataSet(createFatDataSet(dataFat));
        if (!dataVisc.isEmpty()) data.addDataSet(createVisceralFatDataSet(dataVisc));

        Logs.d("FatChart", dataFat.toString());
        ArrowIndicatorImageView.Progress progressOverall = ArrowIndicatorImageView.Progress.valueOf(previousFat, lastFat);
        ArrowIndicatorImageView.Progress progressVisceral = ArrowIndicatorImageView.Progress.valueOf(previousVisceralFat, lastVisceralFat);

        return data;
    }
}

/*
 * Builds the body height line chart over dates. It prepares the holder's data, then builds date
 * labels and value entries for the same measurement name. It adds one data set only when there is
 * at least one valid value.
 */
package fr.sybenex.bewellconnect.mybabyscale.charts;

import android.content.res.Resources;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;

import java.util.ArrayList;
import java.util.List;

public class BodyHeightChart extends BabyScaleChartBase {

    public BodyHeightChart(BabyScaleArgsHolder argsHolder) {
        super(argsHolder);
    }

    @Override
    public ChartData buildChartData() {

        // Must run first so that the label and entry methods read the aggregation or data list
        // taken from the response item.
        prepareData();

        // The same key is passed to both getDateLabels and getValueEntries, which keeps labels and
        // points aligned.
        final String MEASUREMENT = "Body height Measured";
        List<String> labels = getDateLabels(MEASUREMENT);

        ChartData<ILineDataSet> chartData = new LineData(labels);

        ArrayList<Entry> values = getValueEntries(MEASUREMENT);

        // With no valid height, the chart is returned with labels only and no data set.
        if (!values.isEmpty()) {
            Resources res = getArgsHolder().getContext().getResources();
            LineDataSet lineDataSet = new LineDataSet(values, res.getString(R.string.babyscale_height)
                    .toUpperCase());
            // Heights are shown with two decimals, unlike the one-value formatter used for head
            // circumference.
            ChartGeneralSetup.customizeDataSet(lineDataSet, ChartGeneralSetup.SIMPLE_VALUE_FORMATER_TWO_DECIMAL,
                    null, R.color.baby_scale);
            chartData.addDataSet(lineDataSet);
        }

        return chartData;
    }
}

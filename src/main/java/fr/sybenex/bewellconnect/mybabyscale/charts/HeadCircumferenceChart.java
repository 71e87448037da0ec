/*
 * Builds the head circumference line chart over dates, in the same way as BodyHeightChart but for
 * the head circumference measurement. It adds a data set only when at least one valid value
 * exists.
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

public class HeadCircumferenceChart extends BabyScaleChartBase {

    public HeadCircumferenceChart(BabyScaleArgsHolder argsHolder) {
        super(argsHolder);
    }

    @Override
    public ChartData buildChartData() {
        // Fills the holder from the response item before the labels and entries below read it.
        prepareData();
        // Used for both labels and entries, so every point sits at its date label.
        final String MEASUREMENT = "Head Occipital-frontal circumference";
        List<String> labels = getDateLabels(MEASUREMENT);

        ChartData<ILineDataSet> data = new LineData(labels);
        ArrayList<Entry> values = getValueEntries(MEASUREMENT);

        if (!values.isEmpty()) {

            Resources res = getArgsHolder().getContext().getResources();
            LineDataSet lineDataSet = new LineDataSet(values, res.getString(R.string.babyscale_head_circ)
                    .toUpperCase());
            // Uses the plain value formatter, not the two-decimal one used for height.
            ChartGeneralSetup.customizeDataSet(lineDataSet, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, null,
                    R.color.baby_scale);
            data.addDataSet(lineDataSet);
        }
        return data;
    }
}

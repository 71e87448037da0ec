/*
 * Builds line data for a chart that plots only the measured body weight against date labels, with
 * no reference limits. prepareData is called first, then the labels and value entries are read for
 * the same series name.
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

/**
 * The simplest chart, it only shows as line the measured weight
 */
public class MeasurementChart extends BabyScaleChartBase {
    public MeasurementChart(BabyScaleArgsHolder argsHolder) {
        super(argsHolder);
    }

    @Override
    public ChartData createData() {
        prepareData();

        ChartData<ILineDataSet> lineData = new LineData(getDateLabels(new String[]{"Body weight Measured"}));

        ArrayList<Entry> weight = getValueEntries("Body weight Measured");
        // With no measured values the returned LineData holds only the labels and no data set.
        if (!weight.isEmpty()) {
            Resources resources = getArgsHolder().getContext().getResources();
            LineDataSet lineDataSet = new LineDataSet(weight, resources.getString(R.string.general_weight).toUpperCase());
            // Values on this chart use the two-decimal formatter and the baby_scale color.
            ChartGeneralSetup.customizeDataSet(lineDataSet, ChartGeneralSetup.SIMPLE_VALUE_FORMATER_TWO_DECIMAL, null, R.color.baby_scale);
            lineData.addDataSet(lineDataSet);
        }

        return lineData;
    }
}

/*
 * Fills a pie chart with one unlabelled slice per value, in body-composition colours, with hole,
 * centre text, slice text, values and legend all hidden. The constructor loads the label array
 * from resources once. Each `updateData` call clears the chart, reapplies `configureChart`,
 * rebuilds the data set from the given values and animates it in. Callers therefore need not call
 * `configureChart` themselves before updating.
 */
package fr.sybenex.bewellconnect.charts;

import android.app.Activity;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import fr.sybenex.bewellconnect.R;

import java.util.ArrayList;

public class BodyCompositionChartHelper  {

    private PieChart chart;
    private Activity activity;
    private final String[] labels;

    public BodyCompositionChartHelper(PieChart chart, Activity activity) {
        this.chart = chart;
        this.activity = activity;

        // Read once here, so a later change of resources or locale does not reach an existing
        // helper.
        labels = this.activity.getResources().getStringArray(R.array.body_composition);
    }

    public void configureChart() {
        chart.setDescription("");

        chart.setHoleRadius(0f);
        chart.setTransparentCircleRadius(0f);

        chart.setDrawCenterText(false);
        chart.setDrawSliceText(false);
        chart.setDrawMarkerViews(false);

        chart.setUsePercentValues(false);
    }

    public void updateData(float[] values) {

        // A null chart makes every update a no-op rather than failing.
        if(chart == null) {
            return;
        }

        chart.clear();

        configureChart();

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> legends = new ArrayList<>();

        // All labels are copied whatever the length of `values`, so the label list and the slice
        // count can differ.
        for (String label : labels) {
            legends.add(label);
        }

        for(int j=0; j<values.length; j++) {
            // The array index becomes the entry's x index, so `values[0]` is the first slice,
            // `values[1]` the second, and so on.
            entries.add(new Entry(values[j], j));
        }

        PieDataSet dataSet = new PieDataSet(entries, "Some values"); // add entries to dataset
        // These are colour resource ids, not colours; the library resolves them through the
        // application context.
        dataSet.setColors(new int[]{R.color.body_fat, R.color.body_muscle, R.color.body_bone, R.color.body_other}, activity.getApplicationContext());
        dataSet.setSliceSpace(2);

        PieData pieData;
        pieData = new PieData(legends, dataSet);
        pieData.setDrawValues(false);

        // Cleared again so that nothing drawn since the first clear remains before the new data is
        // set.
        chart.clear();
        chart.setData(pieData);
        chart.animateXY(1500, 1500);
        Legend l = chart.getLegend();
        l.setEnabled(false);

    }
}

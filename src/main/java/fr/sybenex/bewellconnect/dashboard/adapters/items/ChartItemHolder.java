/*
 * Caches a row's chart and text views once per inflated view; the getView methods store it as the
 * view's tag so recycled rows skip repeated lookups.
 */
package fr.sybenex.bewellconnect.dashboard.adapters.items;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

import fr.sybenex.bewellconnect.R;

public class ChartItemHolder
{
    public final TextView chartTypeText;
    public final TextView noDataText;
    public final LineChart lineChart;
    public final BarChart barChart;

    /**
     * Expects a view holding all four ids; an id the view lacks leaves that field null.
     */
    public ChartItemHolder(View view)
    {

        lineChart = (LineChart) view.findViewById(R.id.line_chart);
        barChart = (BarChart) view.findViewById(R.id.staked_bar_chart);
        chartTypeText = (TextView) view.findViewById(R.id.txt_chart_type);

        noDataText = (TextView) view.findViewById(R.id.txt_no_data);

    }
}

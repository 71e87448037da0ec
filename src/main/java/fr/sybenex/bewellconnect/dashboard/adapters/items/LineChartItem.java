/*
 * Binds a dashboard row that always shows a single line chart with only its left axis, hiding the
 * bar chart from the shared layout. getView styles the chart, sets the data, then calls
 * onChartReady, an empty hook that subclasses can override to adjust the styled chart.
 */
package fr.sybenex.bewellconnect.dashboard.adapters.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;

public class LineChartItem extends ChartItem
{
    public LineChartItem(ChartData cd, Module module, Context c)
    {
        super(cd, module, c);

    }

    /**
     * Needs a non-null module, and data that is LineData or null, because the data is cast before
     * it is set.
     */
    @Override
    public View getView(int position, View convertView, Context c)
    {

        ChartItemHolder holder;
        if (convertView == null)
        {

            convertView = LayoutInflater.from(c)
                        .inflate(R.layout.list_item_linechart, null);

            holder = new ChartItemHolder(convertView);

            convertView.setTag(holder);

        }
        else
        {
            holder = (ChartItemHolder) convertView.getTag();
        }

        holder.noDataText.setVisibility(hasData ? View.VISIBLE : View.INVISIBLE);
        holder.chartTypeText.setText(module.displayedName);

        // apply styling
        holder.lineChart.setVisibility(View.VISIBLE);
        holder.barChart.setVisibility(View.GONE);
        styleLineChart(holder.lineChart);

        // set data
        holder.lineChart.setData((LineData) data);

        // Returning false leaves the touch unconsumed, so the chart's own touch handling still
        // runs; each bind replaces any listener left by the row's previous item.
        holder.lineChart.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });

        onChartReady(holder.lineChart);

        return convertView;
    }

    protected void onChartReady(LineChart chart)
    { // do any action that you need in child class after the chart is setup and styled
    }

    @Override
    public String getItemType()
    {
        return LineChartItem.class.getName();
    }

    // general setup for a line chart
    protected void styleLineChart(LineChart chart)
    {
        // The shared line setup runs first so that the settings below override it.
        ChartGeneralSetup.customizeLineChart(chart);

        chart.getAxisLeft().setValueFormatter(ChartGeneralSetup.SIMPLE_VALUE_FORMATER_Y);

        chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

        chart.getAxisLeft().setStartAtZero(false);

        // show only left axis
        chart.getAxisRight().setEnabled(false);
    }

    /**
     * Equality and hashCode both use getId, so two line items for the same module loaderId count
     * as the same item.
     */
    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof LineChartItem) && ((LineChartItem) obj).getId() == getId();
    }

    @Override
    public int hashCode()
    {
        return getId();
    }
}

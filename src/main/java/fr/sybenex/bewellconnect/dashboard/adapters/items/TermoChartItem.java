/*
 * Binds a dashboard row that shows a line chart whose left axis uses TERMO_FORMATER_Y, or a bar
 * chart when the data is bar data. getView reuses or inflates the row, restyles both charts, picks
 * the chart by the data's type and sets the data on it. Only the line path then calls onChartReady
 * to reset zoom and center. Both charts live in the same layout, so the unused one is set to GONE.
 */
package fr.sybenex.bewellconnect.dashboard.adapters.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;

import java.util.Locale;

public class TermoChartItem extends ChartItem
{

    public TermoChartItem(ChartData cd, Module module, Context c)
    {
        super(cd, module, c);
    }

    /**
     * Null data takes the line path, since instanceof is false for null, and any other non-bar
     * data type fails the LineData cast.
     */
    @Override
    public View getView(int position, View convertView, Context c)
    {
        ChartItemHolder holder;
        if (convertView == null)
        {

            convertView = LayoutInflater.from(c).inflate(R.layout.list_item_linechart, null);

            holder = new ChartItemHolder(convertView);

            convertView.setTag(holder);

        }
        else
        {
            holder = (ChartItemHolder) convertView.getTag();
        }

        holder.noDataText.setVisibility(hasData ? View.VISIBLE : View.INVISIBLE);
        holder.chartTypeText.setText(module.displayedName);

        boolean showingBars = data instanceof BarData;

        // Runs before the data is set and on every bind, so a recycled row drops the previous
        // item's styling.
        styleCharts(holder.lineChart, holder.barChart);

        if (!showingBars)
        {
            holder.lineChart.setVisibility(View.VISIBLE);
            holder.barChart.setVisibility(View.GONE);

            holder.lineChart.setData((LineData) data);

            onChartReady(holder.lineChart);
        }
        else
        {
            holder.lineChart.setVisibility(View.GONE);
            holder.barChart.setVisibility(View.VISIBLE);

            holder.barChart.setData((BarData) data);
        }

        return convertView;
    }

    /**
     * Resets scaleX and scaleY to 1; a chart at scale 1 then gets zoom factors 1 and 1 about the
     * origin before the view is centered on x centerX and y 1 of the left axis.
     */
    protected void onChartReady(LineChart chart)
    {
        scaleX = 1;
        scaleY = 1;

        chart.zoom(chart.getScaleX() > scaleX ? -scaleX : 1, chart.getScaleY() > scaleY ? -scaleY : 1, 0, 0);
        centerY = 1;
        chart.centerViewTo((int) centerX, 1, YAxis.AxisDependency.LEFT);
    }

    /**
     * Needs a non-null context: without one, getResources and getString return null and the
     * chained calls on their results would throw.
     */
    protected void styleCharts(LineChart chart, BarChart barChart)
    {
        ChartGeneralSetup.customizeLineChart(chart);
        ChartGeneralSetup.customizeBarChart(barChart);
        chart.getAxisLeft().setValueFormatter(ChartGeneralSetup.TERMO_FORMATER_Y);
        chart.getAxisLeft().setStartAtZero(false);
        // show only left axis
        chart.getAxisRight().setEnabled(false);

        // setup custom legend
        int normalColor = getResources().getColor(R.color.indicator_green);
        int attColor = getResources().getColor(R.color.indicator_orange);
        int dangerColor = getResources().getColor(R.color.indicator_red);
        String normalLabelUcase = getString(R.string.general_normal).toUpperCase(Locale.getDefault());
        String attLabelUcase = getString(R.string.general_attention).toUpperCase(Locale.getDefault());
        String dangerLabelUcase = getString(R.string.general_danger).toUpperCase(Locale.getDefault());

        // Colors pair with labels by index, so the legend shows green for normal, orange for
        // attention and red for danger.
        chart.getLegend().setCustom(new int[]{normalColor, attColor, dangerColor},
                            new String[]{normalLabelUcase, attLabelUcase, dangerLabelUcase});

        chart.getLegend().setTextColor(getResources().getColor(R.color.black_23));

    }

    @Override
    public String getItemType()
    {
        return TermoChartItem.class.getName();
    }

    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof TermoChartItem) && ((TermoChartItem) obj).getId() == getId();
    }

    @Override
    public int hashCode()
    {
        return getId();
    }
}

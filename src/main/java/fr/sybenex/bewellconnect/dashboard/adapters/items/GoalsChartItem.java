/*
 * Binds a dashboard row whose line chart is scaled against heart-rate goal limits from the current
 * profile, or shows a bar chart when the data is bar data. getView reuses or inflates the row and
 * restyles both charts through styleCharts. It then sets the data on whichever chart fits and, for
 * lines, calls onChartReady to reset zoom and center. styleCharts reads the profile's limits on
 * every bind, so changed goals show the next time the row is drawn.
 */
package fr.sybenex.bewellconnect.dashboard.adapters.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.charts.adapters.ChartListAdapter;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.Locale;

public class GoalsChartItem extends ChartItem
{
    private boolean showingBars = false;

    public GoalsChartItem(ChartData tensioData, Module module, ChartListAdapter adapter, Context c)
    {
        super(tensioData, module, c);
    }

    /**
     * Needs a non-null module for the title, and data that is LineData, BarData or null, since the
     * chosen branch casts it.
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

        // Styled on every bind so a recycled row takes this item's axes and legend rather than the
        // previous item's.
        styleCharts(holder.lineChart, holder.barChart);

        // Null data counts as line data. The line path only reads data's minimum when data is
        // non-null.
        showingBars = data != null ? data instanceof BarData : false;

        if (!showingBars)
        {
            holder.lineChart.setVisibility(View.VISIBLE);
            holder.barChart.setVisibility(View.GONE);

            // Runs after styleCharts so this minimum is the one in effect: a right-axis data
            // minimum of 60 starts the axis at 50.
            if (data != null)
            {
                holder.lineChart.getAxisRight()
                            .setAxisMinValue(data.getYMin(YAxis.AxisDependency.RIGHT) - 10);
            }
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
     * With scaleX and scaleY reset to 1, a chart at scale 1 gets zoom factors 1 and 1 about the
     * origin. The view is then centered on x centerX, which is 0 unless changed, and y 1 of the
     * left axis.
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
     * Builds HeartRateGoals from the current profile on each call, and needs a non-null context
     * for the legend labels; the legend colors come from the application context instead.
     */
    protected void styleCharts(LineChart chart, BarChart barChart)
    {
        HeartRateGoals goalsValues = new HeartRateGoals(Dao.profile().getCurrentProfile());

        ChartGeneralSetup.customizeBarChart(barChart);
        ChartGeneralSetup.customizeLineChart(chart);

        chart.getAxisLeft().setValueFormatter(ChartGeneralSetup.SIMPLE_VALUE_FORMATER_Y);

        chart.getAxisRight().setValueFormatter(ChartGeneralSetup.SIMPLE_VALUE_FORMATER_Y);

        // Limits are truncated to int, so a hyper limit of 150.7 caps the right axis at 150.
        int[] limits = new int[]{(int) goalsValues.getHypoLimit(), (int) goalsValues.getHyperLimit()};

        chart.getAxisRight().setAxisMaxValue(limits[1]);

        chart.getAxisRight().setDrawAxisLine(false);

        chart.getAxisRight().setDrawGridLines(false);

        chart.getAxisRight().setStartAtZero(false);

        chart.getAxisLeft().setAxisMinValue(-70);
        chart.getAxisLeft().setStartAtZero(false);

        // setup custom legend
        int normalColor = ContextCompat.getColor(BWCApp.getAppContext(), R.color.indicator_green);
        int attColor = ContextCompat.getColor(BWCApp.getAppContext(), R.color.indicator_orange);
        int dangerColor = ContextCompat.getColor(BWCApp.getAppContext(), R.color.indicator_red);

        String normalLabelUcase = context.getString(R.string.general_normal).toUpperCase(Locale.getDefault());
        String attLabelUcase = context.getString(R.string.general_attention).toUpperCase(Locale.getDefault());
        String dangerLabelUcase = context.getString(R.string.general_danger).toUpperCase(Locale.getDefault());

        // Colors and labels pair by index: green with normal, orange with attention, red with
        // danger.
        chart.getLegend().setCustom(new int[]{normalColor, attColor, dangerColor},
                            new String[]{normalLabelUcase, attLabelUcase, dangerLabelUcase});

        chart.getLegend().setTextColor(ContextCompat.getColor(BWCApp.getAppContext(), R.color.black_23));

    }

    @Override
    public String getItemType()
    {
        return GoalsChartItem.class.getName();
    }

    /**
     * Two goals items are equal when their module loaderIds match, which agrees with hashCode
     * returning that same id.
     */
    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof GoalsChartItem) && ((GoalsChartItem) obj).getId() == this.getId();
    }

    @Override
    public int hashCode()
    {
        return getId();
    }

}

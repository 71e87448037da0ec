/*
 * Displays one temperature chart, choosing between the inflated line chart and bar chart by the
 * runtime type of the ChartData it is given. setData is the entry point: it stores the data and
 * args holder, restyles both charts through initCharts, and then updateCharts shows the matching
 * chart, hides the other and fills in its titles. The args holder's date reference drives the
 * chart titles and, for bars, whether the axis title counts measures per day or per month.
 */
package fr.sybenex.bewellconnect.mythermo.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;
import fr.sybenex.chartlib.renders.CustomCombinedChart;

import java.util.Locale;

public class TermoGraphItem extends LinearLayout {

    private ChartData chartData;
    /**
     * May be null, in which case the chart titles and the bar axis title are not set.
     */
    private GeneralArgsHolder argsHolder;
    private CustomCombinedChart lineChart;
    private CustomCombinedChart barChart;
    private String dayLabel, monthLabel, tempLevelLabel;


    public TermoGraphItem(Context context) {
        super(context);
        initViews();
    }

    public TermoGraphItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TermoGraphItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The line chart (left true) uses only the left axis, starting at -70 with 8 labels in the
     * termo colour; the bar chart uses only the right axis. Both get the shared axis formatters, a
     * thick black x axis with labels rotated -45 degrees, no bottom spacing and the same
     * three-entry legend.
     */
    private void styleChart(CustomCombinedChart chart, boolean left) {

        chart.getAxisLeft().setValueFormatter(ChartGeneralSetup.TERMO_FORMATER_Y);
        chart.getAxisRight().setValueFormatter(ChartGeneralSetup.SIMPLE_VALUE_FORMATER_Y);

        chart.getAxisRight().setAxisLineWidth(chart.getAxisLeft().getGridLineWidth() * 3);
        int axisColor = ContextCompat.getColor(getContext(), R.color.black_23);
        chart.getAxisRight().setAxisLineColor(axisColor);

        if (left) {
            chart.getAxisRight().setEnabled(false);
            chart.getAxisLeft().setAxisMinValue(-70);
            chart.getAxisLeft().setStartAtZero(false);

            chart.getAxisLeft().setDrawAxisLine(true);
            chart.getAxisLeft().setAxisLineWidth(chart.getAxisLeft().getGridLineWidth() * 3);
            axisColor = ContextCompat.getColor(getContext(), R.color.termo);
            chart.getAxisLeft().setAxisLineColor(axisColor);
            chart.getAxisLeft().setTextColor(axisColor);
            chart.getAxisLeft().setDrawTopYLabelEntry(true);
            chart.getAxisLeft().setLabelCount(8, false);
        } else {
            chart.getAxisLeft().setEnabled(false);
        }

        chart.getXAxis().setEnabled(true);

        chart.getXAxis().setDrawAxisLine(true);
        // The width comes from lineChart even when barChart is being styled, so lineChart must
        // already be inflated; initViews ensures that.
        chart.getXAxis().setAxisLineWidth(lineChart.getAxisLeft().getGridLineWidth() * 3);

        chart.getXAxis().setAxisLineColor(Color.BLACK);
        chart.getXAxis().setLabelRotationAngle(-45);

        chart.getAxis(YAxis.AxisDependency.LEFT).setSpaceBottom(0);
        chart.getAxis(YAxis.AxisDependency.RIGHT).setSpaceBottom(0);

        // Legend
        int legendGreen = getResources().getColor(R.color.indicator_green);
        int legendOrange = getResources().getColor(R.color.indicator_orange);
        int legendRed = getResources().getColor(R.color.indicator_red);
        // Colours and labels pair by index: green with the normal string, orange with attention,
        // red with danger.
        int[] colors = new int[]{legendGreen, legendOrange, legendRed};
        String orangeLegend = getContext().getString(R.string.general_normal).toUpperCase(Locale.getDefault());
        String redLegend = getContext().getString(R.string.general_attention).toUpperCase(Locale.getDefault());
        String yellowLegend = getContext().getString(R.string.general_danger).toUpperCase(Locale.getDefault());
        String[] labelw_ = new String[]{orangeLegend, redLegend, yellowLegend};
        chart.getLegend().setCustom(colors, labelw_);
        chart.getLegend().setTextColor(getResources().getColor(R.color.black_23));
        chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
    }

    private void initViews() {
        inflate(getContext(), R.layout.mythermo_graphs_item, this);
        lineChart = (CustomCombinedChart) findViewById(R.id.line_chart);
        barChart = (CustomCombinedChart) findViewById(R.id.bar_chart);
    }

    /**
     * The right axis always starts at 0. A YEAR reference titles the axis as measures per month;
     * any other reference titles it per day.
     */
    private void updateBarChart() {
        barChart.getAxisRight().setAxisMinValue(0);
        if (argsHolder != null) {
            String label;

            if (argsHolder.getReference() == DateSwitcherReference.YEAR) {
                label = monthLabel;

            } else {
                label = dayLabel;
            }

            barChart.setRightAxisTitle(label);
            String refLabel = getContext().getString(argsHolder.getReference().getLabel());
            // The first title line inserts the reference's label in upper case, and the
            // temperature-level string follows as a second line.
            String s = getContext().getString(R.string.mythermo_chart_title, refLabel.toUpperCase());
            String tl = getContext().getString(R.string.mythermo_chart_temp_level);
            String[] titles = {s, tl};
            barChart.setChartTitle(titles);
        }
    }


    /**
     * The left-axis title is set even without an args holder; only the chart titles depend on it.
     */
    private void updateLineChart() {
        lineChart.setLeftAxisTitle(tempLevelLabel);
        if (argsHolder != null) {
            String refLabel = getContext().getString(argsHolder.getReference().getLabel());
            String s = getContext().getString(R.string.mythermo_chart_title, refLabel.toUpperCase());
            String tl = getContext().getString(R.string.mythermo_chart_temp_level);
            String[] titles = {s, tl};
            lineChart.setChartTitle(titles);
        }
    }

    /**
     * Runs on every setData. It restyles both charts and reloads the labels that updateBarChart
     * and updateLineChart read, so it must run before updateCharts.
     */
    protected void initCharts() {
        ChartGeneralSetup.customizeCombinedChart(barChart);
        ChartGeneralSetup.customizeCombinedChart(lineChart);

        tempLevelLabel = getContext().getString(R.string.mythermo_chart_temp_level_label);
        dayLabel = getContext().getString(R.string.mythermo_measures_per_day_chart_label);
        monthLabel = getContext().getString(R.string.mythermo_measures_per_month_chart_label);
        styleChart(lineChart, true);
        styleChart(barChart, false);
    }

    /**
     * The no-data text is hidden before any check, so it stays hidden even when chartData is null
     * or is neither LineData nor BarData; in those cases neither chart's visibility changes.
     */
    protected void updateCharts() {
        findViewById(R.id.txt_no_data).setVisibility(GONE);
        if (lineChart == null)
            return;
        if (chartData != null && chartData instanceof LineData) {
            CombinedData dc = new CombinedData(chartData.getXVals());
            dc.setData((LineData) chartData);
            lineChart.setVisibility(VISIBLE);
            barChart.setVisibility(GONE);
            updateLineChart();
            // The right axis floor is 10 below the smallest right-dependent value; for example,
            // 36.2 gives 26.2.
            lineChart.getAxisRight().setAxisMinValue(chartData.getYMin(YAxis.AxisDependency.RIGHT) - 10);
            dc.setDrawValues(false);
            lineChart.setData(dc);
            lineChart.invalidate();
        }

        if (chartData != null && chartData instanceof BarData) {
            CombinedData dc = new CombinedData(chartData.getXVals());
            dc.setData((BarData) chartData);
            lineChart.setVisibility(GONE);
            barChart.setVisibility(VISIBLE);
            updateBarChart();
            // Values are drawn on the bars, unlike the line chart, where they are turned off.
            dc.setDrawValues(true);
            barChart.setData(dc);
            barChart.invalidate();
        }
    }

    /**
     * The fields are stored first because initCharts and updateCharts both read them.
     */
    public void setData(ChartData chartData, GeneralArgsHolder argsHolder) {
        this.chartData = chartData;
        this.argsHolder = argsHolder;
        initCharts();
        updateCharts();
    }

}

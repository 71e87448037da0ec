/*
 * A compound layout that shows one chart dataset in one of two combined charts inflated from its
 * layout: line data goes to the line chart, with blood pressure on the left axis and heart rate on
 * the right, and bar data goes to the bar chart, with measure counts on the right axis. setData
 * stores the data and period arguments, then setupCharts styles both charts and caches axis
 * titles, then refreshCharts picks a chart by the data's runtime type, hides the other one and
 * pushes the data. Styling reads the current profile's heart-rate goals and adds a
 * green/orange/red legend. Every constructor inflates first, so both chart fields exist before
 * setData.
 */
package fr.sybenex.bewellconnect.mytensio.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;
import fr.sybenex.chartlib.renders.CustomCombinedChart;

import java.util.Locale;

public class TensioGraphItem extends LinearLayout {

    /**
     * Supplies the date-switcher reference that chooses the chart title's period label and the bar
     * chart's per-day or per-month axis title.
     */
    private GeneralArgsHolder argsHolder;
    /**
     * Its runtime type chooses the chart: LineData fills the line chart, BarData fills the bar
     * chart, and anything else leaves both untouched.
     */
    private ChartData data;
    private CustomCombinedChart lineChart;
    private CustomCombinedChart barChart;
    /**
     * These four titles are loaded in setupCharts and only read by the update methods, so
     * setupCharts must run before refreshCharts.
     */
    private String heartRateTitle;
    private String bloodPressureTitle;
    private String measuresPerDayTitle;
    private String measuresPerMonthTitle;

    public TensioGraphItem(Context context) {
        super(context);
        initViews();
    }

    public TensioGraphItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TensioGraphItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TensioGraphItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Shared styling for both charts; isLineChart adds fixed left-axis bounds and colours, while
     * the bar chart's left axis is switched off entirely.
     */
    private void styleChart(CustomCombinedChart chart, boolean isLineChart) {
        chart.getAxisLeft().setValueFormatter(ChartGeneralSetup.SIMPLE_VALUE_FORMATER_Y);
        chart.getAxisRight().setValueFormatter(ChartGeneralSetup.SIMPLE_VALUE_FORMATER_Y);

        // Goals come from whichever profile is current when styling runs, so the right-axis cap
        // follows that profile.
        HeartRateGoals goals = new HeartRateGoals(Dao.profile().getCurrentProfile());

        int[] limits = {(int) goals.getOrangeMin(), (int) goals.getHyperLimit()};
        chart.getAxisRight().setAxisLineWidth((chart.getAxisLeft().getGridLineWidth()) * 3);
        chart.getAxisRight().setAxisLineColor(ContextCompat.getColor(getContext(), R.color.black_23));
        if (isLineChart) {
            // The heart-rate hyper limit becomes the fixed top of the line chart's right axis.
            chart.getAxisRight().setAxisMaxValue(limits[1]);
            chart.getAxisRight().setDrawAxisLine(true);
            chart.getAxisRight().setDrawGridLines(false);
            chart.getAxisRight().setStartAtZero(false);

            // With startAtZero off, the left axis can begin at the fixed -70 instead of being
            // forced to zero.
            chart.getAxisLeft().setAxisMinValue(-70);
            chart.getAxisLeft().setStartAtZero(false);

            chart.getAxisLeft().setDrawAxisLine(true);
            chart.getAxisLeft().setAxisLineWidth(chart.getAxisLeft().getGridLineWidth() * 3);
            final int color = ContextCompat.getColor(getContext(), R.color.red_tensio_line_color);
            chart.getAxisLeft().setAxisLineColor(color);
            chart.getAxisLeft().setTextColor(color);
            chart.getAxisLeft().setDrawTopYLabelEntry(true);
            // Asks for 8 left-axis labels, and false lets the library adjust that count rather
            // than force it.
            chart.getAxisLeft().setLabelCount(8, false);
        } else {
            chart.getAxisLeft().setEnabled(false);
        }
        chart.getXAxis().setEnabled(true);
        chart.getXAxis().setDrawAxisLine(true);
        // The x-axis width is taken from lineChart's left axis even when styling barChart, so
        // lineChart must already be inflated.
        chart.getXAxis().setAxisLineWidth(lineChart.getAxisLeft().getGridLineWidth() * 3);
        chart.getXAxis().setAxisLineColor(Color.BLACK);

        chart.getXAxis().setLabelRotationAngle(-45);

        // Removing bottom space puts each axis minimum right on the x axis.
        chart.getAxis(YAxis.AxisDependency.LEFT).setSpaceBottom(0);
        chart.getAxis(YAxis.AxisDependency.RIGHT).setSpaceBottom(0);
        int green = ContextCompat.getColor(BWCApp.getApp(), R.color.indicator_green);
        int orange = ContextCompat.getColor(BWCApp.getApp(), R.color.indicator_orange);
        int red = ContextCompat.getColor(BWCApp.getApp(), R.color.indicator_red);
        String normal = getContext().getString(R.string.general_normal).toUpperCase(Locale.getDefault());
        String attention = getContext().getString(R.string.general_attention).toUpperCase(Locale.getDefault());
        String danger = getContext().getString(R.string.general_danger).toUpperCase(Locale.getDefault());
        // Colours and labels pair up by index: green with normal, orange with attention, red with
        // danger, all uppercased in the default locale.
        chart.getLegend().setCustom(
                new int[]{green, orange, red}, new String[]{normal, attention, danger}
        );
        chart.getLegend().setTextColor(ContextCompat.getColor(BWCApp.getApp(), R.color.black_23));
        chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
    }

    private void initViews() {
        // Passing this as the root attaches the inflated layout directly, so the findViewById
        // lookups below find the two charts inside it.
        inflate(getContext(), R.layout.mytensio_graphs_item, this);
        lineChart = (CustomCombinedChart) findViewById(R.id.line_chart);
        barChart = (CustomCombinedChart) findViewById(R.id.bar_chart);
    }

    private void updateBarChart() {
        barChart.getAxisRight().setAxisMinValue(0);
        // A YEAR reference uses the per-month title, and every other reference uses the per-day
        // title.
        barChart.setRightAxisTitle(argsHolder.getReference() == DateSwitcherReference.YEAR ? measuresPerMonthTitle : measuresPerDayTitle);
        barChart
                .setChartTitle(
                        new String[]{
                                getContext()
                                        .getString(R.string.tensio_chart_title,
                                                getContext()
                                                        .getString(argsHolder.getReference().getLabel())
                                                        .toUpperCase()),
                                getContext()
                                        .getString(R.string.tensio_chart_average_bp)
                        }
                );
    }

    private void updateLineChart() {
        lineChart.setRightAxisTitle(heartRateTitle);
        lineChart.setLeftAxisTitle(bloodPressureTitle);
        lineChart
                .setChartTitle(
                        new String[]{
                                getContext()
                                        .getString(R.string.tensio_chart_title,
                                                getContext()
                                                        .getString(argsHolder.getReference().getLabel())
                                                        .toUpperCase()),
                                getContext()
                                        .getString(R.string.tensio_chart_bp_and_hr)
                        }
                );

    }

    /**
     * Runs on every setData, so the general customization and styling are applied again each time
     * new data arrives.
     */
    protected void setupCharts() {
        ChartGeneralSetup.customizeCombinedChart(barChart);
        ChartGeneralSetup.customizeCombinedChart(lineChart);
        heartRateTitle = getContext().getString(R.string.tensio_heart_rate);
        bloodPressureTitle = getContext().getString(R.string.tensio_blood_pressure_level);
        measuresPerDayTitle = getContext().getString(R.string.tensio_measures_per_day_chart_label);
        measuresPerMonthTitle = getContext().getString(R.string.tensio_measures_per_month_chart_label);
        styleChart(lineChart, true);
        styleChart(barChart, false);
    }

    /**
     * The no-data text is always hidden, even when data is null and neither chart gets new
     * content.
     */
    protected void refreshCharts() {
        findViewById(R.id.txt_no_data).setVisibility(View.GONE);
        if (lineChart == null) {
            return;
        }
        if (data != null && data instanceof LineData) {
            CombinedData combinedData = new CombinedData(data.getXVals());
            combinedData.setData((LineData) data);
            lineChart.setVisibility(View.VISIBLE);
            barChart.setVisibility(View.GONE);
            updateLineChart();
            // Leaves 10 units below the lowest right-axis value; for example, a lowest heart rate
            // of 62 puts the axis minimum at 52.
            lineChart.getAxisRight().setAxisMinValue(data.getYMin(YAxis.AxisDependency.RIGHT) - 10);
            combinedData.setDrawValues(false);
            lineChart.setData(combinedData);
            lineChart.invalidate();

        }

        if (data != null && data instanceof BarData) {
            CombinedData combinedData = new CombinedData(data.getXVals());
            combinedData.setData((BarData) data);
            lineChart.setVisibility(View.GONE);
            barChart.setVisibility(View.VISIBLE);
            updateBarChart();
            combinedData.setDrawValues(false);
            barChart.setData(combinedData);
            barChart.invalidate();
        }
    }

    /**
     * Both arguments are stored before the calls below, and both are needed: refreshCharts
     * dereferences argsHolder when the data is line or bar data.
     */
    public void setData(ChartData data, GeneralArgsHolder argsHolder) {
        this.data = data;
        this.argsHolder = argsHolder;
        setupCharts();
        refreshCharts();
    }
}

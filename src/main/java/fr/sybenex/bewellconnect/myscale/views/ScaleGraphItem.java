/*
 * Shows line chart data in a combined chart inflated from a layout. A caller sets the waist-size
 * flag, then passes data through setData, which styles the chart, fills it and then sets extra
 * offsets. Styling reads the flag to decide whether the right axis is enabled, so the flag has to
 * be set before setData to take effect. Only LineData is displayed, and showNoData reveals a
 * no-data text that the next refresh hides again.
 */
package fr.sybenex.bewellconnect.myscale.views;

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
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.chartlib.renders.CustomCombinedChart;

/**
 * Scale graph item view
 *
 */
public class ScaleGraphItem extends LinearLayout {
    /**
     * line chart view
     */
    private CustomCombinedChart chart;

    /**
     * data
     */
    private ChartData data;

    /**
     * Read only by styleChart, so a change applies at the next setData call.
     */
    private boolean existWaistSize;

    public ScaleGraphItem(Context context) {
        super(context);
        // Each constructor inflates the layout, so chart is resolved before any setter can run.
        initView();
    }

    public ScaleGraphItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScaleGraphItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScaleGraphItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void styleChart(CustomCombinedChart chart) {

        // customize settings left axis
        chart.getAxisLeft().setValueFormatter(ChartGeneralSetup.SIMPLE_VALUE_FORMATER_Y);
        // Both Y axes start at -70 rather than zero; eight labels are requested but not forced, so
        // the library may choose a nearby count.
        chart.getAxisLeft().setAxisMinValue(-70f);
        chart.getAxisLeft().setStartAtZero(false);
        chart.getAxisLeft().setDrawAxisLine(true);
        // An axis line three times the grid line width keeps the axes visible against the grid.
        chart.getAxisLeft().setAxisLineWidth(chart.getAxisLeft().getGridLineWidth() * 3);
        int colorLeft = ContextCompat.getColor(getContext(), R.color.scale);
        chart.getAxisLeft().setAxisLineColor(colorLeft);
        chart.getAxisLeft().setTextColor(colorLeft);
        chart.getAxisLeft().setDrawTopYLabelEntry(true);
        chart.getAxisLeft().setLabelCount(8, false);

        // customize settings right axis
        chart.getAxisRight().setAxisMinValue(-70f);
        chart.getAxisRight().setStartAtZero(false);
        chart.getAxisRight().setDrawAxisLine(true);
        chart.getAxisRight().setAxisLineWidth(chart.getAxisRight().getGridLineWidth() * 3);
        int colorRight = ContextCompat.getColor(getContext(), R.color.black);
        chart.getAxisRight().setAxisLineColor(colorRight);
        chart.getAxisRight().setTextColor(colorRight);
        chart.getAxisRight().setDrawTopYLabelEntry(true);
        chart.getAxisRight().setLabelCount(8, false);

        // customize settings x axis
        chart.getXAxis().setEnabled(true);
        chart.getXAxis().setDrawAxisLine(true);
        // The X axis takes its width from the left axis grid width so all axis lines match.
        chart.getXAxis().setAxisLineWidth(chart.getAxisLeft().getGridLineWidth() * 3);
        chart.getXAxis().setAxisLineColor(Color.BLACK);
        chart.getXAxis().setLabelRotationAngle(-45f);
        chart.getAxis(YAxis.AxisDependency.LEFT).setSpaceBottom(10f);

        // customize chart legend
        Legend legend = chart.getLegend();
        // Empty colour and label arrays give a legend with no entries.
        legend.setCustom(new int[]{}, new String[]{});

        // customize chart description settings
        chart.setChartTitle("");
        // The right axis stays enabled only when the waist-size flag is set; otherwise it is
        // hidden.
        if (!existWaistSize) {
            chart.getAxisRight().setEnabled(false);
        } else {
            chart.getAxisRight().setEnabled(true);
        }
        // draw animation
        chart.animateY(500);
    }


    /**
     * at view init
     */
    private void initView() {
        inflate(getContext(), R.layout.myscale_graphs_item, this);
        chart = (CustomCombinedChart) findViewById(R.id.line_chart);
    }

    /**
     * at chart configure
     */
    protected void configureChart() {
        ChartGeneralSetup.customizeCombinedChart(chart);
        getContext().getString(R.string.myscale_kg_axis);

        styleChart(chart);
    }

    public void showNoData() {
        View noData = findViewById(R.id.txt_no_data);
        noData.setVisibility(VISIBLE);
    }
    /**
     * at graph refresh
     */
    protected void refreshChart() {
        // The no-data text is hidden before the null check, so each refresh clears it even when
        // there is no chart.
        View noData = findViewById(R.id.txt_no_data);
        noData.setVisibility(GONE);
        if (chart == null)
            return;

        // Only LineData is wrapped, reusing its x values; null or any other ChartData type leaves
        // the chart's previous data and visibility unchanged.
        if ((data != null) && (data instanceof LineData)) {
            CombinedData mCombinedData = new CombinedData(data.getXVals());

            mCombinedData.setData((LineData) data);
            chart.setVisibility(View.VISIBLE);

            mCombinedData.setDrawValues(false);

            chart.setData(mCombinedData);
            chart.invalidate();
        }
    }



    /**
     * Order matters: configureChart styles the axes before refreshChart assigns data, and the
     * offsets are applied last.
     */
    public void setData(ChartData data, GeneralArgsHolder args) {
        this.data = data;
        configureChart();
        refreshChart();
        chart.setExtraOffsets(15, 40, 30, 5);
    }

    public void setExistWaistSize(boolean existWaistSize) {
        this.existWaistSize = existWaistSize;
    }
}

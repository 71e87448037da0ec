/*
 * Shows chart data from a ChartLoader in a custom line chart or a bar chart from the layout, and
 * swaps in a no-data message when the loader yields null. linkUI binds the two chart views and
 * onCreateFinished styles whichever of them exist. The LoaderManager callbacks build the loader
 * from a serialized ArgsHolder and pass the result to showChart or showNoData. chartData is the
 * state these callbacks share with the display methods. Subclasses supply adjustForLandscape and
 * can ask for fresh data over the bus with requestGraphData.
 */
package fr.sybenex.bewellconnect.zbase.fragments;

import android.app.LoaderManager;
import android.content.Loader;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.charts.ChartParserFactory;
import fr.sybenex.bewellconnect.zbase.charts.loaders.ChartLoader;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.ArgsHolder;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.chartlib.renders.CustomLineChart;

public abstract class GraphFragment extends BaseEventBusFragment
        implements OnPageSelectedListener, LoaderManager.LoaderCallbacks<ChartData> {

    public static final String TAG = "graph_fragment";
    /**
     * Bundle key under which onCreateLoader reads the ArgsHolder; without that entry the
     * ChartLoader receives a null argsHolder.
     */
    public static final String KEY_ARGS_HOLDER = "args_holder";
    public static final String KEY_DATE_REFERENCE = "date_format";
    public static final String KEY_MEASUREMENTS = "measurements";
    protected CustomLineChart lineChart;
    protected BarChart barChart;

    /**
     * Latest loader result: set in onLoadFinished and cleared in onLoaderReset; its runtime type
     * decides which chart showChart displays.
     */
    protected ChartData chartData;

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment_line_graph;
    }

    @Override
    protected void linkUI() {
        super.linkUI();

        lineChart = (CustomLineChart) views.get(R.id.line_chart);
        barChart = (BarChart) views.get(R.id.bar_chart);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Either orientation ends with the activity requested as portrait; only a change to
        // landscape also calls adjustForLandscape.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                lockOrientation(Configuration.ORIENTATION_PORTRAIT);
                adjustForLandscape();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                lockOrientation(Configuration.ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * Locks the screen to portrait for a portrait or landscape orientation,
     * otherwise releases the orientation lock.
     *
     * @param orientation a {@link Configuration} orientation value
     */
    private void lockOrientation(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_LANDSCAPE:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    /**
     * Adjust the chart interface for landscape orientation
     */
    protected abstract void adjustForLandscape();

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        // customize chart with general function
        if (barChart != null) ChartGeneralSetup.customizeBarChart(barChart);
        if (lineChart != null) ChartGeneralSetup.customizeLineChart(lineChart);

    }

    @Override
    public void onPageSelected(int position) {
        //nothing
    }

    @Override
    public Loader<ChartData> onCreateLoader(int id, Bundle args) {
        // args is dereferenced directly, so the loader must be started with a non-null bundle.
        ArgsHolder argsHolder = (ArgsHolder) args.getSerializable(KEY_ARGS_HOLDER);
        return new ChartLoader(getActivity(), ChartParserFactory.getInstance(), argsHolder);
    }

    @Override
    public void onLoadFinished(Loader<ChartData> loader, ChartData data) {
        // The logged flag describes the previous chartData, because the assignment comes after it.
        Logs.e("graph", "onLoadFinished,   chartData==null:" + (chartData == null));
        this.chartData = data;
        // showChart first hides the no-data text; for null data it draws nothing, so showNoData
        // then hides the charts and shows the message.
        showChart();

        if (this.chartData == null) {
            showNoData();
        }
    }
    @Override
    public void onLoaderReset(Loader<ChartData> loader) {
        chartData = null;
    }

    protected void showNoData() {
        if (lineChart != null) lineChart.setVisibility(View.GONE);
        if (barChart != null) barChart.setVisibility(View.GONE);
        views.getTextView(R.id.txt_no_data).setVisibility(View.VISIBLE);

        // The info block is optional in the layout, so it is hidden only when present.
        if (views.get(R.id.ll_chart_info) != null) {
            views.get(R.id.ll_chart_info).setVisibility(View.GONE);
        }
    }

    protected void requestGraphData() {
        if (eventBus == null) return;
        // userId is still null here if no current profile existed at creation.
        eventBus.post(new Events.GraphRequestEvent(userId));
    }

    protected void showChart() {
        views.getTextView(R.id.txt_no_data).setVisibility(View.GONE);

        // Both data branches need lineChart, so without a line chart view this method only hides
        // the no-data text.
        if (lineChart == null) return;
        if (chartData != null && chartData instanceof LineData) {
            lineChart.setVisibility(View.VISIBLE);

            if (barChart != null) barChart.setVisibility(View.GONE);

            lineChart.setData((LineData) chartData);
            lineChart.invalidate();
        }

        // BarData hides the line chart; without a bar chart view, neither chart stays visible.
        // Data of any other type leaves both charts' visibility unchanged.
        if (chartData != null && chartData instanceof BarData) {
            lineChart.setVisibility(View.GONE);
            if (barChart != null) {
                barChart.setVisibility(View.VISIBLE);
                barChart.setData((BarData) chartData);
                barChart.invalidate();
            }
        }
    }
}

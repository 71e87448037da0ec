/*
 * Runs the same loader-driven chart screen as GraphFragment, but around a single
 * CustomCombinedChart. The loader is built from an ArgsHolder in the argument bundle. Its result
 * is kept in chartData, and onLoadFinished either reveals the chart or switches to the no-data
 * message. showChart only toggles visibility and never passes chartData to the chart. Subclasses
 * supply adjustForLandscape.
 */
package fr.sybenex.bewellconnect.zbase.fragments;

import android.app.LoaderManager;
import android.content.Loader;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.charts.ChartParserFactory;
import fr.sybenex.bewellconnect.zbase.charts.loaders.ChartLoader;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.ArgsHolder;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.chartlib.renders.CustomCombinedChart;

public abstract class GraphItemFragment extends BaseEventBusFragment
        implements OnPageSelectedListener, LoaderManager.LoaderCallbacks<ChartData> {

    public static final String TAG = "graph_fragment";
    public static final String KEY_ARGS_HOLDER = "args_holder";

    protected CustomCombinedChart combinedChart;

    protected ChartData chartData;

    @Override
    protected int getLayoutId() {
        return R.layout.graphs_item;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        combinedChart = (CustomCombinedChart) findViewById(R.id.chart);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations request portrait; only a landscape change also calls
        // adjustForLandscape.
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
        if (combinedChart != null) ChartGeneralSetup.customizeCombinedChart(combinedChart);
    }

    @Override
    public void onPageSelected(int position) {
        //nothing
    }

    @Override
    public Loader<ChartData> onCreateLoader(int id, Bundle args) {
        // args is read without a check, so the loader must be started with a non-null bundle
        // holding KEY_ARGS_HOLDER.
        ArgsHolder argsHolder = (ArgsHolder) args.getSerializable(KEY_ARGS_HOLDER);
        return new ChartLoader(getActivity(), ChartParserFactory.getInstance(), argsHolder);
    }

    @Override
    public void onLoadFinished(Loader<ChartData> loader, ChartData data) {
        // The flag shows the old chartData, since it is logged before the new result is stored.
        Logs.e("graph", "onLoadFinished,   chartData==null:" + (chartData == null));
        this.chartData = data;
        // For null data showChart only hides the no-data text, and showNoData then hides the chart
        // and shows that text again.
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
        if (combinedChart != null) combinedChart.setVisibility(View.GONE);
        views.getTextView(R.id.txt_no_data).setVisibility(View.VISIBLE);

        // The info block may be absent from the layout, so it is hidden only if found.
        if (views.get(R.id.ll_chart_info) != null) {
            views.get(R.id.ll_chart_info).setVisibility(View.GONE);
        }
    }

    protected void requestGraphData() {
        if (eventBus == null) return;
        // The request carries userId, which is null when no current profile was set at creation.
        eventBus.post(new Events.GraphRequestEvent(userId));
    }

    protected void showChart() {
        views.getTextView(R.id.txt_no_data).setVisibility(View.GONE);

        // With no chart view, only the no-data text changes.
        if (combinedChart == null) return;

        // Only visibility changes; chartData is not handed to the chart here.
        combinedChart.setVisibility(View.VISIBLE);

    }

}

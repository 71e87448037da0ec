/*
 * Displays the glucose chart inside a GraphItem view, driven by GraphUpdateEvent messages on the
 * Otto bus supplied by the host. Each non-empty event becomes an args holder: a line chart for a
 * day reference or a bar chart for any other. That holder goes to the chart loader, with this
 * fragment as its callbacks. Registration runs from onResume to onPause. When landscape has opened
 * FullscreenGraphActivity the fragment stays registered, and its @Produce method offers the
 * current chart data and args holder to new FullscreenGraphItemEvent subscribers.
 */
package fr.sybenex.bewellconnect.mygluco.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mygluco.charts.GlucoBarChartDataParser;
import fr.sybenex.bewellconnect.mygluco.charts.LineChartArgsHolder;
import fr.sybenex.bewellconnect.mygluco.data.holders.GlucoDashboardResponse;
import fr.sybenex.bewellconnect.mytensio.fragments.BusProvider;
import fr.sybenex.bewellconnect.mythermo.views.GraphItem;
import fr.sybenex.bewellconnect.zbase.activities.FullscreenGraphActivity;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.data.events.FullscreenGraphItemEvent;
import fr.sybenex.bewellconnect.zbase.fragments.GraphItemFragment;
import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

public class GlucoGraphNewFragment extends GraphItemFragment implements OnPageSelectedListener {
    /**
     * A single loader id, so each restartLoader call replaces the previous chart load instead of
     * adding another.
     */
    public static final int ID_CHART_LOADER = 200;
    public static final String ARG_HOLDER = "arg_holder";
    private GraphItem graphItem;
    /**
     * Built from the latest event and read by both showChart and the producer; null until the
     * first non-empty event.
     */
    private GeneralArgsHolder argsHolder;
    /**
     * Set when the fullscreen activity is launched and cleared again on every resume.
     */
    private boolean fullscreenOpened;

    public GlucoGraphNewFragment() {
        fullscreenOpened = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gluco_fragment_line_graph;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        // The view starts in the no-data state until chart data is shown.
        graphItem = (GraphItem) findViewById(R.id.graph_item);
        graphItem.findViewById(R.id.chart).setVisibility(View.GONE);
        graphItem.findViewById(R.id.txt_no_data).setVisibility(View.VISIBLE);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // eventBus is set only for BusProvider hosts. Otherwise it stays null and registration is
        // skipped.
        if (context instanceof BusProvider) {
            eventBus = ((BusProvider) context).getBus();
        }
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }

    /**
     * Otto delivers this only while the fragment is registered: between onResume and onPause, or
     * while fullscreen is open.
     */
    @Subscribe
    public void onNewData(final Events.GraphUpdateEvent<GlucoDashboardResponse> event) {
        if (event.data == null) {
            showNoData();
            //restore portrait orientation when there is no data
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }

        Bundle args = new Bundle();
        // A DAY reference gives a line chart of the day's readings with type 11; every other
        // reference gives a bar chart of the aggregated response with type 12.
        if (event.requestEvent.reference == DateSwitcherReference.DAY) {
            argsHolder = new LineChartArgsHolder(11);
            argsHolder.setType(11);
            argsHolder.setDataList(event.data.getDayResponse());
        } else {
            argsHolder = new GlucoBarChartDataParser.GlucoBarChartArgsHolder(12);
            argsHolder.setType(12);
            argsHolder.setDataList(event.data.getAggregationResponse());
        }
        argsHolder.setContext(getActivity());
        // The reference is stored as the value fromId returns for the event's reference id.
        argsHolder.setReference(DateSwitcherReference.fromId(event.requestEvent.reference.getId()));
        args.putSerializable("args_holder", argsHolder);
        // Restarting with the same id drops any earlier load and starts one with these args,
        // reporting back to this fragment's loader callbacks.
        getLoaderManager().restartLoader(ID_CHART_LOADER, args, this);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    protected void showNoData() {
        graphItem.findViewById(R.id.chart).setVisibility(View.GONE);
        graphItem.findViewById(R.id.txt_no_data).setVisibility(View.VISIBLE);
    }

    @Override
    protected void adjustForLandscape() {
        // Fullscreen opens only when the parent history fragment is on its graph page. The flag is
        // set only then, so onPause keeps the bus registration just for it.
        if (getParentFragment() != null && getParentFragment() instanceof GlucoHistoryFragment && ((GlucoHistoryFragment) getParentFragment()).isGraphPageActive()) {
            // The flag is set before starting the activity, since this fragment is paused as the
            // new activity comes to the front.
            fullscreenOpened = true;
            Intent fullScreen = new Intent(getActivity(), FullscreenGraphActivity.class);
            fullScreen.putExtra("KEY_MODULE", Module.GLUCO);
            startActivity(fullScreen);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // With fullscreen open the fragment stays registered, so onNewData keeps receiving updates
        // and the producer stays available.
        if (!fullscreenOpened && eventBus != null) {
            eventBus.unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag first means the next pause unregisters unless fullscreen is opened
        // again.
        fullscreenOpened = false;
        if (this.eventBus != null) {
            this.eventBus.register(this);
        }
        // Data is requested after registering, so onNewData is already subscribed when the request
        // is made.
        requestGraphData();

    }

    @Produce
    public FullscreenGraphItemEvent produceChartData(){
        // Otto calls this when a FullscreenGraphItemEvent subscriber registers on the same bus,
        // handing it the chart currently held here.
        return new FullscreenGraphItemEvent(chartData, argsHolder, Module.GLUCO);
    }

    @Override
    protected void showChart() {
        // Draws with the args holder from the latest event, which decides between the line and bar
        // chart.
        graphItem.setData(chartData, argsHolder, Module.GLUCO);
    }

}

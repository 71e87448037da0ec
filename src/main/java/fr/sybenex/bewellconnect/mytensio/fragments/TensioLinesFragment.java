/*
 * Draws blood pressure charts from graph updates posted on the Otto bus. The fragment requests
 * data on creation and on every resume. Each GraphUpdateEvent either shows the no-data view and
 * locks portrait, or builds an args holder and restarts the chart loader with it. If the response
 * has aggregates, the holder is a bar holder fed with those aggregates; otherwise it is a general
 * holder fed with the wrapped measurements. When the base class asks for landscape, a fullscreen
 * activity is started while the fragment stays registered, so its @Produce method can hand the
 * latest chart data and holder to that activity.
 */
package fr.sybenex.bewellconnect.mytensio.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.mytensio.activities.TensioFullscreenGraphActivity;
import fr.sybenex.bewellconnect.mytensio.data.TensioMeasurement;
import fr.sybenex.bewellconnect.mytensio.data.events.FullscreenGraphEvent;
import fr.sybenex.bewellconnect.mytensio.views.TensioGraphItem;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.zbase.charts.parsers.BarChartParser;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.fragments.GraphFragment;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

import java.util.ArrayList;
import java.util.List;

public class TensioLinesFragment extends GraphFragment implements fr.sybenex.bewellconnect.mytensio.fragments.BusProvider {

    /**
     * Restarting the loader under one fixed id drops any load still running for an earlier update.
     */
    public static final int ID_CHART_LOADER = 100;
    public static final String ZOOM_ENABLED = "zoom_enabled";
    public static final String CHART_DATA = "chartData";

    /**
     * Changes only when setUserVisibleHint is called while resumed. It decides whether a graph
     * update may unlock rotation.
     */
    private boolean visibleToUser;

    private TensioGraphItem graphItem;

    private GeneralArgsHolder argsHolder;

    public static TensioLinesFragment newInstance(boolean zoomEnable) {
        TensioLinesFragment fragment = new TensioLinesFragment();
        Bundle args = new Bundle();
        args.putBoolean(ZOOM_ENABLED, zoomEnable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mytensio_graphs_frament;
    }

    @Override
    protected void linkUI() {
        // All three views start hidden. They appear only after data or the no-data state arrives.
        graphItem = (TensioGraphItem) findViewById(R.id.tensio_graph_item);
        graphItem.findViewById(R.id.line_chart).setVisibility(View.GONE);
        graphItem.findViewById(R.id.bar_chart).setVisibility(View.GONE);
        graphItem.findViewById(R.id.txt_no_data).setVisibility(View.GONE);
    }

    @Override
    protected void onCreateFinished() {
        eventBus = BusProvider.getBus();
        userId = Dao.profile().getCurrentProfile().getId();
        // Requests graph data once on creation. onResume requests it again.
        requestGraphData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the fullscreen activity is being launched, the fragment stays registered, because
        // Otto only calls producers of registered objects.
        if (!launchingFullscreen)
            eventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the fullscreen flag on return, so the next ordinary pause unregisters as usual.
        launchingFullscreen = false;
        eventBus.register(this);
        requestGraphData();
    }

    @Produce
    public FullscreenGraphEvent produceChartData() {
        return new FullscreenGraphEvent(chartData, argsHolder);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Calls made while not resumed leave the previous value in place.
        if (!isVisibleToUser && this.isResumed()) {
            visibleToUser = false;
            return;
        }
        if (isVisibleToUser && this.isResumed()) {
            visibleToUser = true;
            return;
        }
    }

    @Override
    protected void showNoData() {
        graphItem.findViewById(R.id.line_chart).setVisibility(View.GONE);
        graphItem.findViewById(R.id.bar_chart).setVisibility(View.GONE);
        graphItem.findViewById(R.id.txt_no_data).setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void updateGraphData(Events.GraphUpdateEvent<DashboardResponseItem> event) {
        // A missing response or an empty measurement list shows the no-data view and forces
        // portrait.
        if (event.data == null
                || ListUtils.isEmpty(event.data.getMeasurements())) {
            showNoData();
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        // Rotation is unlocked only while the fragment is marked visible to the user.
        if (visibleToUser)
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        ArrayList<TensioMeasurement> result = (ArrayList<TensioMeasurement>) Dao.tensio().wrapMeassurement(event.data.getMeasurements());
        ArrayList<AggregationVO> aggregateData = (ArrayList<AggregationVO>) event.data.getAggregation();
        Bundle loaderParams = new Bundle();
        // The presence of aggregates decides the chart type. With aggregates, a bar holder
        // labelled "SYS/DIA" gets them; without, a general holder gets the wrapped measurements.
        if (aggregateData != null) {
            BarChartParser.ArgsHolder holder = new BarChartParser.ArgsHolder(1);
            argsHolder = holder;
            holder.setLabel("SYS/DIA");
            holder.setDataList(aggregateData);
        } else {
            GeneralArgsHolder<List<TensioMeasurement>> holder = new GeneralArgsHolder<>(0);
            argsHolder = holder;
            holder.setDataList(result);
        }
        argsHolder.setContext(getActivity());
        // The reference is rebuilt from its id through DateSwitcherReference.fromId.
        argsHolder.setReference(DateSwitcherReference.fromId(event.requestEvent.reference.getId()));
        // The holder travels to the loader serialized in the bundle under "args_holder".
        loaderParams.putSerializable("args_holder", argsHolder);
        getLoaderManager().restartLoader(ID_CHART_LOADER, loaderParams, this);
    }

    @Override
    public Bus getBus() {
        return eventBus;
    }

    private boolean launchingFullscreen = false;

    @Override
    protected void adjustForLandscape() {
        // The flag is set before startActivity, so the onPause that follows keeps the bus
        // registration.
        launchingFullscreen = true;
        Intent intent = new Intent(getActivity(), TensioFullscreenGraphActivity.class);
        startActivity(intent);
    }

    @Override
    protected void showChart() {
        // Draws the loaded chart data with the holder from the last update.
        graphItem.setData(chartData, argsHolder);
    }
}

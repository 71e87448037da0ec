/*
 * Draws the thermometer history chart from GraphUpdateEvent data. updateGraphData picks a chart
 * configuration: raw day measurements, bar levels, averages, or averages combined with bars. It
 * stores that configuration in argsHolder, keeps the event, lists and bundle in the last* fields,
 * and restarts the chart loader through loadGraph. showChart then hands chartData and argsHolder
 * to the GraphItem view. Both the in-view radio group and FullscreenGraphSelectorItemEvent rebuild
 * the configuration from the stored last* values. The bus is taken in onCreateFinished, registered
 * in onResume, and unregistered in onPause except while the fullscreen activity is open, so
 * produceChartData can still answer it.
 */
package fr.sybenex.bewellconnect.mythermo.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.github.mikephil.charting.components.YAxis;
import com.dralerio.view.FRadioButton;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.goals.temperature.TemperatureGoal;
import fr.sybenex.bewellconnect.mytensio.fragments.BusProvider;
import fr.sybenex.bewellconnect.mythermo.data.TermoMeasurement;
import fr.sybenex.bewellconnect.mythermo.views.GraphItem;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.activities.FullscreenGraphActivity;
import fr.sybenex.bewellconnect.zbase.charts.parsers.BarChartParser;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.CombinedArgsHolder;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.data.events.FullscreenGraphItemEvent;
import fr.sybenex.bewellconnect.zbase.data.events.FullscreenGraphSelectorItemEvent;
import fr.sybenex.bewellconnect.zbase.fragments.GraphItemFragment;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

import java.util.ArrayList;
import java.util.List;

public class TermoLinesGraphFragment extends
        GraphItemFragment implements BusProvider {
    /**
     * Id under which the chart loader is restarted each time, with this fragment as its callbacks.
     */
    public static final int ID_CHART_LOADER = 200;
    private GraphItem graphItem;

    /**
     * Current chart configuration; each show or load method replaces it, and showChart, the
     * producer and adjustForLandscape read it.
     */
    private GeneralArgsHolder argsHolder;

    /**
     * Green high range of the temperature goal in the user's unit, low bound at index 0 and high
     * at index 1.
     */
    private double[] temperatureRange = new double[2];

    /**
     * Set when the fullscreen activity is started; it keeps onPause from unregistering the bus and
     * is cleared in onResume.
     */
    private boolean fullscreenOpened = false;

    /**
     * When true, the checked radio button chooses the chart; when false, updateGraphData shows
     * averages combined with bars.
     */
    private boolean radioEnabled = true;

    /**
     * Values from the last non-empty update, reused by the radio listener and selectorGraph to
     * rebuild the chart without new data.
     */
    Events.GraphUpdateEvent<DashboardResponseItem> lastUpdateEvent;
    ArrayList<AggregationVO> lastAggregation;
    ArrayList<AggregationVO> lastAverage;
    Bundle lastBundle;

    private void loadGraph(Events.GraphUpdateEvent<DashboardResponseItem> event, Bundle args) {

        // Context and reference are reset on whichever holder is current. The holder is then
        // serialized into args under args_holder for the loader.
        argsHolder.setContext(getActivity());

        // The reference is rebuilt from its id; this requires the event and its request's
        // reference to be non-null.
        argsHolder.setReference(DateSwitcherReference.fromId(event.requestEvent.reference.getId()));
        args.putSerializable("args_holder", argsHolder);
        // restartLoader discards any running load under the same id and starts a new one with
        // these args.
        getLoaderManager().restartLoader(ID_CHART_LOADER, args, this);
    }



    private void loadCombinedGraph(Events.GraphUpdateEvent<DashboardResponseItem> event,
                                   ArrayList<AggregationVO> average,
                                   Bundle args) {
        setChooserVisibility(View.VISIBLE);

        CombinedArgsHolder combinedArgsHolder =
                new CombinedArgsHolder(
                        19,
                        DateSwitcherReference.fromId(event.requestEvent.reference.getId()));

        // The averages are wrapped in a general holder that is nested inside the combined holder.
        GeneralArgsHolder argsHolder = new GeneralArgsHolder<>(2);
        argsHolder.setDataList(average);

        argsHolder.setModule(Module.TERMO);
        combinedArgsHolder.setGeneralArgsHolder(argsHolder);
        combinedArgsHolder.setContext(getActivity());
        combinedArgsHolder.setReference(DateSwitcherReference.fromId(event.requestEvent.reference.getId()));
        args.putSerializable("args_holder", combinedArgsHolder);
        // Replaces the field so showChart and the fullscreen producer use the combined
        // configuration.
        this.argsHolder = combinedArgsHolder;
        getLoaderManager().restartLoader(ID_CHART_LOADER, args, this);
    }

    private void loadCombinedGraphWithBars(Events.GraphUpdateEvent<DashboardResponseItem> event,
                                           ArrayList<AggregationVO> average,
                                           ArrayList<AggregationVO> chart,Bundle args) {
        CombinedArgsHolder combinedArgsHolder =
                new CombinedArgsHolder(
                        19,
                        DateSwitcherReference.fromId(event.requestEvent.reference.getId()));
        // The bar layer on the right axis is added only when aggregations exist; otherwise only
        // the averages are drawn.
        if(chart!=null) {
            BarChartParser.ArgsHolder barHolder = new BarChartParser.ArgsHolder(1);
            barHolder.setLabel("Body temperature");
            barHolder.setAxisDependency(YAxis.AxisDependency.RIGHT);
            barHolder.setDataList(chart);
            combinedArgsHolder.setAggregationArgsHolder(barHolder);
        }

        GeneralArgsHolder argsHolder = new GeneralArgsHolder<>(2);
        argsHolder.setDataList(average);

        combinedArgsHolder.setGeneralArgsHolder(argsHolder);
        combinedArgsHolder.setContext(getActivity());
        combinedArgsHolder.setReference(DateSwitcherReference.fromId(event.requestEvent.reference.getId()));
        args.putSerializable("args_holder", combinedArgsHolder);
        this.argsHolder = combinedArgsHolder;
        getLoaderManager().restartLoader(ID_CHART_LOADER, args, this);
    }

    /**
     * Only swaps argsHolder for a bar configuration on the left axis and does not start the
     * loader, so every caller follows it with loadGraph.
     */
    private void showBarGraph(ArrayList<AggregationVO> chartAggregation) {

            setChooserVisibility(View.VISIBLE);
            BarChartParser.ArgsHolder barHolder = new BarChartParser.ArgsHolder(1);
            barHolder.setAxisDependency(YAxis.AxisDependency.LEFT);
            barHolder.setLabel("Body temperature");
            barHolder.setModule(Module.TERMO);
            barHolder.setDataList(chartAggregation);
            argsHolder=barHolder;

    }

    private void setChooserVisibility(int visibility) {
        graphItem.findViewById(R.id.view_graph_type_chooser).setVisibility(visibility);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.mythermo_graphs_fragment;
    }

    @Override
    protected void linkUI() {
        // The initial state mirrors showNoData until data arrives.
        graphItem = (GraphItem) findViewById(R.id.graph_item);
        graphItem.findViewById(R.id.chart).setVisibility(View.GONE);
        graphItem.findViewById(R.id.txt_no_data).setVisibility(View.VISIBLE);
        graphItem.findViewById(R.id.view_graph_legend).setVisibility(View.GONE);
        graphItem.findViewById(R.id.view_graph_type_chooser).setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTemperatureRange();
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
		// Replaces the inherited bus with the shared common bus; the post below and all later
		// register calls use it.
		eventBus = fr.sybenex.bewellconnect.common.bus.BusProvider.getBus();
		eventBus.post(new Events.GraphRequestEvent(Dao.profile().getCurrentProfile().getId()));
        // RadioButtons listener
        RadioGroup radioGroup =
                (RadioGroup) graphItem.findViewById(R.id.view_graph_type_chooser).
                        findViewById(R.id.rg_selector);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Rebuilds from the last stored event and lists; loadGraph dereferences
                // lastUpdateEvent, so this assumes updateGraphData has already stored data.
                switch (checkedId) {
                    case R.id.rb_temp_level:
                       showBarGraph(lastAggregation);
                        break;
                    case R.id.rb_average:
                        loadCombinedGraph(lastUpdateEvent, lastAverage, lastBundle);
                        break;
                    default:
                        // Unknown ids return before loadGraph, so nothing is reloaded.
                        return;
                }
                // After loadCombinedGraph has run, this restarts the loader a second time with the
                // same holder.
                loadGraph(lastUpdateEvent,lastBundle);
            }
        });


    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // While fullscreen is open the registration is kept, so this fragment stays subscribed to
        // selector events and keeps producing chart data.
        if (!fullscreenOpened) {
            eventBus.unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fullscreenOpened = false;
        eventBus.register(this);
        requestGraphData();
    }

    /**
     * Otto calls this producer when a subscriber for FullscreenGraphItemEvent registers, handing
     * it the current chart data and configuration.
     */
    @Produce
    public FullscreenGraphItemEvent produceChartData() {
        return new FullscreenGraphItemEvent(chartData, argsHolder, Module.TERMO);
    }

    @Subscribe
    public void selectorGraph(FullscreenGraphSelectorItemEvent event) {

        // Each branch rebuilds and reloads, posts chartData and argsHolder with the stored event
        // and bundle, and checks the matching in-view radio button so both selectors agree.
        switch (event.getRadioButtonId()) {
            case R.id.rb_temp_level:
                showBarGraph(lastAggregation);
                loadGraph(lastUpdateEvent,lastBundle);
                // Posted before the radio button below is checked. Checking it fires the group
                // listener when the selection changes, which rebuilds and reloads again.
                eventBus.post(new FullscreenGraphItemEvent(chartData, argsHolder, Module.TERMO,lastUpdateEvent,lastBundle));
                ((FRadioButton) graphItem.findViewById(R.id.view_graph_type_chooser).findViewById(R.id.rb_temp_level)).setChecked(true);
                break;
            case R.id.rb_average:
                loadCombinedGraph(lastUpdateEvent, lastAverage,lastBundle);
                loadGraph(lastUpdateEvent,lastBundle);
                eventBus.post(new FullscreenGraphItemEvent(chartData, argsHolder, Module.TERMO,lastUpdateEvent,lastBundle));
                ((FRadioButton) graphItem.findViewById(R.id.view_graph_type_chooser).findViewById(R.id.rb_average)).setChecked(true);
                break;
            default:
                break;
        }

    }

    @Override
    protected void showNoData() {
        graphItem.findViewById(R.id.chart).setVisibility(View.GONE);
        graphItem.findViewById(R.id.txt_no_data).setVisibility(View.VISIBLE);
        graphItem.findViewById(R.id.view_graph_legend).setVisibility(View.GONE);
        graphItem.findViewById(R.id.view_graph_type_chooser).setVisibility(View.GONE);
    }

    @Subscribe
    public void updateGraphData(
            final Events.GraphUpdateEvent<DashboardResponseItem> event) {

        // Null data or no measurements shows the no-data view and locks portrait; rotation is
        // unlocked only when there is something to draw.
        if (event.data == null || ListUtils.isEmpty(event.data.getMeasurements())) {
            showNoData();
            // Skipped if the fragment is detached or its activity is finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (getActivity() != null) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

            // check bounds
            if (temperatureRange == null)
                updateTemperatureRange();

            List<TermoMeasurement> chartMeasurements = Dao.termo()
                    .wrapMeassurement(event.data.getMeasurements());

            // The casts require the response lists to be ArrayLists or null.
            ArrayList<AggregationVO> chartAggregations = (ArrayList<AggregationVO>) event.data.getAggregation();
            ArrayList<AggregationVO> chartAverages = (ArrayList<AggregationVO>) event.data.getAverage();

            Bundle processGraphArgs = new Bundle();

            // A day interval without aggregations draws the raw measurements and hides the
            // chooser, e.g. reference DAY with a null aggregation list.
            if(event.requestEvent.reference.getId()==DateSwitcherReference.DAY.getId()&&(chartAggregations==null)){

                this.argsHolder = new GeneralArgsHolder<>(2);
                this.argsHolder.setDataList(chartMeasurements);
                setChooserVisibility(View.GONE);
            }

            else if (radioEnabled) {
                RadioGroup radioGroup =
                        (RadioGroup) graphItem.findViewById(R.id.view_graph_type_chooser).
                                findViewById(R.id.rg_selector);
                // If neither button is checked, argsHolder keeps its previous configuration.
                if(radioGroup.getCheckedRadioButtonId()==R.id.rb_temp_level){
                    showBarGraph(chartAggregations);
                }
                else if(radioGroup.getCheckedRadioButtonId()==R.id.rb_average) {
                    loadCombinedGraph(event, chartAverages,processGraphArgs);
                }
            } else {
                loadCombinedGraphWithBars(event, chartAverages, chartAggregations,processGraphArgs);
            }
            // Stored only on the non-empty path, so the radio and fullscreen selectors rebuild
            // from the latest drawable data.
            lastUpdateEvent = event;
            lastAggregation=chartAggregations;
            lastAverage=chartAverages;
            lastBundle=processGraphArgs;
            // Starts the load for whichever holder the branches left in argsHolder; in the average
            // branch this is a second restart.
            loadGraph(event,processGraphArgs);

        }
    }

    @Override
    public Bus getBus() {
        return eventBus;
    }

    @Override
    protected void adjustForLandscape() {
        // Set only when the fullscreen activity is started, so onPause keeps the bus registration
        // just for it.
        if(getParentFragment()!= null && getParentFragment()instanceof TermoHistoryFragment &&
                ((TermoHistoryFragment)getParentFragment()).isGraphVisible()) {

            Intent intent = new Intent(getActivity(), FullscreenGraphActivity.class);
            intent.putExtra("KEY_MODULE", Module.TERMO);

            // Starts fullscreen only once chart data and a configuration exist. The intent carries
            // only the module; the chart stays available through produceChartData while the bus
            // remains registered.
            if (chartData != null && argsHolder!=null) {
                fullscreenOpened = true;
                startActivity(intent);
            }
        }
    }

    @Override
    protected void showChart() {
        // Hands both the loaded chartData and the configuration that produced it to the view.
        graphItem.setData(chartData, argsHolder, Module.TERMO);
    }

    private void updateTemperatureRange() {
        // Green high bounds from the current profile's temperature goal, in the default unit, with
        // the low bound at 0 and the high bound at 1.
        TemperatureGoal temperatureGoal = new TemperatureGoal(Dao.profile().getCurrentProfile());
        double[] greenRange = temperatureGoal.getGreenHighBounds();

        UnitValue lowValue = Units.temp();
        // Each bound is converted to the user's temperature unit and stored through float, so it
        // keeps only float precision.
        lowValue.setFromDefaultUnit(greenRange[0]);
        temperatureRange[0] = (float) lowValue.getValue();
        UnitValue highValue = Units.temp();
        highValue.setFromDefaultUnit(greenRange[1]);
        temperatureRange[1] = (float) highValue.getValue();
    }
}

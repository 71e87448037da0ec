/*
 * Charts the oxygen-saturation or pulse history for the metric set through setMetric. loadHistory
 * clears any built charts, then asks the presenter for raw measurements on the day period or for
 * aggregated statistics otherwise; results return through showDayItems, showStatistics or
 * showError. For statistics, both a bar chart and an average chart are built, and a radio group
 * chooses which is displayed; changing it asks the presenter to re-deliver its cached statistics.
 * The built chart fields feed the fullscreen activity, opened on rotation to landscape, whose
 * result picks the chart shown on return. Showing progress locks portrait and hiding it unlocks.
 */
package fr.sybenex.bewellconnect.myoxy.historylevelgraphic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.dralerio.utils.Logs;
import com.dralerio.view.FRadioButton;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.oxygen.GoalGradingTable;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.myoxy.chart.OxyArgsHolder;
import fr.sybenex.bewellconnect.myoxy.chart.OxyChartDataParser;
import fr.sybenex.bewellconnect.myoxy.data.OxyMeasurement;
import fr.sybenex.bewellconnect.myoxy.fragments.MyOxyHistoryFragment;
import fr.sybenex.bewellconnect.myoxy.historylist.AbsMyOxyHistoryFragment;
import fr.sybenex.bewellconnect.myoxy.historylist.OxyDataRepository;
import fr.sybenex.bewellconnect.mythermo.views.GraphItem;
import fr.sybenex.bewellconnect.zbase.activities.FullscreenGraphActivity;
import fr.sybenex.bewellconnect.zbase.charts.parsers.BarChartParser;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.CombinedArgsHolder;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.bewellconnect.zbase.charts.parsers.CombinedChartParser;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.events.FullscreenGraphItemEvent;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

import java.util.Date;
import java.util.List;

public class MyOxyHistoryLevelGraphicFragment extends AbsMyOxyHistoryFragment implements GraphView {

    public static final String TAG = MyOxyHistoryLevelGraphicFragment.class.getSimpleName();

    /**
     * Set when rotation opens fullscreen; onResume uses it to release the portrait lock once this
     * screen is back.
     */
    private boolean fullscreenRequested = false;
    /**
     * Kept in a field so onActivityResult can detach and reattach it around programmatic checks.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener;
    private GraphItem graphItem;
    private PulseOrSP02 metric;
    private TextView noDataView;
    /**
     * Chart shown for the non-average view: the day chart on day periods, the bar chart otherwise.
     * Null after an error, on empty data and at the start of each load.
     */
    private GeneralArgsHolder dayArgs;
    private ChartData dayChartData;
    /**
     * Average chart pair, set only by buildAverageChart and absent on day periods.
     */
    private GeneralArgsHolder averageArgs;
    private ChartData averageChartData;
    private GraphPresenter presenter;

    private void openFullscreen() {
        // Nothing can be shown fullscreen until a chart is built.
        if (dayChartData == null || dayArgs == null || dayArgs.getReference() == null) {
            return;
        }
        // Day periods have no average chart, so the day chart alone suffices; other periods need
        // both charts because the fullscreen event carries both.
        if (dayArgs.getReference() == DateSwitcherReference.DAY || (averageChartData != null && averageArgs != null)) {
            FullscreenGraphActivity.openFromOxy(MyOxyHistoryLevelGraphicFragment.this, FullscreenGraphActivity.REQ_CODE_FULLSCREEN, createFullscreenEvent());
        }
    }

    private void buildBarChart(int period, List<AggregationVO> data) {
        // Only entries whose label matches the selected metric are charted; if metric was never
        // set it is not SP02, so the pulse label is used.
        List<AggregationVO> filteredData = AggregationVO.filterBy(data, metric == PulseOrSP02.SP02 ? "Oxygen saturation in Capillary blood by Oximetry" : "Heart rate by Pulse oximetry");

        BarChartParser.ArgsHolder args = new BarChartParser.ArgsHolder(1);
        args.setAxisDependency(YAxis.AxisDependency.LEFT);
        args.setTitle(metric == PulseOrSP02.SP02 ? "Oxygen saturation in Capillary blood by Oximetry" : "Heart rate by Pulse oximetry");
        args.setModule(Module.OXY);
        args.setContext(getActivity());
        args.setData(filteredData);
        args.setReference(DateSwitcherReference.fromId(period));
        args.setPulseOrSP02(metric);

        BarChartParser chartParser = new BarChartParser(args);
        // Stored in the day slot, which showAggregationChart and the fullscreen event read.
        dayArgs = args;
        dayChartData = chartParser.buildChartData();
    }

    private void buildAverageChart(int period, List<AggregationVO> data) {
        List<AggregationVO> filteredData = AggregationVO.filterBy(data, metric == PulseOrSP02.SP02 ? "Oxygen saturation in Capillary blood by Oximetry" : "Heart rate by Pulse oximetry");

        CombinedArgsHolder args = new CombinedArgsHolder(20, DateSwitcherReference.fromId(period));
        // This local holder shadows the field; the field receives the enclosing combined holder
        // below.
        GeneralArgsHolder averageArgs = new GeneralArgsHolder(3);
        averageArgs.setDataList(filteredData);
        averageArgs.setModule(Module.OXY);
        args.setGeneralArgsHolder(averageArgs);
        args.setContext(getActivity());
        args.setReference(DateSwitcherReference.fromId(period));
        args.setPulseOrSP02(metric);

        CombinedChartParser combinedChartParser = new CombinedChartParser(args);
        this.averageArgs = args;
        this.averageChartData = combinedChartParser.buildChartData();
    }

    /**
     * Picks the measurements for the metric, a title with its unit and a green band taken from the
     * current profile's goals.
     */
    private void buildDayChart(List<OxyMeasurement> measurements) {
        OxyArgsHolder args = new OxyArgsHolder(3);
        List<OxyMeasurement> filteredData;
        if (metric == PulseOrSP02.SP02) {
            filteredData = OxyMeasurement.filterBy(measurements, "Oxygen saturation in Capillary blood by Oximetry");
            args.setTitle(getActivity().getString(R.string.spo2_label) + " (%)");
            GoalSettings settings = new GoalGradingTable(Dao.profile().getCurrentProfile()).getOxygenGoal();
            // Uses the first green bracket, with its upper bound reduced by 1.0: a bracket from 95
            // to 101 would give a band from 95 to 100. The goal must have at least one green
            // bracket.
            args.setGreenRange(new double[]{settings.green.get(0).from, settings.green.get(0).to - 1.0});
            args.setPulseOrSP02(PulseOrSP02.SP02);
        } else {
            filteredData = OxyMeasurement.filterBy(measurements, "Heart rate by Pulse oximetry");
            args.setTitle(getActivity().getString(R.string.general_pulse) + " (bpm)");
            // The pulse band runs from the heart-rate goals' green minimum to their green maximum
            // for the current profile.
            args.setGreenRange(new double[]{new HeartRateGoals(Dao.profile().getCurrentProfile()).getGreenMin(), new HeartRateGoals(Dao.profile().getCurrentProfile()).getGreenMax()});
            args.setPulseOrSP02(PulseOrSP02.PULSE);
        }

        args.setDataList(filteredData);
        args.setContext(getActivity());
        args.setReference(DateSwitcherReference.DAY);

        OxyChartDataParser chartParser = new OxyChartDataParser(args);
        dayArgs = args;
        dayChartData = chartParser.buildChartData();

        Logs.d(TAG, "###@" + "loadChartWithDayItems()" + ".setData() " + dayChartData + "," + args);
        // Unlike the aggregation charts, the day chart is displayed as soon as it is built, since
        // day data ignore the chart-type radio group.
        graphItem.setData(dayChartData, args, Module.OXY);
    }

    private void showAggregationChart() {
        Logs.d(TAG, "###@" + "loadChartWithAggregations()" + ".setData() " + dayChartData + "," + dayArgs);
        graphItem.setData(dayChartData, dayArgs, Module.OXY);
    }

    private void showAverageChart() {
        Logs.d(TAG, "###@" + "loadChartWithAverages()" + ".setData() " + averageChartData + "," + averageArgs);
        graphItem.setData(averageChartData, averageArgs, Module.OXY);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_myoxy_level_graphic;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        graphItem = (GraphItem) views.get(R.id.graph_item);
        noDataView = (TextView) views.get(R.id.txt_no_data);
    }

    /**
     * Hiding progress also releases the portrait lock. Clearing the day fields makes
     * openFullscreen do nothing until a new chart is built.
     */
    @Override
    public void showError() {
        hideProgress();
        Toast.makeText(getActivity(), R.string.general_error_occurred, Toast.LENGTH_SHORT).show();
        noDataView.setVisibility(View.VISIBLE);
        graphItem.setVisibility(View.GONE);
        dayChartData = null;
        dayArgs = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logs.d(TAG, "###@ onActivityResult()" + " " + hashCode());

        super.onActivityResult(requestCode, resultCode, data);
        // Only a fullscreen result that carries the chart choice is handled, so the portrait
        // screen ends up showing the chart last viewed fullscreen.
        if (resultCode == Activity.RESULT_OK
                && requestCode == FullscreenGraphActivity.REQ_CODE_FULLSCREEN
                && data != null && data.hasExtra("KEY_AVERAGE")) {
            boolean average = data.getBooleanExtra("KEY_AVERAGE", false);

            ((RadioGroup) graphItem.findViewById(R.id.view_graph_type_chooser).findViewById(R.id.rg_selector))
                    .setOnCheckedChangeListener(null); // detach so checking a button does not trigger a refresh

            // The matching chart is displayed directly because the listener is detached and
            // checking the button will not trigger a refresh.
            if (average) {
                showAverageChart();
                ((FRadioButton) graphItem.findViewById(R.id.view_graph_type_chooser).findViewById(R.id.rb_average)).setChecked(true);
            } else {
                showAggregationChart();
                ((FRadioButton) graphItem.findViewById(R.id.view_graph_type_chooser).findViewById(R.id.rb_temp_level)).setChecked(true);
            }
            ((RadioGroup) graphItem.findViewById(R.id.view_graph_type_chooser).findViewById(R.id.rg_selector))
                    .setOnCheckedChangeListener(checkedListener); // restore
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // rotating to landscape opens the graph in fullscreen instead
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && getUserVisibleHint()) {
            // Forcing portrait back keeps this screen upright while the fullscreen activity shows
            // the chart. The flag lets onResume unlock orientation afterwards, and the visibility
            // check limits this to the page the user sees.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fullscreenRequested = true;
            openFullscreen();
        }
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // presenter stays null until this runs, yet onPause, loadHistory and the radio listener
        // all dereference it.
        presenter = new GraphPresenterImpl(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposing the pending query keeps its callbacks from reaching a paused screen; onResume
        // does not reload it.
        presenter.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the fullscreen opened by rotation, the portrait lock set in
        // onConfigurationChanged is released.
        if (fullscreenRequested && getUserVisibleHint()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            Logs.d(MyOxyHistoryLevelGraphicFragment.class.getSimpleName(), "###@ onResume() SCREEN_ORIENTATION_UNSPECIFIED" + " " + hashCode());
            fullscreenRequested = false;
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Switching chart type redraws from the presenter's cached statistics without a new query.
        // Progress stays shown, with portrait locked, until showStatistics or showError hides it.
        checkedListener = (RadioGroup group, int checkedId) -> {
            showProgress();
            presenter.refresh();
        };
        ((RadioGroup) graphItem.findViewById(R.id.view_graph_type_chooser).findViewById(R.id.rg_selector))
                .setOnCheckedChangeListener(checkedListener);
        showProgress(); // after set checked listener
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isAdded()) {
                ((MyOxyHistoryFragment) getParentFragment()).loadGraphData(this);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                Logs.d(MyOxyHistoryLevelGraphicFragment.class.getSimpleName(), "###@"
                        + " setUserVisibleHint(" + isVisibleToUser + ")"
                        + " SCREEN_ORIENTATION_UNSPECIFIED"
                        + " " + hashCode());
            }
        }
    }

    @Override
    public void showStatistics(int reference, OxyDataRepository.AggregationData statistics) {
        hideProgress();
        // The checked button decides both which list must be non-empty and which chart is
        // displayed.
        boolean isAverageChart = ((RadioGroup) graphItem.findViewById(R.id.view_graph_type_chooser)
                .findViewById(R.id.rg_selector)).getCheckedRadioButtonId() == R.id.rb_average;

        // Only the selected list is checked. With average selected, a non-empty average list and
        // an empty aggregation list still build both charts.
        if (isAverageChart ? !statistics.average.isEmpty() : !statistics.aggregation.isEmpty()) {
            noDataView.setVisibility(View.GONE);
            graphItem.setVisibility(View.VISIBLE);
            // Both charts are built whatever the selection, so the fullscreen event can carry
            // both.
            buildAverageChart(reference, statistics.average);
            buildBarChart(reference, statistics.aggregation);
            if (isAverageChart) {
                showAverageChart();
            } else {
                showAggregationChart();
            }
        } else {
            // Clearing all four fields turns openFullscreen into a no-op.
            noDataView.setVisibility(View.VISIBLE);
            graphItem.setVisibility(View.GONE);
            dayChartData = null;
            dayArgs = null;
            averageChartData = null;
            averageArgs = null;
        }
    }

    @Override
    public void loadHistory(int reference, String userId, Date startDate, Date endDate, int page, int perPage) {
        showProgress();
        // Clearing before the query returns keeps a rotation during loading from showing the
        // previous period's charts.
        dayArgs = null;
        dayChartData = null;
        averageArgs = null;
        averageChartData = null;

        // Day periods load raw measurements; any other reference loads aggregated statistics, and
        // that reference is passed through so the charts use the right period.
        if (reference == DateSwitcherReference.DAY.getId()) {
            presenter.loadDayItems(userId, startDate, endDate, page, perPage);
        } else {
            presenter.loadStatistics(reference, userId, startDate, endDate, page, perPage);
        }
    }

    /**
     * Must be set before results arrive, because every chart builder filters and labels by it.
     */
    public void setMetric(PulseOrSP02 pulseOrSp) {
        this.metric = pulseOrSp;
    }

    @Override
    public void showDayItems(List<OxyMeasurement> data) {
        hideProgress();
        // An empty result clears every chart field, so fullscreen cannot open with data from an
        // earlier load.
        if (data.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
            graphItem.setVisibility(View.GONE);
            dayChartData = null;
            dayArgs = null;
            averageChartData = null;
            averageArgs = null;
        } else {
            noDataView.setVisibility(View.GONE);
            graphItem.setVisibility(View.VISIBLE);
            buildDayChart(data);
        }
    }

    @Override
    protected void hideProgress() {
        super.hideProgress();
        // Releasing the lock set by showProgress restores normal rotation once loading ends.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    protected void showProgress() {
        super.showProgress();
        // With portrait locked, rotating produces no landscape configuration change, so
        // onConfigurationChanged cannot open fullscreen before the charts exist.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Expects dayArgs to be non-null, as openFullscreen checks. The average flag stays false for
     * day periods; otherwise it follows the radio group.
     */
    public FullscreenGraphItemEvent createFullscreenEvent() {
        boolean isAverageChart = false;
        if (DateSwitcherReference.DAY != dayArgs.getReference()) {
            isAverageChart = ((RadioGroup) graphItem.findViewById(R.id.view_graph_type_chooser)
                    .findViewById(R.id.rg_selector)).getCheckedRadioButtonId() == R.id.rb_average;
        }
        return new FullscreenGraphItemEvent(dayChartData, dayArgs, Module.OXY, averageChartData, averageArgs, isAverageChart);
    }
}

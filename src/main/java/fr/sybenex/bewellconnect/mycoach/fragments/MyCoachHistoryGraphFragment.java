/*
 * Shows one of three coach charts, picked with a spinner: a steps/kcal line chart, a sleep bar
 * chart, or a day heart-rate chart. Steps/kcal and sleep data arrive as subscribed events while
 * the fragment is started, and the latest of each is cached, so changing the spinner can redraw
 * without new data. Steps, sleep and non-empty heart-rate data are charted by restarting one
 * loader, with this fragment as callbacks and a serialized args holder in the bundle. Heart rate
 * is fetched through the presenter, which answers in showMeasurements. The parent fragment's date
 * switcher supplies the date range and has its tabs enabled or disabled to suit the selected chart
 * type.
 */
package fr.sybenex.bewellconnect.mycoach.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.mycoach.chart.CoachArgsHolder;
import fr.sybenex.bewellconnect.mycoach.data.DayHRData;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.mycoach.data.logic.CoachLogic;
import fr.sybenex.bewellconnect.mycoach.data.logic.DataManager;
import fr.sybenex.bewellconnect.mycoach.fragments.old.BaseCoachGraphFragment;
import fr.sybenex.bewellconnect.mycoach.mvp.dayhr.MyCoachDayHrPresenter;
import fr.sybenex.bewellconnect.mycoach.mvp.dayhr.MyCoachDayHrPresenterContract;
import fr.sybenex.bewellconnect.mycoach.mvp.dayhr.MyCoachDayHrView;
import fr.sybenex.bewellconnect.mythermo.views.GraphItem;
import fr.sybenex.bewellconnect.pedometer.holders.DateSwitcherEvent;
import fr.sybenex.bewellconnect.pedometer.holders.PageChangedEvent;
import fr.sybenex.bewellconnect.pedometer.holders.HistoryFragmentVisibilityChangedEvent;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MyCoachHistoryGraphFragment extends BaseCoachGraphFragment implements MyCoachDayHrView {

    public static final String TAG = "MyCoachHistoryGraphFrag";
    /**
     * One ID for all three chart kinds, so each restartLoader replaces the load started for the
     * previous selection or data.
     */
    public static final int LOADER_ID = 402;
    /**
     * Indexes into R.array.mycoach_graph_types; setupGraphTypeSpinner maps these entries to chart
     * type ids 16 (steps/kcal), 17 (sleep) and 18 (heart rate).
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static final int MYCOACH_KCAL_STEPS_CHART_POSITION = 0;
    @SuppressWarnings("FieldCanBeLocal")
    private static final int MYCOACH_SLEEP_CHART_POSITION = 1;
    @SuppressWarnings("FieldCanBeLocal")
    private static final int MYCOACH_HR_CHART_POSITION = 2;
    private static final String EMPTY = "";
    /**
     * Resolved once, when the class loads, from the application's resources; the left-axis
     * formatter uses these in day view.
     */
    private static final String DEEP = BWCApp.getApp().getString(R.string.mycoach_deep).toUpperCase();
    private static final String LIGHT = BWCApp.getApp().getString(R.string.mycoach_light).toUpperCase();
    private static final String AWAKE = BWCApp.getApp().getString(R.string.mycoach_awake).toUpperCase();
    /**
     * Axis value to label, kept across formatter calls so that each sleep label is given to only
     * one axis value.
     */
    private final HashMap<Float, String> axisLabels = new HashMap<>();
    public LineChart lineChart2;
    public BarChart barChart2;
    private Spinner graphTypeSpinner;
    private HashMap<String, Integer> graphTypeIds;
    /**
     * Set by HistoryFragmentVisibilityChangedEvent; while false, incoming data events are dropped
     * and the cached events stay as they were.
     */
    private boolean visible = true;
    /**
     * Only logged and overwritten by onSleepDataReceived.
     */
    private Date lastSleepFrom = new Date();
    private Date lastSleepTo = new Date();
    /**
     * Last steps/kcal event after duplicate removal and date filtering; replayed by the spinner
     * listener.
     */
    private DataManager.NewDataEvent<List<Segment>> lastDataEvent;
    private DataManager.NewSleepDataEvent lastSleepEvent;

    private GraphItem heartRateItem;

    private MyCoachDayHrPresenterContract presenter = new MyCoachDayHrPresenter();

    /**
     * Heart rate (type 18) is a single-day chart: in DAY mode the tabs are disabled while it is
     * selected, and in any other mode selecting it moves the date to today and disables the tabs.
     * Types 16 and 17 always re-enable them.
     */
    private void applyDateSwitcherState() {

        // The selected spinner string must be a key of graphTypeIds, or the unboxing to int fails.
        final int actualType = graphTypeIds.get((String) graphTypeSpinner.getSelectedItem());
        if (DateSwitcherReference.fromId((((MyCoachHistoryFragment) getParentFragment())
                .getDateSwitcher().getDateSwitcheReference().getId())) == DateSwitcherReference.DAY) {
            if (actualType != 18) {
                ((MyCoachHistoryFragment) getParentFragment()).getDateSwitcher().enableTabs();
            } else {
                ((MyCoachHistoryFragment) getParentFragment()).getDateSwitcher().disableTabs();
            }
        } else {
            if (actualType == 18) {
                ((MyCoachHistoryFragment) getParentFragment()).getDateSwitcher().setDate(new Date());
                ((MyCoachHistoryFragment) getParentFragment()).getDateSwitcher().disableTabs();
            } else {
                ((MyCoachHistoryFragment) getParentFragment()).getDateSwitcher().enableTabs();
            }
        }
    }

    /**
     * The right axis carries kcal and the left axis steps. The zero tick is replaced by the unit
     * name, so it also acts as the axis title. For example, 0 on the right shows the uppercased
     * kcal label, and 250.7 shows "250" because the cast truncates.
     */
    private void setupLineChart() {
        ChartGeneralSetup.customizeLineChart(lineChart2);
        lineChart2.getAxisRight().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {

                if (value == 0) {
                    return getString(R.string.mycoach_kcal).toUpperCase();
                }

                return Integer.toString((int) value);
            }
        });
        lineChart2.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {

                if (value == 0) {
                    return getString(R.string.mycoach_steps).toUpperCase();
                }
                return Integer.toString((int) value);
            }
        });
        // Both axes start at 0, so the zero tick that carries the unit name is always on the axis.
        lineChart2.getAxisRight().setAxisMinValue(0);
        lineChart2.getAxisLeft().setAxisMinValue(0);
        lineChart2.getXAxis().setTextSize(8);

        int color1 = getResources().getColor(R.color.coach);
        String name1 = getString(R.string.mycoach_steps).toUpperCase();
        int color2 = getResources().getColor(R.color.daily_kcal);
        String name2 = getString(R.string.mycoach_daily_kcal).toUpperCase();

        // Legend order matches the colours: coach colour for steps, daily_kcal colour for daily
        // kcal.
        lineChart2.getLegend().setCustom(new int[] { color1, color2 }, new String[] { name1, name2 });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mycoach_graph_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        graphTypeSpinner = views.getSpinner(R.id.spinner);

        lineChart2 = (LineChart) views.get(R.id.line_chart);
        barChart2 = (BarChart) views.get(R.id.bar_chart);
        heartRateItem = (GraphItem) findViewById(R.id.hr_chart);

        // The heart-rate chart and its no-data text stay hidden until showMeasurements decides
        // which one to show.
        heartRateItem.findViewById(R.id.chart).setVisibility(View.GONE);
        heartRateItem.findViewById(R.id.txt_no_data).setVisibility(View.GONE);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        setupGraphTypeSpinner();
        presenter.setView(this);
        ((MyCoachHistoryFragment) getParentFragment()).getDateSwitcher().reloadDates();
    }

    private void hideChartViews() {
        heartRateItem.findViewById(R.id.chart).setVisibility(View.GONE);
        heartRateItem.findViewById(R.id.txt_no_data).setVisibility(View.GONE);
    }

    /**
     * Ids are keyed by the display string, so the array entries must be distinct; a duplicate
     * label would overwrite an earlier mapping.
     */
    private void setupGraphTypeSpinner() {
        graphTypeIds = new HashMap<>();
        final String[] array = getResources().getStringArray(R.array.mycoach_graph_types);
        graphTypeIds.put(array[MYCOACH_HR_CHART_POSITION], 18);
        graphTypeIds.put(array[MYCOACH_KCAL_STEPS_CHART_POSITION], 16);
        graphTypeIds.put(array[MYCOACH_SLEEP_CHART_POSITION], 17);
        graphTypeSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, array) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView itemView = (TextView) super.getView(position, convertView, parent);
                itemView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                itemView.getLayoutParams().height = AppUtils.dpToPx(26);
                // The typeface is created from assets on each getView call.
                itemView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                        "OpenSans-Semibold.ttf"));
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.txt_50_px));
                return itemView;
            }
        });

        // Steps/kcal (position 0) is the initial selection.
        graphTypeSpinner.setSelection(0);
        graphTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Redraws from the cached events. For heart rate this draws nothing, so that case
                // is loaded separately just below.
                showDataForSelection(lastDataEvent,
                        lastSleepEvent);

                final int actualType = graphTypeIds.get((String) graphTypeSpinner.getSelectedItem());
                if (actualType == 18) {
                    presenter.loadDayHr(((MyCoachHistoryFragment) getParentFragment())
                            .getDateSwitcher().getStartDate());
                }

                applyDateSwitcherState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Subscribe
    public void onDateSwitcherEvent(DateSwitcherEvent holder) {

        final int actualType = graphTypeIds.get((String) graphTypeSpinner.getSelectedItem());
        if (actualType == 18) {
            presenter.loadDayHr(((MyCoachHistoryFragment) getParentFragment())
                    .getDateSwitcher().getStartDate());
        }

    }

    /**
     * Colours and labels in the order deep, light, awake; the left-axis day labels and the bar
     * colours depend on this order.
     */
    private void setupBarLegend() {
        int color1 = getResources().getColor(R.color.coach_good_sleep);
        int color2 = getResources().getColor(R.color.coach_moving);
        int color3 = getResources().getColor(R.color.coach_awake);
        String s1 = getString(R.string.mycoach_deep).toUpperCase(Locale.getDefault());
        String s2 = getString(R.string.mycoach_light).toUpperCase(Locale.getDefault());
        String s3 = getString(R.string.mycoach_awake).toUpperCase(Locale.getDefault());

        barChart2.getLegend().setCustom(new int[]{color1, color2, color3}, new String[]{s1, s2, s3});
        barChart2.getLegend().setTextColor(getResources().getColor(R.color.black_23));
    }

    /**
     * Chart type 9 is set before the data is checked, so an empty event still switches the chart
     * type and shows the no-data text instead of a chart.
     */
    private void showKcalStepsData(DataManager.NewDataEvent<List<Segment>> kcalEvent) {
        setChartType(9);

        configureLineChart();
        if (kcalEvent.data != null && !kcalEvent.data.isEmpty()) {
            showLineChart();
            // Both the date and the measure date come from the event's start, and the period comes
            // from the event's own dateSwitcherId.
            CoachArgsHolder argsHolder = new CoachArgsHolder<List<Segment>>(9);
            argsHolder.setDate(kcalEvent.from);
            argsHolder.setMeasureDate(kcalEvent.from);
            argsHolder.setContext(getActivity());
            argsHolder.setDataList(kcalEvent.data);
            argsHolder.setReference(DateSwitcherReference.fromId(kcalEvent.dateSwitcherId));
            Bundle bundle = new Bundle();
            bundle.putSerializable("args_holder", argsHolder);

            getLoaderManager().restartLoader(LOADER_ID, bundle, this);
        } else {
            hideCharts();
            views.get(R.id.txt_no_data).setVisibility(View.VISIBLE);
        }
    }

    /**
     * In day view the scale runs 0–30, so the top tick at 30 lines up with the DEEP label. Other
     * periods use 0–100, labelled as percentages.
     */
    private void configureSleepAxis(final DataManager.NewSleepDataEvent sleepEvent) {
        barChart2.getAxisLeft().setAxisMinValue(0);
        barChart2.getAxisLeft().setAxisMaxValue(DateSwitcherReference.fromId(sleepEvent.dateSwitcherId) == DateSwitcherReference.DAY ?
                30f : 100f);
    }

    /**
     * Linear search over the cached labels' values, comparing by equals.
     */
    private boolean containsAxisLabel(String other) {
        for (Float axisLabelKey : axisLabels.keySet()) {
            String s = axisLabels.get(axisLabelKey);
            if (s.equals(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chart type 10, with the bar chart styled and scaled for the event's period before the data
     * is checked.
     */
    private void showSleepData(final DataManager.NewSleepDataEvent sleepEvent) {
        setChartType(10);
        setupSleepChart(sleepEvent);
        configureSleepAxis(sleepEvent);

        if (sleepEvent.segments != null && !sleepEvent.segments.isEmpty()) {
            for (Segment segment : sleepEvent.segments) {
                Log.e(TAG, segment.toString());
            }
            showBarChart();
            CoachArgsHolder argsHolder = new CoachArgsHolder<List<Segment>>(10);
            argsHolder.setDate(sleepEvent.from);
            argsHolder.setMeasureDate(sleepEvent.from);
            argsHolder.setContext(getActivity());
            argsHolder.setDataList(sleepEvent.segments);
            argsHolder.setReference(DateSwitcherReference.fromId(sleepEvent.dateSwitcherId));
            Bundle bundle = new Bundle();
            bundle.putSerializable("args_holder", argsHolder);
            getLoaderManager().restartLoader(LOADER_ID, bundle, this);
        } else {
            hideCharts();
            views.get(R.id.txt_no_data).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works on a copy, narrowed to the parent's date switcher start and end dates. Without a
     * parent fragment the copy comes back unfiltered. data must not be null, because its size is
     * logged.
     */
    private List<Segment> filterSegmentsByDate(List<Segment> data) {
        List<Segment> filteredSegment = new ArrayList<>(data);

        if (getParentFragment() != null) {
            filteredSegment = CoachLogic.filterSegmentsByDateRange(filteredSegment,
                    ((MyCoachHistoryFragment) getParentFragment()).getDateSwitcher().getStartDate(),
                    ((MyCoachHistoryFragment) getParentFragment()).getDateSwitcher().getEndDate());
        }
        Logs.d("##FILTER", "filterByDateRangeFromDatePicker " + data.size() + "->" + filteredSegment.size());

        return filteredSegment;
    }

    /**
     * Type 16 draws steps/kcal and type 17 draws sleep; heart rate draws nothing here. A null
     * event still resets the heart-rate views (and, for type 16, the line chart setup) but draws
     * no chart.
     */
    public void showDataForSelection(DataManager.NewDataEvent<List<Segment>> event,
                                     DataManager.NewSleepDataEvent sleepEvent) {
        final int actualType = graphTypeIds.get((String) graphTypeSpinner.getSelectedItem());
        if (actualType == 16) {
            Logs.d(TAG, "MYCOACH_KCAL_STEPS");
            hideChartViews();
            setupLineChart();
            if (event != null) {
                showKcalStepsData(event);
            }
        } else if (actualType == 17) {
            Logs.d(TAG, "MYCOACH_SLEEP");
            hideChartViews();
            if (sleepEvent != null) {
                showSleepData(sleepEvent);
            }
        }
    }

    @Subscribe
    public void onHistoryFragmentVisibilityChanged(HistoryFragmentVisibilityChangedEvent sync) {
        visible = sync.getActive();
    }

    @Subscribe
    public void onNewDataReceived(DataManager.NewDataEvent<List<Segment>> event) {
        if (visible) {
            // Duplicates are removed before the date filter, and the result is written back into
            // the event object itself.
            event.data = CoachLogic.removeDuplicateSegments(event.data);
            event.data = filterSegmentsByDate(event.data);

            Logs.d(TAG, "onNewDataReceived, size=" + event.data.size());

            lastDataEvent = event;
            // Passes null for sleep, so the call draws only when steps/kcal is selected.
            showDataForSelection(event, null);
        }
    }

    @Subscribe
    public void onSleepDataReceived(DataManager.NewSleepDataEvent sleepEvent) {
        // Unlike steps/kcal, sleep segments are cached and drawn without duplicate removal or date
        // filtering.
        if (visible) {


            Logs.d(TAG, "onSleepDataReceived, size=" + sleepEvent.segments.size() + ",  from=" + sleepEvent.from.toString()
                    + ",  to=" + sleepEvent.to.toString());

            Logs.d(TAG, "onSleepDataReceived, size=" + sleepEvent.segments.size() + ",  lastFrom=" + lastSleepFrom.toString()
                    + ",  lastTo=" + lastSleepTo.toString());

            lastSleepEvent = sleepEvent;

            showDataForSelection(null, sleepEvent);

            ((MyCoachHistoryFragment) getParentFragment()).getDateSwitcher().hideProgress();
            this.lastSleepFrom = sleepEvent.from;
            this.lastSleepTo = sleepEvent.to;
        }
    }

    @Override
    protected int getSynthesisLayoutId() {
        return R.layout.coach_steps_synthesis_boxes;
    }

    /**
     * setupBarLegend and configureSleepAxis run before customizeBarChart. The second right-axis
     * formatter replaces the first, so right-axis labels are empty.
     */
    protected void setupSleepChart(final DataManager.NewSleepDataEvent sleepEvent) {
        setupBarLegend();

        configureSleepAxis(sleepEvent);

        ChartGeneralSetup.customizeBarChart(barChart2);

        barChart2.setHighlightPerTapEnabled(false);
        barChart2.getAxisRight().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return null;
            }
        });
        barChart2.getAxisRight().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return EMPTY;
            }
        });
        barChart2.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {

                String label = EMPTY;
                // Outside day view the value is shown as a percentage, for example 40.0 becomes
                // "40%".
                if (DateSwitcherReference.fromId(sleepEvent.dateSwitcherId) != DateSwitcherReference.DAY) {
                    return (int) value + "%";
                } else {
                    // Day view labels only 30 (DEEP), 15 (LIGHT) and 5 (AWAKE); other values stay
                    // empty. The cast truncates, so 15.6 is also labelled LIGHT.
                    switch ((int) value) {
                        case 30:
                            label = DEEP;
                            break;
                        case 15:
                            label = LIGHT;
                            break;
                        case 5:
                            label = AWAKE;
                            break;
                    }
                }

                // Each sleep label is shown only once on the axis
                if (axisLabels.containsKey(value)) {
                    // A value seen before keeps its first label, so redraws stay stable. A new
                    // value whose label is already held by another value gets EMPTY. For example,
                    // once 30.0 has DEEP, a later 30.5 truncates to 30 but is shown blank.
                    label = axisLabels.get(value);
                } else if (containsAxisLabel(label)) {
                    label = EMPTY;
                } else {
                    axisLabels.put(value, label);
                }
                return label;
            }
        });
        barChart2.getXAxis().setTextSize(8);
        barChart2.getAxisLeft().setTextSize(8);
        barChart2.getAxisLeft().setTextColor(getResources().getColor(R.color.grey_58));
    }

    @Subscribe
    public void onPageChangedEvent(PageChangedEvent state) {
        applyDateSwitcherState();
    }

    @Override
    public void showMeasurements(List<DayHRData.DayHRMeasurement> measurements) {
        Logs.d(TAG, "MYCOACH_HR");

        hideCharts();
        views.get(R.id.txt_no_data).setVisibility(View.GONE);

        setChartType(18);

        if (measurements != null && !measurements.isEmpty()) {
            heartRateItem.findViewById(R.id.chart).setVisibility(View.VISIBLE);
            heartRateItem.findViewById(R.id.txt_no_data).setVisibility(View.GONE);
        } else {
            heartRateItem.findViewById(R.id.chart).setVisibility(View.GONE);
            heartRateItem.findViewById(R.id.txt_no_data).setVisibility(View.VISIBLE);

            return;
        }

        GeneralArgsHolder argsHolder = new CoachArgsHolder<List<DayHRData.DayHRMeasurement>>(18);
        argsHolder.setContext(getActivity());
        argsHolder.setDataList(measurements);
        // The period is read from the date switcher's current reference, not from an event, and no
        // date is set on this holder.
        argsHolder.setReference(DateSwitcherReference.fromId(((MyCoachHistoryFragment) getParentFragment())
                .getDateSwitcher()
                .getDateSwitcheReference().getId()));
        Bundle bundle = new Bundle();

        bundle.putSerializable("args_holder", argsHolder);
        getLoaderManager().restartLoader(LOADER_ID, bundle, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logs.d(TAG, "onStart ");
        BusProvider.getBus().register(this);
        DataManager.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logs.d(TAG, "onStop ");
        BusProvider.getBus().unregister(this);
        DataManager.getInstance().unregister(this);
    }
}

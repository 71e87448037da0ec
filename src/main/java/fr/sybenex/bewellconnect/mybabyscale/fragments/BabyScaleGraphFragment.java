/*
 * Shows a line chart of baby scale measurements for the chart type picked in a spinner: height,
 * weight, head circumference, or the height and weight evolution views. While the fragment is
 * started, graph update events arrive on the event bus. updateGraphData packs the measurements,
 * selected type and date reference into a BabyScaleArgsHolder and restarts the chart loader.
 * showChart then styles the loaded data and shows either a legend or the info panel. The last args
 * holder is kept so that switching among non-evolution types reloads the same data locally, while
 * switching into or out of an evolution type posts a new request event on the bus.
 */
package fr.sybenex.bewellconnect.mybabyscale.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.values.BooleanValue;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.mybabyscale.charts.BabyScaleArgsHolder;
import fr.sybenex.bewellconnect.mybabyscale.charts.ChartValueFormatter;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleMeasurement;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.MeasurementType;
import fr.sybenex.bewellconnect.mybabyscale.dialogs.ChartLegendDialog;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ParserAnnotations;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.fragments.GraphFragment;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BabyScaleGraphFragment extends GraphFragment {

    public static final String MYTAG="BabyScaleGraphFragment";
    /**
     * Value in dp; configureChart converts it to pixels with AppUtils.dpToPx before using it as
     * the chart's extra bottom offset.
     */
    private static final int PX_6 = 6;

    /**
     * Shared by updateGraphData and onGraphTypeChanged, so each restartLoader call replaces any
     * chart load still running under this id.
     */
    public static final int ID_CHART_LOADER = 500;
    /**
     * Text size for the point values, applied to the chart data in showChart.
     */
    private static final int GRAPH_LABEL_SIZE = 12;

    /**
     * Indexes into the baby_scale_graph_types string array; the resource's order must match these
     * positions, because onCreateFinished maps the label at each index to a chart type id.
     */
    private static final int BABY_SCALE_HEIGHT_CHART_POSITION = 0;
    private static final int BABY_SCALE_WEIGHT_CHART_POSITION = 1;
    private static final int BABY_SCALE_HEAD_CIRCUMFERENCE_POSITION = 2;
    private static final int BABY_SCALE_HEIGHT_EVOLUTION_CHART_POSITION = 3;
    private static final int BABY_SCALE_WEIGHT_EVOLUTION_CHART_POSITION = 4;

    private String[] graphTypeLabels;

    private Spinner spinner;
    /**
     * Maps spinner label text back to a chart type id; two equal labels in the array would share
     * one key and the later put would overwrite the earlier.
     */
    private HashMap<String, Integer> typeIdByLabel;

    /**
     * Arguments of the chart last sent to the loader; null before any data arrives and after an
     * update with no measurements, which changes how onGraphTypeChanged reacts.
     */
    @Nullable
    private BabyScaleArgsHolder argsHolder;

    @Override
    protected int getLayoutId() {
        return R.layout.babyscale_graph_fragment;
    }

    /**
     * Swallows one onItemSelected callback, the one a Spinner fires for its initial selection, so
     * that setup does not trigger onGraphTypeChanged.
     */
    private boolean ignoreNextSelection = true;

    @Override
    protected void linkUI() {
        super.linkUI();
        spinner = views.getSpinner(R.id.spinner);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // The bus must be set here, before onStart registers the fragment; onStart and onStop
        // null-check it.
        eventBus = BusProvider.getBus();
        configureChart();
        graphTypeLabels = getResources().getStringArray(R.array.baby_scale_graph_types);

        // chart type ids: 14 height, 13 weight, 15 head circumference, 101 height evolution, 100 weight evolution
        typeIdByLabel = new HashMap<>();
        typeIdByLabel.put(graphTypeLabels[BABY_SCALE_HEIGHT_CHART_POSITION], 14);
        typeIdByLabel.put(graphTypeLabels[BABY_SCALE_WEIGHT_CHART_POSITION], 13);
        typeIdByLabel.put(graphTypeLabels[BABY_SCALE_HEAD_CIRCUMFERENCE_POSITION], 15);
        typeIdByLabel.put(graphTypeLabels[BABY_SCALE_HEIGHT_EVOLUTION_CHART_POSITION], 101);
        typeIdByLabel.put(graphTypeLabels[BABY_SCALE_WEIGHT_EVOLUTION_CHART_POSITION], 100);

        // Only getView is overridden, so the custom font, height and text size apply to the
        // collapsed spinner and not to the dropdown rows.
        spinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, graphTypeLabels) {

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView label = (TextView) super.getView(position, convertView, parent);
                label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                int px26 = AppUtils.dpToPx(26);

                ViewGroup.LayoutParams textViewLayoutParams = label.getLayoutParams();
                // Fixes the row height at 26 dp by editing the existing params object in place.
                textViewLayoutParams.height = px26;
                label.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Semibold.ttf"));
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_50_px));
                return label;
            }
        });
        // Weight evolution is the default chart; the flag is re-armed so the callback caused by
        // this initial selection is ignored.
        spinner.setSelection(BABY_SCALE_WEIGHT_EVOLUTION_CHART_POSITION);
        ignoreNextSelection = true;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // After the first callback, each real change, including one from selectWeightType,
                // goes to onGraphTypeChanged.
                if (!ignoreNextSelection) {
                    onGraphTypeChanged();
                } else ignoreNextSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Spinner fires onItemSelected only when the position actually changes, so this triggers a
     * reload only if weight was not already selected.
     */
    public void selectWeightType() {
        spinner.setSelection(BABY_SCALE_WEIGHT_CHART_POSITION);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so updateGraphData receives events only
        // while the fragment is started.
        if (eventBus != null)
            eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (eventBus != null)
            eventBus.unregister(this);
    }

    @Override
    protected void adjustForLandscape() {

    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The info panel is made visible only for evolution types in showChart; tapping it opens
        // the legend dialog.
        views.get(R.id.ll_chart_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChartLegend();
            }
        });
    }

    /**
     * With an evolution type selected, an event from a non-evolution request is dropped unless its
     * changePageIndex is 1. An update with missing or empty measurements clears argsHolder and
     * shows the no-data state.
     */
    @Subscribe
    public void updateGraphData(Events.GraphUpdateEvent<DashboardResponseItem> event) {
        @ParserAnnotations.BabyScaleChartType
        int selectedType = getSelectedTypeId();
        if (ParserAnnotations.isEvolutionType(selectedType) && !event.requestEvent.isEvolutionGraphRequest() && event.requestEvent.changePageIndex != 1) {
            return;
        }
        if (event.data == null || ListUtils.isEmpty(event.data.getMeasurements())) {
            argsHolder = null;
            showNoData();
            return;
        }
        // The cast relies on wrap returning an ArrayList.
        ArrayList<BabyScaleMeasurement> measurements = (ArrayList<BabyScaleMeasurement>) Dao.babyScale().wrap(event.data.getMeasurements());
        Bundle args = new Bundle();
        ProfileListResponse currentProfile = Dao.profile().getCurrentProfile();
        ArrayList<BabyScaleMeasurement> aggregatedMeasurement = measurements;
        // For a profile whose age range is not 1, evolution charts get an empty measurement list.
        // The response item's aggregation and measurement lists are also replaced in place, on the
        // same event object any other subscriber receives.
        if (currentProfile.getAgeRange() != 1) {
            if (ParserAnnotations.isEvolutionType(selectedType)) {
                aggregatedMeasurement = new ArrayList<>();
                event.data.setAggregation(new ArrayList<>());
                event.data.setMeasurements(new ArrayList<>());
            }
        }
        // This local shadows the field; the field is assigned only once the holder is fully built.
        BabyScaleArgsHolder argsHolder = new BabyScaleArgsHolder(selectedType);
        if (ParserAnnotations.isEvolutionType(selectedType)) {
            if (event.chartData != null)
                argsHolder.setChartData(event.chartData);
        }
        argsHolder.setResponseItem(event.data);
        argsHolder.setDataList(aggregatedMeasurement);
        argsHolder.setContext(getActivity());
        Logs.d(MYTAG, "event.requestEvent.reference.id= " + event.requestEvent.reference.getId());
        // The request's reference is converted to a DateSwitcherReference through its id.
        argsHolder.setReference(DateSwitcherReference.fromId(event.requestEvent.reference.getId()));
        this.argsHolder = argsHolder;
        args.putSerializable("args_holder", argsHolder);
        getLoaderManager().restartLoader(ID_CHART_LOADER, args, this);

    }

    /**
     * Runs after the loader fills chartData. Empty data shows the no-data text. Without an
     * argsHolder, the chart keeps the legend setup from configureChart. Evolution types hide the
     * built-in legend and show the info panel. Other types get a single-entry custom legend in the
     * baby_scale color.
     */
    @Override
    protected void showChart() {
        super.showChart();
        if (chartData == null || chartData.getDataSets().isEmpty()) {
            views.getTextView(R.id.txt_no_data).setVisibility(View.VISIBLE);
            lineChart.setVisibility(View.GONE);
            return;
        }
        chartData.setValueFormatter(new ChartValueFormatter());
        chartData.setValueTextSize(GRAPH_LABEL_SIZE);
        views.getTextView(R.id.txt_no_data).setVisibility(View.GONE);
        lineChart.setVisibility(View.VISIBLE);
        int legendColor = ContextCompat.getColor(getActivity(), R.color.baby_scale);
        if (argsHolder == null || argsHolder.getType() == null) {
            return;
        }
        if (ParserAnnotations.isEvolutionType(argsHolder.getType())) {
            lineChart.getLegend().setEnabled(false);
            views.get(R.id.ll_chart_info).setVisibility(View.VISIBLE);
        } else {
            // An unmatched type keeps this empty text as the legend label.
            String legendText = "";
            if (argsHolder.getType() == 14 || argsHolder.getType() == 101) {
                legendText = getString(R.string.babyscale_height);
            } else if (argsHolder.getType() == 13 || argsHolder.getType() == 100) {
                legendText = getString(R.string.general_weight);
            } else if (argsHolder.getType() == 15) {
                legendText = getString(R.string.babyscale_head_circ);
            }

            lineChart.getLegend().setCustom(new int[]{legendColor}, new String[]{legendText});
            lineChart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            lineChart.getLegend().setEnabled(true);
            views.get(R.id.ll_chart_info).setVisibility(View.GONE);
        }
        lineChart.invalidate();
    }

    /**
     * Called once from onCreateFinished, before any data. Neither axis is forced to start at zero,
     * so the scale fits the measured range.
     */
    private void configureChart() {
        ChartGeneralSetup.customizeLineChart(lineChart);
        lineChart.getLegend().setEnabled(true);
        lineChart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.setValueFormatter(ChartGeneralSetup.SIMPLE_VALUE_FORMATER_Y);
        axisLeft.setStartAtZero(false);

        YAxis axisRight = lineChart.getAxisRight();
        axisRight.setValueFormatter(ChartGeneralSetup.SIMPLE_VALUE_FORMATER_Y);
        axisRight.setEnabled(true);
        axisRight.setStartAtZero(false);

        lineChart.setExtraBottomOffset(AppUtils.dpToPx(PX_6));
    }

    public boolean isEvolutionSelected() {
        @ParserAnnotations.BabyScaleChartType
        int type = getSelectedTypeId();
        return ParserAnnotations.isEvolutionType(type);
    }


    /**
     * With no loaded chart, only an evolution type posts a request; a plain type waits for the
     * next GraphUpdateEvent. Without a spinner, the weight evolution label is used.
     */
    public void onGraphTypeChanged() {
        String selectedString;
        if (spinner != null) {
            selectedString = (String) spinner.getSelectedItem();
        } else {
            if (graphTypeLabels == null)
                graphTypeLabels = getResources().getStringArray(R.array.baby_scale_graph_types);
            selectedString = graphTypeLabels[BABY_SCALE_WEIGHT_EVOLUTION_CHART_POSITION];
        }
        @ParserAnnotations.BabyScaleChartType int selectedType = typeIdByLabel.get(selectedString);
        boolean isNewEvolution = ParserAnnotations.isEvolutionType(selectedType);
        if (argsHolder != null) {
            // Cleared before the same-type check, so even reselecting the current type drops the
            // limit data.
            argsHolder.setLimitData(null);
            // the selected type is already displayed
            if (argsHolder.getType() == selectedType) {
                return;
            }
            if (isNewEvolution) {
                eventBus.post(new BooleanValue(false));
            } else {
                eventBus.post(new BooleanValue(true));
            }
            // Data must be requested again when either the old or the new type is an evolution
            // type. A request for a plain type carries only the profile id.
            if (ParserAnnotations.isEvolutionType(argsHolder.getType()) || ParserAnnotations.isEvolutionType(selectedType)) {
                ProfileListResponse currentProfile = Dao.profile().getCurrentProfile();
                Events.RequestEvent requestEvent = new Events.RequestEvent(currentProfile.getId());
                if (isNewEvolution) {
                    Date birthDate = currentProfile.getBirthDay();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(birthDate);
                    // The request spans from the first day of the birth month to now, keeping the
                    // time of day; a birth date of 17 March gives 1 March of that year.
                    calendar.set(Calendar.DAY_OF_MONTH, 01);
                    requestEvent.from = calendar.getTime();
                    requestEvent.to = Calendar.getInstance().getTime();
                    requestEvent.reference = DateSwitcherReference.YEAR;
                    requestEvent.setEvolutionGraphRequest(true);
                    if (selectedType == 100) {
                        requestEvent.setMeasurementType(MeasurementType.WEIGHT);
                    } else if (selectedType == 101) {
                        requestEvent.setMeasurementType(MeasurementType.HEIGHT);
                    }
                }
                eventBus.post(requestEvent);
            } else {
                // Changes the stored holder in place and reloads the data already held, without a
                // new request.
                argsHolder.setType(selectedType);
                Bundle args = new Bundle();
                args.putSerializable("args_holder", argsHolder);
                getLoaderManager().restartLoader(ID_CHART_LOADER, args, this);
            }
        } else if (isNewEvolution) {
            eventBus.post(new BooleanValue(false));
            ProfileListResponse currentProfile = Dao.profile().getCurrentProfile();
            Events.RequestEvent requestEvent = new Events.RequestEvent(currentProfile.getId());
            Date birthDate = currentProfile.getBirthDay();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birthDate);
            calendar.set(Calendar.DAY_OF_MONTH, 01);
            requestEvent.from = calendar.getTime();
            requestEvent.to = Calendar.getInstance().getTime();
            requestEvent.reference = DateSwitcherReference.YEAR;
            requestEvent.setEvolutionGraphRequest(true);
            // Any type other than 100 or 101 leaves the measurement type null.
            requestEvent.setMeasurementType(typeIdByLabel.get(spinner.getSelectedItem()) == 100 ? MeasurementType.WEIGHT
                    : typeIdByLabel.get(spinner.getSelectedItem()) == 101 ? MeasurementType.HEIGHT : null);
            eventBus.post(requestEvent);
        }
    }

    /**
     * Unboxes the map value, so the spinner and the map must already be set up by
     * onCreateFinished.
     */
    @ParserAnnotations.BabyScaleChartType
    private int getSelectedTypeId() {
        String selectedString = (String) spinner.getSelectedItem();
        return typeIdByLabel.get(selectedString);
    }

    /**
     * Needs a non-null argsHolder; the panel that calls this is shown only after showChart has
     * found one with an evolution type.
     */
    private void showChartLegend() {
        ChartLegendDialog dialogFragment = new ChartLegendDialog();
        Bundle args = new Bundle();
        args.putInt(ChartLegendDialog.CHART_TYPE, argsHolder.getType());
        dialogFragment.setArguments(args);
        dialogFragment.show(getActivity());
    }

    /**
     * Returns WEIGHT for every selection except height evolution.
     */
    public MeasurementType getMeasurementType() {
        if (typeIdByLabel.get(spinner.getSelectedItem()) == 100) {
            return MeasurementType.WEIGHT;
        } else if (typeIdByLabel.get(spinner.getSelectedItem()) == 101) {
            return MeasurementType.HEIGHT;
        }
        return MeasurementType.WEIGHT;
    }

}

/*
 * Shows a user's scale history as one of two line charts, picked with a spinner: weight (kg or
 * BMI, with an optional waist flag) or body-composition indicators (fat, bone, muscle, water).
 * onCreateFinished and onResume call requestGraphData, and the response arrives on the Otto bus in
 * updateData. updateData builds a ScaleArgsHolder and a Bundle, then calls switchChartType. The
 * spinner, radio group and checkboxes write the shared selectedIndicators and weightIndicators
 * arrays and restart loader ID_CHART_LOADER with this fragment as callbacks; showChart then
 * renders chartData. The noData flags set in updateData make the load methods show the empty state
 * and skip the loader.
 */
package fr.sybenex.bewellconnect.myscale.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import com.dralerio.utils.Logs;
import com.dralerio.view.FRadioButton;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.myscale.chars.ScaleArgsHolder;
import fr.sybenex.bewellconnect.myscale.data.ScaleEvents;
import fr.sybenex.bewellconnect.myscale.views.ScaleGraphItem;
import fr.sybenex.bewellconnect.mytensio.fragments.BusProvider;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.fragments.GraphFragment;

import java.util.HashMap;

public class ScaleGraphFragment extends GraphFragment implements BusProvider {

	private static final int	SCALE_WEIGHT_GRAPHIC_POSITION		= 0;

	private static final int	SCALE_INDICATORS_GRAPHIC_POSITION	= 1;

	private Bundle				args;

	private GeneralArgsHolder	argsHolder;

	/**
	 * Maps each spinner label to chart code 200 (weight) or 201 (indicators); it is filled in
	 * setupSpinner.
	 */
	private HashMap<String, Integer>	graphTypeIndexes;

	private Spinner				chartTypeSpinner;

	private String				subtitle;

	private View				indicatorsView;

	private View				weightIndicatorsView;

	private RadioGroup			selectorGroup;

	private ScaleArgsHolder scaleArgsHolder;

	private ScaleGraphItem		graphItem;

	/**
	 * Chart code last picked by switchChartType, 200 or 201; it stays 0 until the first switch.
	 */
	private int					chartType;

	private CheckBox			fatCheck;

	private CheckBox			boneCheck;

	private CheckBox			muscleCheck;

	private CheckBox			waterCheck;

	private CheckBox waistCheck;

	/**
	 * Indexed by INDEX_FAT, INDEX_BONE, INDEX_MUSCLE and INDEX_WATER (slots 0 to 3). Checkbox
	 * listeners write it, and loadIndicatorGraph copies it into the args holder.
	 */
	private boolean[]			selectedIndicators;

	/**
	 * Indexed by INDEX_WEIGHT, INDEX_BMI and INDEX_WAIST. The radio group sets the first two as a
	 * pair and the waist checkbox sets the third.
	 */
	private boolean[]			weightIndicators;

	/**
	 * Counts switchChartType calls; its only use is a debug log in updateData.
	 */
	private int													switchCount									= 0;

	public static final String									TAGSCALE									= "ScaleGraphFragment";

	public static final int										ID_CHART_LOADER								= 111;

	public static final int										INDEX_WEIGHT								= 0;

	public static final int										INDEX_BMI									= 1;

	public static final int										INDEX_WAIST									= 2;

	/**
	 * These indexes reuse the values 0 to 3, but they index selectedIndicators, not
	 * weightIndicators.
	 */
	public static final int										INDEX_FAT									= 0;

	public static final int										INDEX_MUSCLE								= 2;

	public static final int										INDEX_BONE									= 1;

	public static final int										INDEX_WATER									= 3;

	public static final String									KEY_INDICATORS								= "indicators";

	private boolean												noDataIndicators							= false;

	private boolean												noDataWeight								= false;

	private boolean												dataLoaded									= false;

	public static ScaleGraphFragment newInstance() {
		ScaleGraphFragment fragment = new ScaleGraphFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Uses graphItem, so it must run after linkUI; it puts the chart into the empty state before
	 * any data arrives.
	 */
	private void setupSpinner() {
		graphItem.showNoData();
		chartTypeSpinner = (Spinner) findViewById(R.id.spinner);
		final String[] graphTypes = getResources().getStringArray(R.array.scale_graph_types);

		// 200: weight chart, 201: indicators chart
		graphTypeIndexes = new HashMap<String, Integer>();
		// Only the first two entries of the string array are mapped, so the array needs at least
		// two labels.
		graphTypeIndexes.put(graphTypes[0], 200);
		graphTypeIndexes.put(graphTypes[1], 201);

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, graphTypes) {

			// Styles the closed spinner view: centred text, 26dp tall, semibold font loaded from
			// assets, and a dimension-based text size.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);

				view.setGravity(Gravity.CENTER);
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.height = AppUtils.dpToPx(26);
				view.setTypeface(Typeface
						.createFromAsset(getActivity().getAssets(), "OpenSans-Semibold.ttf"));
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_50_px));

				return view;
			}
		};

		chartTypeSpinner.setAdapter(spinnerAdapter);
		chartTypeSpinner.setSelection(0);

		chartTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selections are ignored until the first bus response, since args and the holder
				// do not exist yet; updateData calls switchChartType itself afterwards.
				if (dataLoaded)
					switchChartType();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	private void setupSelector() {
		selectorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio button sets the subtitle and the weight/BMI pair, then reloads the
				// weight chart. Any other id returns without reloading.
				switch (checkedId) {
				case R.id.rb_kg:
					subtitle = "Body weight Measured";
					setWeightIndicators(true, false);
					break;
				case R.id.rb_bmi:
					subtitle = "Body mass index (BMI) [Ratio]";
					setWeightIndicators(false, true);
					break;
				default:
					return;
				}
				loadWeightGraph();
			}
		});
	}

	/**
	 * Shows the empty state when no indicator is checked or the last response was flagged as
	 * empty. It only ever switches the empty state on.
	 */
	private void refreshIndicatorChart() {
		if (!selectedIndicators[INDEX_FAT] && !selectedIndicators[INDEX_BONE]
				&& !selectedIndicators[INDEX_MUSCLE] && !selectedIndicators[INDEX_WATER]) {
			showNoData();
		}

		if (noDataIndicators) {
			showNoData();
		}
	}

	private void refreshWeightChart() {
		if (noDataWeight) {
			showNoData();
		}
	}

	/**
	 * Passes the waist flag from weightIndicators on to graphItem.
	 */
	private void updateWaistVisibility() {
		graphItem.setExistWaistSize(false);
		if (weightIndicators[INDEX_WAIST])
			graphItem.setExistWaistSize(true);
	}

	private void switchChartType() {
		switchCount++;
		String graphName = (String) chartTypeSpinner.getSelectedItem();
		// A label missing from the map unboxes null and throws. Codes other than 200 and 201 fall
		// through the switch with no change.
		chartType = graphTypeIndexes.get(graphName);

		switch (chartType) {
		case 200:
			Logs.d(TAGSCALE, "switchChartType - SCALE_WEIGHT_GRAPHIC_CHART");
			loadWeightGraph();
			// setIndicatorsVisibility toggles the indicator checkbox panel. The weight chart hides
			// that panel and shows the weight panel, and the indicator chart does the reverse.
			setIndicatorsVisibility(View.GONE);
			setWeightVisibility(View.VISIBLE);
			refreshWeightChart();
			break;
		case 201:
			Logs.d(TAGSCALE, "switchChartType - SCALE_INDICATORS_GRAPHIC_CHART");
			loadIndicatorGraph();
			setWeightVisibility(View.GONE);
			setIndicatorsVisibility(View.VISIBLE);
			refreshIndicatorChart();
			break;
		}
	}

	/**
	 * Even when no box is checked, the loader still restarts as long as data exists; only the
	 * no-data flag stops it.
	 */
	private void loadIndicatorGraph() {
		refreshIndicatorChart();

		if (noDataIndicators) {
			return;
		}

		// scaleArgsHolder and args are both created in updateData, so neither block runs before
		// the first response. The shared holder is changed in place and put back under the same
		// key.
		if (scaleArgsHolder != null) {
			scaleArgsHolder.setIndicators(selectedIndicators);
			args.putSerializable("args_holder", scaleArgsHolder);
		}
		if (args != null) {
			getLoaderManager().restartLoader(ID_CHART_LOADER, args, this);
		}
	}

	private void loadWeightGraph() {
		Logs.d(TAGSCALE, "updateWeightGraph");
		refreshWeightChart();

		if (noDataWeight) {
			return;
		}

		// Clears the indicator selection so the holder describes only the weight chart, then
		// attaches the current weight, BMI and waist flags.
		if (scaleArgsHolder != null) {
			scaleArgsHolder.setIndicators(null);
			scaleArgsHolder.setWeightIndicators(weightIndicators);
			args.putSerializable("args_holder", scaleArgsHolder);
		}
		if (args != null) {
			getLoaderManager().restartLoader(ID_CHART_LOADER, args, this);
		}
	}

	private void setWeightIndicators(boolean weight, boolean bmi) {
		weightIndicators[INDEX_WEIGHT] = weight;
		weightIndicators[INDEX_BMI] = bmi;
	}

	/**
	 * Both chart kinds share one no-data state from the last response.
	 */
	private void setNoData(boolean noData) {
		noDataIndicators = noData;
		noDataWeight = noData;
	}

	private void setIndicatorsVisibility(int state) {
		indicatorsView.setVisibility(state);
	}

	private void setWeightVisibility(int state) {
		weightIndicatorsView.setVisibility(state);
	}

	private void setupCheckBoxes() {
		// Defaults: fat and bone selected, weight selected with BMI and waist off. Each listener
		// writes one slot and reloads its own chart.
		selectedIndicators = new boolean[] { true, true, false, false };
		weightIndicators = new boolean[] { true, false, false };

		fatCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectedIndicators[INDEX_FAT] = isChecked;
				loadIndicatorGraph();
			}
		});

		boneCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectedIndicators[INDEX_BONE] = isChecked;
				loadIndicatorGraph();
			}
		});

		muscleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectedIndicators[INDEX_MUSCLE] = isChecked;
				loadIndicatorGraph();
			}
		});

		waterCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectedIndicators[INDEX_WATER] = isChecked;
				loadIndicatorGraph();
			}
		});

		// The waist checkbox belongs to the weight panel, so it reloads the weight chart.
		waistCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				weightIndicators[INDEX_WAIST] = isChecked;
				loadWeightGraph();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.scale_graph_fragment;
	}

	@Override
	protected void linkUI() {
		graphItem = (ScaleGraphItem) findViewById(R.id.scale_graph_item);
		// Hides both the chart and the no-data text, so nothing shows until data or an empty
		// result arrives.
		graphItem.findViewById(R.id.line_chart).setVisibility(View.GONE);
		graphItem.findViewById(R.id.txt_no_data).setVisibility(View.GONE);
		indicatorsView = findViewById(R.id.ll_indicators);
		weightIndicatorsView = findViewById(R.id.ll_indicators_weight);

		fatCheck = (CheckBox) findViewById(R.id.ck_fat);
		boneCheck = (CheckBox) findViewById(R.id.ck_bone);
		muscleCheck = (CheckBox) findViewById(R.id.ck_muscle);
		waterCheck = (CheckBox) findViewById(R.id.ck_water);
		waistCheck = (CheckBox) findViewById(R.id.ck_waist);
		selectorGroup = (RadioGroup) findViewById(R.id.rg_selector);
	}

	@Override
	protected void onCreateFinished() {
		super.onCreateFinished();

		eventBus = fr.sybenex.bewellconnect.common.bus.BusProvider.getBus();
		// userId is set before requestGraphData is called.
		userId = Dao.profile().getCurrentProfile().getId();

		requestGraphData();

		((FRadioButton) findViewById(R.id.rb_kg)).setText(Units.weight().getLabel().toUpperCase());
		setupSpinner();
		setupCheckBoxes();
		setupSelector();
	}

	@Override
	public void onPause() {
		super.onPause();

		// The bus is registered in onResume and unregistered here, so updateData only gets events
		// while the fragment is resumed.
		eventBus.unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		eventBus.register(this);
		// Requests again on each resume so the chart refreshes after the user returns.
		requestGraphData();
	}

	@Override
	protected void adjustForLandscape() {
	}

	@Override
	protected void showNoData() {
		graphItem.findViewById(R.id.line_chart).setVisibility(View.GONE);
		graphItem.findViewById(R.id.txt_no_data).setVisibility(View.VISIBLE);
	}

	@Override
	protected void showChart() {
		// Null data or a non-null empty data-set list gives the empty state. Non-null chartData
		// with a null data-set list still goes to setData.
		if (chartData == null || (chartData.getDataSets() != null && chartData.getDataSets().isEmpty())) {
			showNoData();
		} else {
			updateWaistVisibility();
			graphItem.setData(chartData, scaleArgsHolder);
		}
	}

	/**
	 * Setting dataLoaded lets later spinner changes take effect. A null or measurement-less
	 * response sets both no-data flags and stops there.
	 */
	@Subscribe
	public void updateData(ScaleEvents.GraphUpdate<DashboardResponseItem> data) {
		dataLoaded = true;
		if (data.data == null || ListUtils.isEmpty(data.data.getMeasurements())) {
			showNoData();
			graphItem.showNoData();
			setNoData(true);
		} else {
			setNoData(false);
			// With neither aggregation nor average and a reference id other than 0, the response
			// is flagged as no data. If either one is present, the flags stay false.
			if (data.data.getAggregation() != null || data.data.getAverage() != null) {
			} else {
				if (data.requestEvent.reference.getId() != 0) {
					setNoData(true);
				}
			}
			// Each response replaces the previous holder and Bundle. The new holder starts with no
			// indicator selection and the current weight flags.
			scaleArgsHolder = new ScaleArgsHolder(4);
			scaleArgsHolder.setContext(getActivity());
			scaleArgsHolder.setReference(data.requestEvent.reference);
			scaleArgsHolder.setResponseItem(data.data);
			scaleArgsHolder.setIndicators(null);
			scaleArgsHolder.setWeightIndicators(weightIndicators);

			args = new Bundle();
			args.putSerializable("args_holder", scaleArgsHolder);
			
			// Shows the empty state early when the indicator chart is active and flagged as empty.
			if (noDataIndicators && chartType == 201
					&& data.requestEvent.reference.getId() != 0) {
				showNoData();
			}
			// Loads the chart the spinner currently selects; the load methods return early when
			// the response was flagged as empty.
			switchChartType();
		}
		if(switchCount == 1)
			Logs.d("ScaleGraphFragment", "noSwitch == 1");
	}

	@Override
	public Bus getBus() {
		return eventBus;
	}

}

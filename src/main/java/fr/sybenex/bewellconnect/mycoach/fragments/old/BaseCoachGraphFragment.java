/*
 * Abstract base for a coach chart page with a line chart, a bar chart and a heart-rate GraphItem.
 * Chart data comes through LoaderManager: onCreateLoader builds a ChartLoader from the ArgsHolder
 * stored in the bundle, and onLoadFinished routes the result by chartType. The value 9 goes to the
 * line chart, 10 to the bar chart, and anything else to the heart-rate graph. Subclasses supply an
 * extra layout through getSynthesisLayoutId, which onCreateView inflates into lay_synthesis and
 * which is shown once chart data is displayed.
 */
package fr.sybenex.bewellconnect.mycoach.fragments.old;

import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mythermo.views.GraphItem;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.charts.ChartParserFactory;
import fr.sybenex.bewellconnect.zbase.charts.loaders.ChartLoader;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ParserAnnotations.ChartType;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.ArgsHolder;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.fragments.BaseEventBusFragment;
import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;

public abstract class BaseCoachGraphFragment extends BaseEventBusFragment implements
		LoaderManager.LoaderCallbacks<ChartData>,
		OnPageSelectedListener {
	public static final String KEY_ARGS_HOLDER = "args_holder";
	public static final String KEY_DATE = "DATE_KEY";
	public static final String KEY_DATA_RESPONSE = "dataResponse";
	public static final String KEY_REFERENCE = "reference";
	public LineChart lineChart;
	public BarChart barChart;
	public GraphItem heartRateChart;
	@ChartType
	private int chartType;
	/**
	 * Saved by onCreateLoader and reused in onLoadFinished for the heart-rate path, which casts it
	 * to GeneralArgsHolder.
	 */
	private ArgsHolder argsHolder;

	/**
	 * Returns the layout to inflate into lay_synthesis, or 0 for none.
	 */
	protected abstract int getSynthesisLayoutId();

	public void setChartType(int cType) {
		chartType = cType;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mycoach_steps_graph;
	}

	@Override
	protected void linkUI() {
		super.linkUI();
		lineChart = (LineChart) views.get(R.id.line_chart);
		barChart = (BarChart) views.get(R.id.bar_chart);
		heartRateChart = (GraphItem) views.get(R.id.hr_chart);
	}

	@Override
	protected void onCreateFinished() {
		super.onCreateFinished();
		// Both charts start hidden; showLineData or showBarData makes one visible when matching
		// data arrives.
		hideCharts();
		ChartGeneralSetup.setupChart(lineChart);
		ChartGeneralSetup.setupChart(barChart);
		views.get(R.id.txt_no_data).setVisibility(View.GONE);
		Dao.profile().getCurrentProfile().getId();
		configureLineChart();
	}

	@Override
	public void onPageSelected(int position) {
	}

	protected void configureLineChart() {
		// The line chart is styled only when chartType is 10. The legend pairs the coach and
		// daily_kcal colours with the steps and daily kcal labels.
		if (chartType == 10) {
			lineChart.setDescription("");
			lineChart.setBackgroundColor(Color.WHITE);
			lineChart.setGridBackgroundColor(getResources().getColor(R.color.grey_f3));
			lineChart.setDrawGridBackground(true);
			lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
			lineChart.getAxisLeft().setDrawGridLines(true);
			lineChart.getAxisLeft().setStartAtZero(false);
			lineChart.getAxisRight().setStartAtZero(false);
			lineChart.getAxisRight().setDrawGridLines(false);
			lineChart.getXAxis().setAvoidFirstLastClipping(true);
			lineChart.getXAxis().setLabelsToSkip(0);
			lineChart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
			lineChart.getLegend().setCustom(new int[]{getResources().getColor(R.color.coach),
							getResources().getColor(R.color.daily_kcal)},
					new String[]{
							getString(R.string.mycoach_steps).toUpperCase(),
							getString(R.string.mycoach_daily_kcal).toUpperCase()
					});
			lineChart.getLegend().setEnabled(true);
		}
	}

	@Override
	public Loader<ChartData> onCreateLoader(int id, Bundle args) {
		// args must hold an ArgsHolder under KEY_ARGS_HOLDER.
		argsHolder = (ArgsHolder) args.getSerializable(KEY_ARGS_HOLDER);
		return new ChartLoader(getActivity(), ChartParserFactory.getInstance(), argsHolder);
	}

	@Override
	public void onLoadFinished(Loader<ChartData> loader, ChartData data) {
		if (chartType == 9) {
			showLineData(data);
		} else if (chartType == 10) {
			showBarData(data);
		} else {
			// The heart-rate path relies on argsHolder having been set by onCreateLoader and being
			// a GeneralArgsHolder.
			heartRateChart.setData(data,
					(GeneralArgsHolder) argsHolder, Module.COACH);
		}
	}

	@Override
	public void onLoaderReset(Loader<ChartData> loader) {
	}

	public void hideCharts() {
		lineChart.setVisibility(View.GONE);
		barChart.setVisibility(View.GONE);
	}

	public void showLineChart() {
		lineChart.setVisibility(View.VISIBLE);
		barChart.setVisibility(View.GONE);
	}

	public void showBarChart() {
		lineChart.setVisibility(View.GONE);
		barChart.setVisibility(View.VISIBLE);
	}

	protected void showBarData(ChartData data) {
		views.getTextView(R.id.txt_no_data).setVisibility(View.GONE);
		// A null barChart means linkUI has not run, so nothing is shown. The no-data text is
		// hidden either way.
		if (barChart == null) {
			return;
		}
		// Only BarData is drawn. Null data or any other type leaves the chart's visibility
		// unchanged.
		if (data != null && data instanceof BarData) {
			barChart.setVisibility(View.VISIBLE);
			barChart.setData((BarData) data);
			barChart.invalidate();
			disableBarInteraction();
			styleBarChart();
			if (views.get(R.id.lay_synthesis) != null) {
				views.get(R.id.lay_synthesis).setVisibility(View.VISIBLE);
			}
		}
		// LineData arriving on the bar path hides the line chart.
		if (data != null && data instanceof LineData) {
			lineChart.setVisibility(View.GONE);
		}
	}

	private void disableBarInteraction() {
		barChart.setDoubleTapToZoomEnabled(false);
		barChart.setPinchZoom(false);
		barChart.setTouchEnabled(false);
		barChart.setTouchEnabled(false);
		barChart.setScaleEnabled(false);
	}

	private void styleBarChart() {
		barChart.getAxisLeft().setDrawGridLines(false);
		barChart.getXAxis().setDrawGridLines(false);
		barChart.getAxisRight().setDrawGridLines(false);
		barChart.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_eeeeee));
	}

	protected void showLineData(ChartData data) {
		views.getTextView(R.id.txt_no_data).setVisibility(View.GONE);
		if (lineChart == null) {
			return;
		}
		// Mirrors showBarData: only LineData is drawn, and BarData hides the bar chart.
		if (data != null && data instanceof LineData) {
			lineChart.setVisibility(View.VISIBLE);
			lineChart.setData((LineData) data);
			lineChart.invalidate();
			if (views.get(R.id.lay_synthesis) != null) {
				views.get(R.id.lay_synthesis).setVisibility(View.VISIBLE);
			}
		}
		if (data != null && data instanceof BarData) {
			barChart.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = super.onCreateView(inflater, container, savedInstanceState);
		int layId = getSynthesisLayoutId();
		// The synthesis layout is attached as a child of lay_synthesis because that group is
		// passed as the root.
		if (layId != 0) {
			ViewGroup layoutSyntesis = myView.findViewById(R.id.lay_synthesis);
			inflater.inflate(layId, layoutSyntesis);
		}
		return myView;
	}
}

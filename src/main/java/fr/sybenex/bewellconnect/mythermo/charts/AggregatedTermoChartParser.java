/*
 * Turns aggregated temperature records into line chart data. buildChartData sorts the records by
 * date and keys each one by its time in the chart's label format. Records that share a key are
 * averaged into one point, after conversion to the user's temperature unit. It then builds one
 * smoothed data set over all points, plus a one-point data set for each point, all in the module's
 * color. formatLabels re-renders the same keys as axis labels, so both methods depend on the map
 * keeping insertion order.
 */
package fr.sybenex.bewellconnect.mythermo.charts;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ChartDataParser;
import fr.sybenex.bewellconnect.zbase.charts.ChartDataComparators;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AggregatedTermoChartParser extends ChartDataParser<GeneralArgsHolder<List<AggregationVO>>> {
	/**
	 * Color resource id chosen by buildChartData, either the module color or black. It is resolved
	 * to an actual color only when the data sets are styled.
	 */
	private int color;

	public AggregatedTermoChartParser(GeneralArgsHolder<List<AggregationVO>> argsHolder) {
		super(argsHolder);
	}

	@Override
	protected ArrayList<String> formatLabels(HashMap<String, Entry> entries, DateSwitcherReference dateRef) {
		// toFormat parses keys written by buildChartData with the same pattern. sdf writes the
		// label and switches to the AM/PM variant when the chart uses the short locale time
		// pattern.
		SimpleDateFormat toFormat = new SimpleDateFormat(dateRef.getChartDateLabelFormat(), Locale.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat(dateRef.getChartDateLabelFormat(), Locale.getDefault());
		if (DateUtils2.getShortLocaleTimePattern().equals(dateRef.getChartDateLabelFormat())) {
			sdf = new SimpleDateFormat(DateUtils2.getShortLocaleTimePatternAmPm(), Locale.getDefault());
		}
		ArrayList<String> result = new ArrayList<>();
		// Label order follows the map's iteration order. buildChartData passes a LinkedHashMap, so
		// label n matches x index n. A key that fails to parse is skipped, which moves every later
		// label one slot to the left.
		for (String key : entries.keySet()) {
			try {
				result.add(sdf.format(toFormat.parse(key)));
			} catch (ParseException e) {
				Logs.e(e);
			}
		}
		// The trailing blank label adds one empty x slot after the last point.
		result.add("");
		String received = "";
		// Joins all labels, each preceded by a comma, for a single log line.
		for (String s : result) {
			received += "," + s;
		}
		Logs.e("LinesGraphFragment", received);
		return result;
	}


	@Override
	public ChartData buildChartData() {
		// Collections.sort reorders the caller's list in place, and this sorted order decides the
		// x indexes.
		List<AggregationVO> mdList = argsHolder.getDataList();
		if (mdList == null || mdList.isEmpty()) {
			return null;
		}
		color = argsHolder.getModule() != null ? argsHolder.getModule().color : R.color.black;


		Collections.sort(mdList, new ChartDataComparators.DateComparator());
		String chartDateFormat = argsHolder.getReference().getChartDateLabelFormat();
		SimpleDateFormat sdf = new SimpleDateFormat(chartDateFormat, Locale.getDefault());

		// group measurements with the same date key to average their values
		LinkedHashMap<String, Entry> entries = new LinkedHashMap<>();
		LinkedHashMap<String, Integer> entryCountPerDate = new LinkedHashMap<>();
		int xCount = 0;
		for (AggregationVO md : mdList) {
			// Records whose times format to the same string merge into one point. For example,
			// with a day-only pattern, every reading from the same day shares a key.
			String dateKey = sdf.format(DateUtils2.parseDate(md.getTime()));
			UnitValue tempUnits = Units.temp();
			// Only the first data element of each record is used. Its value is converted from the
			// default unit into the unit currently selected.
			tempUnits.setFromDefaultUnit(((ValueUnitPair) md.getData().get(0)).getFloatValue(0f));
			float value = (float) tempUnits.getValue();
			// Sums are collected first and divided later. For example, readings of 36.0, 37.0 and
			// 38.0 under one key sum to 111.0 with a count of 3. The x index is set only when a
			// key is first seen, so x runs 0, 1, 2 in sorted date order.
			if (entries.containsKey(dateKey)) {
				Entry entry = entries.get(dateKey);
				entry.setVal(entry.getVal() + value);
				entryCountPerDate.put(dateKey, entryCountPerDate.get(dateKey) + 1);
			} else {

				entries.put(dateKey, new Entry(value, xCount));
				entryCountPerDate.put(dateKey, 1);
				xCount++;
			}
		}

		// Turns each sum into an average. In the example, 111.0 / 3 gives 37.0.
		for (Map.Entry<String, Entry> e : entries.entrySet()) {
			String k = e.getKey();
			e.getValue().setVal(e.getValue().getVal() / entryCountPerDate.get(k));
		}

		// create entries lists for data sets
		List<Entry> groupVal = new ArrayList<>();
		// Every point gets the same module color, one slot per distinct key.
		int[] colors = new int[entries.size()];
		ArrayList<LineDataSet> connectionSets = new ArrayList<>();
		int i = 0;
		for (String key : entries.keySet()) {
			groupVal.add(entries.get(key));

			// The Entry objects are shared between the main set and these one-point sets, so they
			// show the same averaged values.
			List<Entry> list = new ArrayList<>();
			list.add(entries.get(key));
			connectionSets.add(new LineDataSet(list, ""));

			// The color is resolved through the top activity, not through the argsHolder context.
			colors[i] = ContextCompat.getColor(BWCApp.getTopActivity(), color);
			i++;
		}

		//create data sets
		LineDataSet temperatureSet = new LineDataSet(groupVal, "");
		//apply chart styling
		ChartGeneralSetup.customizeDataSet(temperatureSet, ChartGeneralSetup.TERMO_FORMATER, colors, color);
		ChartGeneralSetup.customizeConnectionDataSets(connectionSets, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, colors, color);
		temperatureSet.setDrawCubic(true);

		// This yields one label per point plus the trailing blank.
		ArrayList<String> chartLabels = formatLabels(entries, argsHolder.getReference());
		// The main set is added first, followed by each one-point set in key order.
		ChartData<ILineDataSet> chartData = new LineData(chartLabels);
		chartData.addDataSet(temperatureSet);
		for (LineDataSet ds : connectionSets) {
			chartData.addDataSet(ds);
		}
		return chartData;
	}
}

/*
 * Builds line chart data with one point per individual temperature measurement, after sorting the
 * measurements by date. Each point is colored by its own grading. Labels use the chart date
 * format, or its AM/PM variant for the short time pattern, with a blank label at each end of the
 * axis.
 */
package fr.sybenex.bewellconnect.mythermo.charts;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.mythermo.data.TermoMeasurement;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ChartDataParser;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.bewellconnect.zbase.data.MeasurementInterpreter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TermoMeasurementChartParser extends ChartDataParser<GeneralArgsHolder<List<TermoMeasurement>>> {

	public TermoMeasurementChartParser(GeneralArgsHolder<List<TermoMeasurement>> argsHolder) {
		super(argsHolder);
	}

	@Override
	public ChartData buildChartData() {
		List<TermoMeasurement> mdList = argsHolder.getDataList();
		if (mdList == null || mdList.size() == 0) {
			return null;
		}
		// The caller's list is sorted in place.
		Collections.sort(mdList, new MeasurementInterpreter.DateComparator());

		String chartDateFormat = argsHolder.getReference().getChartDateLabelFormat();
		// When the reference uses the short locale time pattern, the labels switch to its AM/PM
		// form.
		if (DateUtils2.getShortLocaleTimePattern().equals(argsHolder.getReference().getChartDateLabelFormat())) {
			chartDateFormat = DateUtils2.getShortLocaleTimePatternAmPm();
		}
		SimpleDateFormat sdf = new SimpleDateFormat(chartDateFormat, Locale.getDefault());

		List<Entry> valuesList = new ArrayList<Entry>();
		List<String> labelsList = new ArrayList<String>();
		// There is one color per measurement, stored at index i - 1 because x positions start at
		// 1.
		int colors[] = new int[mdList.size()];

		// empty labels pad both ends of the x axis, so entries start at index 1
		int i = 1;
		labelsList.add("");
		for (TermoMeasurement md : mdList) {
			// The grading string maps to a MeasurementColor resource, which is then resolved
			// through the argsHolder context.
			int color = MeasurementColor.from(md.getGrading()).color;
			colors[i - 1] = ContextCompat.getColor(argsHolder.getContext(), color);
			// For example, three measurements get x = 1, 2, 3 and the labels "", t1, t2, t3, ""
			// (five in total).
			valuesList.add(new Entry(md.getTemp().getValue().floatValue(), i++));
			labelsList.add(sdf.format(md.getTime()));
		}
		labelsList.add("");


		LineDataSet temperatureSet = new LineDataSet(valuesList, "");
		temperatureSet.setDrawCubic(true);
		// blue_2a is passed as the set color, while the per-point colors come from the gradings.
		ChartGeneralSetup.customizeDataSet(temperatureSet, ChartGeneralSetup.TERMO_FORMATER_WITHOUT_LABEL, colors, R.color.blue_2a);
		// Value text is turned off after customizeDataSet, so this overrides whatever that call
		// set.
		temperatureSet.setDrawValues(false);
		ArrayList<ILineDataSet> dataSets = new ArrayList<>();
		dataSets.add(temperatureSet);

		return new LineData(labelsList, dataSets);
	}
}

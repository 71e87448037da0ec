/*
 * Turns a list of oxy measurements into MPAndroidChart line data with up to two series, one for
 * SpO2 and one for pulse. Measurements are sorted by date and labelled with the reference's
 * granularity date format, and the readings sharing a label are merged into one point per series.
 * Each point is coloured by the grading of the first reading that created it. A shared allDates
 * map gives each label a single x index, so both series line up. When only one series has points,
 * it is drawn cubic without values and labelled with its own dates; otherwise both sets are
 * returned with labels from allDates.
 */
package fr.sybenex.bewellconnect.myoxy.chart;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.myoxy.data.OxyMeasurement;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ChartDataParser;
import fr.sybenex.bewellconnect.zbase.data.MeasurementInterpreter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class OxyChartDataParser extends ChartDataParser<OxyArgsHolder<List<OxyMeasurement>>> {

    public OxyChartDataParser(OxyArgsHolder<List<OxyMeasurement>> argsHolder) {
        super(argsHolder);
    }

    @Override
    public ChartData buildChartData() {

        List<OxyMeasurement> data = argsHolder.getDataList();
        // Callers must handle a null result, which here means there is nothing to chart.
        if (data == null || data.size() == 0) {
            return null;
        }
        // The holder's list is sorted in place, so each new label gets a larger x index than the
        // one before.
        Collections.sort(data, new MeasurementInterpreter.DateComparator());
        LinkedHashMap<String, Entry> entries = new LinkedHashMap<>();
        LinkedHashMap<String, Entry> entries2 = new LinkedHashMap<>();
        LinkedHashMap<String, Entry> allDates = new LinkedHashMap<>();
        // X indices start at 1 and grow by one for each new label, whichever series claims it
        // first.
        int count = 1;

        SimpleDateFormat formatter = new SimpleDateFormat(argsHolder.getReference().getGranularityDateFormat(), Locale.getDefault());
        List<Integer> colors = new ArrayList<>();
        List<Integer> colors2 = new ArrayList<>();
        // Measurements falling on the same formatted date are merged by averaging with the existing entry
        for (OxyMeasurement oxyMeasurement : data) {
            String date = formatter.format(oxyMeasurement.getTime());
            if (entries.containsKey(date)) {
                Entry entry = entries.get(date);
                // This is a running pairwise average, so later readings weigh more. Readings 90,
                // 94 and 98 on one label give ((90+94)/2+98)/2 = 95, not 94.
                entry.setVal((entry.getVal() + oxyMeasurement.getOxygenLevel())/2.0f);
            } else if (oxyMeasurement.getOxygenLevelVUP() != null) {
                // The pulse branch below runs after this one, so a pulse point for the same label
                // reuses this index.
                Entry newEntry = new Entry(oxyMeasurement.getOxygenLevel(), allDates.containsKey(date) ? allDates.get(date).getXIndex() : count++);
                entries.put(date, newEntry);
                if (!allDates.containsKey(date)) {
                    allDates.put(date, newEntry);
                }
                // A colour is added only when a new point is created, so colors stays parallel to
                // the point order; readings merged later do not change it.
                colors.add(ContextCompat.getColor(argsHolder.getContext(),
                        MeasurementColor.from(oxyMeasurement.getOxygenLevelVUP().getBwGrading()).color));
            }

            if (entries2.containsKey(date)) {
                Entry entry = entries2.get(date);
                // Pulse readings are merged in the same way, with the same weighting toward later
                // readings.
                entry.setVal((entry.getVal() + oxyMeasurement.getPulse()) /2.0f);
            } else if (oxyMeasurement.getPluseVUP() != null) {
                // The index is reused when SpO2 already claimed this label, so both points sit at
                // the same x position.
                Entry newEntry2 = new Entry(oxyMeasurement.getPulse(), allDates.containsKey(date) ? allDates.get(date).getXIndex() : count++);
                entries2.put(date, newEntry2
                );
                if (!allDates.containsKey(date)) {
                    allDates.put(date, newEntry2);
                }
                colors2.add(ContextCompat.getColor(argsHolder.getContext(),
                        MeasurementColor.from(oxyMeasurement.getPluseVUP().getBwGrading()).color));
            }
        }


        List<Entry> values = new ArrayList<>();
        List<Entry> values2 = new ArrayList<>();
        // LinkedHashMap keeps insertion order, which is the sorted date order.
        Set<String> dates = entries.keySet();
        for (String date : dates) {
            values.add(entries.get(date));
        }

        dates = entries2.keySet();
        for (String date : dates) {
            values2.add(entries2.get(date));
        }

        LineDataSet lineDataSet = new LineDataSet(values, "");
        LineDataSet lineDataSet2 = new LineDataSet(values2, "");

        // customizeDataSet takes a primitive array, one colour per point.
        int[] colorsArray = new int[colors.size()];
        int[] colorsArray2 = new int[colors2.size()];
        for (int i = 0; i < colors.size(); i++) {
            colorsArray[i] = colors.get(i);
        }
        for (int i = 0; i < colors2.size(); i++) {
            colorsArray2[i] = colors2.get(i);
        }

        ChartGeneralSetup.customizeDataSet(lineDataSet, ChartGeneralSetup.INT_TO_STRING_FORMATTER2, colorsArray, R.color.oxy_oxygen_line);
        ChartGeneralSetup.customizeDataSet(lineDataSet2, ChartGeneralSetup.INT_TO_STRING_FORMATTER2, colorsArray2, R.color.oxy_oxygen_line);
        // Both sets use the same line colour resource; this keeps pulse on the left axis.
        lineDataSet2.setAxisDependency(YAxis.AxisDependency.LEFT);

        List<ILineDataSet> dataSets = new ArrayList<>();
        // With only SpO2 points, the x labels come from that series' dates alone.
        if (lineDataSet.getEntryCount()>0 && lineDataSet2.getEntryCount() ==0){
            lineDataSet.setDrawCubic(true);
            lineDataSet.setDrawValues(false);
            dataSets.add(lineDataSet);
            return new LineData(new ArrayList<>(getXValues(entries, argsHolder.getReference())), dataSets);

        }else if(lineDataSet2.getEntryCount()>0 && lineDataSet.getEntryCount() ==0){
            // With only pulse points, the x labels come from the pulse dates alone.
            lineDataSet2.setDrawCubic(true);
            lineDataSet2.setDrawValues(false);
            dataSets.add(lineDataSet2);
            return new LineData(new ArrayList<>(getXValues(entries2, argsHolder.getReference())), dataSets);
        }else{
            // With both series present, x labels come from the dates of both series.
            dataSets.add(lineDataSet);
            dataSets.add(lineDataSet2);
        }
        // This is reached only when both series have points or both are empty.
        return new LineData(new ArrayList<>(getXValues(allDates, argsHolder.getReference())), dataSets);
    }
}

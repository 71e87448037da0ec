/*
 * Builds up to two layers for one x axis: a line of averages from the general holder, made by
 * AggregatedTermoChartParser for type 19 and by buildAverageLine otherwise, and bars made by
 * BarChartParser from the aggregation holder. Either layer may be missing; the CombinedData takes
 * the line's x labels when there is a line and the bars' labels otherwise, then receives each
 * layer that exists.
 */
package fr.sybenex.bewellconnect.zbase.charts.parsers;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.mythermo.charts.AggregatedTermoChartParser;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.charts.ChartDataComparators;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.CombinedArgsHolder;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One chart of the period averages as a line (type 19 thermo, type 20 oxy) over the optional
 * aggregation bars of the same period.
 */
public class CombinedChartParser extends ChartDataParser<CombinedArgsHolder> {

    public CombinedChartParser(CombinedArgsHolder argsHolder) {
        super(argsHolder);
    }

    /**
     * Null when there are neither averages nor aggregations.
     */
    @Override
    public ChartData buildChartData() {
        GeneralArgsHolder averages = argsHolder.getGeneralArgsHolder();
        LineData lineData = null;
        if (averages != null) {
            // The cast holds only if the thermo parser returns LineData or null; for any other
            // type the averages holder's data must be a list of aggregations, as buildAverageLine
            // reads it.
            lineData = (LineData) (argsHolder.getType() == 19
                    ? new AggregatedTermoChartParser(averages).buildChartData()
                    : buildAverageLine(averages));
        }
        BarData barData = null;
        if (argsHolder.getAggregationArgsHolder() != null) {
            barData = (BarData) new BarChartParser(argsHolder.getAggregationArgsHolder()).buildChartData();
        }
        if (lineData == null && barData == null) {
            return null;
        }

        // With both layers the bars are placed by their own x indices against the line's labels,
        // so they line up only when both holders cover the same periods.
        CombinedData data = new CombinedData(lineData != null ? lineData.getXVals() : barData.getXVals());
        if (lineData != null) {
            data.setData(lineData);
        }
        if (barData != null) {
            data.setData(barData);
        }
        return data;
    }

    /**
     * One point per aggregation, in time order, at the value of its first field; null when there
     * is none.
     */
    private LineData buildAverageLine(GeneralArgsHolder<List<AggregationVO>> averages) {
        List<AggregationVO> data = averages.getDataList();
        if (data == null || data.isEmpty()) {
            return null;
        }
        // Same steps as BarChartParser: a sorted copy, so the holder's list keeps its order, and
        // the short locale time pattern swapped for its AM/PM variant.
        List<AggregationVO> sorted = new ArrayList<>(data);
        Collections.sort(sorted, new ChartDataComparators.DateComparator());

        String pattern = averages.getReference().getChartDateLabelFormat();
        if (DateUtils2.getShortLocaleTimePattern().equals(pattern)) {
            pattern = DateUtils2.getShortLocaleTimePatternAmPm();
        }
        SimpleDateFormat labelFormat = new SimpleDateFormat(pattern, Locale.getDefault());

        List<String> labels = new ArrayList<>();
        List<Entry> entries = new ArrayList<>();
        // Each aggregation needs at least one datum; the entry's x is the label count before its
        // label is added, so aggregations at 9:00 and 8:00 become points x 0 at 8:00 and x 1 at
        // 9:00.
        for (AggregationVO average : sorted) {
            entries.add(new Entry(average.getData().get(0).getFloatValue(0f), labels.size()));
            labels.add(labelFormat.format(average.getTimeDate()));
        }

        LineDataSet set = new LineDataSet(entries, "");
        int color = averages.getModule() != null ? averages.getModule().color : -1;
        ChartGeneralSetup.customizeDataSet(set, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, null, color);
        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        return new LineData(labels, dataSets);
    }
}

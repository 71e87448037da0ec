/*
 * Turns glucose aggregations into a stacked bar chart with one bar per slot: the months of the
 * current year, the days of one month or the days of one week, chosen by the holder's reference.
 * createChartData builds the slots in order and calls addDateEntry for each one, so labels and bar
 * x-indices stay aligned. Slots without data get a zero bar. The sort reorders the holder's own
 * list.
 */
package fr.sybenex.bewellconnect.mygluco.charts;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.data.holders.GlucoAggregation;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ChartDataParser;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ParserAnnotations;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GlucoBarChartDataParser extends ChartDataParser<GlucoBarChartDataParser.GlucoBarChartArgsHolder> {

    public GlucoBarChartDataParser(GlucoBarChartArgsHolder argsHolder) {
        super(argsHolder);
    }

    @Override
    public ChartData createChartData() {
        List<GlucoAggregation> dataList = argsHolder.getDataList();
        if(dataList == null || dataList.size() == 0) {
            return null;
        }

        // The order matters for MONTH and WEEK: MONTH takes the month from the last element and
        // WEEK takes the week from the first element.
        Collections.sort(dataList, new GlucoAggregation.DateComparator());
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<BarEntry> barEntries = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        // This one pattern formats both the slot labels and the aggregation dates, so its
        // granularity decides what counts as a match in addDateEntry.
        SimpleDateFormat sdf = new SimpleDateFormat(argsHolder.getReference().getChartDateLabelFormat());

        switch (argsHolder.getReference()){
            case YEAR:
                int months = 12;
                for (int i = 0, n = 0; i < months; i++) {
                    // The calendar starts at the current time, so the current year is shown. The
                    // day is pinned to 1 so that on the 31st, setting February does not roll over
                    // into March.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.MONTH, i);
                    n = addDateEntry(sdf.format(calendar.getTime()), sdf, barEntries, labels, n);
                }
                break;
            case MONTH:
                Date lastDate = dataList.get(dataList.size() - 1).getTime();
                calendar.setTime(lastDate);
                // The count is the length of that specific month, e.g. 29 bars for February of a
                // leap year.
                int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = 1, n = 0; i <= daysInMonth; i++) {
                    calendar.set(Calendar.DAY_OF_MONTH, i);
                    n = addDateEntry(sdf.format(calendar.getTime()), sdf, barEntries, labels, n);
                }
                break;
            case WEEK:
                // With Monday as the first day, setting Sunday resolves to the Sunday that ends
                // the week.
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                Date firstDate = dataList.get(0).getTime();
                calendar.setTime(firstDate);
                // Monday to Saturday, then 8 stands for the closing Sunday of the week
                for (int i = Calendar.MONDAY, n = 0; i <= 8; i++) {
                    int dayOfWeek = Calendar.SUNDAY;
                    if(i < 8){
                        dayOfWeek = i;
                    }
                    calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                    n = addDateEntry(sdf.format(calendar.getTime()), sdf, barEntries, labels, n);
                }
                break;
            default:
                break;
        }

        BarDataSet set1 = new BarDataSet(barEntries, "");
        // The three colors and three stack labels apply to the stacked segments in the order
        // normal, attention, danger.
        set1.setColors(new int[]{R.color.indicator_green, R.color.yellow, R.color.red}, argsHolder.getContext());
        set1.setDrawValues(true);
        set1.setStackLabels(new String[]{argsHolder.getContext().getString(R.string.general_normal),
                argsHolder.getContext().getString(R.string.general_attention),
                argsHolder.getContext().getString(R.string.general_danger)});

        set1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Hides the text on zero segments, which includes every segment of the empty
                // padding bars.
                return value == 0f ? "" : Float.toString(value);
            }
        });
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData d = new BarData(labels,  dataSets);
        CombinedData data = new CombinedData(labels);
        data.setData(d);
        return data;
    }

    // Adds the aggregation matching the label, or an empty stacked entry when none matches
    private int addDateEntry(String label, SimpleDateFormat sdf, ArrayList<BarEntry> barEntries, ArrayList<String> labels, int previousIndex) {

        // The scan runs once per slot, and only the first aggregation that formats to the label is
        // plotted. Both branches return previousIndex + 1, so each x-index equals its label's
        // position in labels.
        List<GlucoAggregation> dataList = argsHolder.getDataList();
        boolean inserted = false;
        for(GlucoAggregation aggregation : dataList){
            if(label.equals(sdf.format(aggregation.getTime()))){
                barEntries.add(new BarEntry(aggregation.getValuesArray(), previousIndex));
                inserted = true;
                previousIndex++;
                break;
            }
        }
        if(!inserted) {
            barEntries.add(new BarEntry(new float[]{0f, 0f, 0f}, previousIndex));
            previousIndex++;
        }
        labels.add(label);

        return previousIndex;
    }

    public static class GlucoBarChartArgsHolder extends GeneralArgsHolder<List<GlucoAggregation>> {

        private String aggregatedFieldName;

        public GlucoBarChartArgsHolder(@ParserAnnotations.ChartType int chartType) {
            super(chartType);
        }
    }
}

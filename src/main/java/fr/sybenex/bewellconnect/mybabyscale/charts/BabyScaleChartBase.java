/*
 * Shared base for the date-based baby scale line charts. prepareData fills the args holder from
 * the response item, preferring aggregated values over raw measurements. getDateLabels then builds
 * the x-axis labels and getValueEntries builds the points for one measurement name. Both walk the
 * same date-sorted data, so an entry's x value lines up with its label index.
 */
package fr.sybenex.bewellconnect.mybabyscale.charts;

import com.github.mikephil.charting.data.Entry;

import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleMeasurement;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.charts.ChartDataComparators;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ChartDataParser;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BabyScaleChartBase extends ChartDataParser<BabyScaleArgsHolder> {

    public BabyScaleChartBase(BabyScaleArgsHolder argsHolder) {
        super(argsHolder);
    }

    /**
     * Returns one entry per item with a valid value for the measurement. Skipped items still
     * advance x, so every entry keeps the x of its label. For example, items valid, invalid, valid
     * give entries at x 1 and 3.
     */
    protected synchronized ArrayList<Entry> getValueEntries(String measurement) {

        List<AggregationVO> aggregated = argsHolder.getAggregation();
        List<BabyScaleMeasurement> rawData = argsHolder.getDataList();
        ArrayList<Entry> valsWeight = new ArrayList<Entry>();

        // x starts at 1 because index 0 of getDateLabels is an empty padding label.
        int x = 1;
        if (aggregated != null && !aggregated.isEmpty()) {
            // Uses the same date order as getDateLabels, so positions match.
            Collections.sort(aggregated, new ChartDataComparators.DateComparator());
            for (AggregationVO d : aggregated) {
                float v = d.getValue(measurement);
                if (AggregationVO.isValidValue(v)) {
                    valsWeight.add(new Entry(v, x));
                }
                x++;
            }
        } else {
            // Raw items are used in list order here, so they match the labels only if this list is
            // in the date order that getDateLabels sorted into.
            for (BabyScaleMeasurement d : rawData) {
                float v = d.get(measurement);
                if (AggregationVO.isValidValue(v)) {
                    valsWeight.add(new Entry(v, x));
                }
                x++;
            }
        }
        return valsWeight;
    }

    /**
     * A label is written when any of the given measurements is valid for an item; otherwise an
     * empty string keeps its slot. For n items the result has n + 2 labels, counting the padding
     * at both ends.
     */
    protected synchronized List<String> getDateLabels(String... measurements) {
        ArrayList<String> labels = new ArrayList<String>();
        String formatPattern = argsHolder.getReference().getChartDateLabelFormat();
        // When the reference's format is the short locale time pattern, the AM/PM variant of that
        // pattern is used instead.
        if (DateUtils2.getShortLocaleTimePattern().equals(
                argsHolder.getReference().getChartDateLabelFormat())) {
            formatPattern = DateUtils2.getShortLocaleTimePatternAmPm();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatPattern, Locale.getDefault());
        List<AggregationVO> aggregated = argsHolder.getAggregation();
        List<BabyScaleMeasurement> rawData = argsHolder.getDataList();

        // Empty label padding the start of the axis
        labels.add("");

        if (aggregated != null && !aggregated.isEmpty()) {
            Collections.sort(aggregated, new ChartDataComparators.DateComparator());
            // Iterates a snapshot of the list, so changes made to the list during the loop do not
            // break the iteration.
            for (AggregationVO d : new CopyOnWriteArrayList<AggregationVO>(aggregated)) {
                boolean isValid = false;
                for (String m : measurements) {
                    float v = d.getValue(m);
                    if (AggregationVO.isValidValue(v)) {
                        isValid = true;
                        break;
                    }
                }
                labels.add(isValid ? dateFormat.format(d.getTimeDate()) : "");
            }

        } else {
            Collections.sort(rawData, new BabyScaleMeasurement.DateComparator());
            for (BabyScaleMeasurement d : rawData) {
                boolean isValid = false;
                for (String m : measurements) {
                    float v = d.get(m);
                    if (AggregationVO.isValidValue(v)) {
                        isValid = true;
                        break;
                    }
                }
                labels.add(isValid ? dateFormat.format(d.getTime()) : "");
            }
        }

        // Trailing empty label, padding the end of the axis.
        labels.add("");

        return labels;
    }

    /**
     * Aggregated values win. Raw measurements are wrapped into the data list only when there is no
     * aggregation, and if both are empty the holder is left as it was. The holder must already
     * have a response item.
     */
    protected void prepareData() {
        if (!ListUtils.isEmpty(argsHolder.getResponseItem().getAggregation())) {
            argsHolder.setAggregation(argsHolder.getResponseItem().getAggregation());
        } else if (!ListUtils.isEmpty(argsHolder.getResponseItem().getMeasurements())) {
            argsHolder.setDataList(Dao.babyScale().wrap(argsHolder.getResponseItem().getMeasurements()));
        }
    }
}

/*
 * Base for scale chart parsers: it fills the shared args holder with aggregated values or scale
 * measurements, then turns those lists into x-axis date labels and per-field chart entries.
 * Subclasses call loadMeasurements first, then getXValues and getEntries or their own loops.
 * getEntries records each field's last and previous valid values in two maps, which getProgress
 * and the value getters read afterwards. Both list readers prefer the holder's aggregation, then
 * its average, then the response average, and use the scale measurement list only when all are
 * null.
 */
package fr.sybenex.bewellconnect.myscale.chars;

import com.github.mikephil.charting.data.Entry;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleMeasurement;
import fr.sybenex.bewellconnect.myscale.views.ArrowIndicatorImageView;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.charts.ChartDataComparators;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ChartDataParser;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ScaleChartDataParser extends ChartDataParser<ScaleArgsHolder> {
    private static final String TAG = "ScaleChartDataParser";
    /**
     * A series with exactly this many points is padded by addBoundaryEntries.
     */
    public static final int CRITICAL_SIZE = 1;

    /**
     * Per-field latest and previous valid values filled by getEntries; a missing key reads as -1
     * through the getters.
     */
    protected HashMap<String, Float> latestValues = new HashMap<>();
    protected HashMap<String, Float> previousValues = new HashMap<>();

    public ScaleChartDataParser(ScaleArgsHolder viewFinder) {
        super(viewFinder);
    }

    /**
     * Copies each aggregation in the response's average list into a Measurements with the same
     * data and time, so averages can be wrapped as scale measurements; it returns an empty list
     * when there is no average.
     */
    private ArrayList<Measurements> toMeasurements() {
        ArrayList<Measurements> toRet = new ArrayList<>();
        if (viewFinder.getResponseItem().getAverage() != null) {
            toRet = new ArrayList<>();
            for (AggregationVO aggregationVO : viewFinder.getResponseItem().getAverage()) {
                Measurements measurement = new Measurements();
                measurement.setData(aggregationVO.getData());
                measurement.setTime(aggregationVO.getTime());
                toRet.add(measurement);
            }
        }
        return toRet;
    }

    protected float getPreviousValue(String valueKey) {
        return previousValues.containsKey(valueKey) ? previousValues.get(valueKey) : -1F;
    }

    /**
     * Returns one label per record plus an empty label at each end, so record n sits at x index n,
     * matching entries that start at 1. For example, three records where only the second has a
     * valid selected field give "", "", date, "", "". Callers must pass at least one field because
     * the log reads selectedFields[0].
     */
    protected synchronized List<String> getXValues(String... selectedFields) {
        Long start = System.currentTimeMillis();
        ArrayList<String> xVals = new ArrayList<>();
        new SimpleDateFormat(getViewFinder().getReference().getDateLabelFormat(), Locale.getDefault());
        String timePattern = getViewFinder().getReference().getChartDateLabelFormat();
        String shortLocaleTimePattern = DateUtils2.getShortLocaleTimePattern();

        // When the chart label format equals the short locale time pattern, the AM/PM variant is
        // used instead.
        if (shortLocaleTimePattern.equals(getViewFinder().getReference().getChartDateLabelFormat())) {
            timePattern = DateUtils2.getShortLocaleTimePatternAmPm();
        }

        SimpleDateFormat format = new SimpleDateFormat(timePattern, Locale.getDefault());

        List<AggregationVO> aggregationVOs = getViewFinder().getAggregation();
        if (aggregationVOs == null) {
            aggregationVOs = getViewFinder().getAverage();
        }
        if (aggregationVOs == null) {
            aggregationVOs = viewFinder.getResponseItem().getAverage();
        }

        if (aggregationVOs != null) {
            Logs.e(TAG, "selectedFields= " + selectedFields[0] + ";  aggregation[" + aggregationVOs.size() + "]");
        }
        List<ScaleMeasurement> measurements = getViewFinder().getDataList();
        xVals.add("");
        if (aggregationVOs != null) {
            // Sorts the holder's list in place, so later readers of that same list see it in date
            // order; the loop then iterates a snapshot copy.
            Collections.sort(aggregationVOs, new ChartDataComparators.DateComparator());
            for (AggregationVO measurement : new CopyOnWriteArrayList<>(aggregationVOs)) {
                boolean tag = false;
                for (String selectedField : selectedFields)
                    if (AggregationVO.isValidValue(measurement.getValue(selectedField))) {
                        tag = true;
                        break;
                    }
                xVals.add(tag ? format.format(measurement.getTimeDate()) : "");
            }
        } else {
            Collections.sort(measurements, new ScaleMeasurement.DateComparator());
            for (ScaleMeasurement measurement : measurements) {
                boolean tag = false;
                for (String selectedField : selectedFields)
                    if (measurement.get(selectedField) != -1F) {
                        tag = true;
                        break;
                    }

                xVals.add(tag ? format.format(measurement.getTime()) : "");
            }
        }
        xVals.add("");

        Logs.d(TAG, "     getXValues duration= " + (System.currentTimeMillis() - start)
                + "; selectedFields= " + selectedFields[0] + "; xVals=" + xVals.toString());
        return xVals;
    }

    // Repeats the single entry on both sides so that a lone point can still be drawn as a line.
    protected void addBoundaryEntries(List<Entry> data) {
        // Needs a non-empty list, and inserting at index 0 keeps the entries ordered by x: with
        // one record at x 1, value 70, the copies land at 0 and 2, the two empty padding labels.
        Entry entry = data.get(0);
        int x = entry.getXIndex();
        data.add(0, new Entry(entry.getVal(), x - 1));
        data.add(new Entry(entry.getVal(), x + 1));
    }

    /**
     * Collects one entry per valid value at the record's x index, starting at 1 and counting
     * skipped records. Each valid value moves the field's latest value into previousValues before
     * replacing it, so 70, invalid, 72 leave latest 72 and previous 70, and a single value leaves
     * previous at -1. Any exception is logged and the entries gathered so far are returned.
     */
    protected synchronized ArrayList<Entry> getEntries(String measurementField) {
        ArrayList<Entry> data = new ArrayList<>();
        try {
            Logs.d(TAG, "   getEntries - " + measurementField);
            Long start = System.currentTimeMillis();
            List<AggregationVO> aggregationVOs = new ArrayList<>();
            aggregationVOs = getViewFinder().getAggregation();
            if (aggregationVOs == null) {
                aggregationVOs = getViewFinder().getAverage();
            }
            if (aggregationVOs == null) {
                aggregationVOs = viewFinder.getResponseItem().getAverage();
            }

            int i = 1;
            if (aggregationVOs != null) {
                Collections.sort(aggregationVOs, new ChartDataComparators.DateComparator());
                for (AggregationVO aggregationVO : aggregationVOs) {
                    float value = aggregationVO.getValue(measurementField);
                    if (AggregationVO.isValidValue(value)) {
                        // Body weight is converted from the default unit to the user's weight unit
                        // before it is plotted and stored as the latest value.
                        if (measurementField.equals("Body weight Measured")) {
                            UnitValue unitValue = Units.weight();
                            unitValue.setFromDefaultUnit(value);
                            unitValue.formatWithDigits(2);
                            value = (float) unitValue.getValue();
                        }
                        data.add(new Entry(value, i));
                        previousValues.put(measurementField, latestValues.containsKey(measurementField) ? latestValues.get(measurementField) : -1F);
                        latestValues.put(measurementField, value);
                    }
                    i++;
                }
            } else {
                List<ScaleMeasurement> measurements = getViewFinder().getDataList();
                for (ScaleMeasurement measurement : measurements) {
                    float value = measurement.get(measurementField);

                    if (AggregationVO.isValidValue(value)) {
                        data.add(new Entry(value, i));
                        previousValues.put(measurementField, latestValues.containsKey(measurementField) ? latestValues.get(measurementField) : -1F);
                        latestValues.put(measurementField, value);
                    }
                    i++;
                }
            }
            Logs.d(TAG, "getEntries duration= " + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            Logs.e(TAG, "list parser graph", e);

        }
        return data;
    }

    protected float getLatestValue(String fieldName) {
        return latestValues.containsKey(fieldName) ? latestValues.get(fieldName) : -1F;
    }

    /**
     * Prefers the response's aggregation list; if that is empty it uses the raw measurements, and
     * if those are empty too it wraps the response averages as measurements. Only the first branch
     * sets the holder's aggregation; the other two set its data list.
     */
    protected void loadMeasurements() {
        if (!ListUtils.isEmpty(viewFinder.getResponseItem().getAggregation())) {
            viewFinder.setAggregation(viewFinder.getResponseItem().getAggregation());
            if (ListUtils.isEmpty(viewFinder.getAggregation())
                    && !ListUtils.isEmpty(viewFinder.getResponseItem().getAverage())) {
                viewFinder.setAggregation(viewFinder.getResponseItem().getAverage());
            }
        } else if (!ListUtils.isEmpty(viewFinder.getResponseItem().getMeasurements())) {
            viewFinder.setDataList(Dao.scale().wrap(viewFinder.getResponseItem().getMeasurements()));
        } else {
            viewFinder.setDataList(Dao.scale().wrap(toMeasurements()));
        }
    }

    /**
     * Returns the largest value of the field in the aggregation list, or in the scale measurement
     * list when aggregation is null; because it starts from -1, an empty list gives -1.
     */
    protected float getMaxValue(String measurementField) {
        float maxVal = -1;
        List<AggregationVO> aggregationVOs = getViewFinder().getAggregation();
        if (aggregationVOs != null) {
            for (AggregationVO aggregationVO : getViewFinder().getAggregation()) {
                float value = aggregationVO.getValue(measurementField);
                if (value > maxVal)
                    maxVal = value;
            }
        } else
            for (ScaleMeasurement scaleMeasurement : getViewFinder().getDataList()) {
                float value = scaleMeasurement.get(measurementField);
                if (value > maxVal)
                    maxVal = value;
            }
        return maxVal;
    }

    /**
     * Compares the field's previous and latest values, which exist only after getEntries has run
     * for that field; otherwise both read as -1.
     */
    protected ArrowIndicatorImageView.Progress getProgress(String field) {
        return ArrowIndicatorImageView.Progress.valueOf(getPreviousValue(field), getLatestValue(field));
    }
}

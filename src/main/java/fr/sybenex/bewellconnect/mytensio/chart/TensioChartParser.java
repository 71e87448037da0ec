/*
 * Turns a list of blood-pressure measurements into MPAndroidChart line data with three series:
 * systolic, diastolic and pulse, with pulse on the right axis. Measurements are sorted by date,
 * and each gets an x index that grows with the time gap to the previous one. Entries and colours
 * are kept in maps keyed by the formatted date label. The systolic map then drives the output: its
 * keys give the labels and the order, and the other series are read for the same keys.
 */
package fr.sybenex.bewellconnect.mytensio.chart;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.goals.bloodpressure.BloodPressureGoal;
import fr.sybenex.bewellconnect.mytensio.data.TensioMeasurement;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ChartDataParser;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.MeasurementInterpreter;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class TensioChartParser extends ChartDataParser<GeneralArgsHolder<List<TensioMeasurement>>> {

    /**
     * Gap limits, in milliseconds, used by bucketFor.
     */
    private static final long HALF_HOUR = 30 * 60 * 1000;
    private static final long ONE_HOUR = 60 * 60 * 1000;
    private static final long TWO_HOUR = 2 * 60 * 60 * 1000;
    private static final long SIX_HOUR = 6 * 60 * 60 * 1000;

    public TensioChartParser(GeneralArgsHolder<List<TensioMeasurement>> holder) {
        super(holder);
    }

    /**
     * Maps the gap between two consecutive measurements to an x step of 1 to 5, so closer readings
     * sit closer on the chart. For example, gaps of 20 minutes, 90 minutes and one day give steps
     * 1, 3 and 5. A negative gap counts as under half an hour.
     */
    public long bucketFor(long delta) {
        long k;
        if (delta < HALF_HOUR) k = 1;
        else if (delta < ONE_HOUR) k = 2;
        else if (delta < TWO_HOUR) k = 3;
        else if (delta < SIX_HOUR) k = 4;
        else k = 5;
        return k;
    }

    @Override
    public ChartData createChartData() {
        final List<TensioMeasurement> measurements = argsHolder.getDataList();
        long previousTs = 0;
        long bucketSize = Long.MAX_VALUE;
        for (MeasurementInterpreter measurement : measurements) {
            if (previousTs != 0) {
                final long delta = measurement.getDateTimeStamp() - previousTs;
                if (delta < bucketSize) {
                    bucketSize = delta;
                }
            }
            previousTs = measurement.getDateTimeStamp();
        }
        
        // The x steps below come from each measurement's gap to the one before it in this sorted
        // order.
        Collections.sort(measurements, new MeasurementInterpreter.DateComparator());
        
        // A LinkedHashMap keeps first-insertion order; a later measurement with the same formatted
        // label replaces the earlier entry but keeps its place.
        final LinkedHashMap<String, Entry> sbpEntries = new LinkedHashMap<>();
        final LinkedHashMap<String, Entry> dbpEntries = new LinkedHashMap<>();
        final LinkedHashMap<String, Entry> pulseEntries = new LinkedHashMap<>();

        final SimpleDateFormat dateFormatter = new SimpleDateFormat(argsHolder.getReference().getChartDateLabelFormat(), Locale.getDefault());

        // One colour per label, keyed by formatted date like the entries.
        final LinkedHashMap<String, Integer> sbpColors = new LinkedHashMap<>();
        final LinkedHashMap<String, Integer> dbpColors = new LinkedHashMap<>();
        final LinkedHashMap<String, Integer> pulseColors = new LinkedHashMap<>();

        // The three x counters start at 1 and advance by the same bucketFor step on every
        // measurement, so the three series share x indices. For example, readings at 8:00, 8:20
        // and 10:00 get x 1, 2 and 5.
        int i = 0;
        int sbpXDiff = 1;
        long sbpLastTs = 0;
        long dbpLastTs = 0;
        long pulseLastTs = 0;
        int dbpXDiff = 1;
        int pulseXDiff = 1;

        for (TensioMeasurement keyValue : measurements) {
            final String timeStamp = dateFormatter.format(keyValue.getTime());

            if (sbpLastTs != 0) {
                final long delta = keyValue.getDateTimeStamp() - sbpLastTs;
                // Advances even when the systolic value turns out missing below, so a skipped
                // reading still leaves a gap in x.
                sbpXDiff += bucketFor(delta);
            }
            sbpLastTs = keyValue.getDateTimeStamp();

            final Entry dataEntrySBP;
            // A null or -1 systolic value gets no entry, so that label is left out of all three
            // series unless another measurement shares it.
            if (keyValue.getSBP().getValue() != null && !keyValue.getSBP().getValue().equals(-1)) {
                // Entry takes the value first and the x index second.
                dataEntrySBP = new Entry(keyValue.getSBP().getValue().intValue(), sbpXDiff);
            } else {
                dataEntrySBP = null;
            }
            if (dataEntrySBP != null) sbpEntries.put(timeStamp, dataEntrySBP);

            if (dbpLastTs != 0) {
                final long delta = keyValue.getDateTimeStamp() - dbpLastTs;
                dbpXDiff += bucketFor(delta);
            }
            dbpLastTs = keyValue.getDateTimeStamp();
            final Entry dataEntryDBP = new Entry(keyValue.getDBP().getValue().intValue(), dbpXDiff);
            dbpEntries.put(timeStamp, dataEntryDBP);

            if (pulseLastTs != 0) {
                final long delta = keyValue.getDateTimeStamp() - pulseLastTs;
                pulseXDiff += bucketFor(delta);
            }
            pulseLastTs = keyValue.getDateTimeStamp();
            final Entry dataEntryPulse = new Entry(keyValue.getHB().getValue().intValue(), pulseXDiff);
            pulseEntries.put(timeStamp, dataEntryPulse);

            final ValueUnitPair sbp = keyValue.getSBP();
            final ValueUnitPair dbp = keyValue.getDBP();
            final String sbpGrading = sbp.getBwGrading();
            final String dbpGrading = dbp.getBwGrading();
            int sbpColorId;
            int dbpColorId;
            // A grading string sent with the reading takes priority. Otherwise, systolic is
            // coloured by the worse of the profile's systolic and diastolic goal colours.
            if (sbpGrading != null) {
                final MeasurementColor sbpColor = MeasurementColor.from(sbpGrading);
                sbpColorId = sbpColor.color;
            } else {
                final MeasurementColor sbpColor = MeasurementColor.getWorst(
                        new BloodPressureGoal(Dao.profile().getCurrentProfile()).systolicColor(sbp.getIntValue()),
                        new BloodPressureGoal(Dao.profile().getCurrentProfile()).diastolicColor(dbp.getIntValue()));
                sbpColorId = sbpColor.color;
            }
            if (dbpGrading != null) {
                final MeasurementColor dbpColor = MeasurementColor.from(dbpGrading);
                dbpColorId = dbpColor.color;
            } else {
                // Without its own grading, the diastolic point reuses the systolic colour.
                dbpColorId = sbpColorId;
            }

            // MeasurementColor.color is a resource id, resolved here to an ARGB value.
            if (dataEntrySBP != null) sbpColors.put(timeStamp, ContextCompat.getColor(getChartConfig().getContext(), sbpColorId));
            dbpColors.put(timeStamp, ContextCompat.getColor(getChartConfig().getContext(), dbpColorId));

            // Pulse colour always comes from the heart-rate grading string, with no goal-based
            // fallback.
            final MeasurementColor pulseColor = MeasurementColor.from(keyValue.getHB().getBwGrading());

            final int pulseColorId = pulseColor.color;
            pulseColors.put(timeStamp, ContextCompat.getColor(getChartConfig().getContext(), pulseColorId));

            i++;
        }

        final List<Entry> SBPList = new ArrayList<>();
        final List<Entry> DBPList = new ArrayList<>();
        final List<Entry> pulseList = new ArrayList<>();

        // All three arrays are sized by the systolic entries because the next loop walks only
        // those keys.
        final int[] colorsSBP = new int[sbpEntries.size()];
        final int[] colorsDBP = new int[sbpEntries.size()];
        final int[] colorsPulse = new int[sbpEntries.size()];
        int j = 0;

        for (String date : sbpEntries.keySet()) {
            SBPList.add(sbpEntries.get(date));
            // Diastolic and pulse maps hold a value for every label that has a systolic one, since
            // all three are filled for each measurement.
            DBPList.add(dbpEntries.get(date));
            pulseList.add(pulseEntries.get(date));
            colorsSBP[j] = sbpColors.get(date);
            colorsDBP[j] = dbpColors.get(date);
            colorsPulse[j] = pulseColors.get(date);
            j++;
        }

        final LineDataSet sbp = new LineDataSet(SBPList, "");
        final LineDataSet dbp = new LineDataSet(DBPList, "");
        final LineDataSet pulse = new LineDataSet(pulseList, "");

        ChartGeneralSetup.customizeDataSet(sbp, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, colorsSBP, R.color.red_tensio_line_color);
        ChartGeneralSetup.customizeDataSet(dbp, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, colorsDBP, R.color.red_tensio_line_color);
        ChartGeneralSetup.customizeDataSet(pulse, ChartGeneralSetup.SIMPLE_VALUE_FORMATER, colorsPulse, R.color.grey_58);

        pulse.setAxisDependency(YAxis.AxisDependency.RIGHT);

        // Labels come from the systolic keys, matching the order of the entries.
        final ArrayList<String> labels = formatLabels(sbpEntries, argsHolder.getReference());

        final ChartData<ILineDataSet> data = new LineData(labels);

        data.addDataSet(sbp);
        data.addDataSet(dbp);
        data.addDataSet(pulse);
        return data;
    }
}

/*
 * Turns the sleep segments held by a CoachArgsHolder into bar chart data for the range picked by
 * its DateSwitcherReference. buildChartData sorts the segments in ascending order. For DAY it
 * splits them into one-minute bars, each coloured by sleep quality, with a time label where the
 * quality changes. For the other references it counts segment qualities per day or month key and
 * draws one stacked percentage bar per slot. The labels list starts and ends with an empty string,
 * so the first bar sits at x=1, and segments and referenceDate are overwritten on each build and
 * shared by the private helpers.
 */
package fr.sybenex.bewellconnect.mycoach.chart;

import android.util.Log;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.mycoach.data.SleepLogic;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ChartDataParser;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CoachSleepChartDataParser extends ChartDataParser<CoachArgsHolder<List<Segment>>> {

    private static final String TAG = "coachSleepChartDataPar";
    private Date referenceDate;
    private List<Segment> segments;
    /**
     * Millisecond sums filled by accumulateSleep during a DAY build; they are reset only in that
     * branch and read only by the debug log lines.
     */
    private long totalSleepDuration = 0;
    private long totalSegmentSize = 0;
    /**
     * Reused by formatSegmentLabel on every call instead of new instances, so each call overwrites
     * their pattern and time.
     */
    private Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat dateFormat = new SimpleDateFormat();
    /**
     * Formats the hour labels of the DAY chart in the device locale.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat(DateUtils2.getShortLocaleTimePatternAmPm(), Locale.getDefault());

    public CoachSleepChartDataParser(CoachArgsHolder<List<Segment>> chartArgHolder) {
        super(chartArgHolder);
    }

    @Override
    public ChartData buildChartData() {

        segments = viewFinder.getDataList();

        referenceDate = viewFinder.getDate();
        // Uses Segment.compareTo; time order matters both for the running end time in
        // buildEntryValueForDay and for the MONTH case, which reads the last element as the latest
        // segment.
        Collections.sort(segments, new SegmentAscComparator());

        List<BarEntry> segmentBarEntries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        List<String> days = new ArrayList<>();
        // Leading blank label so that label index 1 lines up with the first bar at x=1.
        days.add("");

        BarDataSet set = null;
        // DAY uses post-increment from 1; the grouped cases reset to 0 and pre-increment, so their
        // first bar also lands at x=1.
        int index = 1;
        // case DAY
        if (viewFinder.getReference() == DateSwitcherReference.DAY) {
            totalSleepDuration = 0;
            totalSegmentSize = 0;
            // Splitting must happen before the entries are built, since each resulting segment
            // becomes one bar.
            splitSegmentsPerMinute();
            index = buildEntryValueForDay(segmentBarEntries, colors, days, index);

            set = new BarDataSet(segmentBarEntries, "");
            // Zero spacing makes the one-minute bars touch and form a continuous band.
            set.setBarSpacePercent(0f);

            Logs.d(TAG, "sumSleepDuration= " + totalSleepDuration + "= " + totalSleepDuration / 1000 / 60);
            Logs.d(TAG, "sumSegmentSize= " + totalSegmentSize + "= " + totalSegmentSize / 1000 / 60);

        } else {
            // group segments into groups of days/weeks...

            // <Key=labelText, Value=sleep quality counts>
            HashMap<String, SleepQualityCounts> aggregatedSegments = new HashMap<>();

            // build the aggregation
            SimpleDateFormat format = new SimpleDateFormat(viewFinder.getReference().getGranularityDateFormat(), Locale.getDefault());
            Logs.d(TAG, "segments.size()=" + segments.size());
            for (Segment s : segments) {
                // The key is the formatted label of the segment's unit, moved to the neighbouring
                // unit when the segment lies on a boundary.
                String key = formatSegmentLabel(viewFinder.getReference(), s);

                // The first segment for a key creates its counts; later segments with that key add
                // to the same object.
                if (aggregatedSegments.containsKey(key)) {
                    SleepQualityCounts counts = aggregatedSegments.get(key);
                    SleepLogic.addToAggregation(s.getMaxSleepQuality(), counts);
                } else {
                    SleepQualityCounts newCounts = new SleepQualityCounts();
                    SleepLogic.addToAggregation(s.getMaxSleepQuality(), newCounts);
                    aggregatedSegments.put(key, newCounts);
                }
            }

            // for each day/week/month, add a bar with the corresponding
            // value in the aggregated map
            Calendar cal = Calendar.getInstance();
            ArrayList<BarEntry> groupedEntries = new ArrayList<>();

            index = 0;
            switch (viewFinder.getReference()) {
                case YEAR: {
                    // cal keeps the current year; setting the day to 1 before the month keeps a
                    // date such as 31 January from rolling into March when the month becomes
                    // February.
                    for (int k = 0; k < 12; k++) {
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        cal.set(Calendar.MONTH, k);
                        // A slot gets non-zero values only when its formatted text equals a key
                        // built by formatSegmentLabel; otherwise addBarEntry adds an all-zero bar.
                        index = addBarEntry(format.format(cal.getTime()), groupedEntries, days, index, aggregatedSegments, true);
                    }
                    break;
                }
                case MONTH: {
                    // The month comes from the latest segment, or from referenceDate when there are none.
                    cal.setTime(segments.isEmpty() ? referenceDate : segments.get(segments.size() - 1).getDate());
                    // Days in that month, e.g. 31 for January or 28 for a non-leap February, so
                    // every day gets a slot even when it has no segments.
                    int count = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    for (int i = 1; i <= count; i++) {
                        cal.set(Calendar.DAY_OF_MONTH, i);
                        // MONTH passes false, so its labels are the positions "1" to "31" rather
                        // than the formatted text.
                        index = addBarEntry(format.format(cal.getTime()), groupedEntries, days, index, aggregatedSegments, false);
                    }
                    break;
                }
                case WEEK: {
                    cal.setFirstDayOfWeek(Calendar.MONDAY);
                    // day values are: [1, 2, 3..., 7]
                    // loop them from 2 to 8: [2, 3..., 7] remain unchanged; 8 is changed to 1
                    referenceDate = DateUtils2.getStartOfNextDay(referenceDate);
                    // referenceDate is first moved to the start of the following day, and the week
                    // is chosen around that day.
                    cal.setTime(referenceDate);
                    for (int i = 2; i <= 8; i++) {
                        // With Monday as the first day, Sunday (1) resolves to the end of the same
                        // week, so the seven slots run Monday to Sunday.
                        cal.set(Calendar.DAY_OF_WEEK, i < 8 ? i : 1);
                        index = addBarEntry(format.format(cal.getTime()), groupedEntries, days, index, aggregatedSegments, true);
                    }
                    break;
                }

                // DAY is handled before this switch, so no bars are added here.
                default: {
                    break;
                }
            }

            // for aggregated segments
            // set colors list
            colors.addAll(Arrays.asList(SleepLogic.DEEP_SLEEP_COLOR, SleepLogic.MOVING_COLOR, SleepLogic.AWAKE_COLOR));

            set = new BarDataSet(groupedEntries, "");
            // Ten percent spacing separates the aggregated bars, unlike the touching minute bars
            // of DAY.
            set.setBarSpacePercent(10f);
        }

        // Trailing blank label, matching the leading one.
        days.add("");

        if (viewFinder.getReference() == DateSwitcherReference.DAY) {
            // DAY keeps only the outer time labels.
            clearMiddleLabels(days);
        }

        BarData data = new BarData(days);
        set.setDrawValues(false);
        set.setColor(ContextCompat.getColor(viewFinder.getContext(), R.color.coach_good_sleep));
        data.addDataSet(set);
        // setColors replaces the single colour set above: one colour per minute bar for DAY, or
        // the three stack colours otherwise.
        set.setColors(colors);
        data.setGroupSpace(0f);

        return data;
    }

    /**
     * Adds a stacked bar at x=index+1, or an all-zero bar when text has no counts. When textAsLabel is
     * true the label is text, otherwise the bar's position number. Returns the new index.
     */
    private int addBarEntry(String text, List<BarEntry> aggregatedEntries, List<String> days, int index, Map<String, SleepQualityCounts> aggregatedMap,
                            boolean textAsLabel) {
        if (aggregatedMap.containsKey(text)) {
            aggregatedEntries.add(new BarEntry(aggregatedMap.get(text).toPercentages(), ++index));
        } else {
            aggregatedEntries.add(new BarEntry(new float[]{0, 0, 0}, ++index));
        }

        // For MONTH, index starts at 0 and is pre-incremented, so the labels are "1", "2", and so
        // on.
        String label = textAsLabel ? text : "" + index;

        days.add(label);
        return index;
    }

    /**
     * Adds one bar per segment at x=index and up, with its height and colour taken from the
     * segment's max quality. Each bar also gets one label: a time when the quality differs from
     * the previous bar, the end time for a final segment that continues the previous quality, and
     * blank otherwise. lastDate holds the running end of the previous segment, so a change label
     * shows where the previous run ended, or the first segment's own start.
     */
    private int buildEntryValueForDay(List<BarEntry> segmentBarEntries, List<Integer> colors, List<String> days, int index) {
        float lastValue = -1;
        // set segments bar values
        int i = 0;
        Date lastDate = null;
        for (Segment segment : segments) {
            float value = SleepLogic.normalizeValue(segment.getMaxSleepQuality());
            segmentBarEntries.add(new BarEntry(value, index++));
            colors.add(SleepLogic.getColor(segment.getMaxSleepQuality()));
            if (value != lastValue) {
                //label must be printed to mark a new color
                String s;
                if (lastDate != null) {
                    s = timeFormat.format(lastDate);
                } else {
                    s = timeFormat.format(segment.getDate());
                }
                days.add(s);
            } else {
                // With index starting at 1, index - 1 equals the segment count only on the last
                // segment, e.g. 3 segments give index 4 after the third bar.
                if ( (index - 1) == segments.size() && value == lastValue ) {
                    Date lastEndDate = new Date(segment.getDate().getTime() + segment.getSleepDuration());
                    days.add(timeFormat.format(lastEndDate));
                }
                else {
                    days.add("");
                }
            }

            if (lastDate == null) {
                // lastDate adds each duration to the first segment's date rather than re-reading
                // each segment's date; i + 1 is the position of the next segment.
                lastDate = new Date(segment.getDate().getTime() + accumulateSleep(segment, i + 1));
            } else {
                lastDate = new Date(lastDate.getTime() + accumulateSleep(segment, i + 1));
            }

            lastValue = value;
            i++;
        }
        return index;
    }

    /**
     * Returns the segment's sleep duration or, when that is zero and a next segment exists, the
     * gap to the next segment's date. For example, a zero-duration segment at 22:00 followed by
     * one at 22:05 gives 300000 ms. Both totals are updated as a side effect.
     */
    private long accumulateSleep(Segment segment, int i) {
        totalSegmentSize += segment.getSegmentSize();
        if (segment.getSleepDuration() == 0 && segment.getSleepDuration() == 0 && segments.size() > i) {
            Segment nextSegmentStub = segments.get(i);
            totalSleepDuration += nextSegmentStub.getDate().getTime() - segment.getDate().getTime();
            return nextSegmentStub.getDate().getTime() - segment.getDate().getTime();
        } else {
            totalSleepDuration += segment.getSleepDuration();
            return segment.getSleepDuration();
        }
    }

    /**
     * Builds the aggregation key for a segment. The shared calendar is moved one unit back when
     * the segment is at or before SleepLogic's min date for its unit, and one unit forward when it
     * is at or after the max date. DAY, or any other reference without a field, throws
     * IllegalArgumentException.
     */
    private String formatSegmentLabel(DateSwitcherReference ref, Segment seg) {
        dateFormat.applyPattern(ref.getChartDateLabelFormat());
        calendar.setTime(seg.getDate());
        long firstDate = SleepLogic.getSleepMinDate(seg.getDate(), ref).getTime();
        long lastDate = SleepLogic.getSleepMaxDate(seg.getDate(), ref).getTime();
        long segmentDate = seg.getDate().getTime();
        int field;
        switch (ref) {
            case WEEK:
                field = Calendar.DAY_OF_MONTH;
                break;
            case MONTH:
                field = Calendar.DAY_OF_MONTH;
                break;
            case YEAR:
                field = Calendar.MONTH;
                break;
            default:
                field = -1;
                break;
        }

        if (field == -1) {
            throw new IllegalArgumentException("Invalid DateSwitcher reference");
        }

        if (segmentDate <= firstDate) {
            calendar.add(field, -1); // segment belongs to the previous unit
        } else if (segmentDate >= lastDate) {
            calendar.add(field, +1); // segment belongs to the next unit
        }

        return dateFormat.format(calendar.getTime());
    }

    /**
     * Blanks indices 2 to size - 3, e.g. six labels keep 0, 1, 4 and 5 and clear 2 and 3.
     */
    private void clearMiddleLabels(List<String> days) {
        for (int i = 2; i < days.size() - 2; i++) {
            days.set(i, "");
        }
    }

    /**
     * Logs every segment at error level, then returns without changing the list at the first
     * segment already one minute long. Otherwise each segment with n whole minutes has its size
     * and duration set to 60000 and the same object is added n times. The integer division drops
     * partial minutes, e.g. 150000 ms gives 2 entries and a segment under a minute gives none.
     */
    private void splitSegmentsPerMinute() {

        for (Segment s: segments) {
            Log.e(TAG, s.toString());
        }

        List<Segment> newSegments = new ArrayList<Segment>();
        for (Segment s: segments) {
            if (s.getSegmentSize() == 60000){
                return;
            } else {
                int numberOfElements = (int)(s.getSegmentSize()/60/1000);
                for (int i = 0; i < numberOfElements; i++) {
                    s.setSleepDuration(60000);
                    s.setSegmentSize(60000);
                    newSegments.add(s);
                }
            }
        }
        segments.clear();
        segments.addAll(newSegments);

    }

    private class SegmentAscComparator implements Comparator<Segment> {

        @Override
        public int compare(Segment f1, Segment f2) {
            return f1.compareTo(f2);
        }
    }

    /**
     * Per-slot tallies filled by SleepLogic.addToAggregation.
     */
    public class SleepQualityCounts {
        public int deepCount, awakeCount, movingCount;

        public SleepQualityCounts() {
        }

        /**
         * Values are in the order deep, moving, awake, e.g. counts 3, 1, 0 give 75, 25, 0; all
         * three stay 0 when the total is zero.
         */
        public float[] toPercentages() {
            float[] res = new float[3];
            int total = deepCount + awakeCount + movingCount;
            if (total > 0) {
                res[0] = deepCount * 100.0F / (float) total;
                res[1] = movingCount * 100.0F / (float) total;
                res[2] = awakeCount * 100.0F / (float) total;
            }
            return res;
        }
    }
}

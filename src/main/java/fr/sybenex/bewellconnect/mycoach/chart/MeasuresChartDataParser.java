/*
 * Builds a step and calorie line chart from the segments held by a CoachArgsHolder. buildChartData
 * first creates LineData with x labels for the DAY, WEEK, MONTH or YEAR reference, and each label
 * builder stores maxIndex. The two data sets are built afterwards, so MeasuresHolder receives that
 * maxIndex. Calories appear as a filled area on the right axis and steps as a line with integer
 * values on the left axis. Both sets are empty when the measure date is in the future, and the
 * chart is null when there are no segments.
 */
package fr.sybenex.bewellconnect.mycoach.chart;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.mycoach.data.holders.MeasuresHolder;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ChartDataParser;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MeasuresChartDataParser extends ChartDataParser<CoachArgsHolder<List<Segment>>> {

    List<Segment> segments;
    /**
     * Index of the last real label, i.e. label count minus 2, since index 0 is a leading blank;
     * for DAY, 27 labels give 25.
     */
    protected int maxIndex;
    public Date date;
    LineData lineData;

    public MeasuresChartDataParser(CoachArgsHolder<List<Segment>> args) {
        super(args);
    }

    @Override
    public ChartData buildChartData() {
        segments = viewFinder.getDataList();
        date = viewFinder.getDate();

        if (segments == null || segments.size() == 0) {
            return null;
        }

        // line data
        lineData = createLineData();

        // Calories are added before steps, so the steps line is drawn over the filled calorie
        // area.
        lineData.addDataSet(buildCaloriesDataSet());
        lineData.addDataSet(buildStepsDataSet());

        // Applies to both sets, but only the steps set draws its values.
        lineData.setValueFormatter(new IntegerValueFormatter());

        return lineData;
    }

    private LineDataSet buildStepsDataSet() {
        int color1 = viewFinder.getContext().getResources().getColor(R.color.coach);
        List<Entry> stepsEntries = buildStepsEntries();
        LineDataSet lineDataSetLabel1 = new LineDataSet(stepsEntries, viewFinder.getContext().getString(R.string.mycoach_steps).toUpperCase());
        lineDataSetLabel1.setColor(color1);
        lineDataSetLabel1.setLineWidth(1.5F);
        lineDataSetLabel1.setDrawCircleHole(false);
        // Circles are drawn only for a single point, which has no line segment to show it.
        lineDataSetLabel1.setDrawCircles(stepsEntries.size() == 1);
        lineDataSetLabel1.setDrawCubic(false);
        lineDataSetLabel1.setDrawValues(true);
        lineDataSetLabel1.setAxisDependency(YAxis.AxisDependency.LEFT);
        return lineDataSetLabel1;
    }

    private LineDataSet buildCaloriesDataSet() {

        int color1 = viewFinder.getContext().getResources().getColor(R.color.daily_kcal);
        List<Entry> entries = buildCaloriesEntries();

        LineDataSet lineDataSetLabel1 = new LineDataSet(entries, viewFinder.getContext().getString(R.string.mycoach_daily_kcal).toUpperCase());
        lineDataSetLabel1.setColor(color1);
        // Zero line width with a full-alpha fill shows calories as a solid area only.
        lineDataSetLabel1.setLineWidth(0.0f);
        lineDataSetLabel1.setDrawCubic(false);
        lineDataSetLabel1.setDrawCircleHole(false);
        lineDataSetLabel1.setDrawValues(false);
        // colored lines under the curve
        lineDataSetLabel1.setFillColor(color1);
        lineDataSetLabel1.setDrawFilled(true);
        lineDataSetLabel1.setFillAlpha(255);

        lineDataSetLabel1.setDrawCircles(entries.size() == 1);

        lineDataSetLabel1.setAxisDependency(YAxis.AxisDependency.RIGHT);

        return lineDataSetLabel1;
    }

    /**
     * This method prepares the labels data for chart
     * chart date label format = see {@link fr.sybenex.bewellconnect.util2.DateUtils2#getShortLocaleTimePatternAmPm()}.
     *
     * @return the labels list
     */
    private List<String> buildDayLabels() {
        List<String> labels = new ArrayList<>();

        // this empty label handles the alignment logic
        labels.add(" ");

        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat(DateUtils2.getShortLocaleTimePatternAmPm(), Locale.getDefault());

        // one label for each hour from 0 to 24
        Calendar cal = Calendar.getInstance();

        for (int i = 0; i <= 24; i++) {
            today = DateUtils2.getStartOfCurrentDay(today);
            cal.setTime(today);
            // Hours are counted from the start of the current day, not the chart date; i runs 0 to
            // 24, so the last label is the next midnight.
            cal.add(Calendar.HOUR, i);
            labels.add(format.format(cal.getTime()));
        }

        // add an empty last label
        labels.add(" ");

        maxIndex = labels.size() - 2;

        return labels;
    }

    private List<String> buildMonthDayLabels() {
        try {
            List<String> labels = new ArrayList<>();

            labels.add(" ");

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            // Days in the month of date, e.g. 30 for April gives labels "1" to "30" and maxIndex
            // 30.
            int countDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 1; i <= countDays; i++) {
                labels.add(Integer.toString(i));
            }

            labels.add(" ");

            maxIndex = labels.size() - 2;

            return labels;
        }

        catch (Exception e) {
            // Any exception, such as a null date in setTime, is logged, and the method returns
            // null.
            Logs.e(e);
        }

        return null;
    }

    private List<String> buildWeekLabels() {
        List<String> labels = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat(DateUtils2.getDayAndMonthLocaleDatePattern());
        Calendar cal = Calendar.getInstance();
        // The week runs seven consecutive days from the start of the day after date.
        cal.setTime(DateUtils2.getStartOfNextDay(date));

        labels.add(" ");

        for (int i = 0; i < 7; i++, cal.add(Calendar.DAY_OF_MONTH, 1)) {
            labels.add(format.format(cal.getTime()));
        }

        labels.add(" ");

        maxIndex = labels.size() - 2;

        return labels;
    }


    public LineData createLineData() {
        // DAY and any other reference use the hourly labels.
        switch (viewFinder.getReference()) {
            case YEAR: {
                return new LineData(buildYearLabels());
            }
            case MONTH: {
                return new LineData(buildMonthDayLabels());
            }
            case WEEK: {
                return new LineData(buildWeekLabels());
            }
            case DAY:
            default: {
                return new LineData(buildDayLabels());
            }
        }
    }

    /**
     * This method prepares the X values for the chart
     * chart date X value format = a String representing the first 3 chars of the month
     *
     * @return the labels list
     */
    public List<String> buildYearLabels() {

        // one label per month, and two more values are added at the ends

        List<String> xEntries = new ArrayList<>();

        // this empty value handles the alignment logic
        xEntries.add(" ");

        String[] months = new DateFormatSymbols().getMonths();
        for (int i = 0; i < months.length; i++) {
            // mon is a String representing up to 3 chars of the current month
            String mon = months[i].substring(0, Math.min(3, months[i].length()));
            xEntries.add(mon);
        }
        // add an empty last dateSwitcherValue
        xEntries.add(" ");

        maxIndex = xEntries.size() - 2;

        return xEntries;
    }

    private List<Entry> buildCaloriesEntries() {
        List<Entry> entries;

        Date now = new Date();
        // A measure date after the current time gives an empty immutable list instead of a
        // MeasuresHolder result.
        if (viewFinder.getMeasureDate().after(now)) {
            entries = Collections.emptyList();
            return entries;
        }

        // The order matters: the holder gets the calories, then maxIndex, then computes its kcal
        // map before getEntries is read.
        MeasuresHolder mh = new MeasuresHolder(viewFinder.getReference(), viewFinder.getMeasureDate());
        mh.addCalories(segments);
        mh.setMaxIndex(maxIndex);
        mh.computeKcalMap();

        entries = mh.getEntries();
        return entries;
    }

    private List<Entry> buildStepsEntries() {
        List<Entry> entries;

        Date now = new Date();
        if (viewFinder.getMeasureDate().after(now)) {
            entries = Collections.emptyList();
            return entries;
        }

        MeasuresHolder mh = new MeasuresHolder(viewFinder.getReference(), viewFinder.getMeasureDate());
        // Unlike calories, steps need no compute step before getEntries.
        mh.addSteps(segments);
        mh.setMaxIndex(maxIndex);

        entries = mh.getEntries();
        return entries;
    }
}

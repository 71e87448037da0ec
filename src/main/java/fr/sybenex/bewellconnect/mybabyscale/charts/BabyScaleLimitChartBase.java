/*
 * Shared base for the baby scale charts plotted by age against reference limit curves. The args
 * holder must carry LimitData, which fixes the number of x positions (getValueCount) and the
 * months between them (getStepSize). getMonthLabels turns those into age labels, and addLimitLines
 * draws one line per limit curve over the same positions. getMonthlyEntries or
 * getMeasurementEntries supplies the measured points. Positions start at 0 here, with no padding
 * label.
 */
package fr.sybenex.bewellconnect.mybabyscale.charts;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.mybabyscale.charts.data.LimitCurve;
import fr.sybenex.bewellconnect.mybabyscale.charts.data.LimitData;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleChartData;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleChartDataPoint;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleMeasurement;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.charts.ChartDataComparators;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ChartDataParser;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public abstract class BabyScaleLimitChartBase extends ChartDataParser<BabyScaleArgsHolder> {

    /**
     * Months per year, used to split an age in months into years and months.
     */
    private static final int MONTH = 12;


    public BabyScaleLimitChartBase(BabyScaleArgsHolder argsHolder) {
        super(argsHolder);
    }

    /**
     * Get the value from a single data item (first found) from each month.
     */
    protected synchronized ArrayList<Entry> getMonthlyEntries(String measurement) {

        List<AggregationVO> aggregated = argsHolder.getAggregation();
        List<BabyScaleMeasurement> rawData = argsHolder.getDataList();
        ArrayList<Entry> valsWeight = new ArrayList<Entry>();

        // x starts at 0 to match getMonthLabels, which has no leading padding label.
        int x = 0;
        if (aggregated != null && !aggregated.isEmpty()) {
            // One slot per limit value. Slot i takes the first item, in date order, that has a
            // valid value and an age of exactly i times the step size in months; slots with no
            // match get no entry. For example, with a step of 1, items at ages 0 and 2 months give
            // entries at x 0 and 2.
            int monthCount = argsHolder.getLimitData().getValueCount();
            Calendar birthDay = Calendar.getInstance();
            birthDay.setTime(Dao.profile().getCurrentProfile().getBirthDay());
            Calendar itemTime = Calendar.getInstance();
            Collections.sort(aggregated, new ChartDataComparators.DateComparator());
            for (int i = 0; i < monthCount; i++) {
                for (AggregationVO d : aggregated) {
                    float v = d.getValue(measurement);
                    itemTime.setTime(d.getTimeDate());
                    // Age in whole months between the current profile's birth date and the item's
                    // date.
                    int monthsBetween = DateUtils2.getMonthsBetween(birthDay, itemTime);
                    if (AggregationVO.isValidValue(v) && i * argsHolder.getLimitData().getStepSize() == monthsBetween) {
                        valsWeight.add(new Entry(v, x));
                        break;
                    }
                }

                x++;
            }
        } else {
            // Without aggregation, raw items get one position each in list order, and their age is
            // not checked.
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
     * Each curve's values array is read from index 0 to getValueCount() - 1, so it must hold at
     * least that many values. Point i sits at x i, under month label i. If the curve list is null,
     * no lines are added.
     */
    protected synchronized void addLimitLines(LineData data) {
        LimitData limitData = argsHolder.getLimitData();
        ArrayList<LimitCurve> limitCurves = limitData.getLimits();
        if (limitCurves != null) {
            for (LimitCurve limitCurve : limitCurves) {
                ArrayList<Entry> values = new ArrayList<Entry>();
                for (int i = 0; i < limitData.getValueCount(); i++) {
                    values.add(new Entry(limitCurve.getValues()[i], i));
                }
                LineDataSet lineDataSet = new LineDataSet(values, limitCurve.getName());
                lineDataSet.setColor(limitCurve.getColor());
                // Straight, unlabelled lines without point circles, so the limits read as
                // reference bands.
                lineDataSet.setDrawCubic(false);
                lineDataSet.setDrawValues(false);
                lineDataSet.setDrawCircles(false);
                data.addDataSet(lineDataSet);
            }
        }
    }

    /**
     * Collects the points of every prepared series whose chart type matches measurementMonth,
     * ignoring case, using each point's x and y as given. Null chart data gives an empty list.
     */
    protected synchronized ArrayList<Entry> getMeasurementEntries(String measurementMonth) {

        ArrayList<Entry> data = new ArrayList<Entry>();
        ArrayList<BabyScaleChartData> chartData = argsHolder.getChartData();
        if (chartData != null)
            for (BabyScaleChartData bsc : chartData) {
                if (bsc.getChartType().toLowerCase().equals(measurementMonth.toLowerCase()))
                    for (BabyScaleChartDataPoint babyScalePoint : bsc.getData()) {
                        data.add(new Entry(babyScalePoint.getValueY(), babyScalePoint.getValueX()));
                    }
            }
        return data;
    }


    /**
     * Make labels like "7y8m"
     */
    protected synchronized List<String> getMonthLabels() {
        int ageRange = Dao.profile().getCurrentProfile().getAgeRange();
        ArrayList<String> labels = new ArrayList<String>();
        LimitData limitData = argsHolder.getLimitData();
        int data_amount = limitData.getValueCount();
        int step_size = limitData.getStepSize();
        int monthArray[] = new int[data_amount];

        // Position i stands for an age of i * step_size months; with a step of 3, that is 0, 3, 6
        // and so on.
        for (int i = 0, months = 0; i < data_amount; i++, months += step_size) {
            monthArray[i] = months;
        }
        for (int i = 0; i < data_amount; i++) {
            StringBuilder label = new StringBuilder();
            // Ages split as whole years plus leftover months. For example, 20 months gives "1y8m".
            // A whole year, such as 24, gives "2y", or "24m" when the age range is 1. Age 0 gives
            // "0y" when the age range is 3, and "0m" otherwise.
            int months = monthArray[i] % MONTH;
            int years = monthArray[i] / MONTH;
            if (months == 0) {
                if (years == 0) {
                    if (Dao.profile().getCurrentProfile().getAgeRange() == 3) {
                        label.append(monthArray[i]).append("y");
                    } else {
                        label.append(monthArray[i]).append("m");
                    }
                } else {
                    if (ageRange == 1) {
                        label.append(monthArray[i]).append("m");
                    } else {
                        label.append(years).append("y");
                    }
                }
            } else {
                label.append(months).append("m");
                if (years > 0) {
                    // Inserted at the front in reverse order, so the result reads years, then "y",
                    // then the months part.
                    label.insert(0, "y");
                    label.insert(0, years);
                }
            }

            labels.add(label.toString());
        }
        return labels;
    }

    /**
     * Same rule as in BabyScaleChartBase: aggregation first, then wrapped raw measurements,
     * otherwise nothing changes.
     */
    protected void prepareData() {
        if (!ListUtils.isEmpty(argsHolder.getResponseItem().getAggregation())) {
            argsHolder.setAggregation(argsHolder.getResponseItem().getAggregation());
        } else if (!ListUtils.isEmpty(argsHolder.getResponseItem().getMeasurements())) {
            argsHolder.setDataList(Dao.babyScale().wrap(argsHolder.getResponseItem().getMeasurements()));
        }
    }
}

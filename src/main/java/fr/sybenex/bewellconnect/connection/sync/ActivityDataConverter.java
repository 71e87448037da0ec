/*
 * Turns one day of pedometer sport and sleep data into a single DayInfo made of segments.
 * convertData runs the sport step first, which always starts a new DayInfo dated at midnight of
 * the sport day and adds one daily segment per non-empty sport item. The sleep step then extends
 * that DayInfo, or loads the stored day through Dao, or creates one, and appends night segments
 * laid end to end. Callers read the result through getDayInfo, and calling convertSportData after
 * convertSleepData would drop the sleep segments.
 */
package fr.sybenex.bewellconnect.connection.sync;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.mycoach.data.holders.DayInfo;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.mycoach.data.holders.SyncFlag;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import prideno.fr.bleframework.data.pedometer.common.PedometerSleepData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSleepItem;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportItem;

/**
 * The prupose of this class is to transform the Sport & Sleep data received from watch to a {@link DayInfo} info so that we can process more easily
 */
public class ActivityDataConverter {

    private static final String TAG = "ActivityDataConverter";

    /**
     * Shared by both conversions; stays null until a convert method receives non-null data.
     */
    private DayInfo dayInfo;

    /**
     * Adds up the item durations, in the minutes unit that getSleepStartDate expects; a list that
     * ListUtils reports empty gives 0.
     */
    private int sumDuration(List<PedometerSleepItem> items) {
        int sum = 0;
        if (ListUtils.isEmpty(items)) {
            return sum;
        }
        for (PedometerSleepItem item : items) {
            sum += item.getDuration();
        }
        return sum;
    }

    /**
     * Works backwards from the night's recorded end time: the calendar is set to the end minute,
     * hour, day, month and year, then the summed duration is subtracted. Example: an end at 07:30
     * with items of 120 and 330 minutes sums to 450 minutes, so the start is 00:00 of that day.
     */
    private Date getSleepStartDate(PedometerSleepData sleepData) {
        int totalDuration = sumDuration(sleepData.getSleepItems());
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.MINUTE, sleepData.getEndMinute());
        c.set(Calendar.HOUR_OF_DAY, sleepData.getEndHour());
        c.set(Calendar.DAY_OF_MONTH, sleepData.getDay());
        // Calendar months count from zero, so the one-based month from the device is shifted down
        // by one.
        c.set(Calendar.MONTH, sleepData.getMonth() - 1);
        c.set(Calendar.YEAR, sleepData.getYear());

        c.setTimeInMillis(c.getTimeInMillis() - totalDuration * 60 * 1000);

        return c.getTime();
    }

    public DayInfo getDayInfo() {
        return dayInfo;
    }

    public void convertSleepData(PedometerSleepData sleepData) {
        if (sleepData == null) {
            return;
        }

        // A DayInfo left by an earlier sport conversion is kept, so sleep segments join the sport
        // segments in the same object.
        if (dayInfo == null) {
            Calendar c = SyncTimeUtils.createDayCalendar(sleepData.getYear(), sleepData.getMonth(), sleepData.getDay(), 0);
            c.set(Calendar.HOUR, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // Without a sport conversion, the day stored for this midnight is loaded so the sleep
            // segments are added to it; a new DayInfo is made only when none is stored.
            dayInfo = Dao.coach().getData(c.getTime());
            if (dayInfo == null) {
                dayInfo = new DayInfo();
                Calendar c1 = SyncTimeUtils.createDayCalendar(sleepData.getYear(), sleepData.getMonth(), sleepData.getDay(), 0);
                c1.set(Calendar.HOUR, 0);
                c1.set(Calendar.HOUR_OF_DAY, 0);
                c1.set(Calendar.MINUTE, 0);
                c1.set(Calendar.SECOND, 0);
                c1.set(Calendar.MILLISECOND, 0);
                dayInfo.setDate(c1.getTime());
            }
        }

        List<PedometerSleepItem> items = sleepData.getSleepItems();

        // With no sleep items, dayInfo is still set by the block above but gets no night segment.
        if (ListUtils.isEmpty(items)) {
            return;
        }

        Date startTime = getSleepStartDate(sleepData);

        int sumDuration = 0;
        Logs.d(TAG, "activityDataConvertor day=" + sleepData.getDay() + "-> sleepItems=" + items);
        for (PedometerSleepItem item : items) {
            sumDuration += item.getDuration();
            Logs.d(TAG, "activityDataConvertor sleepItem=" + item.toString());
            Date date = new Date();
            date.setTime(startTime.getTime());

            Segment segment = Segment.newNightSegment(date,
                    item.getState().getValue());

            // Durations are in minutes and are stored on the segment as milliseconds: 30 minutes
            // becomes 1,800,000.
            segment.setSleepDuration(item.getDuration() * 60 * 1000);
            segment.setSyncFlag(SyncFlag.PEDOMETER_LOCAL);

            // The next item starts where this one ends, so with a 00:00 start, items of 120 and
            // 330 minutes begin at 00:00 and 02:00.
            startTime = DateUtils2.addMinutes(startTime, item.getDuration());
            if (segment != null && dayInfo != null) {
                dayInfo.addPedometerSegment(segment);
            }
        }
        Logs.d(TAG, "activityDataConvertor sumDuration=" + sumDuration);
    }

    /**
     * Rebuilds dayInfo from scratch for the sport day, dated at midnight, then adds one daily
     * segment per non-empty sport item, indexed by its position in the list.
     */
    @SuppressWarnings("")
    public void convertSportData(PedometerSportData sportData) {
        if (sportData == null) {
            return;
        }

        dayInfo = new DayInfo();
        Calendar c = SyncTimeUtils.createDayCalendar(sportData.getYear(), sportData.getMonth(), sportData.getDay(), sportData.getTimeSpan());

        Logs.d(TAG, "convertToDayInfo= " + sportData.getDay() + "/" + sportData.getMonth() + "/" + sportData.getYear() + " - " + c.getTime().toString());
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        dayInfo.setDate(c.getTime());
        List<PedometerSportItem> items = sportData.getSportItems();

        // With no sport items, dayInfo is left as an empty day with only its date set.
        if (ListUtils.isEmpty(items)) {
            return;
        }

        int steps = 0;

        boolean isToday = false;
        if (DateUtils2.getStartOfCurrentDay(c.getTime()).equals(DateUtils2.getStartOfCurrentDay(new Date()))) {
            isToday = true;
        }

        List<Segment> segments = new ArrayList<>();

        for (PedometerSportItem item : items) {
            Calendar cal = SyncTimeUtils.createDayCalendar(sportData.getYear(), sportData.getMonth(), sportData.getDay(), items.indexOf(item));
            // Items that Segment.isSegmentNull rejects for their calories, steps and distance,
            // with 0 for sleep, make no segment and add no steps.
            if (!Segment.isSegmentNull(item.getCalorie(), item.getStep(), 0, item.getDistance())) {
                Segment segment = Segment.newDailySegment(cal.getTime(), items.indexOf(item), item.getCalorie(), item.getStep(), 0, item.getDistance());

                steps += item.getStep();
                segments.add(segment);
            }
        }

        for (int index = 0; index < segments.size(); index++) {
            Segment segment = segments.get(index);
            // Only the last kept segment, and only when the day is today, gets
            // PEDOMETER_DO_NOT_SYNC; the other segments keep the flag that newDailySegment gives
            // them.
            if (isToday && index == segments.size() - 1) {
                //do not sync
                segment.setSyncFlag(SyncFlag.PEDOMETER_DO_NOT_SYNC);
            }

            if (segment != null) {
                dayInfo.addPedometerSegment(segment);
            }
        }

        Logs.d(TAG, "convertToDayInfo: steps= " + steps);
    }

    public void convertData(PedometerSportData sportData, PedometerSleepData sleepData) {
        convertSportData(sportData);
        convertSleepData(sleepData);
    }

    @Override
    public String toString() {
        return "ActivityDataConverter{" +
                "dayInfo=" + dayInfo +
                '}';
    }
}

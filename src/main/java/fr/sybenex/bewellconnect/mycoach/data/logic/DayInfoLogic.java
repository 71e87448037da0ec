/*
 * Turns arrays of device observation reports into DayInfo objects holding segments keyed by start
 * time. Both public methods read only the first virtual device and first channel of each report
 * and merge every metric sharing a start time into one Segment. The observation's display name
 * decides what is set: steps with a distance derived from the profile step length, calories, or
 * sleep qualities. getDayInfoFromDeviceObservationReport returns one DayInfo dated now.
 * getDayManualObservationReport splits the segments into at most two DayInfo objects by day.
 */
package fr.sybenex.bewellconnect.mycoach.data.logic;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.mycoach.data.holders.DayInfo;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.mycoach.data.holders.SyncFlag;
import fr.sybenex.bewellconnect.mytensio.data.holders.Channel;
import fr.sybenex.bewellconnect.mytensio.data.holders.DeviceObservationReport;
import fr.sybenex.bewellconnect.mytensio.data.holders.Metric;
import fr.sybenex.bewellconnect.mytensio.data.holders.Observation;
import fr.sybenex.bewellconnect.mytensio.data.holders.ValueQuantity;
import fr.sybenex.bewellconnect.mytensio.data.holders.VirtualDevice;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayInfoLogic {

    /**
     * Display names compared with the first coding of each observation to choose which Segment
     * field gets its value; a name matching none leaves the segment as created.
     */
    public static final String STEPS = "Number of steps in unspecified time Pedometer";
    public static final String DISTANCE = "Distance walked in unspecified time Pedometer";
    public static final String CALORIES = "Calories burned in unspecified time Pedometer";
    public static final String SLEEP_QUALITY = "Quality of sleep";

    private static final String TAG = "coach_syncing";

    /**
     * Builds one DayInfo dated now from every metric in the reports, whatever day they fall on.
     * Segments get the SERVER sync flag, so SegmentsLogic.filterLocalSegments keeps them and
     * getNotSyncedData drops them.
     */
    public static DayInfo getDayInfoFromDeviceObservationReport(Date now, DeviceObservationReport[] observationReports) {
        DayInfo dayInfo;
        Map<Long, Segment> segmentsMap = new HashMap<Long, Segment>();
        for (DeviceObservationReport deviceObservationReport : observationReports) {
            VirtualDevice virtualDevice = deviceObservationReport.getVirtualDevice().get(0);
            Channel channel = virtualDevice.getChannel().get(0);
            for (Metric metric : channel.getMetric()) {
                Segment segment;
                Observation observation = metric.getObservation();
                Logs.d(TAG, "observation: " + observation.toString());
                String whatIsIt = observation.getName().getCoding().get(0).getDisplay();
                Long keyDate = observation.getStartDate().getTime();
                // Metrics with the same start time share one Segment, so steps, calories and sleep
                // for one slot end in a single entry; size and index come from the first of them
                // seen.
                if (segmentsMap.containsKey(keyDate)) {
                    segment = segmentsMap.get(keyDate);
                } else {
                    segment = new Segment();
                    segmentsMap.put(keyDate, segment);
                    segment.setDate(observation.getStartDate());
                    // Segment size is the observation length in milliseconds. The index set next
                    // counts whole SEGMENT_SIZE_MS lengths from the observation start back to now,
                    // truncated. A start 2.5 lengths before now gives 2, and a start after now
                    // gives 0 or a negative index.
                    segment.setSegmentSize(observation.getEndDate().getTime() - observation.getStartDate().getTime());
                    segment.setSyncFlag(SyncFlag.SERVER);
                    // Segments are 15 minutes long
                    segment.setIndex((int) ((now.getTime() - observation.getStartDate().getTime()) / Segment.SEGMENT_SIZE_MS));
                }
                Float value = observation
                        .getValueQuantity()
                        .get(0)
                        .getValue();
                switch (whatIsIt) {
                    case STEPS:
                        segment.setSteps(value);
                        // Distance is steps times the profile's integer step length divided by
                        // 100; 1000 steps with a step length of 70 give 700.
                        segment.setDistance(value
                                        * Dao.profile().getCurrentProfile().getIntStepLength() / 100.0F
                        );
                        break;
                    case CALORIES:
                        segment.setCalories(value.floatValue());
                        break;
                    case SLEEP_QUALITY:
                        // Only the first value quantity is null-checked; when it is present, every
                        // value quantity becomes one sleep quality entry and mode is set to 1.
                        if (value != null) {
                            segment.setSleepQuality(getSleepQuality(observation.getValueQuantity()));
                            segment.setMode(1);
                        }
                        break;
                }
            }
        }
        dayInfo = new DayInfo();
        dayInfo.setDate(now);
        dayInfo.setPedometerData(segmentsMap);

        return dayInfo;
    }

    /**
     * Merges metrics exactly as getDayInfoFromDeviceObservationReport does, but groups the
     * segments by day instead of stamping them with now; here now only feeds segment indexes.
     */
    public static List<DayInfo> getDayManualObservationReport(
            Date now,
            DeviceObservationReport[] observationReports
    ) {
        Map<Long, Segment> segmentsMap = new HashMap<Long, Segment>();
        Segment segment;
        for (DeviceObservationReport deviceObservationReport : observationReports) {
            VirtualDevice virtualDevice = deviceObservationReport.getVirtualDevice().get(0);
            Channel channel = virtualDevice.getChannel().get(0);
            for (Metric metric : channel.getMetric()) {
                Observation observation = metric.getObservation();
                Logs.d(TAG, "observation: " + observation.toString());
                String whatIsIt = observation.getName().getCoding().get(0).getDisplay();
                Long keyDate = observation.getStartDate().getTime();
                if (segmentsMap.containsKey(keyDate)) {
                    segment = segmentsMap.get(keyDate);
                } else {
                    segment = new Segment();
                    segmentsMap.put(keyDate, segment);
                    segment.setDate(observation.getStartDate());
                    segment.setSegmentSize(observation.getEndDate().getTime() - observation.getStartDate().getTime());
                    segment.setSyncFlag(SyncFlag.SERVER);
                    // Segments are 15 minutes long
                    segment.setIndex((int) ((now.getTime() - observation.getStartDate().getTime()) / Segment.SEGMENT_SIZE_MS));
                }
                Float value = observation
                        .getValueQuantity()
                        .get(0)
                        .getValue();
                switch (whatIsIt) {
                    case STEPS:
                        segment.setDistance(value
                                * Dao.profile().getCurrentProfile().getIntStepLength() / 100.0F
                        );
                        segment.setSteps(value);
                        break;
                    case CALORIES:
                        segment.setCalories(value.floatValue());
                        break;
                    case SLEEP_QUALITY:
                        if (value != null) {
                            segment.setSleepQuality(getSleepQuality(observation.getValueQuantity()));
                            segment.setMode(1);
                        }
                        break;
                }
            }
        }
        // Split the segments into the day of the first one and the other day
        Map<Long, Segment> sameDay = new HashMap<>();
        Map<Long, Segment> otherDay = new HashMap<>();
        Calendar calendar = Calendar.getInstance();
        if (segmentsMap.isEmpty()) {
            return new ArrayList<>();
        }
        // HashMap order is unspecified, so the reference day comes from an arbitrary segment, not
        // necessarily the earliest. An empty segment map gives an empty list above.
        long firstElement = segmentsMap.keySet().toArray(new Long[0])[0];
        calendar.setTime(new Date(firstElement));
        int firstDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Only DAY_OF_MONTH is compared. A segment from another month with the same day number
        // joins the reference group, and segments from every other day number go together into the
        // second group.
        for (Long time : segmentsMap.keySet()) {
            calendar.setTime(new Date(time));
            if (calendar.get(Calendar.DAY_OF_MONTH) == firstDay) {
                sameDay.put(time, segmentsMap.get(time));
            } else {
                otherDay.put(time, segmentsMap.get(time));
            }
        }
        DayInfo dayInfo;
        List<DayInfo> result = new ArrayList<>();
        if (sameDay.size() > 0) {
            dayInfo = new DayInfo();
            dayInfo.setDate(DateUtils2.getStartOfDay(new Date(firstElement)));
            dayInfo.setPedometerData(sameDay);
            result.add(dayInfo);
        }
        if (otherDay.size() > 0) {
            dayInfo = new DayInfo();
            // The second DayInfo takes its date from an arbitrary key of its group, by the same
            // HashMap ordering as the reference day.
            long firstElementInOtherDay = (Long) otherDay.keySet().toArray()[0];
            dayInfo.setDate(DateUtils2.getStartOfDay(new Date(firstElementInOtherDay)));
            dayInfo.setPedometerData(otherDay);
            result.add(dayInfo);
        }
        return result;
    }

    /**
     * Converts each value quantity to an int, truncating fractions, so 2.7 becomes 2; the array
     * length equals the list size, and an empty list gives an empty array.
     */
    private static int[] getSleepQuality(List<ValueQuantity> valueQuantityList) {
        int[] qualities = new int[valueQuantityList.size()];
        for (int i = 0; i < valueQuantityList.size(); i++) {
            qualities[i] = valueQuantityList.get(i).getValue().intValue();
        }
        return qualities;
    }
}

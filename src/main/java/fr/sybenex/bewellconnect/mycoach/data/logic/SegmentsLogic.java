/*
 * Static helpers over stored DayInfo records: rounding a time to its 15-minute slot, indexing
 * stored days by profile and date, and picking out segments by sync flag.
 */
package fr.sybenex.bewellconnect.mycoach.data.logic;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.mycoach.data.holders.DayInfo;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.mycoach.data.holders.SyncFlag;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SegmentsLogic {
    private static final String TAG = SegmentsLogic.class.getSimpleName();
    public static final int SLEEP_START_HOUR = 18;

    /**
     * Rounds the given calendar down to its 15-minute boundary and changes it in place;
     * 10:37:42.500 becomes 10:30:00.000, and that time in milliseconds is returned.
     */
    public static long getCurrentSegmentTime(Calendar calendar) {
        int minutes = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.MINUTE, minutes - minutes % 15);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        return calendar.getTimeInMillis();
    }

    public static Map<String, DayInfo> getMeasurementsAsHashMap() {
        List<DayInfo> allInfos = Dao.coach().getAllMeasurementsFromDB();
        Map<String, DayInfo> allInfosMap = new HashMap<>();
        for (DayInfo dayInfo : allInfos) {
            // Key is the profile id and the date in milliseconds joined as text, so profile abc on
            // day 86400000 gives abc86400000. A null profile id becomes the text null, and a later
            // day with the same key replaces the earlier one.
            allInfosMap.put(dayInfo.getProfileId() + dayInfo.getDate().getTime(), dayInfo);
        }
        return allInfosMap;
    }

    public static List<DayInfo> getNotSyncedData(String currentProfileId) {
        return getNotSyncedData(Dao.coach().getAllMeasurementsFromDB(), currentProfileId);
    }

    /**
     * Keeps days of the given profile and, within each, only PEDOMETER_LOCAL segments, dropping
     * days left empty. The pedometer maps of the given DayInfo objects are pruned in place, so a
     * caller's own list loses the other segments too.
     */
    public static List<DayInfo> getNotSyncedData(List<DayInfo> allInfos, String currentProfileId) {
        Logs.d(TAG, "getNotSyncedData bef " + allInfos.size());
        allInfos = filterDays(allInfos, currentProfileId);
        Logs.d(TAG, "getNotSyncedData aft " + allInfos.size());

        List<DayInfo> currentProfileDaysNotSynced = new ArrayList<>();
        for (DayInfo dayInfo : allInfos) {
            Logs.d(TAG, "getNotSyncedData _bef " + dayInfo.getPedometerData().size());
            filterSegments(dayInfo.getPedometerData(), SyncFlag.PEDOMETER_LOCAL);
            Logs.d(TAG, "getNotSyncedData _aft " + dayInfo.getPedometerData().size());
            if (!dayInfo.getPedometerData().isEmpty()) {
                currentProfileDaysNotSynced.add(dayInfo);
            }
        }
        return currentProfileDaysNotSynced;
    }

    private static List<DayInfo> filterDays(List<DayInfo> allInfos, String currentProfileId) {
        List<DayInfo> returnList = new ArrayList<>();
        for (DayInfo dayInfo : allInfos) {
            // Days with a null profile id never match, and a null currentProfileId matches none.
            if (dayInfo.getProfileId() != null && dayInfo.getProfileId().equals(currentProfileId)) {
                returnList.add(dayInfo);
            }
        }
        return returnList;
    }

    /**
     * Rebuilds through a copy, then clear plus putAll, so the caller's map object itself holds the
     * result.
     */
    private static void filterSegments(Map<Long, Segment> segmentMap, SyncFlag mode) {
        Map<Long, Segment> newMap = new HashMap<>();
        for (Long key : segmentMap.keySet()) {
            if (segmentMap.get(key).getSyncFlag() == mode) {
                newMap.put(key, segmentMap.get(key));
            }
        }
        segmentMap.clear();
        segmentMap.putAll(newMap);
    }

    public static void filterLocalSegments(Map<Long, Segment> segmentMap) {
        // Removes PEDOMETER_LOCAL and MANUAL_LOCAL segments through the iterator, which allows
        // removal during the loop; SERVER and any other flags stay.
        for (Iterator<Map.Entry<Long, Segment>> iterator = segmentMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Long, Segment> entry = iterator.next();
            if (entry.getValue().getSyncFlag() == SyncFlag.PEDOMETER_LOCAL || entry.getValue().getSyncFlag() == SyncFlag.MANUAL_LOCAL) {
                iterator.remove();
            }
        }
    }
}

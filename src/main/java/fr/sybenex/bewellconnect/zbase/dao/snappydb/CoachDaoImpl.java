/*
 * Stores the coach module's per-profile data in SnappyDB: daily DayInfo records, heart-rate days,
 * pedometer alarms, a pulse-mode count, a last-synced day and several flags. Every method shown
 * locks on db, and failures are logged and turned into a fallback value such as null, -1, false or
 * an empty collection rather than thrown. Day records live under "coach:<profile>:<yyyy:MM:dd>",
 * so range and prefix scans over those keys select days. The last-synced day is also held in the
 * per-instance cache, which getLastSync reads before the database.
 */
package fr.sybenex.bewellconnect.zbase.dao.snappydb;

import com.dralerio.utils.Logs;
import com.snappydb.SnappydbException;

import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.mycoach.data.DayHRData;
import fr.sybenex.bewellconnect.mycoach.data.holders.DayInfo;
import fr.sybenex.bewellconnect.mycoach.data.holders.PedometerAlarmData;
import fr.sybenex.bewellconnect.zbase.dao.DayInfoDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CoachDaoImpl extends BaseDaoImpl implements DayInfoDao {

    private static final String TAG = CoachDaoImpl.class.getSimpleName();

    /**
     * The zero-padded year, month, day pattern makes day keys for one profile sort in date order,
     * which the range scan in getDayInfos relies on.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd", Locale.getDefault());

    private static final String KEY = "coach";
    private static final String KEY_PREFIX_DEVICE = "key_prefix_device:";
    private static final String BATTERY_LEVEL = "battery_level";
    private static final String COACH_APP_OPENED = "otherz_coach_app:coach_app_opened";
    private static final String OTHER_DATA_KEY = "others";
    private static final String LAST_PEDOMETER_SYNCED_DAY = "last_synced_day";
    private static final String LAST_PROFILE_ID = "otherscoach_last_profile_id";

    public CoachDaoImpl() {
        super(KEY);
    }

    private String dayKey(String profileId, Date date) {
        return buildKey(KEY, profileId, dateFormat.format(date));
    }

    private String lastSyncedDayKey(String profileId) {
        return buildKey(OTHER_DATA_KEY, profileId, LAST_PEDOMETER_SYNCED_DAY);
    }

    /**
     * Reads the value saveCount writes under "PULSEMODE:<profile>:"; -1 means either no value
     * stored or a read failure.
     */
    @Override
    public int countDays(String profileId) {
        synchronized (db) {
            try {
                String countKey = buildKey("PULSEMODE", profileId, "");
                if (!db.exists(countKey)) {
                    return -1;
                }
                return db.getInt(countKey);
            } catch (SnappydbException e) {
                Logs.e(e);
                return -1;
            }
        }
    }

    /**
     * Returns null both when no record exists for that day and when the read fails.
     */
    @Override
    public DayInfo getDayInfo(String profileId, Date date) {
        synchronized (db) {
            String dayKey = dayKey(profileId, date);

            try {
                if (!db.exists(dayKey)) {
                    return null;
                }
                return db.getObject(dayKey, DayInfo.class);
            } catch (SnappydbException e) {
                Logs.e(e);
                return null;
            }
        }
    }

    /**
     * Any failure part way through is caught and logged, so the list may hold only the records
     * read before it.
     */
    @Override
    public List<DayInfo> getDayInfos(String profileId, Date beginningOfWeek, Date endOfWeek) {
        synchronized (db) {
            List<DayInfo> dayInfos = new ArrayList<>();

            String startKey = dayKey(profileId, beginningOfWeek);
            String endKey = dayKey(profileId, endOfWeek);

            try {
                String[] keys = db.findKeysBetween(startKey, endKey);
                for (String key : keys) {
                    dayInfos.add(db.getObject(key, DayInfo.class));
                }
            } catch (Exception e) {
                Logs.e(e);
            }

            return dayInfos;
        }
    }

    /**
     * Overwrites any earlier record for the same profile and calendar day, since the key uses only
     * the formatted date.
     */
    @Override
    public void save(DayInfo dayInfo) {
        synchronized (db) {
            String dayKey = dayKey(dayInfo.getProfileId(), dayInfo.getDate());
            try {
                db.put(dayKey, dayInfo);
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    /**
     * Key "PEDO:<mac>:<index>" is built by hand, outside buildKey and the coach prefix; getAlarms
     * finds these entries by the "PEDO:<mac>" prefix.
     */
    @Override
    public void saveAlarmData(PedometerAlarmData alarmData) {
        synchronized (db) {
            try {
                String key = "PEDO:" + alarmData.getPedometerMac() + ":" + alarmData.getIndex();
                db.put(key, alarmData);
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    @Override
    public void saveCount(String profileId, int timePeriodSelected) {
        synchronized (db) {
            try {
                String countKey = buildKey("PULSEMODE", profileId, "");
                db.putInt(countKey, timePeriodSelected);
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    /**
     * Keyed by the day's start time in milliseconds; getHeartRate finds the record only if that
     * value equals DateUtils2's start of the requested day.
     */
    @Override
    public void saveHeartRate(String profileId, DayHRData dayData) {
        String dayHrKey = buildKey("HR", profileId, String.valueOf(dayData.getBeginningOfDay()));
        synchronized (db) {
            try {
                db.put(dayHrKey, dayData);
            } catch (SnappydbException e) {
                Logs.e(TAG, "saveDayHRData()", e);
            }
        }
    }

    /**
     * Writes under the caller's raw key with no prefix; hasData reads the same key back.
     */
    @Override
    public void setCompleted(String key, boolean value) {
        synchronized (db) {
            try {
                db.putBoolean(key, value);
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    /**
     * Paired with isReady, which reports false until this flag has been written.
     */
    @Override
    public void setEnabled(boolean coachAppOpened) {
        synchronized (db) {
            try {
                db.putBoolean(COACH_APP_OPENED, coachAppOpened);
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    /**
     * Normalizes the date to its day start so any moment in the day finds the record; absent data
     * yields DayHRData.EMPTY, and only a read failure yields null.
     */
    @Override
    public DayHRData getHeartRate(String profileId, Date day) {
        String dayHRDKey = buildKey("HR", profileId, String.valueOf(DateUtils2.getStartOfCurrentDay(day).getTime()));
        synchronized (db) {
            try {
                if (!db.exists(dayHRDKey)) {
                    return DayHRData.EMPTY;
                } else {
                    return db.getObject(dayHRDKey, DayHRData.class);
                }
            } catch (SnappydbException e) {
                Logs.e(TAG, "getDayHRData()", e);
            }
        }
        return null;
    }

    /**
     * The cache is updated before the write, so getLastSync on this instance returns the new date
     * even if the database write fails.
     */
    @Override
    public void setLastSync(String profileId, Date lastdayStored) {
        synchronized (db) {
            String dayKey = lastSyncedDayKey(profileId);
            cache.put(dayKey, lastdayStored);
            try {
                db.put(dayKey, lastdayStored);
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    @Override
    public boolean isReady() {
        synchronized (db) {
            try {
                if (!db.exists(COACH_APP_OPENED)) {
                    return false;
                }
                return db.getBoolean(COACH_APP_OPENED);
            } catch (SnappydbException e) {
                Logs.e(e);
                return false;
            }
        }
    }

    /**
     * Cache hits skip the database entirely; the cache is per instance, so another instance reads
     * the stored value.
     */
    @Override
    public Date getLastSync(String profileId) {
        synchronized (db) {
            String lastSyncedDayKey = lastSyncedDayKey(profileId);
            if (cache.containsKey(lastSyncedDayKey)) {
                return (Date) cache.get(lastSyncedDayKey);
            }
            try {
                if (!db.exists(lastSyncedDayKey)) {
                    return null;
                }
                return db.getObject(lastSyncedDayKey, Date.class);
            } catch (SnappydbException e) {
                Logs.e(e);
                return null;
            }
        }
    }

    /**
     * The first argument fills the profile slot of the day key, matching what save uses for the
     * profile id.
     */
    @Override
    public void deleteDay(String deviceMac, Date dayKey) {
        synchronized (db) {
            String keyTodelete = dayKey(deviceMac, dayKey);
            try {
                if (db.exists(keyTodelete)) {
                    db.del(keyTodelete);
                }
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    /**
     * Removes only keys starting with "coach", i.e. day records; heart-rate, alarm, pulse-mode and
     * flag entries stay.
     */
    @Override
    public void deleteAll() {
        synchronized (db) {
            try {
                String[] keys = db.findKeys(KEY);
                for (String key : keys) {
                    db.del(key);
                }
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    /**
     * Records the profile id under a fixed key that getUserId later returns.
     */
    @Override
    public void clearUser(String profileId) {
        synchronized (db) {
            try {
                db.put(LAST_PROFILE_ID, profileId);
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    /**
     * All heart-rate days for the profile are read under the lock, then filtered outside it to
     * those with STATUS_NOT_SYNCED; a read failure returns null, no data returns an empty list.
     */
    @Override
    public List<DayHRData> getHeartRates(String profileId) {
        String key = buildKey("HR", profileId, "");
        List<DayHRData> dayHRDatas = new ArrayList<>();

        synchronized (db) {
            try {
                String[] allDates = db.findKeys(key);
                if (allDates.length > 0) {
                    for (String date : allDates) {
                        DayHRData dayHRData = db.getObject(date, DayHRData.class);
                        dayHRDatas.add(dayHRData);
                    }
                }

            } catch (SnappydbException e) {
                Logs.e(TAG, "getDayHRDataToSync()", e);
                return null;
            }
        }

        List<DayHRData> hrDataSync = new ArrayList<>();
        for (DayHRData dayHRData : dayHRDatas) {
            if (dayHRData.getSyncStatus() == DayHRData.STATUS_NOT_SYNCED) {
                hrDataSync.add(dayHRData);
            }
        }
        return hrDataSync;
    }

    /**
     * Alarms are keyed by their index, so two stored entries with the same index leave only the
     * later one read; an empty map means none stored, null means a read failure.
     */
    @Override
    public Map<Integer, PedometerAlarmData> getAlarms(String mac) {
        synchronized (db) {
            try {
                String genKey = "PEDO:" + mac;
                String[] keys = db.findKeys(genKey);
                if (keys == null || keys.length <= 0) {
                    return new HashMap<>();
                }

                Map<Integer, PedometerAlarmData> alarmsList = new HashMap<>();
                for (String key : keys) {
                    PedometerAlarmData alarm = db.getObject(key, PedometerAlarmData.class);
                    alarmsList.put(alarm.getIndex(), alarm);
                }
                return alarmsList;
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
        return null;
    }

    /**
     * False both when the key is absent and when the read fails.
     */
    @Override
    public boolean hasData(String key) {
        synchronized (db) {
            boolean value = false;
            try {
                if (db.exists(key)) {
                    value = db.getBoolean(key);
                }
            } catch (SnappydbException e) {
                Logs.e(e);
            }
            return value;

        }
    }

    /**
     * Uses the same "coach" prefix as deleteAll, so it returns every profile's day records; on
     * failure an empty immutable list is returned.
     */
    @Override
    public List<DayInfo> getAll() {
        synchronized (db) {
            try {
                String[] keys = db.findKeys(KEY);
                List<DayInfo> result = new ArrayList<>(keys.length);
                for (String key : keys) {
                    DayInfo info = db.getObject(key, DayInfo.class);
                    result.add(info);
                }
                return result;
            } catch (SnappydbException e) {
                Logs.e(e);
                return Collections.emptyList();
            }
        }
    }

    @Override
    public String getUserId() {
        synchronized (db) {
            try {
                return !db.exists(LAST_PROFILE_ID) ? null : db.get(LAST_PROFILE_ID);
            } catch (SnappydbException e) {
                Logs.e(e);
                return null;
            }
        }
    }
}

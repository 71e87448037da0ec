/*
 * Per-user store for daily records. Through EntityDao it can list, save and delete DayInfo items,
 * and it adds lookups by user id and date or date range. It also covers pedometer alarm data, step
 * counts, heart rate data, completion and enabled flags, and a per-user last sync date.
 */
package fr.sybenex.bewellconnect.zbase.dao;

import fr.sybenex.bewellconnect.mycoach.data.DayHRData;
import fr.sybenex.bewellconnect.mycoach.data.holders.DayInfo;
import fr.sybenex.bewellconnect.mycoach.data.holders.PedometerAlarmData;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface DayInfoDao extends EntityDao<DayInfo> {
    boolean isReady();
    int countDays(String userId);
    void saveAlarmData(PedometerAlarmData data);
    void saveCount(String userId, int count);
    void setEnabled(boolean enabled);
    void deleteDay(String userId, Date date);
    void setCompleted(String userId, boolean completed);
    void setLastSync(String userId, Date date);
    void saveHeartRate(String userId, DayHRData data);
    Date getLastSync(String userId);
    void clearUser(String userId);
    DayInfo getDayInfo(String userId, Date date);
    List<DayInfo> getDayInfos(String userId, Date start, Date finish);
    List<DayHRData> getHeartRates(String userId);
    DayHRData getHeartRate(String userId, Date date);
    Map<Integer, PedometerAlarmData> getAlarms(String userId);
    String getUserId();
    boolean hasData(String userId);

    /**
     * The name CoachDaoOperator saves a day under; it is the same as save.
     */
    default void saveDayInfo(DayInfo dayInfo) {
        // Implementations only have to provide save for this method to work.
        save(dayInfo);
    }
}

/*
 * Converts alarms from two pedometer models, PedometerAlarm and PedometerVFAlarm, into one
 * serializable holder and writes edits back onto the device objects. A createFrom overload builds
 * a holder from a device alarm plus the pedometer's MAC, and the holder's setters change it. The
 * matching update overload then copies its fields onto the original device alarm, which is changed
 * in place and returned. Weekdays are kept in a seven-slot boolean array, Monday at 0 through
 * Sunday at 6. The deleted flag maps to the VF alarm's invisible display state in both directions.
 */
package fr.sybenex.bewellconnect.mycoach.data.holders;

import java.io.Serializable;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;

public class PedometerAlarmData implements Serializable {

    /**
     * Copies start time, general enable, index and the seven weekday flags; deleted keeps its
     * default false because this alarm type carries no display state.
     */
    public static PedometerAlarmData createFrom(String pedometerMac, PedometerAlarm alarm) {

        PedometerAlarmData alarmData = new PedometerAlarmData();

        alarmData.setPedometerMac(pedometerMac);
        alarmData.setHour(alarm.getStartHour());
        alarmData.setMinute(alarm.getStartMinute());
        alarmData.setEnable(alarm.isGeneralEnable());
        alarmData.setIndex(alarm.getIndex());

        alarmData.setDayEnabled(MONDAY, alarm.isMondayEnable());
        alarmData.setDayEnabled(TUESDAY, alarm.isTuesDayEnable());
        alarmData.setDayEnabled(WEDNESDAY, alarm.isWednesdayEnable());
        alarmData.setDayEnabled(THURSDAY, alarm.isThursdayEnable());
        alarmData.setDayEnabled(FRIDAY, alarm.isFridayEnable());
        alarmData.setDayEnabled(SATURDAY, alarm.isSaturdayEnable());
        alarmData.setDayEnabled(SUNDAY, alarm.isSundayEnable());

        return alarmData;
    }

    public static PedometerAlarmData createFrom(String pedometerMac, PedometerVFAlarm alarm) {

        PedometerAlarmData alarmData = new PedometerAlarmData();

        alarmData.setPedometerMac(pedometerMac);
        alarmData.setHour(alarm.getHour());
        alarmData.setMinute(alarm.getMinute());
        alarmData.setEnable(alarm.isAlarmEnable());
        alarmData.setIndex(alarm.getIndex());

        alarmData.setDayEnabled(MONDAY, alarm.isMondayRepetition());
        alarmData.setDayEnabled(TUESDAY, alarm.isTuesdayRepetition());
        alarmData.setDayEnabled(WEDNESDAY, alarm.isWednesdayRepetition());
        alarmData.setDayEnabled(THURSDAY, alarm.isThursdayRepetition());
        alarmData.setDayEnabled(FRIDAY, alarm.isFridayRepetition());
        alarmData.setDayEnabled(SATURDAY, alarm.isSaturdayRepetition());
        alarmData.setDayEnabled(SUNDAY, alarm.isSundayRepetition());

        // Only the invisible display state counts as deleted; any other state, visible included,
        // gives false.
        alarmData.setDeleted(alarm.getDisplayState()
                == PedometerVFAlarm.PedoVFAlarmDisplayState.PedoVFAlarmDisplayStateInvisible);

        return alarmData;
    }

    private boolean deleted;
    private int hour;
    private int minute;
    private boolean enable;

    private String pedometerMac;
    private int index;
    /**
     * One repeat flag per weekday, indexed by the day constants; every slot is false on a new
     * holder until a createFrom or setDayEnabled call sets it.
     */
    private boolean[] daysEnablement = new boolean[7];

    /**
     * Returns false instead of throwing for a day outside 0 to 6, so an unknown index reads as not
     * repeating.
     */
    private boolean isDayEnabled(int day) {
        if (day >= 0 && day <= 6) {
            return daysEnablement[day];
        }
        return false;
    }

    /**
     * A day outside 0 to 6 is ignored and leaves the array unchanged.
     */
    private void setDayEnabled(int day, boolean enable) {
        if (day >= 0 && day <= 6) {
            daysEnablement[day] = enable;
        }
    }

    /**
     * Update original alarm with new data
     *
     * @param origin original alarm
     * @return updated alarm
     */
    public static PedometerAlarm update(PedometerAlarm origin, PedometerAlarmData data) {

        // Writes the seven day flags and then the start hour and minute onto origin; the holder's
        // enable flag, index and deleted flag are not copied for this model.
        origin.setMondayEnable(data.isDayEnabled(MONDAY));
        origin.setTuesDayEnable(data.isDayEnabled(TUESDAY));
        origin.setWednesdayEnable(data.isDayEnabled(WEDNESDAY));
        origin.setThursdayEnable(data.isDayEnabled(THURSDAY));
        origin.setFridayEnable(data.isDayEnabled(FRIDAY));
        origin.setSaturdayEnable(data.isDayEnabled(SATURDAY));
        origin.setSundayEnable(data.isDayEnabled(SUNDAY));

        origin.setStartHour(data.hour);
        origin.setStartMinute(data.minute);

        return origin;
    }

    /**
     * Update original alarm with new data
     *
     * @param origin original alarm
     * @return updated alarm
     */
    public static PedometerVFAlarm update(PedometerVFAlarm origin, PedometerAlarmData data) {

        // Writes days, time, enable flag and display state; index and MAC are not written back, so
        // origin keeps its own slot.
        origin.setMondayRepetition(data.isDayEnabled(MONDAY));
        origin.setTuesdayRepetition(data.isDayEnabled(TUESDAY));
        origin.setWednesdayRepetition(data.isDayEnabled(WEDNESDAY));
        origin.setThursdayRepetition(data.isDayEnabled(THURSDAY));
        origin.setFridayRepetition(data.isDayEnabled(FRIDAY));
        origin.setSaturdayRepetition(data.isDayEnabled(SATURDAY));
        origin.setSundayRepetition(data.isDayEnabled(SUNDAY));

        origin.setHour(data.hour);
        origin.setMinute(data.minute);
        origin.setAlarmEnable(data.isEnable());

        // deleted true hides the alarm with the invisible state, and false always sets visible,
        // whatever state origin held before.
        origin.setDisplayState(data.isDeleted()
                ? PedometerVFAlarm.PedoVFAlarmDisplayState.PedoVFAlarmDisplayStateInvisible
                : PedometerVFAlarm.PedoVFAlarmDisplayState.PedoVFAlarmDisplayStateVisible);

        return origin;
    }

    /**
     * Indexes into daysEnablement, Monday first; they must stay within 0 to 6 or the bounds checks
     * drop the value.
     */
    private static final int MONDAY = 0;
    private static final int TUESDAY = 1;
    private static final int WEDNESDAY = 2;
    private static final int THURSDAY = 3;
    private static final int FRIDAY = 4;
    private static final int SATURDAY = 5;
    private static final int SUNDAY = 6;

    public int getHour() {
        return hour;
    }

    public int getIndex() {
        return index;
    }

    public int getMinute() {
        return minute;
    }

    public String getPedometerMac() {
        return pedometerMac;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setPedometerMac(String pedometerMac) {
        this.pedometerMac = pedometerMac;
    }
}

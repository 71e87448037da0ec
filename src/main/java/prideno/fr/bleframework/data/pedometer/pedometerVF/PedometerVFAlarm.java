/*
 * A serializable value object describing one alarm slot: its position, on/off flag, time of day,
 * category, duration, visibility and which weekdays it repeats on. The two nested enums map each
 * setting to and from a single byte, so an alarm can be rebuilt from raw values with typeOf and
 * stateOf and turned back into bytes with getValue. The class itself does no encoding or range
 * checking. Every field is set one by one through setters and read back through getters, with no
 * required call order.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

import java.io.Serializable;

public class PedometerVFAlarm implements Serializable {
    /**
     * Alarm categories, each bound to a byte from 0x00 to 0x07 in declaration order.
     */
    public enum PedoVFAlarmType {
        PedoVFAlarmTypeGetup ((byte)0x00),
        PedoVFAlarmTypeSleep ((byte)0x01),
        PedoVFAlarmTypeWorkout ((byte)0x02),
        PedoVFAlarmTypeMedicine ((byte)0x03),
        PedoVFAlarmTypeAppointment ((byte)0x04),
        PedoVFAlarmTypeParty ((byte)0x05),
        PedoVFAlarmTypeMeeting ((byte)0x06),
        PedoVFAlarmTypeCustom ((byte)0x07);

        private byte value;

        PedoVFAlarmType(byte value) {
            this.value = value;
        }

        /**
         * Decodes one byte into a category by comparing it against each known value in turn.
         */
        public static PedoVFAlarmType typeOf(byte value) {
            if (value == 0x00) {
                return PedoVFAlarmTypeGetup;
            }
            else if (value == 0x01) {
                return PedoVFAlarmTypeSleep;
            }
            else if (value == 0x02) {
                return PedoVFAlarmTypeWorkout;
            }
            else if (value == 0x03) {
                return PedoVFAlarmTypeMedicine;
            }
            else if (value == 0x04) {
                return PedoVFAlarmTypeAppointment;
            }
            else if (value == 0x05) {
                return PedoVFAlarmTypeParty;
            }
            else if (value == 0x06) {
                return PedoVFAlarmTypeMeeting;
            }
            else {
                return PedoVFAlarmTypeCustom;
            }
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Whether the alarm is shown, encoded as 0x55 for visible and 0xAA for invisible.
     */
    public enum PedoVFAlarmDisplayState {
        PedoVFAlarmDisplayStateVisible    ((byte)0x55),
        PedoVFAlarmDisplayStateInvisible  ((byte)0xAA);

        private byte value;

        PedoVFAlarmDisplayState(byte value) {
            this.value = value;
        }

        public static PedoVFAlarmDisplayState stateOf(byte value) {
            // 0x55 is 85, which is positive and fits in a byte, so the comparison needs no cast.
            if (value == 0x55) {
                return PedoVFAlarmDisplayStateVisible;
            }
            else {
                return PedoVFAlarmDisplayStateInvisible;
            }
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Slot number of this alarm; nothing here checks its range or that two alarms do not share
     * one.
     */
    private int index;
    private boolean alarmEnable;
    /**
     * Hour and minute are plain ints with no range check, so the caller must keep them within a
     * valid time of day.
     */
    private int hour;
    private int minute;
    /**
     * Stays null until setType is called, so getType can return null on a fresh instance.
     */
    private PedoVFAlarmType type;
    private int duration;
    /**
     * Defaults to Visible, unlike type, so a fresh alarm never returns a null display state.
     */
    private PedoVFAlarmDisplayState displayState = PedoVFAlarmDisplayState.PedoVFAlarmDisplayStateVisible;
    /**
     * One flag per weekday, starting with Sunday; all are false until set, so a new alarm repeats
     * on no day.
     */
    private boolean sundayRepetition;
    private boolean mondayRepetition;
    private boolean tuesdayRepetition;
    private boolean wednesdayRepetition;
    private boolean thursdayRepetition;
    private boolean fridayRepetition;
    private boolean saturdayRepetition;

    public PedoVFAlarmDisplayState getDisplayState() {
        return displayState;
    }

    public int getDuration() {
        return duration;
    }

    public int getHour() {
        return hour;
    }

    public int getIndex() {
        return index;
    }

    public int getMinute() {
        return minute;
    }

    public PedoVFAlarmType getType() {
        return type;
    }

    public boolean isAlarmEnable() {
        return alarmEnable;
    }

    public boolean isFridayRepetition() {
        return fridayRepetition;
    }

    public boolean isMondayRepetition() {
        return mondayRepetition;
    }

    public boolean isSaturdayRepetition() {
        return saturdayRepetition;
    }

    public boolean isSundayRepetition() {
        return sundayRepetition;
    }

    public boolean isThursdayRepetition() {
        return thursdayRepetition;
    }

    public boolean isTuesdayRepetition() {
        return tuesdayRepetition;
    }

    public boolean isWednesdayRepetition() {
        return wednesdayRepetition;
    }

    public void setAlarmEnable(boolean alarmEnable) {
        this.alarmEnable = alarmEnable;
    }

    public void setDisplayState(PedoVFAlarmDisplayState displayState) {
        this.displayState = displayState;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFridayRepetition(boolean fridayRepetition) {
        this.fridayRepetition = fridayRepetition;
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

    public void setMondayRepetition(boolean mondayRepetition) {
        this.mondayRepetition = mondayRepetition;
    }

    public void setSaturdayRepetition(boolean saturdayRepetition) {
        this.saturdayRepetition = saturdayRepetition;
    }

    public void setSundayRepetition(boolean sundayRepetition) {
        this.sundayRepetition = sundayRepetition;
    }

    public void setThursdayRepetition(boolean thursdayRepetition) {
        this.thursdayRepetition = thursdayRepetition;
    }

    public void setTuesdayRepetition(boolean tuesdayRepetition) {
        this.tuesdayRepetition = tuesdayRepetition;
    }

    public void setType(PedoVFAlarmType type) {
        this.type = type;
    }

    public void setWednesdayRepetition(boolean wednesdayRepetition) {
        this.wednesdayRepetition = wednesdayRepetition;
    }
}

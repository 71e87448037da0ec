/*
 * Describes one pedometer alarm slot: an index, a start and end time, a repeat period, a general
 * on switch and one enable flag per weekday, plus a caller-supplied object and name stored
 * alongside. getWeekFlag packs the seven weekday flags into a single byte bitmask, and toString
 * renders the same state as text. All fields are set through setters, and nothing checks that
 * hours, minutes or the period are in range.
 */
package prideno.fr.bleframework.data.pedometer.pedometer;

import java.util.Locale;

public class PedometerAlarm {
    private int endHour,
            endMinute,
            index,
            repeatPeriod,
            startHour,
            startMinute;
    private String extrasName;
    /**
     * Opaque object the caller can attach; this class only stores and returns it.
     */
    private Object extrasRef;
    private boolean fridayEnable,
            generalEnable,
            mondayEnable,
            saturdayEnable,
            sundayEnable,
            thursdayEnable,
            tuesDayEnable,
            wednesdayEnable;

    /**
     * Leaves every field at its default: zero times, null extras and all days disabled.
     */
    public PedometerAlarm() {
    }

    public PedometerAlarm(Object extrasRef) {
        this.extrasRef = extrasRef;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public String getExtrasName() {
        return extrasName;
    }

    public Object getExtrasRef() {
        return extrasRef;
    }

    public int getIndex() {
        return index;
    }

    public int getRepeatPeriod() {
        return repeatPeriod;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    /**
     * Sunday is bit 0 and Saturday is bit 6, so Sunday plus Wednesday gives 1 | 8 = 9 and all
     * seven days give 127. generalEnable is not part of the mask.
     */
    public byte getWeekFlag() {
        byte b = (byte) 0;
        if (sundayEnable) {
            // A plain assignment works here because b is still zero at this point.
            b = (byte) 1;
        }
        if (mondayEnable) {
            b = (byte) (b | 2);
        }
        if (tuesDayEnable) {
            b = (byte) (b | 4);
        }
        if (wednesdayEnable) {
            b = (byte) (b | 8);
        }
        if (thursdayEnable) {
            b = (byte) (b | 16);
        }
        if (fridayEnable) {
            b = (byte) (b | 32);
        }
        if (saturdayEnable) {
            // Returning early here gives the same result as setting the last bit and falling
            // through.
            return (byte) (b | 64);
        }
        return b;
    }

    public boolean isFridayEnable() {
        return fridayEnable;
    }

    public boolean isGeneralEnable() {
        return generalEnable;
    }

    public boolean isMondayEnable() {
        return mondayEnable;
    }

    public boolean isSaturdayEnable() {
        return saturdayEnable;
    }

    public boolean isSundayEnable() {
        return sundayEnable;
    }

    public boolean isThursdayEnable() {
        return thursdayEnable;
    }

    public boolean isTuesDayEnable() {
        return tuesDayEnable;
    }

    public boolean isWednesdayEnable() {
        return wednesdayEnable;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public void setExtrasName(String extrasName) {
        this.extrasName = extrasName;
    }

    public void setExtrasRef(Object extrasRef) {
        this.extrasRef = extrasRef;
    }

    public void setFridayEnable(boolean fridayEnable) {
        this.fridayEnable = fridayEnable;
    }

    public void setGeneralEnable(boolean generalEnable) {
        this.generalEnable = generalEnable;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMondayEnable(boolean mondayEnable) {
        this.mondayEnable = mondayEnable;
    }

    public void setRepeatPeriod(int repeatPeriod) {
        this.repeatPeriod = repeatPeriod;
    }

    public void setSaturdayEnable(boolean saturdayEnable) {
        this.saturdayEnable = saturdayEnable;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public void setSundayEnable(boolean sundayEnable) {
        this.sundayEnable = sundayEnable;
    }

    public void setThursdayEnable(boolean thursdayEnable) {
        this.thursdayEnable = thursdayEnable;
    }

    public void setTuesDayEnable(boolean tuesDayEnable) {
        this.tuesDayEnable = tuesDayEnable;
    }

    public void setWednesdayEnable(boolean wednesdayEnable) {
        this.wednesdayEnable = wednesdayEnable;
    }

    public String toString() {
        String[] parts = new String[3];
        // Locale.ROOT keeps the number format independent of the device locale.
        parts[0] = String.format(Locale.ROOT, "[%d] (%d min) from ", new Object[]{Integer.valueOf(this.index), Integer.valueOf(this.repeatPeriod)});
        parts[1] = String.format(Locale.ROOT, "%02d:%02d", new Object[]{Integer.valueOf(this.startHour), Integer.valueOf(this.startMinute)});
        parts[2] = String.format(Locale.ROOT, "%02d:%02d", new Object[]{Integer.valueOf(this.endHour), Integer.valueOf(this.endMinute)});
        // Weekdays are listed Monday through Sunday here, unlike the Sunday-first bit order of
        // getWeekFlag. For index 2, period 30 and 07:05 to 09:00, the first line reads "[2] (30
        // min) from 07:05 to 09:00".
        return (((((((((((parts[0] + parts[1]) + " to ") + parts[2]) + "\nGeneral") + " " + this.generalEnable) + " Week: " + this.mondayEnable) + "," + this.tuesDayEnable) + "," + this.wednesdayEnable) + "," + this.thursdayEnable) + "," + this.fridayEnable) + "," + this.saturdayEnable) + "," + this.sundayEnable;
    }
}

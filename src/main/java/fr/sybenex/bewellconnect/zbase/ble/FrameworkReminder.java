/*
 * Holds one reminder's time window, repeat settings and day flags, and derives two values from
 * them: an additive checksum and a bit mask of the enabled days.
 */
package fr.sybenex.bewellconnect.zbase.ble;

public class FrameworkReminder {

    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;
    public int repeatPeriod;
    public int index;

    public boolean generalEnable;
    public boolean sundayEnable;
    public boolean mondayEnable;
    public boolean tuesdayEnable;
    public boolean wednesdayEnable;
    public boolean thursdayEnable;
    public boolean fridayEnable;
    public boolean saturdayEnable;
    public boolean switchAlarm;
    public int noAlarm;

    public FrameworkReminder () {
        startHour = 0;
        startMinute = 0;
        endHour = 0;
        endMinute = 0;
        repeatPeriod = 0;
        index = 0;

        generalEnable = false;
        sundayEnable = false;
        mondayEnable = false;
        tuesdayEnable = false;
        wednesdayEnable = false;
        thursdayEnable = false;
        fridayEnable = false;
        saturdayEnable = false;
        switchAlarm = false;
        noAlarm = 0;
    }

    /**
     * Each hour and minute is packed as BCD, so 23 becomes 2*16+3 = 35 (0x23). This packing holds
     * only for values 0 to 99. With a start of 7:30, an end of 22:05 and nothing else set, the sum
     * is 7+48+34+5 = 94. Then repeatPeriod, index and one per set enable flag are added.
     * switchAlarm and noAlarm are left out, and the result is a full int that is not reduced to a
     * byte.
     */
    public int computeChecksum() {

        int checkSum = (startHour / 10) * 16 + (startHour % 10);
        checkSum += (startMinute / 10) * 16 + (startMinute % 10);

        checkSum += (endHour / 10) * 16 + (endHour % 10);
        checkSum += (endMinute / 10) * 16 + (endMinute % 10);

        checkSum += repeatPeriod;
        checkSum += index;

        checkSum += (generalEnable ? 1 : 0);
        checkSum += (sundayEnable ? 1 : 0);
        checkSum += (mondayEnable ? 1 : 0);
        checkSum += (tuesdayEnable ? 1 : 0);
        checkSum += (wednesdayEnable ? 1 : 0);
        checkSum += (thursdayEnable ? 1 : 0);
        checkSum += (fridayEnable ? 1 : 0);
        checkSum += (saturdayEnable ? 1 : 0);

        return checkSum;
    }

    /**
     * Sunday maps to bit 0 and each following day to the next bit, up to Saturday at bit 6 (64).
     * For example, Monday and Friday give 2+32 = 34. generalEnable does not take part.
     */
    public int getDaysMask() {
        int checkSum = 0;
        checkSum += (sundayEnable ? 1 : 0);
        checkSum += (mondayEnable ? 2 : 0);
        checkSum += (tuesdayEnable ? 4 : 0);
        checkSum += (wednesdayEnable ? 8 : 0);
        checkSum += (thursdayEnable ? 16 : 0);
        checkSum += (fridayEnable ? 32 : 0);
        checkSum += (saturdayEnable ? 64 : 0);

        return checkSum;
    }

    @Override
    public String toString() {
        return "Reminder{" +
                "startHour=" + startHour +
                ", startMinute=" + startMinute +
                ", endHour=" + endHour +
                ", endMinute=" + endMinute +
                ", repeatPeriod=" + repeatPeriod +
                ", index=" + index +
                ", generalEnable=" + generalEnable +
                ", sundayEnable=" + sundayEnable +
                ", mondayEnable=" + mondayEnable +
                ", tuesDayEnable=" + tuesdayEnable +
                ", wednesdayEnable=" + wednesdayEnable +
                ", thursdayEnable=" + thursdayEnable +
                ", fridayEnable=" + fridayEnable +
                ", saturdayEnable=" + saturdayEnable +
                ", switchAlarm=" + switchAlarm +
                ", noAlarm=" + noAlarm +
                '}';
    }

    public enum ReminderType {
        Sport,
        Drinking,
        Eating,
        Rising,
        Sleeping
    }
}

/*
 * Deprecated time-of-day value held as minutes since midnight, built from a minute count or an
 * "HH:mm" string. Static helpers compare moments with calendar times, and instance methods format
 * the value as a duration or a clock time or turn it into a Date for the current day.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.util2.DateUtils2;

import java.util.Calendar;
import java.util.Date;

@Deprecated
public class Moment {

    private static final String FORMAT = "%s:%s";

    private int minutes;

    private Moment() {
    }

    private Moment(int minutes) {
        this.minutes = minutes;
    }

    /**
     * True when the calendar's hour and minute are at or before the moment. For a moment of 8:30,
     * a time of 8:30 gives true, 8:31 gives false and 7:59 gives true.
     */
    public static boolean dateIsBeforeMoment(Calendar date, Moment moment) {
        if (date.get(Calendar.HOUR_OF_DAY) == moment.getHours() &&
                date.get(Calendar.MINUTE) <= moment.getRemainderMinutes()) {
            return true;
        } else if (date.get(Calendar.HOUR_OF_DAY) < moment.getHours()) {
            return true;
        } else {
            return false;
        }
    }

    public static Moment fromMinutes(int minutes) {
        Moment moment = new Moment(minutes);

        return moment;
    }

    /**
     * "07:45" gives 7*60+45 = 465. A missing ':' or non-numeric parts throw.
     */
    public static Moment fromString(String moment) {
        String[] hoursMinutes = moment.split(":");

        int hours = Integer.valueOf(hoursMinutes[0]);
        int minutes = Integer.valueOf(hoursMinutes[1]);

        return new Moment(hours * 60 + minutes);
    }

    /**
     * Same rule as dateIsBeforeMoment, and equal moments count as before.
     */
    public static boolean momentIsBeforeMoment(Moment begin, Moment end) {
        if (begin.getHours() == end.getHours() && begin.getRemainderMinutes() <= end.getRemainderMinutes()) {
            return true;
        } else if (begin.getHours() < end.getHours()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Chooses a string resource by which parts are zero: 90 gives hours and minutes, 45 the
     * no-hour form, 120 the no-minute form, and 0 the empty placeholder. The local minutes
     * variable hides the field.
     */
    public String getFormatedDuration() {
        int hours = minutes / 60;
        int minutes = getMinutes() % 60;

        if (hours != 0 && minutes != 0) {
            return BWCApp.getAppContext().getString(R.string.mygluco_duration_format, hours, minutes);
        } else if (hours == 0 && minutes != 0) {
            return BWCApp.getAppContext().getString(R.string.mygluco_duration_format_no_hour, minutes);
        } else if (hours != 0) {
            return BWCApp.getAppContext().getString(R.string.mygluco_duration_format_no_min, hours);
        } else {
            return BWCApp.getAppContext().getString(R.string.empty_value_with_lines);
        }
    }

    public String getFormatedTime() {
        int hours = this.minutes / 60;
        int minutes = this.minutes % 60;

        // Pads to two digits, so 5:07 shows as "05:07". Values of a day or more give hours past
        // 23.
        String hoursStr = hours > 9 ? String.valueOf(hours) : "0" + hours;
        String minutesStr = minutes > 9 ? String.valueOf(minutes) : "0" + minutes;

        return String.format(FORMAT, hoursStr, minutesStr);
    }

    public int getHours() {
        return minutes / 60;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getRemainderMinutes() {
        return minutes % 60;
    }

    /**
     * Adds the stored minutes to the day start that DateUtils2 returns for now, so the result is
     * on today's date.
     */
    public Date makeDate() {
        Date now = new Date();
        now = DateUtils2.getStartOfCurrentDay(now);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.MINUTE, this.minutes);

        return calendar.getTime();
    }

    public void setTime(int hours, int minutes) {
        this.minutes = hours * 60 + minutes;
    }

    public void setTimeFromDate(Date date) {
        Date startOfDay = DateUtils2.getStartOfCurrentDay(date);
        // Whole minutes elapsed since that day start, with seconds truncated.
        this.minutes = (int) ((date.getTime() - startOfDay.getTime()) / (1000 * 60));
    }
}

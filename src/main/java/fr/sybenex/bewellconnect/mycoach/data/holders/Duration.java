/*
 * Represents a span of hours, minutes and seconds and applies it to dates, either by Calendar
 * field arithmetic or as a millisecond length. A shared 15-minute instance serves as the pedometer
 * duration.
 */
package fr.sybenex.bewellconnect.mycoach.data.holders;

import fr.sybenex.bewellconnect.util2.DateUtils2;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Duration {
    /**
     * Created lazily by pedometerDurations and shared, so changing its public fields affects every
     * caller.
     */
    public static Duration pedometerDuration;
    public int hours;
    public int minutes;
    /**
     * No constructor sets seconds, so it stays 0 unless assigned directly; getMillis and
     * getMinutes ignore it.
     */
    public int seconds;

    public Duration(int hours, int minutes) {
        this.hours = hours;
        this.minutes = minutes;
    }

    /**
     * Adds raw milliseconds to the instant, using no Duration fields.
     */
    public static Date getEndDate(Date date, long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime() + millis);
        return calendar.getTime();
    }

    public static Duration pedometerDurations() {
        if (pedometerDuration == null) {
            pedometerDuration = new Duration(0, 15);
        }
        return pedometerDuration;
    }

    /**
     * Splits a minute count, so 135 minutes gives 2 hours and 15 minutes.
     */
    public static Duration splitMinutes(int minutes) {
        return new Duration((int) (minutes / 60), minutes % 60);
    }

    public long getDelta(Date startDate) {
        return getEndDate(startDate).getTime() - startDate.getTime();
    }

    public Date getEndDate(Date d) {
        Date date = new Date(d.getTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR, hours);
        calendar.add(Calendar.MINUTE, minutes);
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTime();
    }

    public String getEndDateFormated(Date date) {
        return DateUtils2.formatDate(getEndDate(date));
    }

    public long getMillis() {
        // Counts hours and minutes only: 1 hour 30 gives 90 minutes, that is 5,400,000 ms.
        return TimeUnit.MINUTES.toMillis(hours * 60 + minutes);
    }

    public int getMinutes() {
        return minutes + (hours * 60);
    }

    @Override
    public String toString() {
        return "" + hours + "H:" + minutes + "M";
    }
}

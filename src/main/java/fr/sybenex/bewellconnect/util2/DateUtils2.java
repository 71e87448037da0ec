package fr.sybenex.bewellconnect.util2;

import android.content.Context;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers shared by every module: the date format used on the wire (ISO 8601 with
 * milliseconds and the zone offset, e.g. "2017-03-05T14:30:00.000+0100"), the display formats and day arithmetic in the
 * default time zone.
 */
public class DateUtils2 {

    public static final String WIRE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String OFICIAL_DATE_FORMAT = "dd/MM/yyyy HH:mm";
    private static final long MINUTE_MS = 60 * 1000L;
    private static final long HOUR_MS = 60 * MINUTE_MS;
    private static final long DAY_MS = 24 * HOUR_MS;

    /**
     * Wire form of the date; null gives null.
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(WIRE_DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * Reads the wire form; null or text in another form gives null.
     */
    public static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(WIRE_DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getDateFormatOficial() {
        return OFICIAL_DATE_FORMAT;
    }

    public static String getOficialDateFormat(Date date) {
        return new SimpleDateFormat(OFICIAL_DATE_FORMAT, Locale.getDefault()).format(date);
    }

    /**
     * Date and time in the order and form of the default locale.
     */
    public static String getOficialDateFormatWithLocale(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    /**
     * The date alone, in the default locale; null gives null.
     */
    public static String formatDateForDisplay(Date date) {
        if (date == null) {
            return null;
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }

    public static String getShortLocaleDatePattern() {
        return ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern();
    }

    public static String getShortLocaleTimePattern() {
        return ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())).toPattern();
    }

    /**
     * The hour alone with its AM/PM marker ("h a") where the locale counts hours in twelves,
     * else "HH:mm"; used for hourly chart labels.
     */
    public static String getShortLocaleTimePatternAmPm() {
        return getShortLocaleTimePattern().contains("a") ? "h a" : "HH:mm";
    }

    public static String getDayAndMonthLocaleDatePattern() {
        return android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMM");
    }

    public static String getMonthAndYearLocaleDatePattern() {
        return android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMMyyyy");
    }

    /**
     * Writes the locale's AM/PM marker of a formatted time in subscript letters, e.g. "9:05 PM"
     * becomes "9:05 ₚₘ". Text without a marker is returned unchanged.
     */
    public static String formatAMPMasSubscript(String time) {
        if (time == null) {
            return null;
        }
        for (String marker : DateFormatSymbols.getInstance(Locale.getDefault()).getAmPmStrings()) {
            if (!marker.isEmpty() && time.contains(marker)) {
                StringBuilder subscript = new StringBuilder();
                for (char c : marker.toLowerCase(Locale.US).toCharArray()) {
                    subscript.append(c == 'a' ? '\u2090' : c == 'm' ? '\u2098' : c == 'p' ? '\u209A' : c);
                }
                return time.replace(marker, subscript.toString());
            }
        }
        return time;
    }

    private static Calendar calendarOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private static Calendar clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Midnight that starts the day of the given date.
     */
    public static Date getStartOfCurrentDay(Date date) {
        return clearTime(calendarOf(date)).getTime();
    }

    public static Date getStartOfDay(Date date) {
        return getStartOfCurrentDay(date);
    }

    /**
     * The last millisecond of the day of the given date.
     */
    public static Date getEndOfDay(Date date) {
        Calendar calendar = clearTime(calendarOf(date));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static Date getEndOfDate(Date date) {
        return getEndOfDay(date);
    }

    public static Date getStartOfNextDay(Date date) {
        return addDaysAndClearUnusedFields(date, 1);
    }

    public static Date getStartOfPreviousDay(Date date) {
        return addDaysAndClearUnusedFields(date, -1);
    }

    /**
     * Midnight of the day that lies the given number of days from the date.
     */
    public static Date addDaysAndClearUnusedFields(Date date, int days) {
        Calendar calendar = clearTime(calendarOf(date));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date addMinutes(Date date, int minutes) {
        Calendar calendar = calendarOf(date);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * The given hour, on the hour, of the date's day.
     */
    public static Date setHour(Date date, int hour) {
        Calendar calendar = clearTime(calendarOf(date));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTime();
    }

    public static boolean isToday(Date date) {
        return getStartOfCurrentDay(date).equals(getStartOfCurrentDay(new Date()));
    }

    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Whole days from start to end, rounded: the same time three days apart gives 3, and a week
     * from its first midnight to its last millisecond gives 7.
     */
    public static int getDaysBetweenDates(Date start, Date end) {
        return (int) Math.round((end.getTime() - start.getTime()) / (double) DAY_MS);
    }

    public static long getHoursBetween(Date start, Date end) {
        return (end.getTime() - start.getTime()) / HOUR_MS;
    }

    /**
     * Milliseconds from start to end.
     */
    public static long delta(Date start, Date end) {
        return end.getTime() - start.getTime();
    }

    public static Date convertTime(long timestamp) {
        return new Date(timestamp);
    }

    /**
     * Full months from the first calendar to the second, e.g. from 31 Jan to 28 Feb is 0 and
     * to 1 Mar is 1.
     */
    public static int getMonthsBetween(Calendar from, Calendar to) {
        int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12
                + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        if (to.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        return months;
    }

    /**
     * Full months elapsed from the earlier date to the later one.
     */
    public static long getDifferenceInMonths(Date later, Date earlier) {
        return getMonthsBetween(calendarOf(earlier), calendarOf(later));
    }

    /**
     * Full years elapsed from the earlier date to the later one, i.e. an age.
     */
    public static long getDifferenceInYears(Date later, Date earlier) {
        return getDifferenceInMonths(later, earlier) / 12;
    }

    /**
     * Age in full years today of someone born on the given day (month 1 to 12).
     */
    public static int getAge(int year, int month, int day) {
        Calendar birth = Calendar.getInstance();
        birth.clear();
        birth.set(year, month - 1, day);
        return (int) getDifferenceInYears(new Date(), birth.getTime());
    }

    /**
     * {year, month 1 to 12, day of month}.
     */
    public static int[] getBirthdayDate(Date date) {
        Calendar calendar = calendarOf(date);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * Minutes as hours, e.g. 90 gives "1h30" and 120 gives "2h"; null gives "0h".
     */
    public static String formatHoursFromMinutes(Float minutes) {
        int total = minutes == null ? 0 : Math.round(minutes);
        int hours = total / 60;
        int rest = total % 60;
        return rest == 0 ? hours + "h" : String.format(Locale.US, "%dh%02d", hours, rest);
    }

    /**
     * A duration such as "1h 05min", "12min" or "40s".
     */
    public static String getDurationStringFromMillis(Context context, long millis) {
        long hours = millis / HOUR_MS;
        long minutes = millis % HOUR_MS / MINUTE_MS;
        if (hours > 0) {
            return String.format(Locale.US, "%dh %02dmin", hours, minutes);
        }
        if (minutes > 0) {
            return minutes + "min";
        }
        return millis / 1000 + "s";
    }

    /**
     * A duration as hours and minutes, e.g. "7h05".
     */
    public static String getDurationHhMmString(Context context, long millis) {
        return String.format(Locale.US, "%dh%02d", millis / HOUR_MS, millis % HOUR_MS / MINUTE_MS);
    }

    /**
     * A duration as hours and minutes, e.g. "7h 05min".
     */
    public static String getDurationHMinString(Context context, long millis) {
        return String.format(Locale.US, "%dh %02dmin", millis / HOUR_MS, millis % HOUR_MS / MINUTE_MS);
    }

    /**
     * A duration as "HH:mm:ss".
     */
    public static String getDurationFormatedFromMs(int millis) {
        return String.format(Locale.US, "%02d:%02d:%02d", millis / HOUR_MS, millis % HOUR_MS / MINUTE_MS,
                millis % MINUTE_MS / 1000);
    }
}

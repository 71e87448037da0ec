/*
 * Classifies raw sleep readings and computes the time window for sleep charts. A raw value below 3
 * counts as deep sleep, 3 to 16 as moving or light, and 17 or more as awake, and the counting,
 * colour, label and normalizing methods all use these same two thresholds. The date methods bound
 * a sleep day at 18:00, running from 18:00 before the period to 17:59:59 at its end.
 */
package fr.sybenex.bewellconnect.mycoach.data;

import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.mycoach.chart.CoachSleepChartDataParser;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

import java.util.Calendar;
import java.util.Date;

public final class SleepLogic {


    /**
     * Colours are resolved once when the class loads, so the application context from BWCApp must
     * exist before any member is first used.
     */
    public static final int DEEP_SLEEP_COLOR = ContextCompat.getColor(BWCApp.getAppContext(), R.color.coach_good_sleep);
    public static final int MOVING_COLOR = ContextCompat.getColor(BWCApp.getAppContext(), R.color.coach_moving);
    public static final int AWAKE_COLOR = ContextCompat.getColor(BWCApp.getAppContext(), R.color.coach_awake);

    /**
     * Chart heights returned by normalizeValue for each class.
     */
    public static final int VALUE_MOVING = 15;
    public static final int VALUE_DEEP_SLEEP = 30;
    public static final int VALUE_AWAKE = 5;

    private static final int SLEEP_START_HOUR = 18;
    /**
     * Exclusive upper bounds: raw values below DEEP_SLEEP are deep and values below LIGHT are
     * moving.
     */
    private static final int DEEP_SLEEP = 3;
    private static final int LIGHT = 17;

    /**
     * One Calendar is shared by both date methods; each call resets it with setTime before use.
     */
    private static final Calendar calendar = Calendar.getInstance();

    /**
     * Increments exactly one counter per reading; for example, raw 5 counts as moving and raw 17
     * as awake.
     */
    public static void addToAggregation(int rawValue, CoachSleepChartDataParser.SleepQualityCounts counts) {
        if (rawValue < DEEP_SLEEP) {
            ++counts.deepCount;
        } else if (rawValue < LIGHT) {
            ++counts.movingCount;
        } else {
            ++counts.awakeCount;
        }
    }

    /**
     * Maps raw codes 2 and 3 to 16 and 2, and every other value to 18, the same number as
     * SLEEP_START_HOUR.
     */
    public static int convertToSleepValues(int rawValue) {
        switch (rawValue) {
            case 2:
                return 16;
            case 3:
                return 2;
            default:
                return SLEEP_START_HOUR;
        }
    }

    public static int getColor(int rawValue) {
        if (rawValue < DEEP_SLEEP) {
            return DEEP_SLEEP_COLOR;
        } else if (rawValue < LIGHT) {
            return MOVING_COLOR;
        } else {
            return AWAKE_COLOR;
        }
    }

    /**
     * For WEEK and MONTH the hour set in the switch is overwritten below, so the result is
     * 17:59:59 on the data day itself. For YEAR the day first moves to the month's last day, so
     * any day of a 30-day month gives day 30 at 17:59:59. Milliseconds become 0, and other
     * references throw.
     */
    public static Date getSleepMaxDate(Date dataDate, DateSwitcherReference reference) {
        calendar.setTime(dataDate);
        switch (reference) {
            case WEEK:
            case MONTH:
                calendar.set(Calendar.HOUR_OF_DAY, SLEEP_START_HOUR);
                break;
            case YEAR:
                int day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                break;
            default:
                throw new IllegalArgumentException("Unsupported DateSwitcher reference");
        }
        calendar.set(Calendar.HOUR_OF_DAY, SLEEP_START_HOUR - 1);

        int minutes = calendar.getActualMaximum(Calendar.MINUTE);
        calendar.set(Calendar.MINUTE, minutes);
        minutes = calendar.getActualMaximum(Calendar.SECOND);
        calendar.set(Calendar.SECOND, minutes);
        calendar.clear(Calendar.MILLISECOND);

        return calendar.getTime();
    }

    /**
     * WEEK and MONTH step back one day, which the lenient Calendar rolls into the previous month
     * from day 1. YEAR moves to the last day of the previous month, and month 0 rolls back to
     * December of the previous year. The time is then 18:00:00.000, so day 15 gives day 14 at
     * 18:00.
     */
    public static Date getSleepMinDate(Date dataDate, DateSwitcherReference reference) {
        calendar.setTime(dataDate);
        switch (reference) {
            case WEEK:
            case MONTH:
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth - 1);
                break;
            case YEAR:
                int month = calendar.get(Calendar.MONTH);
                // Day 1 is set before the month changes, so starting from day 31 and moving into a
                // 30-day month cannot overflow into the following month.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, month - 1);
                int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.DAY_OF_MONTH, actualMaximum);
                break;
            default:
                throw new IllegalArgumentException("Unsupported DateSwitcher reference");
        }

        calendar.set(Calendar.HOUR_OF_DAY, SLEEP_START_HOUR);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);

        return calendar.getTime();
    }

    /**
     * Label for the same three classes: "deep", "light" or "awake".
     */
    public static String getSleepType(int rawValue) {
        if (rawValue < DEEP_SLEEP) {
            return "deep";
        } else if (rawValue < LIGHT) {
            return "light";
        } else {
            return "awake";
        }
    }

    /**
     * For example, raw 2 gives 30, raw 10 gives 15 and raw 20 gives 5.
     */
    public static int normalizeValue(int rawValue) {
        if (rawValue < DEEP_SLEEP) {
            return VALUE_DEEP_SLEEP;
        } else if (rawValue < LIGHT) {
            return VALUE_MOVING;
        } else {
            return VALUE_AWAKE;
        }
    }

}

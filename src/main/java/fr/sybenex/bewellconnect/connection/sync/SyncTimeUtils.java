/*
 * Builds a default-time-zone Calendar for a device day plus its quarter-hour offset.
 */
package fr.sybenex.bewellconnect.connection.sync;

import java.util.Calendar;

class SyncTimeUtils {

    // timeSpan is counted in quarters of an hour
    static Calendar createDayCalendar(int year, int month, int date, int timeSpan) {
        Calendar c = Calendar.getInstance();
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.HOUR_OF_DAY);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);
        int timestampInMinutes = timeSpan * 15;

        // Calendar months start at 0, hence month - 1. For example, timeSpan 6 gives 90 minutes,
        // so the time is 01:30.
        c.set(year, month - 1, date, timestampInMinutes / 60, timestampInMinutes % 60);
        return c;
    }

}

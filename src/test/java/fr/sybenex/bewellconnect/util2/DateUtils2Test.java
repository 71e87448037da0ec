/*
 * Plain JUnit checks of DateUtils2. They cover the wire date format and its round trip, whole-day
 * counts, ages and month differences measured from today, and how an AM/PM marker is rewritten.
 */
package fr.sybenex.bewellconnect.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils2Test {

    /**
     * Dates go to the server and come back in one form, the one the local server writes too.
     */
    @Test
    public void wireDatesReadBackToTheSameInstant() {
        // The 123 ms part is not zero, so the round trip proves that milliseconds survive.
        Date now = new Date(1489325400123L);
        String wire = DateUtils2.formatDate(now);

        // The pattern is a date, a time with three-digit milliseconds, and a ±hhmm offset.
        assertTrue(wire, wire.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}[+-]\\d{4}"));
        assertEquals(now, DateUtils2.parseDate(wire));
        // 14:30 at +0100 is 13:30 UTC on 2017-03-05, which is 1488720600000 ms.
        assertEquals(new Date(1488720600000L), DateUtils2.parseDate("2017-03-05T14:30:00.000+0100"));
        // A text in any other form gives null rather than an exception.
        assertNull(DateUtils2.parseDate("05/03/2017"));
        assertNull(DateUtils2.formatDate(null));
    }

    /**
     * The pedometer sync counts 3 days for a sync 3 days ago, and coach averages divide a week by 7.
     */
    @Test
    public void daysBetweenCountsWholeDays() {
        Date now = new Date();
        Date threeDaysAgo = new Date(now.getTime() - 3 * 24 * 3600 * 1000L);
        assertEquals(3, DateUtils2.getDaysBetweenDates(threeDaysAgo, now));

        Date monday = DateUtils2.getStartOfDay(now);
        // The span runs from the start of today to the end of the day six days later, which is 7
        // days less 1 ms, and it must count as 7.
        Date sunday = DateUtils2.getEndOfDate(DateUtils2.addDaysAndClearUnusedFields(monday, 6));
        assertEquals(7, DateUtils2.getDaysBetweenDates(monday, sunday));
        // The end of a day is exactly 1 ms before the next day starts.
        assertEquals(DateUtils2.getStartOfNextDay(sunday).getTime() - 1, sunday.getTime());
    }

    /**
     * A profile's age counts only the birthdays already reached.
     */
    @Test
    public void ageCountsPassedBirthdaysOnly() {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        // The birth date is 30 years ago plus one day, so the 30th birthday is tomorrow. The age
        // is 29, and the month difference is 359 rather than 360.
        birth.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, DateUtils2.getDifferenceInYears(new Date(), birth.getTime()));
        // Calendar months start at 0, and getAge takes 1 to 12.
        assertEquals(29, DateUtils2.getAge(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH) + 1,
                birth.get(Calendar.DAY_OF_MONTH)));
        assertEquals(30 * 12 - 1, DateUtils2.getDifferenceInMonths(new Date(), birth.getTime()));
    }

    @Test
    public void amPmMarkerIsWrittenInSubscript() {
        Locale locale = Locale.getDefault();
        // The default locale is switched to US and always restored in finally, so other tests keep
        // theirs.
        Locale.setDefault(Locale.US);
        try {
            // "PM" becomes subscript letters, while the time before it stays unchanged.
            assertEquals("9:05 \u209A\u2098", DateUtils2.formatAMPMasSubscript("9:05 PM"));
            // A 24-hour time with no marker comes back as it was.
            assertEquals("21:05", DateUtils2.formatAMPMasSubscript("21:05"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}

/*
 * Groups logbook items for one day: a map from a key to items kept in issued order, plus the day
 * as a yyyy-MM-dd string that getDayDate turns into a Date.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders.logbook;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeSet;

public class LogbookRow {

    private Map<String, TreeSet<LogbookItem>> logbookItems;
    private String day;

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

    public Map<String, TreeSet<LogbookItem>> getLogbookItems() {
        return logbookItems;
    }

    public void setLogbookItems(Map<String, TreeSet<LogbookItem>> logbookItems) {
        this.logbookItems = logbookItems;
    }

    public String getDay() {
        return day;
    }

    public Date getDayDate() {
        try {
            // Any exception, including an unparsable or null day, yields null, so callers must
            // check the result.
            return dateFormat.parse(day);
        } catch (Exception pe) {
            return null;
        }
    }

    public void setDay(String day) {
        this.day = day;
    }
}

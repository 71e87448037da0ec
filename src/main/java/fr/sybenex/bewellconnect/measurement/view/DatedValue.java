/*
 * Holds a long measurement value with the Date it belongs to; the date may be null, and there are
 * no setters.
 */
package fr.sybenex.bewellconnect.measurement.view;

import java.util.Date;

public class DatedValue {
    private long value;
    private Date date;

    public DatedValue(long value, Date date) {
        this.value = value;
        this.date = date;
    }


    public long getValue() {
        return value;
    }

    public Date getDate() {
        return date;
    }
}

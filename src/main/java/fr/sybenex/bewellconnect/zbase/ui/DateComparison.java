/*
 * Declares a single check that compares two dates, leaving the ordering rule to implementers.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import java.util.Date;

public interface DateComparison {
    boolean isBefore(Date now, Date anotherDate);
}

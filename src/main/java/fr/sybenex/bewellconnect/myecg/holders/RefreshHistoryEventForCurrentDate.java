/*
 * Holds one public, mutable date; the no-argument constructor leaves it null.
 */
package fr.sybenex.bewellconnect.myecg.holders;

import java.util.Date;

public final class RefreshHistoryEventForCurrentDate {

	public Date date;

	public RefreshHistoryEventForCurrentDate() {
	}

	public RefreshHistoryEventForCurrentDate(Date date) {
		this.date = date;
	}
}

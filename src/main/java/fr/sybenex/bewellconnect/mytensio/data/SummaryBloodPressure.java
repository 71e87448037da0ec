/*
 * Immutable holder for one blood-pressure summary: systolic and diastolic values, date, tendency
 * text and grading colour. BloodPressureConverter builds one only when both values were found.
 */
package fr.sybenex.bewellconnect.mytensio.data;

import java.util.Date;

public class SummaryBloodPressure {

	//CHECKSTYLE:OFF
	public final int systolic;
	public final int diastolic;
	public final Date date;
	public final String tendency;
	public final int color;
	//CHECKSTYLE:ON

	public SummaryBloodPressure(int systolic, int diastolic, Date date, String tendency, int color) {
		this.systolic = systolic;
		this.diastolic = diastolic;
		this.date = date;
		this.tendency = tendency;
		this.color = color;
	}
}

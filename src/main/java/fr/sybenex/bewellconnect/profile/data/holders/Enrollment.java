/*
 * Holds an enrollment value string and its completion date, both kept as raw strings with no
 * parsing or checks.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import java.io.Serializable;

public class Enrollment implements Serializable {
	private String value;
	private String completionDate;

	public String getCompletionDate() {
		return completionDate;
	}

	public String getValue() {
		return value;
	}

	public void setCompletionDate(String completionDate) {
		this.completionDate = completionDate;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

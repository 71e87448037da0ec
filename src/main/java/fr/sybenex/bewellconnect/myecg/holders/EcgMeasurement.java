/*
 * Serializable record of one named value: a field name, its units and an integer value, each read
 * and written through plain accessors with no checks.
 */
package fr.sybenex.bewellconnect.myecg.holders;

import java.io.Serializable;

public class EcgMeasurement implements Serializable {
	private String fieldName;
	private String units;
	private int value;

	public EcgMeasurement() {
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getUnits() {
		return units;
	}

	public int getValue() {
		return value;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public void setValue(int value) {
		this.value = value;
	}
}

/*
 * Serializable request wrapping a Medicine payload with a type string and a patient id, all set
 * and read through plain accessors.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import java.io.Serializable;

public class MedicineRequest implements Serializable {

	private String type;
	private String patientId;
	private Medicine medicine;

	public Medicine getMedicine() {
		return medicine;
	}

	public String getPatientId() {
		return patientId;
	}

	public String getType() {
		return type;
	}

	public void setMedicine(Medicine medicine) {
		this.medicine = medicine;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public void setType(String type) {
		this.type = type;
	}
}

/*
 * Response holder with separate lists of insulin and pill Medication objects. Both stay null until
 * set.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import java.util.List;

public class MedicineResponse {

	private List<Medication> insulins;
	private List<Medication> pills;

	public MedicineResponse() {
		// empty
	}

	public List<Medication> getInsulins() {
		return insulins;
	}

	public List<Medication> getPills() {
		return pills;
	}

	public void setInsulins(List<Medication> insulins) {
		this.insulins = insulins;
	}

	public void setPills(List<Medication> pills) {
		this.pills = pills;
	}
}

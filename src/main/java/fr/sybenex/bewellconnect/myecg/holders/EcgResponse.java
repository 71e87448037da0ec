/*
 * Wraps an array of response items, stored in a field named results but exposed as getResult and
 * setResult.
 */
package fr.sybenex.bewellconnect.myecg.holders;

public class EcgResponse {
	EcgResponseItem[] results;

	public EcgResponse() {
	}

	public EcgResponseItem[] getResult() {
		return results;
	}

	public void setResult(EcgResponseItem[] results) {
		this.results = results;
	}
}

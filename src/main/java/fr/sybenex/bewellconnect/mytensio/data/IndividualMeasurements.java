/*
 * Immutable, serializable record of one reading: a timestamp, a reading label and its typed values
 * as TensioMeasurements, carried in the array of TensioMeasurementWS.
 */
package fr.sybenex.bewellconnect.mytensio.data;

import java.io.Serializable;

public class IndividualMeasurements implements Serializable {

	//CHECKSTYLE:OFF
	public final long timestamp;
	public final String measurementReading;
	public final TensioMeasurements[] tensioMeasurements;

	public IndividualMeasurements(long timestamp, String measurementReading, TensioMeasurements[] tensioMeasurements) {
		this.timestamp = timestamp;
		this.measurementReading = measurementReading;
		this.tensioMeasurements = tensioMeasurements;
	}
	//CHECKSTYLE:ON
}

/*
 * Immutable, serializable typed value with its units and grading, used as one entry of
 * IndividualMeasurements.
 */
package fr.sybenex.bewellconnect.mytensio.data;

import java.io.Serializable;

public class TensioMeasurements implements Serializable
{

	//CHECKSTYLE:OFF
	public final String type;
	public final double value;
	public final String units;
	public final String grading;
	/**
	 * Boxed so that it can be null: the four-argument constructor leaves it null when no
	 * heart-beat regularity is given.
	 */
	public final Boolean regularHeartBeat;

	public TensioMeasurements(String type, double value, String units, String grading) {
		this.type = type;
		this.value = value;
		this.units = units;
		this.grading = grading;
		this.regularHeartBeat = null;

	}

	public TensioMeasurements(String type, double value, String units, String grading, boolean regularHeartBeat) {
		this.type = type;
		this.value = value;
		this.units = units;
		this.grading = grading;
		this.regularHeartBeat = regularHeartBeat;
	}
	//CHECKSTYLE:ON
}

/*
 * Serializable holder for a status string and an array of message strings.
 */
package fr.sybenex.bewellconnect.mythermo.data;

import java.io.Serializable;

public class TermoMeasurementWSResponse implements Serializable {
	public String status;
	public String[] messages;
}

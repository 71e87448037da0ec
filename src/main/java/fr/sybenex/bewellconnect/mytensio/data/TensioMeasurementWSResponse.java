/*
 * Serializable reply holding a status string and an array of messages, both public and mutable.
 */
package fr.sybenex.bewellconnect.mytensio.data;

import java.io.Serializable;

public class TensioMeasurementWSResponse implements Serializable {

	//CHECKSTYLE:OFF
	public String[] messages;
	public String status;
	//CHECKSTYLE:ON
}

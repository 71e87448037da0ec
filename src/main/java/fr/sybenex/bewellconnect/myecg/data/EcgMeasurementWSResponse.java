/*
 * Reply to sendMeasurement, parsed into a status string and a list of messages.
 */
package fr.sybenex.bewellconnect.myecg.data;

import java.io.Serializable;

public class EcgMeasurementWSResponse implements Serializable {

    public String status;
    public String[] messages;
}

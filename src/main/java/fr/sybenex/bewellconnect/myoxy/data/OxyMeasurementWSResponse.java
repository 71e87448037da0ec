/*
 * Server reply to a measurement send, holding a status string and any messages.
 */
package fr.sybenex.bewellconnect.myoxy.data;

import java.io.Serializable;

public class OxyMeasurementWSResponse implements Serializable {
    public String status;
    public String[] messages;

}

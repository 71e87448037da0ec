package fr.sybenex.bewellconnect.mytensio.data.holders;

import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;

import java.io.Serializable;

/**
 * The last measurement in which an irregular heartbeat was detected; null when there is none.
 */
public class LastIHBDetectedResponse implements Serializable {

    private Measurements lastIHBDetected;

    public Measurements getLastIHBDetected() {
        return lastIHBDetected;
    }
}

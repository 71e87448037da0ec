package fr.sybenex.bewellconnect.mytensio.data.holders;

/**
 * One metric of a channel, carrying its observation.
 */
public class Metric {
    private Observation observation;

    public Observation getObservation() {
        return observation;
    }
}

package fr.sybenex.bewellconnect.mytensio.data.events;

/**
 * Event requesting the start of a measurement.
 */
public class StartMeasurementEvent {

    /**
     * Carries no data. The event type alone is the signal.
     */
    public StartMeasurementEvent() {
    }
}

/*
 * Carries one scale measurement from a device: the mac string goes to BLEEvent and the measurement
 * is stored as given, with no null check.
 */
package prideno.fr.bleframework.event.scale;

import prideno.fr.bleframework.data.scale.ScaleMeasurementData;
import prideno.fr.bleframework.event.common.BLEEvent;

public class ScaleMeasurementEvent extends BLEEvent {

    private ScaleMeasurementData measurement;

    public ScaleMeasurementEvent(String mac, ScaleMeasurementData measurement) {
        super(mac);
        this.measurement = measurement;
    }

    /**
     * Returns the stored object itself, not a copy.
     */
    public ScaleMeasurementData getMeasurement() {
        return measurement;
    }
}

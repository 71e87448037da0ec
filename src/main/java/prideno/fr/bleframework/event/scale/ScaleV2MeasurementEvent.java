/*
 * Carries one ScaleV2MeasurementData from a device; the mac string goes to BLEEvent and the
 * measurement is stored unchanged, with no null check.
 */
package prideno.fr.bleframework.event.scale;

import prideno.fr.bleframework.data.scale.ScaleV2MeasurementData;
import prideno.fr.bleframework.event.common.BLEEvent;

public class ScaleV2MeasurementEvent extends BLEEvent {

    private ScaleV2MeasurementData measurement;

    public ScaleV2MeasurementEvent(String mac, ScaleV2MeasurementData measurement) {
        super(mac);
        this.measurement = measurement;
    }

    public ScaleV2MeasurementData getMeasurement() {
        return measurement;
    }
}

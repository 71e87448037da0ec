/*
 * Wraps one thermometer reading as an event, taking the mac from the reading itself, so the
 * constructor throws a NullPointerException when given null.
 */
package prideno.fr.bleframework.event.thermometer;

import prideno.fr.bleframework.data.thermometer.ThermometerData;
import prideno.fr.bleframework.event.common.BLEEvent;

public class ThermometerEvent extends BLEEvent {

    private ThermometerData thermometerData;

    public ThermometerEvent(ThermometerData thermometerData) {
        super(thermometerData.getMac());
        this.thermometerData = thermometerData;
    }

    public ThermometerData getThermometerData() {
        return thermometerData;
    }
}

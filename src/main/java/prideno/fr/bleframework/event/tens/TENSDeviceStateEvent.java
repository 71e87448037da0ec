/*
 * Wraps a device state object as an event; the mac comes from that object, so a null state fails
 * in the constructor.
 */
package prideno.fr.bleframework.event.tens;

import prideno.fr.bleframework.data.tens.TENSDeviceStateData;
import prideno.fr.bleframework.event.common.BLEEvent;

public class TENSDeviceStateEvent extends BLEEvent {

    private TENSDeviceStateData deviceState;

    public TENSDeviceStateEvent(TENSDeviceStateData deviceState) {
        super(deviceState.getMac());
        this.deviceState = deviceState;
    }

    public TENSDeviceStateData getDeviceState() {
        return deviceState;
    }
}

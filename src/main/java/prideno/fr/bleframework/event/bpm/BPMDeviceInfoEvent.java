/*
 * Event carrying the blood-pressure monitor's device information for the device with the given
 * MAC. The object is stored and returned by its getter as given.
 */
package prideno.fr.bleframework.event.bpm;

import prideno.fr.bleframework.data.bpm.BPMDeviceInfo;
import prideno.fr.bleframework.event.common.BLEEvent;

public class BPMDeviceInfoEvent extends BLEEvent {

    private BPMDeviceInfo deviceInfo;

    public BPMDeviceInfoEvent(String mac, BPMDeviceInfo deviceInfo) {
        super(mac);
        this.deviceInfo = deviceInfo;
    }

    public BPMDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}

/*
 * Event reporting one signal strength reading for one device, stored as passed.
 */
package prideno.fr.bleframework.event.common;

public class BLEDeviceRSSIEvent extends BLEEvent {

    private int rssi;

    public BLEDeviceRSSIEvent(String mac, int rssi) {
        super(mac);
        this.rssi = rssi;
    }

    public int getRssi() {
        return rssi;
    }
}

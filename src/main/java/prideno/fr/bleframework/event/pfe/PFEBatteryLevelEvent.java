/*
 * Event reporting the PFE device's battery level for one MAC, stored as the integer passed.
 */
package prideno.fr.bleframework.event.pfe;

import prideno.fr.bleframework.event.common.BLEEvent;

public class PFEBatteryLevelEvent extends BLEEvent {

    private int batteryLevel;

    public PFEBatteryLevelEvent(String mac, int batteryLevel) {
        super(mac);
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}

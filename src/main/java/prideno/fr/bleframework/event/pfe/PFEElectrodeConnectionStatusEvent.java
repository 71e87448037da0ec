/*
 * Event reporting, as a flag for one MAC, whether the PFE device's electrodes are connected.
 */
package prideno.fr.bleframework.event.pfe;

import prideno.fr.bleframework.event.common.BLEEvent;

public class PFEElectrodeConnectionStatusEvent extends BLEEvent {

    private boolean connected;

    public PFEElectrodeConnectionStatusEvent(String mac, boolean connected) {
        super(mac);
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}

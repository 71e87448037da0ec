/*
 * Event reporting, for the device with the given MAC, whether a Kegel treatment is vibrating and
 * its cycle number, both fixed at construction.
 */
package prideno.fr.bleframework.event.pfe;

import prideno.fr.bleframework.event.common.BLEEvent;

public class KegelTreatmentStateEvent extends BLEEvent {

    private boolean vibrating;
    private int cycle;

    public KegelTreatmentStateEvent(String mac, boolean vibrating, int cycle) {
        super(mac);
        this.vibrating = vibrating;
        this.cycle = cycle;
    }

    public int getCycle() {
        return cycle;
    }

    public boolean isVibrating() {
        return vibrating;
    }
}

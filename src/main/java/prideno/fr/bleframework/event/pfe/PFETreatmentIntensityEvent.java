/*
 * Event reporting the PFE device's treatment intensity for one MAC, stored as the integer passed.
 */
package prideno.fr.bleframework.event.pfe;

import prideno.fr.bleframework.event.common.BLEEvent;

public class PFETreatmentIntensityEvent extends BLEEvent {

    private int intensity;

    public PFETreatmentIntensityEvent(String mac, int intensity) {
        super(mac);
        this.intensity = intensity;
    }

    public int getIntensity() {
        return intensity;
    }
}

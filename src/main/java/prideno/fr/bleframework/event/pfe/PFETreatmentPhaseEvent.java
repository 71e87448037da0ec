/*
 * Event giving a device's current treatment phase and total phase count, fixed at construction;
 * the constructor does not check that currentPhase lies within totalPhase.
 */
package prideno.fr.bleframework.event.pfe;

import prideno.fr.bleframework.event.common.BLEEvent;

public class PFETreatmentPhaseEvent extends BLEEvent {

    private int totalPhase;
    private int currentPhase;

    public PFETreatmentPhaseEvent(String mac, int totalPhase, int currentPhase) {
        super(mac);
        this.totalPhase = totalPhase;
        this.currentPhase = currentPhase;
    }

    public int getCurrentPhase() {
        return currentPhase;
    }

    public int getTotalPhase() {
        return totalPhase;
    }
}

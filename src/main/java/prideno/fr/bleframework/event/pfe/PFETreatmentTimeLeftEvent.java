package prideno.fr.bleframework.event.pfe;

import prideno.fr.bleframework.event.common.BLEEvent;

/**
 * Time left in the current treatment; 0 means the treatment has ended.
 */
public class PFETreatmentTimeLeftEvent extends BLEEvent {

    private int timeLeft;

    public PFETreatmentTimeLeftEvent(String mac, int timeLeft) {
        super(mac);
        this.timeLeft = timeLeft;
    }

    public int getTimeLeft() {
        return timeLeft;
    }
}

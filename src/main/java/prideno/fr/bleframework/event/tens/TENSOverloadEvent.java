/*
 * Carries an overload flag for one device's mac; the same event type carries both true and false.
 */
package prideno.fr.bleframework.event.tens;

import prideno.fr.bleframework.event.common.BLEEvent;

public class TENSOverloadEvent extends BLEEvent {

    private boolean overload;

    public TENSOverloadEvent(String mac, boolean overload) {
        super(mac);
        this.overload = overload;
    }

    public boolean isOverload() {
        return overload;
    }
}

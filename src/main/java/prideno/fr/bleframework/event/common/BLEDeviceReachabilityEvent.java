package prideno.fr.bleframework.event.common;

/**
 * Posted when a scanned device is first seen (reachable) or evicted after it stopped advertising.
 */
public class BLEDeviceReachabilityEvent extends BLEEvent {

    private boolean reachable;

    public BLEDeviceReachabilityEvent(String mac, boolean reachable) {
        super(mac);
        this.reachable = reachable;
    }

    public boolean isReachable() {
        return reachable;
    }
}

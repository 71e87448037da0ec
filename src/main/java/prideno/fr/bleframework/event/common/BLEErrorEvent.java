package prideno.fr.bleframework.event.common;

/**
 * Error of the Bluetooth set-up: 2 no Bluetooth adapter, 3 no Bluetooth LE, 4 Bluetooth disabled.
 */
public class BLEErrorEvent extends BLEEvent {

    private int errorCode;

    public BLEErrorEvent(String mac, int errorCode) {
        super(mac);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

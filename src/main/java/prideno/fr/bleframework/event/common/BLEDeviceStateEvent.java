package prideno.fr.bleframework.event.common;

/**
 * Connection state of a device: 0 GATT failure (status then holds the GATT status), 1 connecting,
 * 2 connected, 3 disconnecting, 4 disconnected, 5 ready for commands.
 */
public class BLEDeviceStateEvent extends BLEEvent {

    private int connectionState;
    private int status;

    public BLEDeviceStateEvent(String mac, int connectionState) {
        super(mac);
        this.connectionState = connectionState;
    }

    public BLEDeviceStateEvent(String mac, int connectionState, int status) {
        super(mac);
        this.connectionState = connectionState;
        this.status = status;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public int getStatus() {
        return status;
    }
}

/*
 * Base class of this package's message types; its constructor takes a device MAC, device type,
 * characteristic UUID and timestamp.
 */
package fr.sybenex.bewellconnect.zbase.ble;

public class BleMessage {

    public BleMessage(String mac, BLECenterOld.DeviceType deviceType, String characteristicUuid, long timestamp) {
    }
}

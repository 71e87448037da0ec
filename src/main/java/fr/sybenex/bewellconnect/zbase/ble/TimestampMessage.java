/*
 * A BleMessage subtype whose constructor takes a second long, timestampFromDevice, alongside the
 * common timestamp argument.
 */
package fr.sybenex.bewellconnect.zbase.ble;

public class TimestampMessage extends BleMessage {

    public TimestampMessage(String mac, BLECenterOld.DeviceType deviceType, String characteristicUuid, long timestamp,
                            long timestampFromDevice) {
        super(mac, deviceType, characteristicUuid, timestamp);
    }
}

package fr.sybenex.bewellconnect.zbase.ble;

/**
 * Message for a single value read from a device's advertisement; the first four arguments go to
 * BleMessage.
 */
public class DeviceMeasurement extends BleMessage {

    public DeviceMeasurement(String mac, BLECenterOld.DeviceType deviceType, String characteristicUuid, long timestamp,
                             int value) {
        super(mac, deviceType, characteristicUuid, timestamp);
    }
}

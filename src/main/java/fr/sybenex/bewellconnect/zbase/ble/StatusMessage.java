/*
 * A BleMessage subtype whose constructor adds one int status to the four common arguments passed
 * to BleMessage.
 */
package fr.sybenex.bewellconnect.zbase.ble;

public class StatusMessage extends BleMessage {

    public StatusMessage(String mac, BLECenterOld.DeviceType deviceType, String characteristicUuid, long timestamp,
                         int status) {
        super(mac, deviceType, characteristicUuid, timestamp);
    }
}

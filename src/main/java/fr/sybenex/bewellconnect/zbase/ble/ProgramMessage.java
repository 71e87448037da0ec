/*
 * A BleMessage subtype whose constructor adds an array of BleCharacteristic to the four common
 * arguments passed to BleMessage.
 */
package fr.sybenex.bewellconnect.zbase.ble;

public class ProgramMessage extends BleMessage {

    public ProgramMessage(String mac, BLECenterOld.DeviceType deviceType, String characteristicUuid, long timestamp,
                          BleCharacteristic[] characteristics) {
        super(mac, deviceType, characteristicUuid, timestamp);
    }
}

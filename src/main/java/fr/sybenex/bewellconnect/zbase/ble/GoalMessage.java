/*
 * A BleMessage subtype whose constructor adds a single int goal to the four common arguments
 * passed to BleMessage.
 */
package fr.sybenex.bewellconnect.zbase.ble;

public class GoalMessage extends BleMessage {

    public GoalMessage(String mac, BLECenterOld.DeviceType deviceType, String characteristicUuid, long timestamp,
                       int goal) {
        super(mac, deviceType, characteristicUuid, timestamp);
    }
}

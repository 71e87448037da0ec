/*
 * A BleMessage subtype whose constructor adds a FrameworkReminder and its ReminderType to the four
 * common arguments passed to BleMessage.
 */
package fr.sybenex.bewellconnect.zbase.ble;

public class ReminderMessage extends BleMessage {

    public ReminderMessage(String mac, BLECenterOld.DeviceType deviceType, String characteristicUuid, long timestamp,
                           FrameworkReminder reminder, FrameworkReminder.ReminderType type) {
        super(mac, deviceType, characteristicUuid, timestamp);
    }
}

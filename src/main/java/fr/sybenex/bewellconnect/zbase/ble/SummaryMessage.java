/*
 * A BleMessage subtype whose constructor adds five longs (totalSteps, calories, distance,
 * activityTime, sleepTime) to the four common arguments.
 */
package fr.sybenex.bewellconnect.zbase.ble;

public class SummaryMessage extends BleMessage {

    public SummaryMessage(String mac, BLECenterOld.DeviceType deviceType, String characteristicUuid, long timestamp,
                          long totalSteps, long calories, long distance, long activityTime, long sleepTime) {
        super(mac, deviceType, characteristicUuid, timestamp);
    }
}

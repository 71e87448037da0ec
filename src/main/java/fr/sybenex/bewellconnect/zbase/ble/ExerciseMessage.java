/*
 * A BleMessage subtype whose constructor adds id, averageHR, calories, steps, distance and quality
 * ints to the four common arguments passed to BleMessage.
 */
package fr.sybenex.bewellconnect.zbase.ble;

public class ExerciseMessage extends BleMessage {

    public ExerciseMessage(String mac, BLECenterOld.DeviceType deviceType, String characteristicUuid, long timestamp,
                           int id, int averageHR, int calories, int steps, int distance, int quality) {
        super(mac, deviceType, characteristicUuid, timestamp);
    }
}

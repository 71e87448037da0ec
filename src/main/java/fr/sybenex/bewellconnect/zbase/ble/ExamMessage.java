/*
 * A BleMessage subtype whose constructor adds id, averageHR, apnea, arrhythmia and fibrillation
 * ints to the four common arguments passed to BleMessage.
 */
package fr.sybenex.bewellconnect.zbase.ble;

public class ExamMessage extends BleMessage {

    public ExamMessage(String mac, BLECenterOld.DeviceType deviceType, String characteristicUuid, long timestamp,
                       int id, int averageHR, int apnea, int arrhythmia, int fibrillation) {
        super(mac, deviceType, characteristicUuid, timestamp);
    }
}

/*
 * A BleMessage subtype whose constructor adds id, unit, decimal, accuracy and memorySize ints to
 * the four common arguments passed to BleMessage.
 */
package fr.sybenex.bewellconnect.zbase.ble;

public class MeasurementMessage extends BleMessage {

    public MeasurementMessage(String mac, BLECenterOld.DeviceType deviceType, String characteristicUuid, long timestamp,
                              int id, int unit, int decimal, int accuracy, int memorySize) {
        super(mac, deviceType, characteristicUuid, timestamp);
    }
}

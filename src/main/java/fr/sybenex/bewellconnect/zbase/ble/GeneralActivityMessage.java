package fr.sybenex.bewellconnect.zbase.ble;

/**
 * Message for the general activity information of a day; the first four arguments go to
 * BleMessage.
 */
public class GeneralActivityMessage extends BleMessage {

    public GeneralActivityMessage(String mac, BLECenterOld.DeviceType deviceType, String characteristicUuid, long timestamp,
                                  int completePer4min, int mode, int year, int month, int day, int stepCount,
                                  int calorieCount, int distance, int timeLength, int parameter) {
        super(mac, deviceType, characteristicUuid, timestamp);
    }
}

/*
 * A BleMessage subtype built from the four common arguments plus hardware, software and
 * compatibility versions, memory size and type, a long day and a date format; only the common four
 * reach BleMessage.
 */
package fr.sybenex.bewellconnect.zbase.ble;

public class DeviceInfoMessage extends BleMessage {

    public DeviceInfoMessage(String mac, BLECenterOld.DeviceType deviceType, String characteristicUuid, long timestamp,
                             int hardwareVersion, int softwareVersion, int compatibilityVersion, int memorySize,
                             int memoryType, long day, int dateFormat) {
        super(mac, deviceType, characteristicUuid, timestamp);
    }
}

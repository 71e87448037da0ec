package fr.sybenex.bewellconnect.zbase.ble;

import java.util.BitSet;

/**
 * Message for alarm flags; the first four arguments go to BleMessage.
 */
public class AlarmFlagsMessage extends BleMessage {

    public AlarmFlagsMessage(String mac, BLECenterOld.DeviceType deviceType, String characteristicUuid, long timestamp,
                             BitSet flags) {
        super(mac, deviceType, characteristicUuid, timestamp);
    }
}

/*
 * A BleMessage that also keeps the BitSet passed to its constructor and returns that same object
 * from getFlags.
 */
package fr.sybenex.bewellconnect.zbase.ble;

import java.util.BitSet;

public class AlarmFlagsMessage extends BleMessage {

    private final BitSet flags;

    public AlarmFlagsMessage(String mac, BLECenterOld.DeviceType deviceType, String characteristicUuid, long timestamp,
                             BitSet flags) {
        super(mac, deviceType, characteristicUuid, timestamp);
        // Keeps the reference rather than a copy, so later changes to the caller's BitSet show
        // through getFlags.
        this.flags = flags;
    }

    public BitSet getFlags() {
        return flags;
    }
}

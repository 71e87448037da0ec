/*
 * Holds four-byte prefixes for kitchen-scale messages and builds the unit-setting frame. Both
 * builders return a new five-byte array holding the set-unit prefix followed by the unit as one
 * byte, with no check byte.
 */
package prideno.fr.bleframework.command;

import java.util.HashMap;

public class KitchenScaleCommand {

    /**
     * Each request prefix and its acknowledgement share bytes 2 and 3 and differ only in the first
     * two bytes.
     */
    public static final byte[] REAL_TIME_DATA_PREFIX = {(byte) 0x08, (byte) 0x07, 0x07, (byte) 0xB0};
    public static final byte[] REAL_TIME_DATA_PREFIX_ACK = {(byte) 0x09, (byte) 0x04, 0x07, (byte) 0xB0};
    public static final byte[] GET_FIRMWARE_VERSION_PREFIX = {(byte) 0x09, (byte) 0x04, 0x07, (byte) 0xB2};
    public static final byte[] GET_FIRMWARE_VERSION_PREFIX_ACK = {(byte) 0x08, 0x05, 0x07, (byte) 0xB2};
    public static final byte[] SET_UNIT_PREFIX = {(byte) 0x09, (byte) 0x05, 0x07, (byte) 0xC5};
    public static final byte[] SET_UNIT_PREFIX_ACK = {(byte) 0x08, (byte) 0x04, 0x07, (byte) 0xC5};

    @Deprecated
    public static byte[] setUnitCommandWithParameter(HashMap<String, Object> parameters) {
        // This gives the same bytes as setUnitCommand with the Integer found under UNIT. A missing
        // key throws NullPointerException.
        int UNIT = (int) (parameters.get("UNIT"));
        byte[] command = new byte[SET_UNIT_PREFIX.length + 1];
        command[0] = SET_UNIT_PREFIX[0];
        command[1] = SET_UNIT_PREFIX[1];
        command[2] = SET_UNIT_PREFIX[2];
        command[3] = SET_UNIT_PREFIX[3];
        command[4] = (byte) UNIT;
        return command;
    }

    public static byte[] setUnitCommand(int unit) {
        byte[] command = new byte[SET_UNIT_PREFIX.length + 1];
        command[0] = SET_UNIT_PREFIX[0];
        command[1] = SET_UNIT_PREFIX[1];
        command[2] = SET_UNIT_PREFIX[2];
        command[3] = SET_UNIT_PREFIX[3];
        // Only the low eight bits of unit are kept, so 256 is sent as 0.
        command[4] = (byte) unit;
        return command;
    }
}

package prideno.fr.bleframework.command;

/**
 * Frames of the baby scale: a four-byte prefix (direction, frame length, 0x07, command) followed by
 * the values. No checksum.
 */
public class BabyScaleCommand {

    public static final byte[] REAL_TIME_DATA_PREFIX = {(byte) 0x08, (byte) 0x07, 0x07, (byte) 0xB0};
    public static final byte[] SET_UNIT_PREFIX = {(byte) 0x09, (byte) 0x05, 0x07, (byte) 0xC5};

    /**
     * Only the low 8 bits of unit are sent.
     */
    public static byte[] setUnitCommand(int unit) {
        return new byte[]{SET_UNIT_PREFIX[0], SET_UNIT_PREFIX[1], SET_UNIT_PREFIX[2], SET_UNIT_PREFIX[3], (byte) unit};
    }
}

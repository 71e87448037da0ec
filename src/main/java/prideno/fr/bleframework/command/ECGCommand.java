/*
 * Builds seven-byte command frames for an ECG device. Each static method returns a newly allocated
 * array. Every frame copies a three-byte prefix into bytes 0 to 2 and puts up to three argument
 * bytes in bytes 3 to 5. It ends with a check byte equal to the low eight bits of the sum of bytes
 * 2 through 5. Commands without arguments therefore repeat the prefix's third byte as their check
 * byte, while the parameterised builders read Integer values from a HashMap under fixed upper-case
 * keys. No state is shared, so the builders can be called in any order.
 */
package prideno.fr.bleframework.command;

import java.util.HashMap;

public class ECGCommand {
    /**
     * Every prefix shares its first two bytes and differs only in the third, which is the one
     * prefix byte the check byte adds in.
     */
    public static final byte[] GET_RECORD_NUMBER_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x60};
    public static final byte[] GET_RECORD_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x61};
    public static final byte[] DELETE_RECORD_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x63};
    public static final byte[] GET_DEVICE_INFO_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x64};
    public static final byte[] START_REAL_TIME_MODE_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x65};
    public static final byte[] STOP_REAL_TIME_MODE_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x66};
    public static final byte[] GET_RECORD_WAVE_DATA_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x69};
    public static final byte[] EMPTY_OPERATION_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x70};
    public static final byte[] SET_DATE_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x7A};
    public static final byte[] SET_TIME_PREFIX = {(byte) 0x55, (byte) 0xAA, (byte) 0x7B};

    public static byte[] getRecordNumberCommand() {
        // The length is prefix length plus four, so 7 bytes. Indices 3 to 6 are written by hand
        // and rely on the prefix being exactly three bytes long.
        byte[] command = new byte[GET_RECORD_NUMBER_PREFIX.length + 4];
        command[0] = GET_RECORD_NUMBER_PREFIX[0];
        command[1] = GET_RECORD_NUMBER_PREFIX[1];
        command[2] = GET_RECORD_NUMBER_PREFIX[2];
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        // With bytes 3 to 5 all zero, the sum of bytes 2 to 5 is just the prefix's third byte, so
        // that byte doubles as the check byte.
        command[6] = GET_RECORD_NUMBER_PREFIX[2];
        return command;
    }

    public static byte[] getRecordCommandWithParameter(HashMap<String, Object> parameters) {
        // The cast unboxes an Integer, so a missing key throws NullPointerException and a Long or
        // other boxed type throws ClassCastException.
        int UNIT = (int) (parameters.get("UNIT"));
        byte[] command = new byte[GET_RECORD_PREFIX.length + 4];
        command[0] = GET_RECORD_PREFIX[0];
        command[1] = GET_RECORD_PREFIX[1];
        command[2] = GET_RECORD_PREFIX[2];
        // Only the low eight bits of UNIT reach the frame, so a UNIT of 300 is sent as 0x2C.
        command[3] = (byte) (UNIT);
        command[4] = 0x00;
        command[5] = 0x00;
        // The check byte adds UNIT to the command byte and keeps the low eight bits, so for UNIT 5
        // it is 0x61 + 5 = 0x66. The sum uses the full int, but masking with 0xFF gives the same
        // result as adding the truncated byte.
        command[6] = (byte) ((GET_RECORD_PREFIX[2] + UNIT) & 0xFF);
        return command;
    }

    public static byte[] deleteRecordCommandWithParameter(HashMap<String, Object> parameters) {
        // Read the same way as in the read-record builder, with the same exceptions for a missing
        // or non-Integer value.
        int UNIT = (int) (parameters.get("UNIT"));
        byte[] command = new byte[DELETE_RECORD_PREFIX.length + 4];
        command[0] = DELETE_RECORD_PREFIX[0];
        command[1] = DELETE_RECORD_PREFIX[1];
        command[2] = DELETE_RECORD_PREFIX[2];
        command[3] = (byte) (UNIT);
        command[4] = 0x00;
        command[5] = 0x00;
        // The check byte follows the same rule as the read-record frame, so for UNIT 2 it is 0x63
        // + 2 = 0x65.
        command[6] = (byte) ((DELETE_RECORD_PREFIX[2] + UNIT) & 0xFF);
        return command;
    }




    public static byte[] getDeviceInfoCommand() {
        byte[] command = new byte[GET_DEVICE_INFO_PREFIX.length + 4];
        command[0] = GET_DEVICE_INFO_PREFIX[0];
        command[1] = GET_DEVICE_INFO_PREFIX[1];
        command[2] = GET_DEVICE_INFO_PREFIX[2];
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = GET_DEVICE_INFO_PREFIX[2];
        return command;
    }

    public static byte[] startRealTimeModeCommand() {
        byte[] command = new byte[START_REAL_TIME_MODE_PREFIX.length + 4];
        command[0] = START_REAL_TIME_MODE_PREFIX[0];
        command[1] = START_REAL_TIME_MODE_PREFIX[1];
        command[2] = START_REAL_TIME_MODE_PREFIX[2];
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = START_REAL_TIME_MODE_PREFIX[2];
        return command;
    }

    public static byte[] stopRealTimeModeCommand() {
        byte[] command = new byte[STOP_REAL_TIME_MODE_PREFIX.length + 4];
        command[0] = STOP_REAL_TIME_MODE_PREFIX[0];
        command[1] = STOP_REAL_TIME_MODE_PREFIX[1];
        command[2] = STOP_REAL_TIME_MODE_PREFIX[2];
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = STOP_REAL_TIME_MODE_PREFIX[2];
        return command;
    }

    public static byte[] getRecordWaveDataCommandWithParameter(HashMap<String, Object> parameters) {
        int UNIT = (int) (parameters.get("UNIT"));
        byte[] command = new byte[GET_RECORD_WAVE_DATA_PREFIX.length + 4];
        command[0] = GET_RECORD_WAVE_DATA_PREFIX[0];
        command[1] = GET_RECORD_WAVE_DATA_PREFIX[1];
        command[2] = GET_RECORD_WAVE_DATA_PREFIX[2];
        command[3] = (byte) (UNIT);
        command[4] = 0x00;
        command[5] = 0x00;
        // For UNIT 1 the check byte is 0x69 + 1 = 0x6A.
        command[6] = (byte) ((GET_RECORD_WAVE_DATA_PREFIX[2] + UNIT) & 0xFF);
        return command;
    }

    public static byte[] emptyOperationCommand() {
        byte[] command = new byte[EMPTY_OPERATION_PREFIX.length + 4];
        command[0] = EMPTY_OPERATION_PREFIX[0];
        command[1] = EMPTY_OPERATION_PREFIX[1];
        command[2] = EMPTY_OPERATION_PREFIX[2];
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = EMPTY_OPERATION_PREFIX[2];
        return command;
    }

    public static byte[] setDateCommandWithParameter(HashMap<String, Object> parameters) {
        // The year travels as its offset from 2000 in a single byte, so callers pass a four-digit
        // year. An offset outside 0 to 255 wraps when cast.
        int YEAR = (int) (parameters.get("YEAR")) - 2000;
        int MONTH = (int) (parameters.get("MONTH"));
        int DAY = (int) (parameters.get("DAY"));
        byte[] command = new byte[SET_DATE_PREFIX.length + 4];
        command[0] = SET_DATE_PREFIX[0];
        command[1] = SET_DATE_PREFIX[1];
        command[2] = SET_DATE_PREFIX[2];
        command[3] = (byte) YEAR;
        command[4] = (byte) MONTH;
        command[5] = (byte) DAY;
        // The check byte sums the command byte with the year offset, month and day. These are
        // ints, but the 0xFF mask matches what adding the truncated bytes would give.
        command[6] = (byte) ((SET_DATE_PREFIX[2] + YEAR + MONTH + DAY) & 0xFF);
        return command;
    }


    public static byte[] setTimeCommandWithParameter(HashMap<String, Object> parameters) {
        int HOUR = (int) (parameters.get("HOUR"));
        int MINUTE = (int) (parameters.get("MINUTE"));
        int SECOND = (int) (parameters.get("SECOND"));
        byte[] command = new byte[SET_TIME_PREFIX.length + 4];
        command[0] = SET_TIME_PREFIX[0];
        command[1] = SET_TIME_PREFIX[1];
        command[2] = SET_TIME_PREFIX[2];
        command[3] = (byte) HOUR;
        command[4] = (byte) MINUTE;
        command[5] = (byte) SECOND;
        // For HOUR 13, MINUTE 45 and SECOND 30 the check byte is 0x7B + 13 + 45 + 30 = 211, which
        // is 0xD3.
        command[6] = (byte) ((SET_TIME_PREFIX[2] + HOUR + MINUTE + SECOND) & 0xFF);
        return command;
    }
}

/*
 * Builds byte arrays for two command formats: single-byte commands, and BW_BT1 frames of five
 * bytes (a two-byte header followed by a three-byte command triple), plus a six-byte clock
 * payload. Every method is static and stateless and returns a fresh array, so callers can change
 * the result without touching the shared constant tables.
 */
package prideno.fr.bleframework.command;

import java.util.Calendar;
import java.util.Locale;

public class BPMCommand {
    private static final byte GET_BATTERY_LEVEL = (byte)5;
    private static final byte GET_HISTORY_DATA = (byte)3;
    private static final byte GET_SERIAL_NUMBER = (byte)6;
    private static final byte LAUNCH = (byte)1;
    private static final byte RESPONSE = (byte)4;
    private static final byte TURNOFF = (byte)2;
    /**
     * The header {90, 0} is the first two bytes of every five-byte BW_BT1 frame built below.
     */
    private static final byte[] BW_BT1_CMD_HEADER = new byte[]{(byte)90, (byte)0};
    /**
     * In each three-byte triple the last byte equals the XOR of the first two, for example 1 ^ 5 =
     * 4 for the battery triple and 1 ^ 16 = 17 for the MAM mode triple.
     */
    private static final byte[] BW_BT1_CMD_LAUNCH = new byte[]{(byte)1, (byte)1, (byte)0};
    private static final byte[] BW_BT1_CMD_TURN_OFF = new byte[]{(byte)1, (byte)2, (byte)3};
    private static final byte[] BW_BT1_CMD_GET_BATTERY_LEVEL = new byte[]{(byte)1, (byte)5, (byte)4};
    private static final byte[] BW_BT1_CMD_SET_MAM_MODE = new byte[]{(byte)1, (byte)16, (byte)17};
    private static final byte[] BW_BT1_CMD_SET_SINGLE_MODE = new byte[]{(byte)1, (byte)17, (byte)16};
    private static final byte[] BW_BT1_CMD_GET_MODE = new byte[]{(byte)1, (byte)18, (byte)19};
    private static final byte[] BW_BT1_CMD_GET_SN = new byte[]{(byte)1, (byte)6, (byte)7};
    private static final byte[] BW_BT1_CMD_GET_SYSTEM_CLOCK = new byte[]{(byte)1, (byte)19, (byte)18};

    /**
     * Returns the same value as GET_BATTERY_LEVEL as a one-element array; the other single-byte
     * commands follow this pattern with their matching constant.
     */
    public static byte[] getBatteryLevelCommand() {
        return new byte[]{(byte)5};
    }

    public static byte[] getBatteryLevelCommand_BW_BT1() {
        // Copies the constants element by element into a new array, giving header then triple:
        // {90, 0, 1, 5, 4}.
        return new byte[]{BW_BT1_CMD_HEADER[0], BW_BT1_CMD_HEADER[1], BW_BT1_CMD_GET_BATTERY_LEVEL[0], BW_BT1_CMD_GET_BATTERY_LEVEL[1], BW_BT1_CMD_GET_BATTERY_LEVEL[2]};
    }

    public static byte[] getHistoryDataCommand() {
        return new byte[]{(byte)3};
    }

    public static byte[] getModeCommand_BW_BT1() {
        return new byte[]{BW_BT1_CMD_HEADER[0], BW_BT1_CMD_HEADER[1], BW_BT1_CMD_GET_MODE[0], BW_BT1_CMD_GET_MODE[1], BW_BT1_CMD_GET_MODE[2]};
    }

    public static byte[] getSerialNumberCommand() {
        return new byte[]{(byte)6};
    }

    public static byte[] getSerialNumberCommand_BW_BT1() {
        return new byte[]{BW_BT1_CMD_HEADER[0], BW_BT1_CMD_HEADER[1], BW_BT1_CMD_GET_SN[0], BW_BT1_CMD_GET_SN[1], BW_BT1_CMD_GET_SN[2]};
    }

    public static byte[] getSystemClockCommand_BW_BT1() {
        return new byte[]{BW_BT1_CMD_HEADER[0], BW_BT1_CMD_HEADER[1], BW_BT1_CMD_GET_SYSTEM_CLOCK[0], BW_BT1_CMD_GET_SYSTEM_CLOCK[1], BW_BT1_CMD_GET_SYSTEM_CLOCK[2]};
    }

    public static byte[] launchCommand() {
        return new byte[]{(byte)1};
    }

    public static byte[] launchCommand_BW_BT1() {
        return new byte[]{BW_BT1_CMD_HEADER[0], BW_BT1_CMD_HEADER[1], BW_BT1_CMD_LAUNCH[0], BW_BT1_CMD_LAUNCH[1], BW_BT1_CMD_LAUNCH[2]};
    }

    public static byte[] responseCommand() {
        return new byte[]{(byte)4};
    }

    public static byte[] setMAMModeCommand_BW_BT1() {
        return new byte[]{BW_BT1_CMD_HEADER[0], BW_BT1_CMD_HEADER[1], BW_BT1_CMD_SET_MAM_MODE[0], BW_BT1_CMD_SET_MAM_MODE[1], BW_BT1_CMD_SET_MAM_MODE[2]};
    }

    public static byte[] setSingleModeCommand_BW_BT1() {
        return new byte[]{BW_BT1_CMD_HEADER[0], BW_BT1_CMD_HEADER[1], BW_BT1_CMD_SET_SINGLE_MODE[0], BW_BT1_CMD_SET_SINGLE_MODE[1], BW_BT1_CMD_SET_SINGLE_MODE[2]};
    }

    /**
     * Unlike the other BW_BT1 methods, the result carries no header; it is six raw date and time
     * fields read in the default time zone.
     */
    public static byte[] setSystemClockCommand_BW_BT1(long timeInMillis) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(timeInMillis);
        // The year is sent as an offset from 2000, and the month is shifted from Calendar's
        // zero-based value, so January becomes 1; years outside 1872 to 2127 wrap when cast to
        // byte, e.g. 2128 becomes -128.
        return new byte[]{(byte) (calendar.get(Calendar.YEAR) - 2000), (byte) (calendar.get(Calendar.MONTH) + 1), (byte) calendar.get(Calendar.DAY_OF_MONTH), (byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE), (byte) calendar.get(Calendar.SECOND)};
    }

    public static byte[] turnOffCommand() {
        return new byte[]{(byte)2};
    }

    public static byte[] turnOffCommand_BW_BT1() {
        return new byte[]{BW_BT1_CMD_HEADER[0], BW_BT1_CMD_HEADER[1], BW_BT1_CMD_TURN_OFF[0], BW_BT1_CMD_TURN_OFF[1], BW_BT1_CMD_TURN_OFF[2]};
    }
}

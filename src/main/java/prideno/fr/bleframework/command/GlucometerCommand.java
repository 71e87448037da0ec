/*
 * Builds eight-byte command frames for a glucometer, each static method returning a new array. The
 * layout is a two-byte header, four argument bytes, a constant 0xA3 in byte 6 and a check byte in
 * byte 7. The check byte is always the low eight bits of the sum of bytes 0 through 6. The
 * builders without arguments hard-code that precomputed value, while the parameterised ones fill
 * their argument bytes first and then compute it. Record indices arrive as an Integer under UNIT
 * and the clock setter takes a Long under TIMESTAMP, both from a HashMap.
 */
package prideno.fr.bleframework.command;

import java.util.Calendar;
import java.util.HashMap;

public class GlucometerCommand {

    /**
     * Every header starts with 0x51, and only the second byte tells the commands apart.
     */
    public static final byte[] GET_CLOCK_TIME_HEADER = {(byte) 0x51, (byte) 0x23};
    public static final byte[] GET_DEVICE_MODEL_HEADER = {(byte) 0x51, (byte) 0x24};
    public static final byte[] GET_STORAGE_DATA_TIME_HEADER = {(byte) 0x51, (byte) 0x25};
    public static final byte[] GET_STORAGE_DATA_HEADER = {(byte) 0x51, (byte) 0x26};
    public static final byte[] GET_SERIAL_NUMBER_P1_HEADER = {(byte) 0x51, (byte) 0x27};
    public static final byte[] GET_SERIAL_NUMBER_P2_HEADER = {(byte) 0x51, (byte) 0x28};
    public static final byte[] GET_STORAGE_NUMBER_HEADER = {(byte) 0x51, (byte) 0x2B};
    public static final byte[] SET_CLOCK_TIME_HEADER = {(byte) 0x51, (byte) 0x33};
    public static final byte[] TURN_OFF_DEVICE_HEADER = {(byte) 0x51, (byte) 0x50};
    public static final byte[] CLEAN_MEMORY_HEADER = {(byte) 0x51, (byte) 0x52};

    public static byte[] cleanMemoryCommand() {
        byte[] command = new byte[8];
        command[0] = CLEAN_MEMORY_HEADER[0];
        command[1] = CLEAN_MEMORY_HEADER[1];
        command[2] = 0x00;
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = (byte) 0xA3;
        // 0x51 + 0x52 + 0xA3 = 0x146, whose low byte 0x46 is this check byte.
        command[7] = (byte) 0x46;
        return command;
    }

    public static byte[] getStorageDataTimeCommandWithParameter(HashMap<String, Object> parameters) {
        // Unboxing an absent key throws NullPointerException, and a non-Integer value throws
        // ClassCastException.
        int UNIT = (int) (parameters.get("UNIT"));
        byte[] command = new byte[8];
        command[0] = GET_STORAGE_DATA_TIME_HEADER[0];
        command[1] = GET_STORAGE_DATA_TIME_HEADER[1];
        command[2] = 0x00;
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        // Byte 7 starts at zero and is overwritten once the index bytes are in place, so the check
        // byte covers the final contents.
        command[6] = (byte) 0xA3;
        command[7] = 0x00;
        // The index is stored little-endian in bytes 2 and 3. For UNIT 300, byte 2 is 0x2C and
        // byte 3 is 1, and indices above 65535 lose their upper bits.
        command[2] = (byte) (UNIT & 0xFF);
        command[3] = (byte) ((UNIT / 256) & 0xFF);
        // The array holds signed bytes, so 0xA3 adds as -93, but the low eight bits still match
        // the unsigned sum. For UNIT 300 the signed total is 81 + 37 + 44 + 1 - 93 = 70 and the
        // unsigned total is 326, and both give 0x46.
        command[7] = (byte) ((command[0] + command[1] + command[2] + command[3] +
                command[4] + command[5] + command[6]) & 0xFF);
        return command;
    }

    public static byte[] getStorageNumberCommand() {
        byte[] command = new byte[8];
        command[0] = GET_STORAGE_NUMBER_HEADER[0];
        command[1] = GET_STORAGE_NUMBER_HEADER[1];
        command[2] = 0x00;
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = (byte) 0xA3;
        // 0x51 + 0x2B + 0xA3 = 0x11F, leaving 0x1F.
        command[7] = (byte) 0x1F;
        return command;
    }

    public static byte[] getDeviceModelCommand() {
        byte[] command = new byte[8];
        command[0] = GET_DEVICE_MODEL_HEADER[0];
        command[1] = GET_DEVICE_MODEL_HEADER[1];
        command[2] = 0x00;
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = (byte) 0xA3;
        command[7] = (byte) 0x18;
        return command;
    }

    public static byte[] getClockTimeCommand() {
        byte[] command = new byte[8];
        command[0] = GET_CLOCK_TIME_HEADER[0];
        command[1] = GET_CLOCK_TIME_HEADER[1];
        command[2] = 0x00;
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = (byte) 0xA3;
        // The same precomputed rule gives 0x51 + 0x23 + 0xA3 = 0x117, so the check byte is 0x17.
        command[7] = (byte) 0x17;
        return command;
    }

    public static byte[] getSerialNumberCommandP1() {
        byte[] command = new byte[8];
        command[0] = GET_SERIAL_NUMBER_P1_HEADER[0];
        command[1] = GET_SERIAL_NUMBER_P1_HEADER[1];
        command[2] = 0x00;
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = (byte) 0xA3;
        command[7] = (byte) 0x1B;
        return command;
    }

    public static byte[] turnOffDeviceCommand() {
        byte[] command = new byte[8];
        command[0] = TURN_OFF_DEVICE_HEADER[0];
        command[1] = TURN_OFF_DEVICE_HEADER[1];
        command[2] = 0x00;
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = (byte) 0xA3;
        // 0x51 + 0x50 + 0xA3 = 0x144, leaving 0x44.
        command[7] = (byte) 0x44;
        return command;
    }


    public static byte[] getSerialNumberCommandP2() {
        byte[] command = new byte[8];
        command[0] = GET_SERIAL_NUMBER_P2_HEADER[0];
        command[1] = GET_SERIAL_NUMBER_P2_HEADER[1];
        command[2] = 0x00;
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = (byte) 0xA3;
        command[7] = (byte) 0x1C;
        return command;
    }

    /**
     * This uses the same index encoding and check-byte rule as the storage-time request, and
     * differs only in header byte 1.
     */
    public static byte[] getStorageDataCommandWithParameter(HashMap<String, Object> parameters) {
        int UNIT = (int) (parameters.get("UNIT"));
        byte[] command = new byte[8];
        command[0] = GET_STORAGE_DATA_HEADER[0];
        command[1] = GET_STORAGE_DATA_HEADER[1];
        command[2] = 0x00;
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = (byte) 0xA3;
        command[7] = 0x00;
        command[2] = (byte) (UNIT & 0xFF);
        command[3] = (byte) ((UNIT / 256) & 0xFF);
        command[7] = (byte) ((command[0] + command[1] + command[2] + command[3] +
                command[4] + command[5] + command[6]) & 0xFF);
        return command;
    }

    public static byte[] setClockTimeCommandWithParameter(HashMap<String, Object> parameters) {
        // The value must be boxed as a Long, so an Integer throws ClassCastException and a missing
        // key throws NullPointerException.
        long TIMESTAMP = (Long) parameters.get("TIMESTAMP");
        byte[] command = new byte[8];
        command[0] = SET_CLOCK_TIME_HEADER[0];
        command[1] = SET_CLOCK_TIME_HEADER[1];
        command[2] = 0x00;
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = (byte) 0xA3;
        command[7] = 0x00;
        // Calendar.getInstance uses the default time zone, so the fields below are local
        // wall-clock values for that instant. Seconds are never sent.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TIMESTAMP);
        int year = calendar.get(Calendar.YEAR) - 2000;
        // Calendar months count from 0, hence the + 1 to get 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Date packed as month(4) day(5) in byte 2 and year(7) + month high bit in byte 3
        command[2] = (byte) (((month << 5) & 0xFF) + (day & 0xFF));
        // With month 11 and day 20, byte 2 is (352 & 0xFF) + 20 = 116, and with a year offset of
        // 25, byte 3 is 50 + (11 >> 3) = 51. The month's fourth bit thus lands in bit 0 of byte 3.
        command[3] = (byte) (((year << 1) & 0xFF) + ((month >> 3) & 0xFF));
        // Minute needs six bits and hour five, so the masks keep every valid value: 59 and 23 pass
        // through unchanged.
        command[4] = (byte) (minute & 0x3F);
        command[5] = (byte) (hour & 0x1F);
        // The check byte is computed last, after bytes 2 to 5 hold the packed date and time.
        command[7] = (byte) ((command[0] + command[1] + command[2] + command[3] +
                command[4] + command[5] + command[6]) & 0xFF);
        return command;
    }
}

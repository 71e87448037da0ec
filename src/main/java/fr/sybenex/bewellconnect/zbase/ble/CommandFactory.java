/*
 * Turns a Command value and a map of named parameters into the byte frame for one family of BLE
 * health devices. getCommand picks a builder by device type. That builder picks a branch by
 * command, reads its inputs from the map under the COMMAND_PARAMETER keys, and builds the frame in
 * one of two ways: as hex text passed to BitUtils.hexStringToByteArray, or as a byte array filled
 * slot by slot. Many frames end with a checksum made from the opcode and the argument bytes. The
 * class holds only constants, so calls need no order. A builder returns null for a command it does
 * not handle, and some branches also return null when parameters are missing.
 */
package fr.sybenex.bewellconnect.zbase.ble;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import prideno.fr.bleframework.data.scale.ScaleV2ProfileData;

/**
 * Every member is static, so callers go through getCommand without creating an instance.
 */
public class CommandFactory {
    /*************** error message **************/
    public final static String BLE_ERROR_DOMAIN_PEDOMETER = "BLE_ERROR_DOMAIN_PEDOMETER";
    /**
     * Each error domain string equals its own constant name, so log output and string comparisons
     * show the same text as the identifier.
     */
    public final static String BLE_ERROR_DOMAIN_BLOOD_PRESSURE_MONITOR = "BLE_ERROR_DOMAIN_BLOOD_PRESSURE_MONITOR";
    public final static String BLE_ERROR_DOMAIN_OXIMETER = "BLE_ERROR_DOMAIN_OXIMETER";
    public final static String BLE_ERROR_DOMAIN_THERMOMETER = "BLE_ERROR_DOMAIN_THERMOMETER";
    public final static String BLE_ERROR_DOMAIN_SCALE = "BLE_ERROR_DOMAIN_SCALE";

    /**
     * Lists operations for every device family in one enum. A value produces a frame only when it
     * is paired with its own device type, because each builder checks only its own family's values
     * and returns null for the rest.
     */
    public enum Command {
        /************** pedometer *****************/
        PEDOMETER_SET_TIME,
        PEDOMETER_GET_TIME,
        PEDOMETER_SET_PROFILE,
        PEDOMETER_GET_PROFILE,
        PEDOMETER_GET_DAILY_ACTIVITY_DETAIL_INFO,
        PEDOMETER_DELETE_DAILY_ACTIVITY_INFO,
        PEDOMETER_GET_ACTIVITY_DISTRIBUTION,
        PEDOMETER_GET_DAILY_ACTIVITY_GENERAL_INFO,
        PEDOMETER_GET_DAILY_ACHIEVEMENT,
        PEDOMETER_START_REAL_TIME_MODE,
        PEDOMETER_STOP_REAL_TIME_MODE,
        PEDOMETER_SET_GOAL,
        PEDOMETER_GET_GOAL,
        PEDOMETER_GET_BATTERY_INFO,
        PEDOMETER_SET_SPORT_REMINDER,
        PEDOMETER_GET_SPORT_REMINDER,
        PEDOMETER_VIBRATE,
        PEDOMETER_GET_CURRENT_SPORT_INFO,

        PEDOMETER_SET_DRINKING_REMINDER,
        PEDOMETER_GET_DRINKING_REMINDER,
        PEDOMETER_SET_RISING_REMINDER,
        PEDOMETER_GET_RISING_REMINDER,
        PEDOMETER_SET_SLEEPING_REMINDER,
        PEDOMETER_GET_SLEEPING_REMINDER,
        PEDOMETER_SET_EATING_REMINDER,
        PEDOMETER_GET_EATING_REMINDER,

        /*********** BPM *******************/
        BPM_LAUNCH,
        BPM_SHUTDOWN,

        // Oximeter
        OXIMETER_GET_IDENTIFIER,
        OXIMETER_PAIR,

        // Glucometer
        GLUCOMETER_GET_CLOCK_TIME,
        GLUCOMETER_SET_CLOCK_TIME,
        GLUCOMETER_GET_DEVICE_MODEL,
        GLUCOMETER_GET_STORAGE_DATA_TIME,
        GLUCOMETER_GET_STORAGE_DATA,
        GLUCOMETER_GET_SERIAL_NUMBER_HEADER,
        GLUCOMETER_GET_SERIAL_NUMBER_TAIL,
        GLUCOMETER_GET_STORAE_NUMBER,
        GLUCOMETER_TURN_OFF_DEVICE,
        GLUCOMETER_CLEAR_ALL_MEMORY,

        //Scale v2
        SCALEV2_BIND_PROFILE,
        SCALEV2_DELETE_PROFILE,
        SCALEV2_UPDATE_PROFILE,
        SCALEV2_GET_PROFILES,
        SCALEV2_CHOOSE_PROFILE,
        SCALEV2_GET_MEASUREMENT_RECORD,
        SCALEV2_DELETE_MEASUREMENT_RECORD,
        SCALEV2_RESET,
        SCALEV2_GET_FIRMWARE_VERSION,

        // Baby Scale
        BABY_SCALE_SET_UNIT,

        // ECG mode
        ECG_GET_RECORD_NUMBER,
        ECG_GET_RECORD,
        ECG_DELETE_RECORD,
        ECG_GET_DEVICE_INFO,
        ECG_START_REAL_TIME_MODE,
        ECG_STOP_REAL_TIME_MODE,
        ECG_GET_RECORD_WAVE_DATA,
        ECG_EMPTY_OPERATION,
        ECG_SET_DATE,
        ECG_SET_TIME
    }

    /**************** pedometer ***************************/
    public final static String PEDOMETER_SET_TIME_PREFIX = "01";
    /**
     * Each pedometer opcode is one byte, written as two hex characters at the start of a 16-byte
     * frame. Each ERROR_PREFIX is the same byte with the top bit set: 0x01 becomes 0x81 and 0x41
     * becomes 0xC1. Every pair listed here follows that pattern. Many pedometer checksums below
     * start from the decimal value of these opcodes, so changing a prefix also means changing the
     * number added in its builder branch.
     */
    public final static String PEDOMETER_SET_TIME_ERROR_PREFIX = "81";
    public final static String PEDOMETER_GET_TIME_PREFIX = "41";
    public final static String PEDOMETER_GET_TIME_ERROR_PREFIX = "C1";
    public final static String PEDOMETER_SET_PROFILE_PREFIX = "02";
    public final static String PEDOMETER_SET_PROFILE_ERROR_PREFIX = "82";
    public final static String PEDOMETER_GET_PROFILE_PREFIX = "42";
    public final static String PEDOMETER_GET_PROFILE_ERROR_PREFIX = "C2";
    public final static String PEDOMETER_GET_DAILY_ACTIVITY_DETAIL_INFO_PREFIX = "43";
    public final static String PEDOMETER_GET_DAILY_ACTIVITY_DETAIL_INFO_ERROR_PREFIX = "C3";
    public final static String PEDOMETER_DELETE_DAILY_ACTIVITY_INFO_PREFIX = "04";
    public final static String PEDOMETER_DELETE_DAILY_ACTIVITY_INFO_ERROR_PREFIX = "84";
    public final static String PEDOMETER_GET_ACTIVITY_DISTRIBUTION_PREFIX = "46";
    public final static String PEDOMETER_GET_ACTIVITY_DISTRIBUTION_ERROR_PREFIX = "C6";
    public final static String PEDOMETER_GET_DAILY_ACTIVITY_GENERAL_INFO_PREFIX = "07";
    public final static String PEDOMETER_GET_DAILY_ACTIVITY_GENERAL_INFO_ERROR_PREFIX = "87";
    public final static String PEDOMETER_GET_DAILY_ACHIEVEMENT_PREFIX = "08";
    public final static String PEDOMETER_GET_DAILY_ACHIEVEMENT_ERROR_PREFIX = "88";
    public final static String PEDOMETER_START_REAL_TIME_MODE_PREFIX = "09";
    public final static String PEDOMETER_START_REAL_TIME_MODE_ERROR_PREFIX = "89";
    public final static String PEDOMETER_STOP_REAL_TIME_MODE_PREFIX = "0A";
    public final static String PEDOMETER_STOP_REAL_TIME_MODE_ERROR_PREFIX = "8A";
    public final static String PEDOMETER_SET_GOAL_PREFIX = "0B";
    public final static String PEDOMETER_SET_GOAL_ERROR_PREFIX = "8B";
    public final static String PEDOMETER_GET_GOAL_PREFIX = "4B";
    public final static String PEDOMETER_GET_GOAL_ERROR_PREFIX = "CB";
    public final static String PEDOMETER_GET_BATTERY_INFO_PREFIX = "13";
    public final static String PEDOMETER_GET_BATTERY_INFO_ERROR_PREFIX = "93";
    public final static String PEDOMETER_SET_SPORT_REMINDER_PREFIX = "25";
    public final static String PEDOMETER_GET_SPORT_REMINDER_PREFIX = "26";
    public final static String PEDOMETER_SET_SPORT_REMINDER_ERROR_PREFIX = "A5";
    public final static String PEDOMETER_GET_SPORT_REMINDER_ERROR_PREFIX = "A6";

    public final static String PEDOMETER_SET_DRINKING_REMINDER_PREFIX = "57";
    public final static String PEDOMETER_SET_DRINKING_REMINDER_ERROR_PREFIX = "D7";
    public final static String PEDOMETER_GET_DRINKING_REMINDER_PREFIX = "58";
    public final static String PEDOMETER_GET_DRINKING_REMINDER_ERROR_PREFIX = "D8";

    public final static String PEDOMETER_SET_RISING_REMINDER_PREFIX = "59";
    public final static String PEDOMETER_SET_RISING_REMINDER_ERROR_PREFIX = "D9";
    public final static String PEDOMETER_GET_RISING_REMINDER_PREFIX = "5A";
    public final static String PEDOMETER_GET_RISING_REMINDER_ERROR_PREFIX = "DA";

    public final static String PEDOMETER_SET_SLEEPING_REMINDER_PREFIX = "5B";
    public final static String PEDOMETER_SET_SLEEPING_REMINDER_ERROR_PREFIX = "DB";
    public final static String PEDOMETER_GET_SLEEPING_REMINDER_PREFIX = "5C";
    public final static String PEDOMETER_GET_SLEEPING_REMINDER_ERROR_PREFIX = "DC";

    public final static String PEDOMETER_SET_EATING_REMINDER_PREFIX = "5D";
    public final static String PEDOMETER_SET_EATING_REMINDER_ERROR_PREFIX = "DD";
    public final static String PEDOMETER_GET_EATING_REMINDER_PREFIX = "5E";
    public final static String PEDOMETER_GET_EATING_REMINDER_ERROR_PREFIX = "DE";

    public final static String PEDOMETER_VIBRATE_PREFIX = "36";
    public final static String PEDOMETER_VIBRATE_ERROR_PREFIX = "B6";
    public final static String PEDOMETER_GET_CURRENT_SPORT_INFO_PREFIX = "48";
    public final static String PEDOMETER_GET_CURRENT_SPORT_INFO_ERROR_PREFIX = "C8";

    /**
     * Both mode markers are one-byte hex strings in the same two-character form as the prefixes.
     */
    public static final String PEDOMETER_MODE_DAY = "00"; //Daytime mode
    public static final String PEDOMETER_MODE_NIGHT = "FF"; //Nighttime mode

    /**************** parameters ************************/
    public static final String COMMAND_PARAMETER_DATE = "DATE";
    /**
     * Keys for the map passed to getCommand. Each branch reads only the keys it needs and casts
     * the value to a fixed boxed type (Integer, Long, GregorianCalendar or a domain object), so a
     * value of another type fails with ClassCastException, or is rejected where a branch tests
     * instanceof first.
     */
    public static final String COMMAND_PARAMETER_UNIT = "UNIT";
    public static final String COMMAND_PARAMETER_PROFILE = "PROFILE";
    public static final String COMMAND_PARAMETER_GENDER = "FEMALE";
    public static final String COMMAND_PARAMETER_AGE = "AGE";
    public static final String COMMAND_PARAMETER_HEIGHT = "HEIGHT";
    public static final String COMMAND_PARAMETER_WEIGHT = "WEIGHT";
    public static final String COMMAND_PARAMETER_STEP_LENGTH = "STEP_LENGTH";
    public static final String COMMAND_PARAMETER_REMINDER = "REMINDER";
    public static final String COMMAND_PARAMETER_LONG_UNIT = "LONG_UNIT";
    public static final String COMMAND_PARAMETER_MAC = "MAC";

    /**
     * Holds a Long of epoch milliseconds. Only the glucometer clock branch reads it, through
     * Calendar.setTimeInMillis.
     */
    public static final String COMMAND_PARAMETER_TIMESTAMP = "TIMESTAMP";

    /**
     * Integers for the ECG set-date frame. Each one is cast straight to a single byte.
     */
    public static final String COMMAND_PARAMETER_YEAR = "YEAR";
    public static final String COMMAND_PARAMETER_MONTH = "MONTH";
    public static final String COMMAND_PARAMETER_DAY = "DAY";

    /**
     * Integers for the ECG set-time frame. Each one is cast straight to a single byte, the same
     * way as the date keys.
     */
    public static final String COMMAND_PARAMETER_HOUR = "HOUR";
    public static final String COMMAND_PARAMETER_MINUTE = "MINUTE";
    public static final String COMMAND_PARAMETER_SECOND = "SECOND";

    /**
     * Four-byte headers for the version-2 scale frames. buildScaleV2Command copies them one
     * element at a time into slots 0..3, then adds the reversed MAC bytes and the profile fields.
     */
    protected final static byte[] BIND_PROFILE_PREFIX = {0x09, 0x0e, 0x07, (byte) 0xa0};
    protected final static byte[] DELETE_PROFILE_PREFIX = {0x09, 0x0b, 0x07, (byte) 0xa1};
    protected final static byte[] CHOOSE_PROFILE_PREFIX = {0x09, 0x0f, 0x07, (byte) 0xa5};

    /**
     * ECG headers are three bytes, and the third byte is the opcode. The ECG checksum in slot 6 is
     * that opcode plus the three argument bytes, kept to 8 bits. All these opcode bytes are below
     * 0x80, so promotion to int adds their plain value.
     */
    public final static byte[] GET_RECORD_NUMBER_PREFIX = {0x55, (byte) 0xAA, 0x60};
    public final static byte[] GET_RECORD_PREFIX = {0x55, (byte) 0xAA, 0x61};
    public final static byte[] DELETE_RECORD_PREFIX = {0x55, (byte) 0xAA, 0x63};
    public final static byte[] GET_DEVICE_INFO_PREFIX = {0x55, (byte) 0xAA, 0x64};
    public final static byte[] START_REAL_TIME_MODE_PREFIX = {0x55, (byte) 0xAA, 0x65};
    public final static byte[] STOP_REAL_TIME_MODE_PREFIX = {0x55, (byte) 0xAA, 0x66};
    public final static byte[] GET_RECORD_WAVE_DATA_PREFIX = {0x55, (byte) 0xAA, 0x69};
    public final static byte[] EMPTY_OPERATION_PREFIX = {0x55, (byte) 0xAA, 0x70};
    public final static byte[] SET_DATE_PREFIX = {0x55, (byte) 0xAA, 0x7A};
    public final static byte[] SET_TIME_PREFIX = {0x55, (byte) 0xAA, 0x7B};

    /**
     * Four-byte headers laid out like the scale prefixes. Each ACK array differs from its request
     * array only in the first two bytes.
     */
    public final static byte[] REAL_TIME_DATA_PREFIX = {0x08, 0x07, 0x07, (byte) 0xB0};
    public final static byte[] REAL_TIME_DATA_PREFIX_ACK = {0x09, 0x04, 0x07, (byte) 0xB0};

    public final static byte[] GET_FIRMWARE_VERSION_PREFIX = {0x09, 0x04, 0x07, (byte) 0xAE};
    public final static byte[] GET_FIRMWARE_VERSION_PREFIX_ACK = {0x08, 0x05, 0x07, (byte) 0xAE};

    //Baby Scale
    public final static byte[] SET_UNIT_PREFIX = {0x09, 0x05, 0x07, (byte) 0xC5};
    /**
     * The first four bytes of the baby scale set-unit frame are copied from SET_UNIT_PREFIX, and
     * one unit byte follows them.
     */
    public final static byte[] SET_UNIT_PREFIX_ACK = {0x08, 0x04, 0x07, (byte) 0xC5};

    /**
     * Tag for the "parameters error" messages logged by the pedometer builder.
     */
    private static final String TAG = "CommandFactory";


    /**
     * Builds the raw bytes of a command for the given device type.
     *
     * @param deviceType - the device type
     * @return the command bytes, or null when the command or its parameters are not supported
     */
    public static byte[] getCommand(BLECenterOld.DeviceType deviceType, Command command, HashMap<String, Object> parameters) {
        // Device types are compared with ==, which works for enum constants. Each branch returns
        // the builder's result as is, so a null from a builder reaches the caller unchanged.
        if (deviceType == BLECenterOld.DeviceType.MYTENSIO) {
            return buildTensioCommand(command, parameters);
        } else if (deviceType == BLECenterOld.DeviceType.MYOXI) {
            return buildOximeterCommand(command, parameters);
        } else if (deviceType == BLECenterOld.DeviceType.MYCOACH) {
            return buildPedometerCommand(command, parameters);
        } else if (deviceType == BLECenterOld.DeviceType.MYTHERMO) {
            return buildThermometerCommand(command, parameters);
        } else if (deviceType == BLECenterOld.DeviceType.MYGLUCO) {
            return buildGlucometerCommand(command, parameters);
        } else if (deviceType == BLECenterOld.DeviceType.MYSCALEV2) {
            return buildScaleV2Command(command, parameters);
        } else if (deviceType == BLECenterOld.DeviceType.ECG) {
            return buildEcgCommand(command, parameters);
        } else if (deviceType == BLECenterOld.DeviceType.BABY_SCALE) {
            return buildBabyScaleCommand(command, parameters);
        }

        // Reached by any device type that has no branch, including a null deviceType.
        return null;
    }

    /**
     * Ignores its inputs and returns null for every command, so getCommand returns null for
     * MYTENSIO.
     */
    private static byte[] buildTensioCommand(Command command, HashMap<String, Object> parameters) {
        return null;
    }

    /**
     * Recognises only the two oximeter commands. Each maps to a fixed hex string and reads no
     * parameters, so the map may be null here.
     */
    private static byte[] buildOximeterCommand(Command command, HashMap<String, Object> parameters) {
        String tmp;
        if (command == Command.OXIMETER_PAIR) {
            tmp = "AA5504B10000B5";
        } else if (command == Command.OXIMETER_GET_IDENTIFIER) {
            tmp = "AA5502C0C2";
        } else {
            return null;
        }

        // Both fixed strings pass through the same hex-to-byte conversion after the branch.
        return BitUtils.hexStringToByteArray(tmp);
    }

    // Copies the data and appends the byte sum as checksum; other device types only get a zero last byte
    private static byte[] appendChecksum(byte[] data, BLECenterOld.DeviceType deviceType) {
        // The result is one byte longer than data, and the extra last slot holds the checksum. The
        // checksum accumulates in a byte, so each addition wraps modulo 256 and the final value is
        // the low eight bits of the byte sum. Example: 0x0B, 0x00, 0x27, 0x10 followed by zeros
        // gives 11 + 39 + 16 = 66, so the last byte is 0x42.
        byte[] cmdWithChecksum = new byte[data.length + 1];
        byte checksum = 0x00;
        // The summing loop runs only for MYCOACH. The only caller in this class, the set-goal
        // branch, passes MYCOACH.
        if (deviceType == BLECenterOld.DeviceType.MYCOACH) {
            int i = 0;
            for (byte tmp : data) {
                checksum += tmp;
                cmdWithChecksum[i] = data[i];
                i++;
            }
            checksum = (byte) (checksum & 0xff);
        }

        cmdWithChecksum[data.length] = checksum;

        return cmdWithChecksum;
    }

    /**
     * Builds 16-byte pedometer frames: one opcode byte, fourteen argument or padding bytes, then
     * one checksum byte. Most branches write the frame as hex text and convert it at the end,
     * while set-goal fills bytes directly. Branches whose parameter check fails either log
     * "parameters error" and fall through to the final return null, or return null themselves.
     */
    private static byte[] buildPedometerCommand(Command command, HashMap<String, Object> parameters) {
        // All the para strings start as "00". Only set-time assigns para0..para5, and
        // para6..para13 stay "00" to give that frame eight padding bytes.
        String para0 = "00", para1 = "00", para2 = "00", para3 = "00", para4 = "00", para5 = "00", para6 = "00", para7 = "00", para8 = "00", para9 = "00", para10 = "00", para11 = "00", para12 = "00", para13 = "00";
        int checksum;
        // Set-time needs a GregorianCalendar under DATE. Any other value, or a null map, logs the
        // error and ends at the final return null.
        if (command == Command.PEDOMETER_SET_TIME) {
            if (parameters != null && parameters.containsKey(CommandFactory.COMMAND_PARAMETER_DATE) &&
                    parameters.get(CommandFactory.COMMAND_PARAMETER_DATE) instanceof GregorianCalendar) {

                GregorianCalendar date = (GregorianCalendar) parameters.get(CommandFactory.COMMAND_PARAMETER_DATE);
                // The pattern yields twelve decimal digits, two per field. The frame then reads
                // them as hex text, so each field is sent as packed decimal: minute 59 becomes
                // byte 0x59. The formatter uses the default time zone, not the zone stored in the
                // calendar.
                SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
                String strDate = formatter.format(date.getTime());
                para0 = strDate.substring(0, 2);
                para1 = strDate.substring(2, 4);
                para2 = strDate.substring(4, 6);
                para3 = strDate.substring(6, 8);
                para4 = strDate.substring(8, 10);
                para5 = strDate.substring(10, 12);
                // strDate supplies the six date bytes directly, so para0..para5 are used only in
                // the checksum below. The frame is 1 opcode byte, 6 date bytes, 8 padding bytes
                // and 1 checksum byte.
                String commandStr = PEDOMETER_SET_TIME_PREFIX + strDate + para6 + para7 + para8 + para9 + para10 + para11 + para12 + para13;
                // Each field's two digits are parsed as hex to get the byte actually sent, and the
                // + 1 is the value of opcode 0x01. A field "59" therefore adds 0x59 = 89 to the
                // sum, not 59.
                checksum = Integer.valueOf(para0, 16) + 1
                        + Integer.valueOf(para1, 16)
                        + Integer.valueOf(para2, 16)
                        + Integer.valueOf(para3, 16)
                        + Integer.valueOf(para4, 16)
                        + Integer.valueOf(para5, 16);
                // % 256 keeps the low byte, and %02X pads it to two uppercase digits. A sum of 372
                // becomes 116, written "74".
                String chk = String.format("%02X", checksum % 256);
                commandStr += chk;
                return BitUtils.hexStringToByteArray(commandStr);
            } else {
                Log.e(TAG, "parameters error");
            }
        } else if (command == Command.PEDOMETER_GET_TIME) {
            // Requests that only read data carry fourteen zero bytes and no arguments. Their
            // checksum equals the opcode, because the zeros add nothing. The other fixed read-only
            // frames below follow the same rule.
            return BitUtils.hexStringToByteArray(PEDOMETER_GET_TIME_PREFIX + "0000000000000000000000000000" + "41");
        } else if (command == Command.PEDOMETER_SET_PROFILE) {
            // All five profile values must be Integers. Otherwise nothing is built, and the branch
            // logs and falls through to null.
            if (parameters != null && parameters.containsKey(CommandFactory.COMMAND_PARAMETER_GENDER) &&
                    parameters.get(CommandFactory.COMMAND_PARAMETER_GENDER) instanceof Integer &&
                    parameters.containsKey(CommandFactory.COMMAND_PARAMETER_AGE) &&
                    parameters.get(CommandFactory.COMMAND_PARAMETER_AGE) instanceof Integer &&
                    parameters.containsKey(CommandFactory.COMMAND_PARAMETER_HEIGHT) &&
                    parameters.get(CommandFactory.COMMAND_PARAMETER_HEIGHT) instanceof Integer &&
                    parameters.containsKey(CommandFactory.COMMAND_PARAMETER_WEIGHT) &&
                    parameters.get(CommandFactory.COMMAND_PARAMETER_WEIGHT) instanceof Integer &&
                    parameters.containsKey(CommandFactory.COMMAND_PARAMETER_STEP_LENGTH) &&
                    parameters.get(CommandFactory.COMMAND_PARAMETER_STEP_LENGTH) instanceof Integer) {

                int genderParam = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_GENDER);
                // Values are written as lowercase hex, with a leading zero only when one digit
                // results. Each value must be 0..255 to fill exactly one byte, because a larger
                // value adds characters and shifts every later field.
                String genderStr = Integer.toHexString(genderParam).length() > 1 ? Integer.toHexString(genderParam) : "0" + Integer.toHexString(genderParam);
                int ageParam = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_AGE);
                String ageStr = Integer.toHexString(ageParam).length() > 1 ? Integer.toHexString(ageParam) : "0" + Integer.toHexString(ageParam);
                int heightParam = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_HEIGHT);
                String heightStr = Integer.toHexString(heightParam).length() > 1 ? Integer.toHexString(heightParam) : "0" + Integer.toHexString(heightParam);
                int wightParam = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_WEIGHT);
                String wightStr = Integer.toHexString(wightParam).length() > 1 ? Integer.toHexString(wightParam) : "0" + Integer.toHexString(wightParam);
                int stepLengthParam = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_STEP_LENGTH);
                String stepLengthStr = Integer.toHexString(stepLengthParam).length() > 1 ? Integer.toHexString(stepLengthParam) : "0" + Integer.toHexString(stepLengthParam);

                // 1 opcode byte, 5 value bytes and 9 zero bytes leave the checksum as byte 16.
                String commandStr = PEDOMETER_SET_PROFILE_PREFIX + genderStr + ageStr + heightStr + wightStr + stepLengthStr + "000000000000000000";
                // Adds the raw integer values plus 2, the value of opcode 0x02. Example: gender 1,
                // age 30, height 170, weight 70 and step length 75 give 348, which is 0x15C.
                checksum = genderParam
                        + 2
                        + ageParam
                        + heightParam
                        + wightParam
                        + stepLengthParam;

                // Keeping the last two hex digits is the same as taking the sum modulo 256, so
                // 0x15C becomes "5c".
                String chk = Integer.toHexString(checksum);
                if (chk.length() > 2) {
                    chk = chk.substring(chk.length() - 2, chk.length());
                }

                commandStr += chk;
                return BitUtils.hexStringToByteArray(commandStr);
            } else {
                Log.e(TAG, "parameters error");
            }
        } else if (command == Command.PEDOMETER_GET_PROFILE) {
            return BitUtils.hexStringToByteArray(PEDOMETER_GET_PROFILE_PREFIX + "0000000000000000000000000000" + "42");
        } else if (command == Command.PEDOMETER_GET_DAILY_ACTIVITY_DETAIL_INFO) {
            // The day-detail request sends one argument byte, the unit, right after the opcode.
            if (parameters != null && parameters.containsKey(CommandFactory.COMMAND_PARAMETER_UNIT) &&
                    parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT) instanceof Integer) {
                int unitParam = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
                String unitStr = Integer.toHexString(unitParam).length() > 1 ? Integer.toHexString(unitParam) : "0" + Integer.toHexString(unitParam);
                // 67 is opcode 0x43, so the checksum is opcode plus unit. Unit 2 gives 69, written
                // "45".
                checksum = unitParam + 67;
                // Integer.toHexString adds no padding. The +67 offset keeps the result at two
                // characters for any unit from 0 to 188, since 67 + 188 = 255 gives "ff".
                String checksumStr = Integer.toHexString(checksum);
                return BitUtils.hexStringToByteArray(PEDOMETER_GET_DAILY_ACTIVITY_DETAIL_INFO_PREFIX + unitStr + "00000000000000000000000000" + checksumStr);
            } else {
                Log.e(TAG, "parameters error");
            }
        } else if (command == Command.PEDOMETER_DELETE_DAILY_ACTIVITY_INFO) {
            if (parameters != null && parameters.containsKey(CommandFactory.COMMAND_PARAMETER_UNIT) &&
                    parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT) instanceof Integer) {
                int unitParam = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
                // %02X pads to two uppercase digits, so unit 1 becomes "01".
                String unitStr = String.format("%02X", unitParam);
                // 4 is opcode 0x04, so unit 1 gives checksum 5, written "05". When the unit is
                // missing this branch logs nothing and falls through to null.
                checksum = unitParam + 4;
                String checksumStr = String.format("%02X", checksum);
                return BitUtils.hexStringToByteArray(PEDOMETER_DELETE_DAILY_ACTIVITY_INFO_PREFIX + unitStr + "00000000000000000000000000" + checksumStr);
            }
        } else if (command == Command.PEDOMETER_GET_ACTIVITY_DISTRIBUTION) {
            return BitUtils.hexStringToByteArray(PEDOMETER_GET_ACTIVITY_DISTRIBUTION_PREFIX + "0000000000000000000000000000" + "46");
        } else if (command == Command.PEDOMETER_GET_DAILY_ACTIVITY_GENERAL_INFO) {
            // This test runs without a null check, so a null map throws NullPointerException here.
            // The daily-achievement and set-goal branches behave the same way.
            if (parameters.containsKey(CommandFactory.COMMAND_PARAMETER_UNIT) &&
                    parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT) instanceof Integer) {
                int unitParam = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
                String unitStr = Integer.toHexString(unitParam).length() > 1 ? Integer.toHexString(unitParam) : "0" + Integer.toHexString(unitParam);
                // 7 is opcode 0x07. Unit 3 gives 10, padded to "0a".
                int checksum2 = unitParam + 7;
                String checksumStr2 = Integer.toHexString(checksum2).length() > 1 ? Integer.toHexString(checksum2) : "0" + Integer.toHexString(checksum2);
                return BitUtils.hexStringToByteArray(PEDOMETER_GET_DAILY_ACTIVITY_GENERAL_INFO_PREFIX + unitStr + "00000000000000000000000000" + checksumStr2);
            } else {
                Log.e(TAG, "parameters error");
            }
        } else if (command == Command.PEDOMETER_GET_BATTERY_INFO) {
            return BitUtils.hexStringToByteArray(PEDOMETER_GET_BATTERY_INFO_PREFIX + "0000000000000000000000000000" + "13");
        } else if (command == Command.PEDOMETER_GET_DAILY_ACHIEVEMENT) {
            if (parameters.containsKey(CommandFactory.COMMAND_PARAMETER_UNIT) &&
                    parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT) instanceof Integer) {
                int unitParam = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
                String unitStr = Integer.toHexString(unitParam).length() > 1 ? Integer.toHexString(unitParam) : "0" + Integer.toHexString(unitParam);
                // 8 is opcode 0x08. Unit 0 gives checksum 8, written "08".
                int checksum2 = unitParam + 8;
                String checksumStr2 = Integer.toHexString(checksum2).length() > 1 ? Integer.toHexString(checksum2) : "0" + Integer.toHexString(checksum2);
                return BitUtils.hexStringToByteArray(PEDOMETER_GET_DAILY_ACHIEVEMENT_PREFIX + unitStr + "00000000000000000000000000" + checksumStr2);
            } else {
                Log.e(TAG, "parameters error");
            }
        } else if (command == Command.PEDOMETER_GET_GOAL) {
            return BitUtils.hexStringToByteArray(PEDOMETER_GET_GOAL_PREFIX + "0000000000000000000000000000" + "4B");
        } else if (command == Command.PEDOMETER_SET_GOAL) {
            // The goal must be a Long under LONG_UNIT. An Integer fails the instanceof test, and
            // the branch reaches the final null without logging.
            if (parameters.containsKey(CommandFactory.COMMAND_PARAMETER_LONG_UNIT) &&
                    parameters.get(CommandFactory.COMMAND_PARAMETER_LONG_UNIT) instanceof Long) {
                long unitParam = (Long) parameters.get(CommandFactory.COMMAND_PARAMETER_LONG_UNIT);
                // The goal is split big-endian into three bytes, so only its low 24 bits are sent.
                // 10000 = 0x002710 becomes 0x00, 0x27, 0x10. The array holds 15 bytes before the
                // checksum.
                byte[] cmdWithoutCheckSum = {0x0B, (byte) ((unitParam >> 16) & 0xFF), (byte) ((unitParam >> 8) & 0XFF), (byte) (unitParam & 0XFF),
                        0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00};
                // appendChecksum adds byte 16 as the wrapping byte sum. For the goal above that is
                // 0x0B + 0x27 + 0x10 = 0x42.
                return appendChecksum(cmdWithoutCheckSum, BLECenterOld.DeviceType.MYCOACH);
            }
        } else if (command == Command.PEDOMETER_GET_SPORT_REMINDER) {
            return BitUtils.hexStringToByteArray(PEDOMETER_GET_SPORT_REMINDER_PREFIX + "0000000000000000000000000000" + "26");
        } else if (command == Command.PEDOMETER_SET_SPORT_REMINDER) {
            // Only the presence of the key is tested, so a value that is not a FrameworkReminder
            // throws ClassCastException at the cast.
            if (parameters != null && parameters.containsKey(CommandFactory.COMMAND_PARAMETER_REMINDER)) {
                FrameworkReminder reminder = (FrameworkReminder) parameters.get(CommandFactory.COMMAND_PARAMETER_REMINDER);
                // 37 is opcode 0x25, the starting point of the sum.
                checksum = 37;
                checksum += reminder.getDaysMask();
                // Hours and minutes are sent as packed decimal (formatted with %02d, then read as
                // hex), so the sum adds the packed value: tens digit times 16 plus units. 45
                // minutes counts as 0x45 = 69.
                checksum += (reminder.startHour) / 10 * 16 + (reminder.startHour) % 10;
                checksum += (reminder.startMinute) / 10 * 16 + (reminder.startMinute) % 10;

                checksum += (reminder.endHour) / 10 * 16 + (reminder.endHour) % 10;
                checksum += (reminder.endMinute) / 10 * 16 + (reminder.endMinute) % 10;

                // The days mask and repeatPeriod are sent as plain binary bytes, so they are added
                // unchanged.
                checksum += reminder.repeatPeriod;

                // %02d gives exactly two digits only for 0..99. Those digits go straight into the
                // hex text as the packed-decimal byte.
                String startHourStr = String.format("%02d", reminder.startHour);
                String startMinuteStr = String.format("%02d", reminder.startMinute);
                String endHourStr = String.format("%02d", reminder.endHour);
                String endMinuteStr = String.format("%02d", reminder.endMinute);

                String alarmState = String.format("%02X", reminder.getDaysMask());
                String reminderState = String.format("%02X", reminder.repeatPeriod);
                // Worked frame: start 08:30, end 17:45, mask 0x7F, period 60 give 37 + 127 + 8 +
                // 48 + 23 + 69 + 60 = 372. 372 % 256 = 116, written "74".
                String checksum1 = String.format("%02X", checksum % 256);

                // Layout: opcode, start hour, start minute, end hour, end minute, days mask,
                // repeat period, eight zero bytes, checksum. That is sixteen bytes.
                String cmdStr = PEDOMETER_SET_SPORT_REMINDER_PREFIX + startHourStr + startMinuteStr + endHourStr + endMinuteStr + alarmState + reminderState + "0000000000000000" + checksum1;
                Log.e("", cmdStr);
                return BitUtils.hexStringToByteArray(cmdStr);
            } else {
                return null;
            }
        } else if (command == Command.PEDOMETER_GET_CURRENT_SPORT_INFO) {
            return BitUtils.hexStringToByteArray(PEDOMETER_GET_CURRENT_SPORT_INFO_PREFIX + "0000000000000000000000000000" + "48");
        } else if (command == Command.PEDOMETER_SET_DRINKING_REMINDER) {
            if (parameters != null && parameters.containsKey(CommandFactory.COMMAND_PARAMETER_REMINDER)) {
                FrameworkReminder reminder = (FrameworkReminder) parameters.get(CommandFactory.COMMAND_PARAMETER_REMINDER);
                // Same layout and checksum rule as the sport reminder, starting from 87, which is
                // opcode 0x57.
                checksum = 87;
                checksum += reminder.getDaysMask();
                checksum += (reminder.startHour) / 10 * 16 + (reminder.startHour) % 10;
                checksum += (reminder.startMinute) / 10 * 16 + (reminder.startMinute) % 10;

                checksum += (reminder.endHour) / 10 * 16 + (reminder.endHour) % 10;
                checksum += (reminder.endMinute) / 10 * 16 + (reminder.endMinute) % 10;

                checksum += reminder.repeatPeriod;

                String startHourStr = String.format("%02d", reminder.startHour);
                String startMinuteStr = String.format("%02d", reminder.startMinute);
                String endHourStr = String.format("%02d", reminder.endHour);
                String endMinuteStr = String.format("%02d", reminder.endMinute);

                String alarmState = String.format("%02X", reminder.getDaysMask());
                String reminderState = String.format("%02X", reminder.repeatPeriod);
                String checksum1 = String.format("%02X", checksum % 256);

                String cmdStr = PEDOMETER_SET_DRINKING_REMINDER_PREFIX + startHourStr + startMinuteStr + endHourStr + endMinuteStr + alarmState + reminderState + "0000000000000000" + checksum1;
                return BitUtils.hexStringToByteArray(cmdStr);
            } else {
                return null;
            }
        } else if (command == Command.PEDOMETER_GET_DRINKING_REMINDER) {
            return BitUtils.hexStringToByteArray(PEDOMETER_GET_DRINKING_REMINDER_PREFIX + "0000000000000000000000000000" + "58");
        } else if (command == Command.PEDOMETER_SET_RISING_REMINDER) {
            // Needs both a reminder and a unit. The unit is later cast to Integer without a type
            // test.
            if (parameters != null && parameters.containsKey(CommandFactory.COMMAND_PARAMETER_REMINDER) &&
                    parameters.containsKey(CommandFactory.COMMAND_PARAMETER_UNIT)) {
                FrameworkReminder reminder = (FrameworkReminder) parameters.get(CommandFactory.COMMAND_PARAMETER_REMINDER);
                // This writes to the caller's reminder object, and the change remains after the
                // call. Only the rising reminder resets repeatPeriod; the sleeping and eating
                // reminders leave it unchanged.
                reminder.repeatPeriod = 0;

                int unitParam = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
                // The sum is 89 (opcode 0x59), plus the unit, plus what
                // FrameworkReminder.computeChecksum returns for the reminder's fields. The % 256
                // below keeps the low byte.
                checksum = 89 + unitParam + reminder.computeChecksum();
                // Layout: opcode, unit, enable flag, packed-decimal hour and minute, one 01/00
                // byte per weekday from Monday to Sunday, three padding bytes, checksum. That is
                // sixteen bytes. End time and repeat period are not part of this frame.
                return BitUtils.hexStringToByteArray(PEDOMETER_SET_RISING_REMINDER_PREFIX
                        + String.format("%02X", unitParam)
                        + (reminder.generalEnable ? "01" : "00")
                        + String.format("%02d", reminder.startHour)
                        + String.format("%02d", reminder.startMinute)
                        + (reminder.mondayEnable ? "01" : "00")
                        + (reminder.tuesdayEnable ? "01" : "00")
                        + (reminder.wednesdayEnable ? "01" : "00")
                        + (reminder.thursdayEnable ? "01" : "00")
                        + (reminder.fridayEnable ? "01" : "00")
                        + (reminder.saturdayEnable ? "01" : "00")
                        + (reminder.sundayEnable ? "01" : "00")
                        + "000000"
                        + String.format("%02X", checksum % 256));
            } else {
                return null;
            }
        } else if (command == Command.PEDOMETER_GET_RISING_REMINDER) {
            // Get-reminder requests carry only the unit byte. 90 is opcode 0x5A, so unit 1 gives
            // checksum 0x5B.
            if (parameters != null && parameters.containsKey(CommandFactory.COMMAND_PARAMETER_UNIT)) {
                int unitParam = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
                return BitUtils.hexStringToByteArray(PEDOMETER_GET_RISING_REMINDER_PREFIX
                        + String.format("%02X", unitParam)
                        + "00000000000000000000000000"
                        + String.format("%02X", (90 + unitParam) % 256));
            } else {
                return null;
            }
        } else if (command == Command.PEDOMETER_SET_SLEEPING_REMINDER) {
            if (parameters != null && parameters.containsKey(CommandFactory.COMMAND_PARAMETER_REMINDER) &&
                    parameters.containsKey(CommandFactory.COMMAND_PARAMETER_UNIT)) {
                FrameworkReminder reminder = (FrameworkReminder) parameters.get(CommandFactory.COMMAND_PARAMETER_REMINDER);
                int unitParam = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
                // Same frame layout as the rising reminder, with 91 being opcode 0x5B.
                checksum = 91 + unitParam + reminder.computeChecksum();
                return BitUtils.hexStringToByteArray(PEDOMETER_SET_SLEEPING_REMINDER_PREFIX
                        + String.format("%02X", unitParam)
                        + (reminder.generalEnable ? "01" : "00")
                        + String.format("%02d", reminder.startHour)
                        + String.format("%02d", reminder.startMinute)
                        + (reminder.mondayEnable ? "01" : "00")
                        + (reminder.tuesdayEnable ? "01" : "00")
                        + (reminder.wednesdayEnable ? "01" : "00")
                        + (reminder.thursdayEnable ? "01" : "00")
                        + (reminder.fridayEnable ? "01" : "00")
                        + (reminder.saturdayEnable ? "01" : "00")
                        + (reminder.sundayEnable ? "01" : "00")
                        + "000000"
                        + String.format("%02X", checksum % 256));
            } else {
                return null;
            }
        } else if (command == Command.PEDOMETER_GET_SLEEPING_REMINDER) {
            // 92 is opcode 0x5C, added to the unit as in the other get-reminder frames.
            if (parameters != null && parameters.containsKey(CommandFactory.COMMAND_PARAMETER_UNIT)) {
                int unitParam = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
                return BitUtils.hexStringToByteArray(PEDOMETER_GET_SLEEPING_REMINDER_PREFIX
                        + String.format("%02X", unitParam)
                        + "00000000000000000000000000"
                        + String.format("%02X", (92 + unitParam) % 256));
            } else {
                return null;
            }
        } else if (command == Command.PEDOMETER_SET_EATING_REMINDER) {
            if (parameters != null && parameters.containsKey(CommandFactory.COMMAND_PARAMETER_REMINDER) &&
                    parameters.containsKey(CommandFactory.COMMAND_PARAMETER_UNIT)) {
                FrameworkReminder reminder = (FrameworkReminder) parameters.get(CommandFactory.COMMAND_PARAMETER_REMINDER);
                int unitParam = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
                // Same frame layout as the rising reminder, with 93 being opcode 0x5D.
                checksum = 93 + unitParam + reminder.computeChecksum();
                return BitUtils.hexStringToByteArray(PEDOMETER_SET_EATING_REMINDER_PREFIX
                        + String.format("%02X", unitParam)
                        + (reminder.generalEnable ? "01" : "00")
                        + String.format("%02d", reminder.startHour)
                        + String.format("%02d", reminder.startMinute)
                        + (reminder.mondayEnable ? "01" : "00")
                        + (reminder.tuesdayEnable ? "01" : "00")
                        + (reminder.wednesdayEnable ? "01" : "00")
                        + (reminder.thursdayEnable ? "01" : "00")
                        + (reminder.fridayEnable ? "01" : "00")
                        + (reminder.saturdayEnable ? "01" : "00")
                        + (reminder.sundayEnable ? "01" : "00")
                        + "000000"
                        + String.format("%02X", checksum % 256));
            } else {
                return null;
            }
        } else if (command == Command.PEDOMETER_GET_EATING_REMINDER) {
            // 94 is opcode 0x5E, added to the unit.
            if (parameters != null && parameters.containsKey(CommandFactory.COMMAND_PARAMETER_UNIT)) {
                int unitParam = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
                return BitUtils.hexStringToByteArray(PEDOMETER_GET_EATING_REMINDER_PREFIX
                        + String.format("%02X", unitParam)
                        + "00000000000000000000000000"
                        + String.format("%02X", (94 + unitParam) % 256));
            } else {
                return null;
            }
        } else if (command == Command.PEDOMETER_START_REAL_TIME_MODE) {
            // Start and stop real-time mode take no arguments, so each checksum equals its opcode.
            return BitUtils.hexStringToByteArray(PEDOMETER_START_REAL_TIME_MODE_PREFIX + "0000000000000000000000000000" + "09");
        } else if (command == Command.PEDOMETER_STOP_REAL_TIME_MODE) {
            return BitUtils.hexStringToByteArray(PEDOMETER_STOP_REAL_TIME_MODE_PREFIX + "0000000000000000000000000000" + "0A");
        } else if (command == Command.PEDOMETER_VIBRATE) {
            if (parameters != null && parameters.containsKey(CommandFactory.COMMAND_PARAMETER_UNIT) &&
                    parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT) instanceof Integer) {
                Integer unit = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
                // For units 0..9 the argument byte is the unit itself. Any unit of 10 or more is
                // clamped to 0x0A, and the checksum adds 54 (opcode 0x36) to the same clamped
                // value. Unit 3 gives argument 0x03 and checksum 57, written "39". Unit 15 gives
                // 0x0A and 64, written "40".
                String command1 = PEDOMETER_VIBRATE_PREFIX + "0" + (unit < 10 ? Integer.toHexString(unit) : "A")
                        + "00000000000000000000000000" + Integer.toHexString((unit < 10 ? unit : 10) + 54);
                return BitUtils.hexStringToByteArray(command1);
            } else {
                Log.e(TAG, "parameters error");
            }
        }

        // Reached by commands outside the pedometer set and by branches whose parameter check
        // failed.
        return null;
    }

    /**
     * Returns null for every command, so getCommand returns null for MYTHERMO.
     */
    private static byte[] buildThermometerCommand(Command command, HashMap<String, Object> parameters) {
        return null;
    }

    /**
     * Glucometer frames are eight bytes: 0x51, an opcode, four argument bytes, 0xA3, then a final
     * byte. The branches that take parameters compute that final byte as the low byte of the sum
     * of bytes 0..6. The frames without arguments are fixed arrays.
     */
    private static byte[] buildGlucometerCommand(Command command, HashMap<String, Object> parameters) {
        if (command == Command.GLUCOMETER_GET_STORAE_NUMBER) {
            return new byte[]{0x51, 0x2B, 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0x1F};
        } else if (command == Command.GLUCOMETER_GET_STORAGE_DATA_TIME) {
            // A missing map or unit key returns null before any array is built.
            if (parameters == null || !parameters.containsKey(CommandFactory.COMMAND_PARAMETER_UNIT)) {
                return null;
            }
            int unit = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
            byte[] command1 = new byte[]{0x51, 0x25, 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0x00};
            // The unit is written little-endian in bytes 2 and 3, so unit 300 gives 0x2C then
            // 0x01. Values above 65535 lose their high bits.
            command1[2] = (byte) (unit & 0xFF);
            command1[3] = (byte) ((unit / 256) & 0xFF);
            // Bytes are promoted to int with sign extension, so 0xA3 adds -93. Masking with 0xFF
            // still yields the same low byte as an unsigned sum. For unit 300: 81 + 37 + 44 + 1 -
            // 93 = 70 = 0x46.
            command1[7] = (byte) ((command1[0] + command1[1] + command1[2] + command1[3] + command1[4] + command1[5] + command1[6]) & 0xFF);
            return command1;
        } else if (command == Command.GLUCOMETER_GET_STORAGE_DATA) {
            if (parameters == null || !parameters.containsKey(CommandFactory.COMMAND_PARAMETER_UNIT)) {
                return null;
            }
            int unit = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
            byte[] command2 = new byte[]{0x51, 0x26, 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0x00};
            command2[2] = (byte) (unit & 0xFF);
            command2[3] = (byte) ((unit / 256) & 0xFF);
            // Same layout as the storage-time frame with opcode 0x26. For unit 300 the checksum is
            // 71 = 0x47.
            command2[7] = (byte) ((command2[0] + command2[1] + command2[2] + command2[3] + command2[4] + command2[5] + command2[6]) & 0xFF);
            return command2;
        } else if (command == Command.GLUCOMETER_GET_CLOCK_TIME) {
            return new byte[]{0x51, 0x23, 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0x17};
        } else if (command == Command.GLUCOMETER_SET_CLOCK_TIME) {
            if (parameters == null || !parameters.containsKey(CommandFactory.COMMAND_PARAMETER_TIMESTAMP)) {
                return null;
            }

            // TIMESTAMP must hold a Long. An Integer value throws ClassCastException here.
            long timeInMillis = (Long) parameters.get(CommandFactory.COMMAND_PARAMETER_TIMESTAMP);
            byte[] command3 = new byte[]{0x51, 0x33, 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0x00};


            // Calendar.getInstance uses the default time zone, so the fields below are local time.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeInMillis);
            int year = cal.get(Calendar.YEAR);
            // Calendar months count from 0, so adding 1 gives 1..12.
            int month = cal.get(Calendar.MONTH) + 1;
            int date = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            // The year is stored as an offset from 2000 in seven bits, so only 2000..2127 fit.
            year = year - 2000;
            // Byte 2 packs the low three bits of the month into bits 5..7 and the day (1..31) into
            // bits 0..4. Month 11 (binary 1011) and day 5 give (352 & 0xFF) + 5 = 96 + 5 = 0x65.
            command3[2] = (byte) ((0xFF & (month << 5)) + (0xFF & date));
            // Byte 3 holds the year offset in bits 1..7 and the month's top bit in bit 0. Offset
            // 20 with month 11 gives 40 + 1 = 0x29.
            command3[3] = (byte) ((0xFF & (year << 1)) + ((month >> 3) & 0xFF));
            // Minute keeps six bits (0..59) and hour keeps five bits (0..23).
            command3[4] = (byte) (minute & 0x3F);
            command3[5] = (byte) (hour & 0x1F);
            // Same checksum rule as the storage frames: the low byte of the sum of bytes 0..6.
            command3[7] = (byte) ((command3[0] + command3[1] + command3[2] + command3[3] + command3[4] + command3[5] + command3[6]) & 0xFF);

            return command3;
        } else if (command == Command.GLUCOMETER_GET_DEVICE_MODEL) {
            return new byte[]{0x51, 0x24, 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0x18};
        } else if (command == Command.GLUCOMETER_GET_SERIAL_NUMBER_HEADER) {
            return new byte[]{0x51, 0x27, 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0x1B};
        } else if (command == Command.GLUCOMETER_GET_SERIAL_NUMBER_TAIL) {
            return new byte[]{0x51, 0x28, 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0x1C};
        } else if (command == Command.GLUCOMETER_TURN_OFF_DEVICE) {
            return new byte[]{0x51, 0x50, 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0x44};
        } else if (command == Command.GLUCOMETER_CLEAR_ALL_MEMORY) {
            return new byte[]{0x51, 0x52, 0x00, 0x00, 0x00, 0x00, (byte) 0xA3, 0x46};
        } else {
            return null;
        }
    }

    /**
     * The scale v2 branches read MAC, PROFILE and, for choose, UNIT without null or type tests. A
     * missing key therefore shows up as NullPointerException or ClassCastException, not as null.
     * These frames carry no checksum byte.
     */
    private static byte[] buildScaleV2Command(Command command, HashMap<String, Object> parameters) {
        if (command == Command.SCALEV2_DELETE_PROFILE) {
            Log.e("", "get command delete profile");
            String address = (String) parameters.get(CommandFactory.COMMAND_PARAMETER_MAC);
            // The MAC must have six colon-separated hex parts. Fewer parts throw
            // ArrayIndexOutOfBoundsException, and non-hex text throws NumberFormatException.
            String[] addressHex = address.split(":");
            ScaleV2ProfileData profile = (ScaleV2ProfileData) parameters.get(CommandFactory.COMMAND_PARAMETER_PROFILE);

            // 11 bytes: the four-byte header, six MAC bytes and one profile identifier byte.
            byte[] command0 = new byte[11];
            command0[0] = DELETE_PROFILE_PREFIX[0];
            command0[1] = DELETE_PROFILE_PREFIX[1];
            command0[2] = DELETE_PROFILE_PREFIX[2];
            command0[3] = DELETE_PROFILE_PREFIX[3];
            // MAC address bytes in reverse order
            command0[4] = (byte) Integer.valueOf(addressHex[5], 16).intValue();
            command0[5] = (byte) Integer.valueOf(addressHex[4], 16).intValue();
            command0[6] = (byte) Integer.valueOf(addressHex[3], 16).intValue();
            command0[7] = (byte) Integer.valueOf(addressHex[2], 16).intValue();
            command0[8] = (byte) Integer.valueOf(addressHex[1], 16).intValue();
            command0[9] = (byte) Integer.valueOf(addressHex[0], 16).intValue();
            // Only the low eight bits of the identifier are sent.
            command0[10] = (byte) (profile.getIdentifier() & 0xFF);

            return command0;
        } else if (command == Command.SCALEV2_BIND_PROFILE) {
            Log.e("", "get command bind profile");
            String address = (String) parameters.get(CommandFactory.COMMAND_PARAMETER_MAC);
            String[] addressHex = address.split(":");
            ScaleV2ProfileData profile = (ScaleV2ProfileData) parameters.get(CommandFactory.COMMAND_PARAMETER_PROFILE);

            // 14 bytes: the header, the reversed MAC, a constant 1, then height, age and gender,
            // each cut to one byte.
            byte[] command0 = new byte[14];
            command0[0] = BIND_PROFILE_PREFIX[0];
            command0[1] = BIND_PROFILE_PREFIX[1];
            command0[2] = BIND_PROFILE_PREFIX[2];
            command0[3] = BIND_PROFILE_PREFIX[3];
            // Same reversed order as the delete frame: the last address part goes into slot 4.
            command0[4] = (byte) Integer.valueOf(addressHex[5], 16).intValue();
            command0[5] = (byte) Integer.valueOf(addressHex[4], 16).intValue();
            command0[6] = (byte) Integer.valueOf(addressHex[3], 16).intValue();
            command0[7] = (byte) Integer.valueOf(addressHex[2], 16).intValue();
            command0[8] = (byte) Integer.valueOf(addressHex[1], 16).intValue();
            command0[9] = (byte) Integer.valueOf(addressHex[0], 16).intValue();
            // Slot 10 holds a fixed 1 here. The delete and choose frames put the profile
            // identifier in this slot instead.
            command0[10] = 1;
            // Masking keeps the low byte, so a height of 300 would be sent as 44.
            command0[11] = (byte) (profile.getHeight() & 0xFF);
            command0[12] = (byte) (profile.getAge() & 0xFF);
            command0[13] = (byte) (profile.getGender() & 0xFF);

            return command0;
        } else if (command == Command.SCALEV2_CHOOSE_PROFILE) {
            Log.e("", "get command choose profile");
            String address = (String) parameters.get(CommandFactory.COMMAND_PARAMETER_MAC);
            int unit = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
            String[] addressHex = address.split(":");
            ScaleV2ProfileData profile = (ScaleV2ProfileData) parameters.get(CommandFactory.COMMAND_PARAMETER_PROFILE);

            // 15 bytes: the bind layout with the identifier in slot 10, plus the unit byte in slot
            // 14.
            byte[] command0 = new byte[15];
            command0[0] = CHOOSE_PROFILE_PREFIX[0];
            command0[1] = CHOOSE_PROFILE_PREFIX[1];
            command0[2] = CHOOSE_PROFILE_PREFIX[2];
            command0[3] = CHOOSE_PROFILE_PREFIX[3];
            command0[4] = (byte) Integer.valueOf(addressHex[5], 16).intValue();
            command0[5] = (byte) Integer.valueOf(addressHex[4], 16).intValue();
            command0[6] = (byte) Integer.valueOf(addressHex[3], 16).intValue();
            command0[7] = (byte) Integer.valueOf(addressHex[2], 16).intValue();
            command0[8] = (byte) Integer.valueOf(addressHex[1], 16).intValue();
            command0[9] = (byte) Integer.valueOf(addressHex[0], 16).intValue();
            command0[10] = (byte) (profile.getIdentifier() & 0xFF);
            command0[11] = (byte) (profile.getHeight() & 0xFF);
            command0[12] = (byte) (profile.getAge() & 0xFF);
            command0[13] = (byte) (profile.getGender() & 0xFF);
            command0[14] = (byte) (unit & 0xFF);

            return command0;
        }

        // Reached by the scale v2 commands that have no branch above.
        return null;
    }

    //Baby Scale Command
    private static byte[] buildBabyScaleCommand(Command command, HashMap<String, Object> parameters) {
        // Reads UNIT with no null or type test. A missing map or key throws instead of returning
        // null.
        if (command == Command.BABY_SCALE_SET_UNIT) {
            int unit = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
            byte[] cmd = new byte[5];
            cmd[0] = SET_UNIT_PREFIX[0];
            cmd[1] = SET_UNIT_PREFIX[1];
            cmd[2] = SET_UNIT_PREFIX[2];
            cmd[3] = SET_UNIT_PREFIX[3];
            // The cast keeps only the low eight bits of the unit.
            cmd[4] = (byte) unit;
            return cmd;
        }

        return null;
    }

    //ECG mode
    private static byte[] buildEcgCommand(Command command, HashMap<String, Object> parameters) {
        // Every ECG frame is seven bytes: 0x55, 0xAA, opcode, three argument bytes, then the
        // opcode plus the arguments masked to 8 bits. For requests without arguments, slot 6
        // simply repeats the opcode.
        if (command == Command.ECG_GET_RECORD_NUMBER) {
            byte cmd[] = new byte[7];
            cmd[0] = GET_RECORD_NUMBER_PREFIX[0];
            cmd[1] = GET_RECORD_NUMBER_PREFIX[1];
            cmd[2] = GET_RECORD_NUMBER_PREFIX[2];
            cmd[3] = 0;
            cmd[4] = 0;
            cmd[5] = 0;
            cmd[6] = GET_RECORD_NUMBER_PREFIX[2];
            return cmd;

        } else if (command == Command.ECG_GET_RECORD) {
            // UNIT is read without checks, so a missing map or key throws NullPointerException.
            int unit = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
            byte cmd[] = new byte[7];
            cmd[0] = GET_RECORD_PREFIX[0];
            cmd[1] = GET_RECORD_PREFIX[1];
            cmd[2] = GET_RECORD_PREFIX[2];
            cmd[3] = (byte) unit;
            cmd[4] = 0;
            cmd[5] = 0;
            // Unit 5 gives 0x61 + 5 = 102 = 0x66. The & 0xff wraps larger sums into one byte.
            cmd[6] = (byte) ((GET_RECORD_PREFIX[2]+unit)&0xff);
            return cmd;

        } else if (command == Command.ECG_DELETE_RECORD) {
            int unit = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
            byte cmd[] = new byte[7];
            cmd[0] = DELETE_RECORD_PREFIX[0];
            cmd[1] = DELETE_RECORD_PREFIX[1];
            cmd[2] = DELETE_RECORD_PREFIX[2];
            cmd[3] = (byte) unit;
            cmd[4] = 0;
            cmd[5] = 0;
            // Same rule as get-record with opcode 0x63. Unit 5 gives 0x68.
            cmd[6] = (byte) ((DELETE_RECORD_PREFIX[2]+unit)&0xff);
            return cmd;

        } else if (command == Command.ECG_GET_DEVICE_INFO) {
            byte cmd[] = new byte[7];
            cmd[0] = GET_DEVICE_INFO_PREFIX[0];
            cmd[1] = GET_DEVICE_INFO_PREFIX[1];
            cmd[2] = GET_DEVICE_INFO_PREFIX[2];
            cmd[3] = 0;
            cmd[4] = 0;
            cmd[5] = 0;
            cmd[6] = GET_DEVICE_INFO_PREFIX[2];
            return cmd;

        } else if (command == Command.ECG_START_REAL_TIME_MODE) {
            byte cmd[] = new byte[7];
            cmd[0] = START_REAL_TIME_MODE_PREFIX[0];
            cmd[1] = START_REAL_TIME_MODE_PREFIX[1];
            cmd[2] = START_REAL_TIME_MODE_PREFIX[2];
            cmd[3] = 0;
            cmd[4] = 0;
            cmd[5] = 0;
            cmd[6] = START_REAL_TIME_MODE_PREFIX[2];
            return cmd;

        } else if (command == Command.ECG_STOP_REAL_TIME_MODE) {
            byte cmd[] = new byte[7];
            cmd[0] = STOP_REAL_TIME_MODE_PREFIX[0];
            cmd[1] = STOP_REAL_TIME_MODE_PREFIX[1];
            cmd[2] = STOP_REAL_TIME_MODE_PREFIX[2];
            cmd[3] = 0;
            cmd[4] = 0;
            cmd[5] = 0;
            cmd[6] = STOP_REAL_TIME_MODE_PREFIX[2];
            return cmd;

        } else if (command == Command.ECG_GET_RECORD_WAVE_DATA) {
            int unit = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_UNIT);
            byte cmd[] = new byte[7];
            cmd[0] = GET_RECORD_WAVE_DATA_PREFIX[0];
            cmd[1] = GET_RECORD_WAVE_DATA_PREFIX[1];
            cmd[2] = GET_RECORD_WAVE_DATA_PREFIX[2];
            cmd[3] = (byte) unit;
            cmd[4] = 0;
            cmd[5] = 0;
            // Same rule with opcode 0x69. Unit 5 gives 0x6E.
            cmd[6] = (byte) ((GET_RECORD_WAVE_DATA_PREFIX[2]+unit)&0xff);
            return cmd;

        } else if (command == Command.ECG_EMPTY_OPERATION) {
            byte cmd[] = new byte[7];
            cmd[0] = EMPTY_OPERATION_PREFIX[0];
            cmd[1] = EMPTY_OPERATION_PREFIX[1];
            cmd[2] = EMPTY_OPERATION_PREFIX[2];
            cmd[3] = 0;
            cmd[4] = 0;
            cmd[5] = 0;
            cmd[6] = EMPTY_OPERATION_PREFIX[2];
            return cmd;

        } else if (command == Command.ECG_SET_DATE) {
            // All three keys must hold Integers. A missing one throws NullPointerException on
            // unboxing.
            int year = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_YEAR);
            int month = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_MONTH);
            int day = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_DAY);
            byte cmd[] = new byte[7];
            cmd[0] = SET_DATE_PREFIX[0];
            cmd[1] = SET_DATE_PREFIX[1];
            cmd[2] = SET_DATE_PREFIX[2];
            // Each value is cast straight to one byte, so only 0..255 is sent intact, and a
            // four-digit year would wrap.
            cmd[3] = (byte) year;
            cmd[4] = (byte) month;
            cmd[5] = (byte) day;
            // Arguments 10, 2 and 3 give 122 + 15 = 137 = 0x89 with opcode 0x7A.
            cmd[6] = (byte) ((SET_DATE_PREFIX[2]+year+month+day)&0xff);
            return cmd;

        } else if (command == Command.ECG_SET_TIME) {
            int hour = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_HOUR);
            int minute = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_MINUTE);
            int second = (Integer) parameters.get(CommandFactory.COMMAND_PARAMETER_SECOND);
            byte cmd[] = new byte[7];
            cmd[0] = SET_TIME_PREFIX[0];
            cmd[1] = SET_TIME_PREFIX[1];
            cmd[2] = SET_TIME_PREFIX[2];
            cmd[3] = (byte) hour;
            cmd[4] = (byte) minute;
            cmd[5] = (byte) second;
            // 10, 20 and 30 give 123 + 60 = 183 = 0xB7 with opcode 0x7B.
            cmd[6] = (byte) ((SET_TIME_PREFIX[2]+hour+minute+second)&0xff);
            return cmd;

        } else {
            // Commands from other device families end here and get null.
            return null;
        }
    }
}

/*
 * Builds raw byte packets for a scale protocol. Every packet starts with a four-byte header copied
 * from a prefix constant: type, total packet length, a constant 0x07, and a command byte. The
 * payload follows the header. Most builders read a colon-separated MAC string from the "MAC" key
 * of a parameter map, write its six hex groups in reverse order after the header, and then append
 * single-byte fields from the "PROFILE" entry. The serial-number builder instead spreads a date
 * and a device number into one decimal digit per byte. Each builder that fills a packet allocates
 * a new array, so the caller may change the result freely.
 */
package prideno.fr.bleframework.command;

import java.util.HashMap;

import prideno.fr.bleframework.data.SerialNumber;
import prideno.fr.bleframework.data.scale.ScaleV2ProfileData;

public class ScaleV2Command {
    /**
     * Packets this side receives carry S_TO_A as their first byte, and packets it sends carry
     * A_TO_S.
     */
    public static final byte S_TO_A = 0x08; // slave to app
    public static final byte A_TO_S = 0x09; // app to slave

    /*
        TYPE
        byte[0]

        LENGTH (whole packet)
        byte[1]

        byte[2]: 0x07

        COMMAND
        byte[3]

        PAYLOAD
        byte[4 - ...]
     */

    public static final byte[] BIND_PROFILE_PREFIX = new byte[]{0x09, 0x0E, 0x07, (byte)0xA0};

    public static final byte[] DELETE_PROFILE_PREFIX = new byte[]{0x09, 0x0B, 0x07, (byte)0xA1};

    public static final byte[] UPDATE_PROFILE_PREFIX = new byte[]{0x09, 0x0E, 0x07, (byte)0xA2};

    public static final byte[] GET_PROFILES_PREFIX = new byte[]{0x09, 0x0A, 0x07, (byte)0xA3};

    /**
     * The length byte is 5, so this acknowledgement holds one payload byte after the four-byte
     * header.
     */
    public static final byte[] GET_PROFILES_ACK_PREFIX = new byte[]{A_TO_S, 0x05, 0x07, (byte) 0xB3};

    public static final byte[] CHOOSE_PROFILE_PREFIX = new byte[]{0x09, 0x0F, 0x07, (byte)0xA5};

    /**
     * The length byte is 0x11 (17), leaving 13 payload bytes after the header. The command byte
     * 0xB1 is shared with MEASUREMENT_P_ACK_PREFIX and GET_SN_PREFIX, so only the type and length
     * bytes tell these packets apart.
     */
    public static final byte[] MEASUREMENT_P_PREFIX = new byte[]{0x08, 0x11, 0x07, (byte)0xB1};

    public static final byte[] MEASUREMENT_P_ACK_PREFIX = new byte[]{A_TO_S, 0x05, 0x07, (byte) 0xB1};

    public static final byte[] GET_MEASUREMENT_RECORD_PREFIX = new byte[]{0x09, 0x0B, 0x07, (byte)0xA6};

    public static final byte[] GET_MEASUREMENT_RECORD_ACK_PREFIX = new byte[]{0x09, 0x06, 0x07, (byte)0xB6};

    public static final byte[] DELETE_MEASUREMENT_RECORD_PREFIX = new byte[]{0x09, 0x0B, 0x07, (byte)0xA7};

    public static final byte[] RESET_PREFIX = new byte[]{0x09, 0x04, 0x07, (byte)0xAF};

    /**
     * Several prefixes reuse a command byte: 0xA0 appears here and in BIND_PROFILE_PREFIX, and
     * 0xA1 in GET_SYSTEM_TIME and DELETE_PROFILE_PREFIX. Matching an incoming packet therefore has
     * to compare the type byte as well, not just the command byte.
     */
    public static final byte[] GET_FIRMWARE_VERSION = new byte[]{0x07, 0x04, 0x07, (byte)0xA0};

    public static final byte[] GET_SYSTEM_TIME = new byte[]{0x06, 0x04, 0x07, (byte)0xA1};

    /**
     * 0xB0 is the command byte of this prefix and of both serial-number acknowledgements and
     * SET_SN_PREFIX; only the type and length bytes differ between them.
     */
    public static final byte[] MEASUREMENT_PREFIX = new byte[]{0x08, 0x07, 0x07, (byte)0xB0};

    public static final byte[] GET_SN_PREFIX = new byte[]{0x07, 0x04, 0x07, (byte)0xB1};

    public static final byte[] GET_SN_ACK_PREFIX = new byte[]{0x06, 0x11, 0x07, (byte)0xB0};

    public static final byte[] SET_SN_PREFIX = new byte[]{0x07, 0x11, 0x07, (byte)0xB0};

    public static final byte[] SET_SN_ACK_PREFIX = new byte[]{0x06, 0x05, 0x07, (byte)0xB0};


    /********* < Assemble Send Command Packets ****************************************************************************************/

    public static byte[] bindProfileCommandWithParameter(HashMap<String, Object> paramMap){

        // A null "MAC" entry throws NullPointerException at split. Fewer than six groups throws
        // ArrayIndexOutOfBoundsException below, and a non-hex group throws NumberFormatException.
        String mac = (String)paramMap.get("MAC");
        String[] macBytes = mac.split(":");
        ScaleV2ProfileData scaleV2ProfileData = (ScaleV2ProfileData)paramMap.get("PROFILE");

        // The size 14 matches the length byte 0x0E in BIND_PROFILE_PREFIX; the length byte counts
        // the whole packet, header included.
        byte[] data = new byte[14];
        data[0] = BIND_PROFILE_PREFIX[0];
        data[1] = BIND_PROFILE_PREFIX[1];
        data[2] = BIND_PROFILE_PREFIX[2];
        data[3] = BIND_PROFILE_PREFIX[3];

        // MAC address in reverse byte order
        data[4] = (byte)Integer.valueOf(macBytes[5], 16).intValue();
        data[5] = (byte)Integer.valueOf(macBytes[4], 16).intValue();
        data[6] = (byte)Integer.valueOf(macBytes[3], 16).intValue();
        data[7] = (byte)Integer.valueOf(macBytes[2], 16).intValue();
        data[8] = (byte)Integer.valueOf(macBytes[1], 16).intValue();

        // Worked example: "AA:BB:CC:DD:EE:FF" fills bytes 4 to 9 with FF EE DD CC BB AA, so the
        // first text group lands last.
        data[9] = (byte)Integer.valueOf(macBytes[0], 16).intValue();
        // Bind always sends 1 in the slot where the update, delete and choose builders send the
        // profile identifier.
        data[10] = 1;
        // Only the low 8 bits survive the mask, so values above 255 wrap: a height of 300 is sent
        // as 300 & 0xFF = 44. Age and gender wrap the same way.
        data[11] = ((byte)(scaleV2ProfileData.getHeight() & 0xFF));
        data[12] = ((byte)(scaleV2ProfileData.getAge() & 0xFF));

        data[13] = ((byte)(scaleV2ProfileData.getGender() & 0xFF));

        return data;
    }

    /**
     * Same 14-byte layout as the bind packet, except that byte 10 carries the profile's identifier
     * instead of the constant 1.
     */
    public static byte[] updateProfileCommandWithParameter(HashMap<String, Object> paramMap){

        String mac = (String)paramMap.get("MAC");
        String[] macBytes = mac.split(":");
        ScaleV2ProfileData scaleV2ProfileData = (ScaleV2ProfileData)paramMap.get("PROFILE");

        byte[] data = new byte[14];
        data[0] = UPDATE_PROFILE_PREFIX[0];
        data[1] = UPDATE_PROFILE_PREFIX[1];
        data[2] = UPDATE_PROFILE_PREFIX[2];
        data[3] = UPDATE_PROFILE_PREFIX[3];

        data[4] = (byte)Integer.valueOf(macBytes[5], 16).intValue();
        data[5] = (byte)Integer.valueOf(macBytes[4], 16).intValue();
        data[6] = (byte)Integer.valueOf(macBytes[3], 16).intValue();
        data[7] = (byte)Integer.valueOf(macBytes[2], 16).intValue();
        data[8] = (byte)Integer.valueOf(macBytes[1], 16).intValue();

        data[9] = (byte)Integer.valueOf(macBytes[0], 16).intValue();
        data[10] = ((byte)(scaleV2ProfileData.getIdentifier() & 0xFF));
        data[11] = ((byte)(scaleV2ProfileData.getHeight() & 0xFF));
        data[12] = ((byte)(scaleV2ProfileData.getAge() & 0xFF));

        data[13] = ((byte)(scaleV2ProfileData.getGender() & 0xFF));

        return  data;
    }

    /**
     * Header, reversed MAC and the profile identifier make 11 bytes, matching the length byte
     * 0x0B.
     */
    public static byte[] deleteProfileCommandWithParameter(HashMap<String, Object> paramMap){

        String mac = (String)paramMap.get("MAC");
        String[] macBytes = mac.split(":");
        ScaleV2ProfileData scaleV2ProfileData = (ScaleV2ProfileData)paramMap.get("PROFILE");

        byte[] data = new byte[11];
        data[0] = DELETE_PROFILE_PREFIX[0];
        data[1] = DELETE_PROFILE_PREFIX[1];
        data[2] = DELETE_PROFILE_PREFIX[2];
        data[3] = DELETE_PROFILE_PREFIX[3];

        data[4] = (byte)Integer.valueOf(macBytes[5], 16).intValue();
        data[5] = (byte)Integer.valueOf(macBytes[4], 16).intValue();
        data[6] = (byte)Integer.valueOf(macBytes[3], 16).intValue();
        data[7] = (byte)Integer.valueOf(macBytes[2], 16).intValue();
        data[8] = (byte)Integer.valueOf(macBytes[1], 16).intValue();

        data[9] = (byte)Integer.valueOf(macBytes[0], 16).intValue();
        data[10] = ((byte)(scaleV2ProfileData.getIdentifier() & 0xFF));
        return data;
    }

    /**
     * Only the header and the reversed MAC: 10 bytes, matching 0x0A. No profile is read from the
     * map.
     */
    public static byte[] getProfilesCommandWithParameter(HashMap<String, Object> paramMap){
        String mac = (String)paramMap.get("MAC");
        String[] macBytes = mac.split(":");

        byte[] data = new byte[10];
        data[0] = GET_PROFILES_PREFIX[0];
        data[1] = GET_PROFILES_PREFIX[1];
        data[2] = GET_PROFILES_PREFIX[2];
        data[3] = GET_PROFILES_PREFIX[3];

        data[4] = (byte)Integer.valueOf(macBytes[5], 16).intValue();
        data[5] = (byte)Integer.valueOf(macBytes[4], 16).intValue();
        data[6] = (byte)Integer.valueOf(macBytes[3], 16).intValue();
        data[7] = (byte)Integer.valueOf(macBytes[2], 16).intValue();
        data[8] = (byte)Integer.valueOf(macBytes[1], 16).intValue();

        data[9] = (byte)Integer.valueOf(macBytes[0], 16).intValue();

        return data;
    }

    public static byte[] chooseProfileCommandWithParameter(HashMap<String, Object> paramMap){
        String mac = (String)paramMap.get("MAC");
        String[] macBytes = mac.split(":");
        // The cast unboxes an Integer: a missing "UNIT" key throws NullPointerException, and any
        // other boxed type throws ClassCastException.
        int weightUnit = (int)paramMap.get("UNIT");
        ScaleV2ProfileData scaleV2ProfileData = (ScaleV2ProfileData) paramMap.get("PROFILE");

        byte[] data = new byte[15];
        data[0] = CHOOSE_PROFILE_PREFIX[0];
        data[1] = CHOOSE_PROFILE_PREFIX[1];
        data[2] = CHOOSE_PROFILE_PREFIX[2];
        data[3] = CHOOSE_PROFILE_PREFIX[3];

        data[4] = (byte)Integer.valueOf(macBytes[5], 16).intValue();
        data[5] = (byte)Integer.valueOf(macBytes[4], 16).intValue();
        data[6] = (byte)Integer.valueOf(macBytes[3], 16).intValue();
        data[7] = (byte)Integer.valueOf(macBytes[2], 16).intValue();
        data[8] = (byte)Integer.valueOf(macBytes[1], 16).intValue();

        data[9] = (byte)Integer.valueOf(macBytes[0], 16).intValue();

        data[10] = ((byte)(scaleV2ProfileData.getIdentifier() & 0xFF));
        data[11] = ((byte)(scaleV2ProfileData.getHeight() & 0xFF));
        data[12] = ((byte)(scaleV2ProfileData.getAge() & 0xFF));

        data[13] = ((byte)(scaleV2ProfileData.getGender() & 0xFF));

        // The unit goes last, at byte 14, which brings the packet to 15 bytes and matches the
        // length byte 0x0F.
        data[14] = ((byte)(weightUnit & 0xFF));
        return data;
    }

    // measurement 上行

    public static byte[] getMeasurementRecordCommandWithParameter(HashMap<String, Object> paramMap){

        // Same 11-byte shape as the delete-profile packet. Only the command byte of the prefix
        // differs.
        String mac = (String)paramMap.get("MAC");
        String[] macBytes = mac.split(":");
        ScaleV2ProfileData scaleV2ProfileData = (ScaleV2ProfileData)paramMap.get("PROFILE");

        byte[] data = new byte[11];
        data[0] = GET_MEASUREMENT_RECORD_PREFIX[0];
        data[1] = GET_MEASUREMENT_RECORD_PREFIX[1];
        data[2] = GET_MEASUREMENT_RECORD_PREFIX[2];
        data[3] = GET_MEASUREMENT_RECORD_PREFIX[3];

        data[4] = (byte)Integer.valueOf(macBytes[5], 16).intValue();
        data[5] = (byte)Integer.valueOf(macBytes[4], 16).intValue();
        data[6] = (byte)Integer.valueOf(macBytes[3], 16).intValue();
        data[7] = (byte)Integer.valueOf(macBytes[2], 16).intValue();
        data[8] = (byte)Integer.valueOf(macBytes[1], 16).intValue();

        data[9] = (byte)Integer.valueOf(macBytes[0], 16).intValue();
        data[10] = ((byte)(scaleV2ProfileData.getIdentifier() & 0xFF));
        return data;
    }

    public static byte[] deleteMeasurementRecordCommandWithParameter(HashMap<String, Object> paramMap){
        return null;
    }

    public static byte[] getFirmwareVersionCommand(){
        return null;
    }

    public static byte[] resetCommand(){
        return null;
    }

    // serial number as single decimal digits: yyyy mm dd nnnnn
    public static byte[] setSN(SerialNumber serialNumber){

        int year = serialNumber.getYear();
        int month = serialNumber.getMonth();
        int day = serialNumber.getDay();
        int number = serialNumber.getDeviceNumber();

        // The header plus 4 year digits, 2 month digits, 2 day digits and 5 number digits make 17
        // bytes, matching 0x11.
        byte[] data = new byte[17];
        data[0] = SET_SN_PREFIX[0];
        data[1] = SET_SN_PREFIX[1];
        data[2] = SET_SN_PREFIX[2];
        data[3] = SET_SN_PREFIX[3];

        // Each byte holds one decimal digit from 0 to 9 and not an ASCII character. For example,
        // month 7 is written as the bytes 0 and 7.
        data[4] = (byte)((year / 1000) % 10);
        data[5] = (byte)((year / 100) % 10);
        data[6] = (byte)((year / 10) % 10);
        data[7] = (byte)(year % 10);

        data[8] = (byte)((month / 10) % 10);
        data[9] = (byte)(month % 10);

        data[10] = (byte)((day / 10) % 10);
        data[11] = (byte)(day % 10);

        // Only the lowest five digits of the device number are kept: 123456 gives (123456 / 10000)
        // % 10 = 2, so the bytes are 2, 3, 4, 5, 6.
        data[12] = (byte)((number / 10000) % 10);
        data[13] = (byte)((number / 1000) % 10);
        data[14] = (byte)((number / 100) % 10);
        data[15] = (byte)((number / 10) % 10);
        data[16] = (byte)(number % 10);
        return data;
    }

    /**
     * The serial-number request is the bare header with no payload, built as a fresh 4-byte copy
     * on each call.
     */
    public static byte[] getSN(){
        byte[] data = new byte[4];
        data[0] = GET_SN_PREFIX[0];
        data[1] = GET_SN_PREFIX[1];
        data[2] = GET_SN_PREFIX[2];
        data[3] = GET_SN_PREFIX[3];
        return data;
    }
}

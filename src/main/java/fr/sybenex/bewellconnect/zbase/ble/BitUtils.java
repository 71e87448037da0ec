package fr.sybenex.bewellconnect.zbase.ble;

/**
 * Byte helpers for the command frames, which CommandFactory writes as hex strings.
 */
public class BitUtils {

    /**
     * Two hex digits per byte, either case: "AA5502C0C2" gives 0xAA 0x55 0x02 0xC0 0xC2. A last
     * digit without a partner is ignored.
     */
    public static byte[] hexStringToByteArray(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Bit offset of data, 0 being the lowest.
     */
    public static boolean bitValue(byte data, int offset) {
        return ((data >> offset) & 1) == 1;
    }
}

/*
 * Static helpers that turn raw device bytes into values: SFLOAT decoding, BCD conversion, bit
 * tests and hex text, mostly via uint for 0..255 byte reads.
 */
package prideno.fr.bleframework.tool;

public class Tool {

    // Converts an IEEE 11073 16-bit SFLOAT (12-bit signed mantissa, 4-bit signed exponent) to a float.
    public static float IEEE11073SFloatToFloat(byte[] sfloatIEEE11073) {

        // Byte 0's low nibble and byte 1 form the 12-bit mantissa, byte 0's high nibble the
        // exponent: {0xF0, 0x7B} gives 123 × 10^-1 = 12.3.
        int integerPart = unsignedToSigned((uint(sfloatIEEE11073[1]) + ((uint(sfloatIEEE11073[0]) & 0x0F) << 8)), 12);
        int exponent = unsignedToSigned((uint(sfloatIEEE11073[0]) >> 4), 4);
        return (float) (integerPart * Math.pow(10, exponent));
    }

    /**
     * Two's complement of the low size bits: size 12 turns 0xFFF into -(2048 - 2047) = -1.
     */
    private static int unsignedToSigned(int unsigned, int size) {
        if ((unsigned & (1 << size - 1)) != 0){
            unsigned = -1 * ((1 << size-1) - (unsigned & ((1 << size-1) - 1)));
        }
        return unsigned;
    }

    public static String[] arrayWithSteps(int min, int max, int steps){
        // Min, max, steps of 0, 10, 3 yield four strings, "0" to "9".
        int size = (max - min)/steps + 1;
        String[] array = new String[size];
        for (int i = 0; i < array.length; ++i) {
            array[i] = String.valueOf(min+i*steps);
        }
        return array;
    }

    /**
     * Each decimal digit fills one hex nibble, so 42 gives 0x42 (66); zero or less gives 0.
     */
    public static int bcdToHex(int value) {
        int decimal = value;
        int hexadecimal = 0;
        int count = 0;

        while (decimal > 0) {
            hexadecimal = hexadecimal + ((decimal % 10)*(int)Math.pow(16,count));
            decimal = decimal / 10;
            count++;
        }
        return hexadecimal;
    }

    public static int bcdValue(byte bcd) {
        return uint(bcd) % 16 + ((uint(bcd) / 16)*10);
    }

    public static boolean bitValue(byte data, int offset) {
        if (offset >= 8) return false;
        return (((data) >> (offset)) & 0x1) == 1;
    }

    public static String bytesToHexString(byte[] value, String separator) {
        StringBuilder sb = new StringBuilder(value.length);
        for(byte b : value){
            sb.append(sb.length() == 0 ? String.format("%02X", b) : String.format(separator+"%02X", b));
        }
        return sb.toString();
    }

    public static int uint(byte b) {
        return (b < 0) ? b & 0x000000FF : b;
    }
}

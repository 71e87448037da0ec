/*
 * Hands out fixed five-byte thermometer requests; both getters return the shared static arrays
 * themselves, so writing into a returned array changes every later call's result.
 */
package prideno.fr.bleframework.command;

public class ThermometerCommand {

    private static final byte[] THERMOMETER_GET_SN = new byte[]{0x66, (byte)0xFF, 0x01, 0x03, 0x69};

    private static final byte[] THERMOMETER_GET_BATTERY_LEVEL = new byte[]{0x66, (byte)0xFF, 0x01, 0x02, 0x68};

    public static byte[] getBatteryLevelCommand(){
        return THERMOMETER_GET_BATTERY_LEVEL;
    }

    public static byte[] getSNCommand(){
        return THERMOMETER_GET_SN;
    }
}

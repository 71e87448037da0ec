/*
 * Base event tying a payload to a device MAC address, with optional extra values in a map keyed by
 * the constants below.
 */
package prideno.fr.bleframework.event.common;

import java.util.HashMap;

public class BLEEvent {

    public static final String KEY_TIMESTAMP = "KEY_TIMESTAMP";
    public static final String KEY_BATTERY_LEVEL = "KEY_BATTERY_LEVEL";
    public static final String DATA_KEY_SERIAL_NUMBER = "KEY_SERIAL_NUMBER";
    public static final String KEY_BPM_MODE = "KEY_BPM_MODE";
    public static final String KEY_PRESSURE = "KEY_PRESSURE";

    private String mac;
    /**
     * Held by reference as passed; stays null after the one-argument constructor, so
     * getDataHashMap can return null.
     */
    private HashMap<String, Object> dataHashMap;

    public BLEEvent(String mac) {
        this.mac = mac;
    }

    public BLEEvent(String mac, HashMap<String, Object> dataHashMap) {
        this.mac = mac;
        this.dataHashMap = dataHashMap;
    }

    public HashMap<String, Object> getDataHashMap() {
        return dataHashMap;
    }

    public String getMac() {
        return mac;
    }

}

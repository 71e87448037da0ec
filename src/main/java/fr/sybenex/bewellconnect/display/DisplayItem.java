/*
 * Immutable value holder pairing a string key with a numeric value and an optional unit string;
 * the constants are the key strings this class offers for measurements.
 */
package fr.sybenex.bewellconnect.display;

public class DisplayItem {
    public static final String DISPLAY_WEIGHT = "OBS_WEIGHT";
    public static final String DISPLAY_BMI = "OBS_BMI";
    public static final String DISPLAY_FAT = "OBS_FAT";
    public static final String DISPLAY_MUSCLE = "OBS_MUSCLE";
    public static final String DISPLAY_WAIST = "OBS_WAIST";
    public static final String DISPLAY_WATER = "OBS_WATER";
    public static final String DISPLAY_BONE = "OBS_BONE";
    public static final String DISPLAY_HEIGHT = "OBS_HEIGHT";
    public static final String DISPLAY_CALORIE_24 = "OBS_CALORIE_24";
    public static final String DISLPLAY_HEAD_CIRCUMFERENCE = "OBS_HEADCIRC";
    public static final String DISPLAY_VISCERAL_FAT = "OBS_VISCERAL_FAT";

    public final String key;
    public final Number value;
    public final String unit;

    /**
     * Leaves `unit` null, so readers of the item must cope with a missing unit.
     */
    public DisplayItem(String key, Number value) {
        this(key, value, null);
    }

    public DisplayItem(String key, Number value, String unit) {
        this.key = key;
        this.value = value;
        this.unit = unit;
    }
}

/*
 * Defines the integer unit ids and the string setting keys shared by the settings store and
 * UnitTable, along with each key's default unit. Accessors such as weight() return one UnitValue
 * per key from a static cache. Each is built on first request with the converter ConverterFactory
 * gives for that key. clearCache, which SnappyDbSettings.putInt calls, drops these objects so the
 * next access reads the current setting. The *Label helpers convert, format and label a value on
 * that shared instance.
 */
package fr.sybenex.bewellconnect.settings.units;

import android.util.ArrayMap;

import fr.sybenex.bewellconnect.settings.units.converters.ConverterFactory;

public class Units {

    /**
     * These ids are stored in settings and used as labelIds keys, so each must stay unique and
     * unchanged. WEIGHT_G and MASS_G differ (16 and 20) even though they share a label.
     */
    public static final int WEIGHT_KG = 1;
    public static final int WEIGHT_LBS = 2;
    public static final int WEIGHT_G = 16;
    public static final int WEIGHT_OZ = 15;

    public static final int LENGTH_CM = 7;

    public static final int LENGTH_FT = 17;
    public static final int LENGTH_IN = 8;

    public static final int DISTANCE_KM = 5;
    public static final int DISTANCE_MI = 6;

    public static final int TEMPERATURE_CELSIUS = 3;
    public static final int TEMPERATURE_FAHRENHEIT = 4;


    public static final int INSULIN_U = 10;
    public static final int GLUCOSE_MG = 11;
    public static final int GLUCOSE_MMOL = 12;


    public static final int LIQUIDS_ML = 13;
    public static final int LIQUIDS_OZ = 14;

    public static final int MASS_G = 20;
    public static final int MASS_OZ = 21;

    public static final int ALL_UNITS_METRIC = 18;
    public static final int ALL_UNITS_IMPERIAL = 19;

    public static final int PILLS_CP = 9;

    /**
     * Setting keys read and written through SettingsStore and matched by UnitTable.getDefaultUnit.
     */
    public static final String LABEL_WEIGHT = "weight";
    public static final String LABEL_HEIGHT = "height";
    public static final String LABEL_LENGTH = "length";
    public static final String LABEL_DISTANCE = "distance";
    public static final String LABEL_TEMPERATURE = "temperature";
    public static final String LABEL_GLUCOSE = "glucose";
    public static final String LABEL_LIQUIDS = "liquids";
    public static final String LABEL_MASS = "mass";

    /**
     * getDefaultUnit does not read GLUCO_DEFAULT; it returns GLUCOSE_MG directly, and the two
     * values are equal.
     */
    public static final int WEIGHT_DEFAULT = WEIGHT_KG;
    public static final int HEIGHT_DEFAULT = LENGTH_CM;
    public static final int TEMPERATURE_DEFAULT = TEMPERATURE_CELSIUS;
    public static final int LENGTH_DEFAULT = LENGTH_CM;
    public static final int DISTANCE_DEFAULT = DISTANCE_KM;
    public static final int LIQUIDS_DEFAULT = LIQUIDS_ML;
    public static final int GLUCO_DEFAULT = GLUCOSE_MG;
    public static final int ALL_UNITS_DEFAULT = Units.ALL_UNITS_METRIC;
    public static final int MASS_DEFAULT = MASS_G;


    public static final String LABEL_MEDICATION_PILLS = "medication_pills";
    public static final String LABEL_MEDICATION_INSULIN= "medication_insulin";
    public static final String LABEL_ALL_UNITS = "all_units";
    /**
     * Maps each key to a shared UnitValue. All callers of one accessor get the same mutable
     * object, so a later set or format overwrites what an earlier caller holds.
     */
    private static ArrayMap<String, UnitValue> cache = new ArrayMap<>(10);

    private static UnitValue lookup(String key) {
        if (cache.containsKey(key)) {
            return cache.get(key);
        }

        // Construction reads the stored unit and throws for keys getDefaultUnit lacks, such as
        // LABEL_ALL_UNITS. A throw leaves no cache entry for that key.
        UnitValue unitValue = new UnitValue(ConverterFactory.getInstance().getConverter(key));
        cache.put(key, unitValue);

        return unitValue;
    }

    public static String[] allLabels() {
        // Starts with the all-units key, then lists each per-measure key. Every entry except
        // LABEL_ALL_UNITS has a default in getDefaultUnit.
        return new String[] {
            LABEL_ALL_UNITS,
            LABEL_DISTANCE,
            LABEL_LENGTH,
            LABEL_WEIGHT,
            LABEL_HEIGHT,
            LABEL_TEMPERATURE,
            LABEL_GLUCOSE,
            LABEL_MEDICATION_PILLS,
            LABEL_MEDICATION_INSULIN,
            LABEL_LIQUIDS,
            LABEL_MASS
        };
    }

    public static void clearCache() {
        cache.clear();
    }

    public static UnitValue weight() {
        return lookup(LABEL_WEIGHT);
    }

    public static UnitValue height() {
        return lookup(LABEL_HEIGHT);
    }

    public static UnitValue length() {
        return lookup(LABEL_LENGTH);
    }

    public static UnitValue distance() {
        return lookup(LABEL_DISTANCE);
    }

    public static UnitValue temp() {
        return lookup(LABEL_TEMPERATURE);
    }

    public static UnitValue liquids() {
        return lookup(LABEL_LIQUIDS);
    }
    public static UnitValue mass() {
        return lookup(LABEL_MASS);
    }
    public static UnitValue glucose() {
        return lookup(LABEL_GLUCOSE);
    }

    public static UnitValue pills() {
        return lookup(LABEL_MEDICATION_PILLS);
    }

    public static UnitValue insulin() {
        return lookup(LABEL_MEDICATION_INSULIN);
    }


    public static UnitValue weightLabel(boolean alreadyMetric, double value) {
        UnitValue unitValue = lookup(LABEL_WEIGHT);
        // true stores the value as given; false passes it through setFromDefaultUnit into the
        // user's unit.
        if (alreadyMetric) {
            unitValue.setRawValue(value);
        } else  {
            unitValue.setFromDefaultUnit(value);
        }

        // Formatting must come before appendLabel, which appends to text; a zero value ends as "-"
        // with no label.
        unitValue.formatDefault();
        unitValue.appendLabel();
        return unitValue;
    }


    public static UnitValue distanceLabel(double metricValue) {
        UnitValue unitValue = lookup(LABEL_DISTANCE);
        // Example: if conversion gives 12.346, text becomes "12.35" followed by a space and the
        // selected unit's label.
        unitValue.setFromDefaultUnit(metricValue);
        unitValue.formatDefault();
        unitValue.appendLabel();
        return unitValue;
    }

    public static UnitValue lengthLabel(double metricValue) {
        UnitValue unitValue = lookup(LABEL_LENGTH);
        // Same steps as distanceLabel, for the length key.
        unitValue.setFromDefaultUnit(metricValue);
        unitValue.formatDefault();
        unitValue.appendLabel();
        return unitValue;
    }
}

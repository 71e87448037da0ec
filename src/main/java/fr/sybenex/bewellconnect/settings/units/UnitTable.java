/*
 * Maps the unit ids from Units to string resources and groups them into metric/imperial pairs.
 * When the class loads, a static block fills labelIds (unit id to string resource) and metricUnits
 * and imperialUnits (setting key to unit id). Labels are resolved through the application context.
 * The key-based helpers read the user's stored unit from the local settings DAO and fall back to
 * getDefaultUnit.
 */
package fr.sybenex.bewellconnect.settings.units;

import android.content.Context;
import android.util.ArrayMap;
import android.util.SparseIntArray;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class UnitTable {
    /**
     * labelIds.get returns this for a missing unit; Android resource ids are never -1, so it
     * cannot be mistaken for a real string.
     */
    private static final int NO_VALUE = -1;

    /**
     * Maps unit id to string resource id. Some ids share a resource: WEIGHT_G (16) and MASS_G (20)
     * both map to unit_g.
     */
    private static SparseIntArray labelIds;
    /**
     * Maps a setting key to the unit id used in the imperial system. The getter returns this map
     * itself, so a caller's changes affect every later reader.
     */
    private static ArrayMap<String, Integer> imperialUnits;
    private static ArrayMap<String, Integer> metricUnits;

    private static UnitItem[] newUnitItems(int metric, int imperial) {
        // Always two entries, metric first and imperial second.
        return new UnitItem[]{newUnitItem(metric), newUnitItem(imperial)};
    }

    public static UnitItem newUnitItem(int unitId) {
        // The label text is fixed at creation, so it reflects the resources in effect at that
        // moment.
        String label = getStringLabel(unitId, 1);
        return new UnitItem(label, unitId);
    }

    public static int getDefaultUnit(String key) {
        // Covers every Units.LABEL_* key except all_units; a lookup for all_units reaches the
        // throw below.
        switch (key) {
            case "weight":
                return Units.WEIGHT_DEFAULT;
            case "height":
                return Units.HEIGHT_DEFAULT;
            case "temperature":
                return Units.TEMPERATURE_DEFAULT;
            case "distance":
                return Units.DISTANCE_DEFAULT;
            case "length":
                return Units.LENGTH_DEFAULT;
            case "medication_pills":
                return Units.PILLS_CP;
            case "medication_insulin":
                return Units.INSULIN_U;
            case "glucose":
                return Units.GLUCOSE_MG;
            case "liquids":
                return Units.LIQUIDS_DEFAULT;
            case "mass":
                return Units.MASS_DEFAULT;
        }
        // Unlisted keys throw here, so UnitValue construction and the key-based helpers below fail
        // for them. A null key throws NullPointerException at the switch instead.
        throw new IllegalStateException("key not found: " + key)   ;
    }

    public static ArrayMap<String, Integer> getImperialUnits() {
        return imperialUnits;
    }

    public static UnitItem[] getItems(int type) {
        // type is one of this class's group constants (WEIGHT through MASS), not a Units id, and
        // an unknown type yields an empty array. WEIGHT offers only kg and lbs, although labelIds
        // also holds WEIGHT_G and WEIGHT_OZ.
        switch (type) {
            case WEIGHT:
                return newUnitItems(Units.WEIGHT_KG, Units.WEIGHT_LBS);
            case LENGTH:
                return newUnitItems(Units.LENGTH_CM, Units.LENGTH_IN);
            case DISTANCE:
                return newUnitItems(Units.DISTANCE_KM, Units.DISTANCE_MI);
            case TEMP:
                return newUnitItems(Units.TEMPERATURE_CELSIUS, Units.TEMPERATURE_FAHRENHEIT);
            case GLUCOSE:
                return newUnitItems(Units.GLUCOSE_MG, Units.GLUCOSE_MMOL);
            case LIQUIDS:
                return newUnitItems(Units.LIQUIDS_ML, Units.LIQUIDS_OZ);
            case MASS:
                return newUnitItems(Units.MASS_G, Units.MASS_OZ);
            case ALL_UNITS:
                return newUnitItems(Units.ALL_UNITS_METRIC, Units.ALL_UNITS_IMPERIAL);
            default:
                return new UnitItem[]{};
        }
    }

    /**
     * size is unused, so every amount gets the same label. A unit with no entry in labelIds
     * throws.
     */
    public static int getLabel(int unit, double size) {

        int result = labelIds.get(unit, NO_VALUE);
        if(result == NO_VALUE) {
            throw new IllegalArgumentException("Wrong label value.");
        }

        return result;
    }

    public static ArrayMap<String, Integer> getMetricUnits() {
        return metricUnits;
    }

    public static String getServerTemperatureUnit() {
        int unit = UnitTable.getDefaultUnit(Units.LABEL_TEMPERATURE);
        // Only a stored TEMPERATURE_FAHRENHEIT (4) gives "F". Celsius, the default and any other
        // stored id give "C".
        int current = Dao.settings().localDao().getInt(Units.LABEL_TEMPERATURE, unit);

        if (current == Units.TEMPERATURE_FAHRENHEIT) {
            return "F";
        }

        return "C";
    }

    public static String getStringLabel(int unit, double size) {
        int id = getLabel(unit, size);
        // Resolves against the application context, so it needs no Activity.
        Context ctx = BWCApp.getApp();
        return ctx.getString(id);
    }

    public static String getStringLabel(String key, double size) {
        // Example: key "weight" starts from WEIGHT_KG (1); if the user stored WEIGHT_LBS (2), the
        // lbs label is returned.
        int unit = getDefaultUnit(key);
        unit = Dao.settings().localDao().getInt(key, unit);
        return getStringLabel(unit, size);
    }

    public static int getWeightUnit() {
        int unit = UnitTable.getDefaultUnit(Units.LABEL_WEIGHT);
        return Dao.settings().localDao().getInt(Units.LABEL_WEIGHT, unit);
    }


    public static boolean isDefaultSelected(String key) {
        int unit = getDefaultUnit(key);
        // True both when nothing is stored and when the stored id equals the default.
        unit = Dao.settings().localDao().getInt(key, unit);

        return unit == getDefaultUnit(key);
    }

    /**
     * Group selectors for getItems. They reuse small ints that are also Units ids (WEIGHT = 1 =
     * WEIGHT_KG), so the two kinds of value must not be mixed.
     */
    public static final int WEIGHT = 1;


    public static final int DISTANCE = 2;



    public static final int LENGTH = 3;
    public static final int TEMP = 4;
    public static final int GLUCOSE = 5;
    public static final int LIQUIDS = 6;

    public static final int ALL_UNITS = 10;

    public static final int MASS = 11;
    static {
        // Runs at class load, before any static method, so labelIds and both maps are ready on
        // first use.
        labelIds = new SparseIntArray();
        // All units group
        labelIds.put(Units.ALL_UNITS_DEFAULT, R.string.settings_unit_metric);
        // ALL_UNITS_DEFAULT equals ALL_UNITS_METRIC (18), so this pair covers both entries of the
        // all-units group.
        labelIds.put(Units.ALL_UNITS_IMPERIAL, R.string.settings_unit_imperial);
        // Weight unit group
        labelIds.put(Units.WEIGHT_KG, R.string.unit_kg);
        labelIds.put(Units.WEIGHT_LBS, R.string.unit_lbs);
        labelIds.put(Units.WEIGHT_G, R.string.unit_g);
        labelIds.put(Units.WEIGHT_OZ, R.string.unit_oz);
        // Distance unit group
        labelIds.put(Units.DISTANCE_KM, R.string.unit_km);
        labelIds.put(Units.DISTANCE_MI, R.string.unit_mi);
        // length unit
        labelIds.put(Units.LENGTH_CM, R.string.unit_cm);
        labelIds.put(Units.LENGTH_IN, R.string.unit_in);
        labelIds.put(Units.LENGTH_FT, R.string.unit_ft);
        // temperature unit
        labelIds.put(Units.TEMPERATURE_CELSIUS, R.string.unit_c);
        labelIds.put(Units.TEMPERATURE_FAHRENHEIT, R.string.unit_f);
        // pills unit
        labelIds.put(Units.PILLS_CP, R.string.mygluco_unit_pills_cp);
        // insulin unit
        labelIds.put(Units.INSULIN_U, R.string.mygluco_unit_insulin_u);
        // glucose unit
        labelIds.put(Units.GLUCOSE_MG, R.string.unit_mg);
        labelIds.put(Units.GLUCOSE_MMOL, R.string.unit_mmol);
        // liquid units
        labelIds.put(Units.LIQUIDS_ML, R.string.unit_ml);
        labelIds.put(Units.LIQUIDS_OZ, R.string.unit_fl_oz);
        // mass
        labelIds.put(Units.MASS_G, R.string.unit_g);
        labelIds.put(Units.MASS_OZ, R.string.unit_oz);

        // The medication keys have no entry in either map, so ArrayMap.get returns null for them.
        imperialUnits = new ArrayMap<>();
        metricUnits= new ArrayMap<>();

        // Imperial Units
        imperialUnits.put(Units.LABEL_ALL_UNITS, Units.ALL_UNITS_IMPERIAL);
        imperialUnits.put(Units.LABEL_WEIGHT, Units.WEIGHT_LBS);
        imperialUnits.put(Units.LABEL_LENGTH, Units.LENGTH_IN);
        imperialUnits.put(Units.LABEL_DISTANCE, Units.DISTANCE_MI);
        imperialUnits.put(Units.LABEL_TEMPERATURE, Units.TEMPERATURE_FAHRENHEIT);
        imperialUnits.put(Units.LABEL_LIQUIDS, Units.LIQUIDS_OZ);
        // Height switches to feet here while length uses inches; the metric map uses centimetres
        // for both.
        imperialUnits.put(Units.LABEL_HEIGHT, Units.LENGTH_FT);
        imperialUnits.put(Units.LABEL_GLUCOSE, Units.GLUCOSE_MMOL);
        imperialUnits.put(Units.LABEL_MASS, Units.MASS_OZ);

        // Metric Units
        metricUnits.put(Units.LABEL_ALL_UNITS, Units.ALL_UNITS_METRIC);
        metricUnits.put(Units.LABEL_WEIGHT, Units.WEIGHT_KG);
        metricUnits.put(Units.LABEL_LENGTH, Units.LENGTH_CM);
        metricUnits.put(Units.LABEL_DISTANCE, Units.DISTANCE_KM);
        metricUnits.put(Units.LABEL_TEMPERATURE, Units.TEMPERATURE_CELSIUS);
        metricUnits.put(Units.LABEL_LIQUIDS, Units.LIQUIDS_ML);
        metricUnits.put(Units.LABEL_HEIGHT, Units.LENGTH_CM);
        metricUnits.put(Units.LABEL_GLUCOSE, Units.GLUCOSE_MG);
        metricUnits.put(Units.LABEL_MASS, Units.MASS_G);
    }

    /**
     * Pairs a resolved label with its Units id, as built by newUnitItem.
     */
    public static class UnitItem {
        public final String label;
        public final int unitId;

        public UnitItem(String label, int unitId) {
            this.label = label;
            this.unitId = unitId;

        }
    }
}

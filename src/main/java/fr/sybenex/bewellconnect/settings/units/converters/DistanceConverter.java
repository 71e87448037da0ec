/*
 * Converts distances with MILES_INDEX; the static helpers scale by FEET_INDEX only when UnitTable
 * reports a non-default distance unit.
 */
package fr.sybenex.bewellconnect.settings.units.converters;

import fr.sybenex.bewellconnect.settings.units.UnitTable;

public class DistanceConverter implements UnitConverter {

    private static final double FEET_INDEX = 3.2808;
    private static final double MILES_INDEX = 0.62137;

    /**
     * With a non-default unit, toSettingsUnit(10) gives 32.808 and toDefaultUnit(32.808) gives
     * back 10.
     */
    public static double toDefaultUnit(double value) {
        return UnitTable.isDefaultSelected("distance") ? value : value / FEET_INDEX;
    }

    public  static double toSettingsUnit(double value) {
        return UnitTable.isDefaultSelected("distance") ? value : value * FEET_INDEX;
    }

    /**
     * fromUnit is only compared for equality, so the result depends on toUnit alone; for example,
     * 10 to unit 6 gives 6.2137.
     */
    @Override
    public double convert(double value, int fromUnit, int toUnit) {
        if (fromUnit == toUnit) {
            return value;
        }
        switch (toUnit) {
            case 5: // to kilometres
                return value / MILES_INDEX;
            case 6: // to miles
                return value * MILES_INDEX;
            default:
                throw new IllegalArgumentException("toUnit must be DISTANCE_KM or DISTANCE_MI");
        }
    }

    @Override
    public String getKey() {
        return "distance";
    }
}

/*
 * Converts liquid volumes with LIQUID_INDEX, dividing for unit 13 and multiplying for unit 14, so
 * 500 converted to unit 14 becomes 16.907.
 */
package fr.sybenex.bewellconnect.settings.units.converters;

public class LiquidsConverter implements UnitConverter {

    private static final double LIQUID_INDEX = 0.033814;

    /**
     * Same arithmetic as the two convert cases, with no unit codes to check.
     */
    public double toMillilitres(double value) {
        return value / LIQUID_INDEX;
    }

    public double toOunces(double value) {
        return value * LIQUID_INDEX;
    }

    @Override
    public double convert(double value, int fromUnit, int toUnit) {
        if (fromUnit == toUnit) {
            return value;
        }
        switch (toUnit) {
            case 13: // to millilitres
                return value / LIQUID_INDEX;
            case 14: // to ounces
                return value * LIQUID_INDEX;
            default:
                throw new IllegalArgumentException("toUnit must be LIQUIDS_ML or LIQUIDS_OZ");
        }
    }

    @Override
    public String getKey() {
        return "liquids";
    }
}

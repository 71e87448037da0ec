/*
 * Converts masses with OZ_INDEX, dividing for unit 20 and multiplying for unit 21, so 100 to unit
 * 21 gives 3.52739619; toGrams and toOunces apply the same two formulas directly.
 */
package fr.sybenex.bewellconnect.settings.units.converters;

public class MassConverter implements UnitConverter {

    private static final double OZ_INDEX = 0.0352739619;

    public double toGrams(double value) {
        return value / OZ_INDEX;
    }

    public double toOunces(double value) {
        return value * OZ_INDEX;
    }

    /**
     * Equal units return the value unchanged, and any target other than 20 or 21 throws
     * IllegalArgumentException.
     */
    @Override
    public double convert(double value, int fromUnit, int toUnit) {
        if (fromUnit == toUnit) {
            return value;
        }
        switch (toUnit) {
            case 20: // to grams
                return value / OZ_INDEX;
            case 21: // to ounces
                return value * OZ_INDEX;
            default:
                throw new IllegalArgumentException("toUnit must be MASS_G or MASS_OZ");
        }
    }

    @Override
    public String getKey() {
        return "mass";
    }
}

/*
 * Converts glucose readings by a factor of 18: target 11 multiplies, so 5.5 becomes 99, and target
 * 12 divides, so 90 becomes 5; equal units return the value unchanged, and any other target throws
 * IllegalArgumentException.
 */
package fr.sybenex.bewellconnect.settings.units.converters;

public class GlucoseConverter implements UnitConverter {

    private static final int MG_TO_MMOL_FACTOR = 18;

    @Override
    public double convert(double value, int fromUnit, int toUnit) {
        if (fromUnit == toUnit) {
            return value;
        }
        switch (toUnit) {
            case 11: // to mg/dL
                return value * MG_TO_MMOL_FACTOR;
            case 12: // to mmol/L
                return value / MG_TO_MMOL_FACTOR;
            default:
                throw new IllegalArgumentException("toUnit must be WEIGHT_KG or WEIGHT_LBS");
        }
    }

    @Override
    public String getKey() {
        return "glucose";
    }
}

/*
 * Converts weights with LBS_INDEX, dividing for unit 1 and multiplying for unit 2, so 70 to unit 2
 * gives 154.3234; equal units return the value unchanged, and other targets throw
 * IllegalArgumentException.
 */
package fr.sybenex.bewellconnect.settings.units.converters;

public class WeightConverter implements UnitConverter {

    private static final double LBS_INDEX = 2.20462;

    @Override
    public double convert(double value, int fromUnit, int toUnit) {
        if (fromUnit == toUnit) {
            return value;
        }
        switch (toUnit) {
            case 1: // to kilograms
                return value / LBS_INDEX;
            case 2: // to pounds
                return value * LBS_INDEX;
            default:
                throw new IllegalArgumentException("toUnit must be WEIGHT_KG or WEIGHT_LBS");
        }
    }

    @Override
    public String getKey() {
        return "weight";
    }
}

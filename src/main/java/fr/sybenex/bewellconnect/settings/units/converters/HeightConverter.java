/*
 * Converts heights with FT_INDEX, dividing for unit 7 and multiplying for unit 17, so 180 to unit
 * 17 gives about 5.9055; equal units pass through, and other targets throw
 * IllegalArgumentException.
 */
package fr.sybenex.bewellconnect.settings.units.converters;

public class HeightConverter implements UnitConverter {

    private static final double FT_INDEX = 0.0328084;

    @Override
    public double convert(double value, int fromUnit, int toUnit) {
        if (fromUnit == toUnit) {
            return value;
        }
        switch (toUnit) {
            case 7: // to centimetres
                return value / FT_INDEX;
            case 17: // to feet
                return value * FT_INDEX;
            default:
                throw new IllegalArgumentException("toUnit must be WEIGHT_G or WEIGHT_OZ");
        }
    }

    @Override
    public String getKey() {
        return "height";
    }
}

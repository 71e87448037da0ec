/*
 * Converts temperatures with value * 1.8 + 32 for unit 4 and (value - 32) / 1.8 for unit 3, so 37
 * becomes 98.6 and 212 becomes 100. Equal units pass through, and any other target throws
 * IllegalArgumentException.
 */
package fr.sybenex.bewellconnect.settings.units.converters;

public class TemperatureConverter implements UnitConverter {

    private static final String TAG = "TemperatureConverter";

    @Override
    public double convert(double value, int fromUnit, int toUnit) {
        if (fromUnit == toUnit) {
            return value;
        }
        switch (toUnit) {
            case 4: // to Fahrenheit
                return value * 1.8 + 32;
            case 3: // to Celsius
                return (value - 32) / 1.8;
            default:
                throw new IllegalArgumentException("wrong to unit, must be Units.TEMPERATURE_FAHRENHEIT or Units.TEMPERATURE_CELSIUS");
        }
    }

    @Override
    public String getKey() {
        return "temperature";
    }
}

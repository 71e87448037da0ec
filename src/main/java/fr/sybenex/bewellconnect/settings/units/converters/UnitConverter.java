package fr.sybenex.bewellconnect.settings.units.converters;

/**
 * Interface used for unit conversion between different classes of units:
 * weight, length, temperature etc
 * Every implementation must have a constructor without parameters
 *
 */
public interface UnitConverter {
    /**
     * @param value value of fromUnit
     * @param fromUnit source unit
     * @param toUnit target unit
     * @return value converted from fromUnit to toUnit
     */
    double convert(double value, int fromUnit, int toUnit);
    /**
     * Key under which ConverterFactory caches this converter. Each converter shown returns the
     * same string that the factory's switch maps to its class.
     */
    String getKey();
}

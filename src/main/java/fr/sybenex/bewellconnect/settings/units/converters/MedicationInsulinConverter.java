/*
 * Returns every value unchanged whatever the unit codes, under the key ConverterFactory uses to
 * create it.
 */
package fr.sybenex.bewellconnect.settings.units.converters;

public class MedicationInsulinConverter implements UnitConverter {

    @Override
    public double convert(double value, int fromUnit, int toUnit) {
        return value;
    }

    @Override
    public String getKey() {
        return "medication_insulin";
    }
}

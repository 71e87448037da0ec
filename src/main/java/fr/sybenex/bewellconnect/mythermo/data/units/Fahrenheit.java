package fr.sybenex.bewellconnect.mythermo.data.units;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.zbase.data.Unit;

/**
 * Fahrenheit as temperature unit.
 */
public class Fahrenheit extends Unit {

    public Fahrenheit() {
        nameId = R.string.mythermo_unit_f;
    }

    /**
     * Callers always get null back whatever the source unit, so no converted value can be relied
     * on.
     */
    @Override
    public Object convertFrom(Unit unit, Object value) {
        // No conversion is done; always returns null
        if (unit instanceof Celsius) {

        }
        return null;
    }
}

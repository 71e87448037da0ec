/*
 * Maps each supported thermometer unit to the code used for it in JSON and to a string resource
 * for its sign; fromJsonCode matches codes exactly and case-sensitively.
 */
package fr.sybenex.bewellconnect.mythermo.data.units;

import fr.sybenex.bewellconnect.R;

/**
 * Enum for thermometer UoMs
 */
public enum TermoUnitEnum {
    CELSIUS("degrees C", R.string.mythermo_unit_c),
    FAHRENHEIT("degrees F", R.string.mythermo_unit_f);

    public String jsonCode;
    public int signRes;

    TermoUnitEnum(String jsonCode, int signRes) {
        this.jsonCode = jsonCode;
        this.signRes = signRes;
    }

    public static TermoUnitEnum fromJsonCode(String jsonCode) {
        for (TermoUnitEnum termoUnitEnum : TermoUnitEnum.values()) {
            if (termoUnitEnum.jsonCode.equals(jsonCode)) {
                return termoUnitEnum;
            }
        }
        // Any code that matches nothing, including null, falls back to CELSIUS; for example
        // "degrees F" gives FAHRENHEIT, but "Degrees F" gives CELSIUS.
        return CELSIUS;
    }
}

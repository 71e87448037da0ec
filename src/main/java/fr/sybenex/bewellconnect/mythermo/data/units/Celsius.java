/*
 * Celsius unit that only sets its display-name resource; its conversion behaviour is whatever Unit
 * provides.
 */
package fr.sybenex.bewellconnect.mythermo.data.units;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.zbase.data.Unit;

/**
 * Celsius as temperature unit.
 */
public class Celsius extends Unit {

    public Celsius() {
        nameId = R.string.mythermo_unit_c;
    }
}

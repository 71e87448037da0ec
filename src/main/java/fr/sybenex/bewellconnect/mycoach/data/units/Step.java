/*
 * A Unit subclass that adds no fields or behaviour of its own.
 */
package fr.sybenex.bewellconnect.mycoach.data.units;

import fr.sybenex.bewellconnect.zbase.data.Unit;

public class Step extends Unit {
}

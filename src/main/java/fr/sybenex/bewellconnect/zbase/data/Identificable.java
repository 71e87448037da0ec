/*
 * Contract for objects that expose an int identifier.
 */
package fr.sybenex.bewellconnect.zbase.data;

public interface Identificable {

    int getId();

}

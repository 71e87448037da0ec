/*
 * Declares a final class with no members, so it carries no state or behavior.
 */
package fr.sybenex.bewellconnect.marker;

public final class EmptyMarker {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package fr.sybenex.bewellconnect.p.placeholder;

public class PlaceholderHolder {
}

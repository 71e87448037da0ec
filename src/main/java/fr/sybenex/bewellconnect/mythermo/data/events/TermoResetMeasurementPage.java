/*
 * Marker event with no fields; its type alone carries the meaning.
 */
package fr.sybenex.bewellconnect.mythermo.data.events;

public class TermoResetMeasurementPage {
}

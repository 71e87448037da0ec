/*
 * Empty marker type with no fields or methods, so instances carry no state.
 */
package fr.sybenex.bewellconnect.myecg.data.flags;

public class ReadyFlag {
}

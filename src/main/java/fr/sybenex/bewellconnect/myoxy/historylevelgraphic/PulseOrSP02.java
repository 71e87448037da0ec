/*
 * Selects which measurement type the history chart filters, labels and scores.
 */
package fr.sybenex.bewellconnect.myoxy.historylevelgraphic;

public enum PulseOrSP02 {

    SP02,

    PULSE
}

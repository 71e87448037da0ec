/*
 * Immutable, serializable holder for one reading: its type, numeric value, units and grading, all
 * fixed when it is built.
 */
package fr.sybenex.bewellconnect.myoxy.data;

import java.io.Serializable;

public class Measurements implements Serializable {

    public final String type;
    public final double value;
    public final String units;
    public final String grading;

    public Measurements(String type, double value, String units, String grading) {
        this.type = type;
        this.value = value;
        this.units = units;
        this.grading = grading;
    }
}

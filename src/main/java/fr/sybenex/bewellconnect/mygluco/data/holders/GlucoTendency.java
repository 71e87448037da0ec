/*
 * Shared tendency labels as string constants, with an empty Tendency marker annotation used to tag
 * fields and methods meant to hold one of these labels.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import java.io.Serializable;

public class GlucoTendency  implements Serializable {

    public @interface Tendency {}

    public static final String HYPO_TENDENCY = "Hypo";
    public static final String HYPER_TENDENCY= "Hyper";
    public static final String MIX_TENDENCY= "+/-";
    public static final String NO_TENDENCY= "No Tendency";
}

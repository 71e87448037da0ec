/*
 * An immutable, serializable bundle of the weight unit, height unit and language strings used as
 * PDF data settings.
 */
package fr.sybenex.bewellconnect.mythermo;

import java.io.Serializable;

public class PdfDataSettings implements Serializable {
    public final String weightUnit;
    public final String heightUnit;
    public final String language;

    public PdfDataSettings(String weightUnit, String heightUnit, String language) {
        this.weightUnit = weightUnit;
        this.heightUnit = heightUnit;
        this.language = language;
    }
}

/*
 * Wraps a single measure mode string, constrained by the MeasureMode.Values annotation on the
 * field, the constructor and the setter; it has no no-argument constructor.
 */
package fr.sybenex.bewellconnect.mytensio.data.holders;

import fr.sybenex.bewellconnect.dashboard.data.holders.MeasureMode;

public class Source {
    @MeasureMode.Values
    private String mesureMode;

    public Source(@MeasureMode.Values String mesureMode) {
        this.mesureMode = mesureMode;
    }

    public String getMesureMode() {
        return mesureMode;
    }

    public void setMesureMode(@MeasureMode.Values String mesureMode) {
        this.mesureMode = mesureMode;
    }
}

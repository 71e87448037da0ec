/*
 * Serializable result pairing an HbA1C value as a float with its grading string. It is filled
 * through setters and read back through getters.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import java.io.Serializable;

public class GlucoHBA1CResponse implements Serializable {

    private String bwGrading;
    private float HbA1C;

    public String getBwGrading() {
        return bwGrading;
    }

    public float getHbA1C() {
        return HbA1C;
    }

    public void setBwGrading(String bwGrading) {
        this.bwGrading = bwGrading;
    }

    public void setHbA1C(float hbA1C) {
        HbA1C = hbA1C;
    }
}

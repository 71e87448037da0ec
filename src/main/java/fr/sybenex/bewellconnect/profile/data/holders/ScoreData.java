/*
 * Pairs a boxed integer score value with its units string; the value stays null until it is set.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import java.io.Serializable;

public class ScoreData implements Serializable {
    private String units;
    private Integer value;

    public ScoreData() {
    }

    public String getUnits() {
        return units;
    }

    public Integer getValue() {
        return value;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}

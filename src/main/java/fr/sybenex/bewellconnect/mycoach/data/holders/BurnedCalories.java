/*
 * Serializable holder of a burned-energy amount and its unit, which starts as Kcal until setUnits
 * changes it.
 */
package fr.sybenex.bewellconnect.mycoach.data.holders;

import java.io.Serializable;

public class BurnedCalories implements Serializable {
    private static final String UNITS = "Kcal";
    private double value;
    private String units = UNITS;

    public String getUnits() {
        return this.units;
    }

    public double getValue() {
        return this.value;
    }

    /**
     * When the unit matches Kcal in any letter case, the value is multiplied by 1000, so 2.5 Kcal
     * gives 2500; any other unit returns the value unchanged.
     */
    public double getValueInCal() {
        if (units.toUpperCase().equalsIgnoreCase(UNITS)) {
            return getValue() * 1000;
        }
        return getValue();
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setValue(double value) {
        this.value = value;
    }
}

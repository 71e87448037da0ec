/*
 * Pairs a scale reading with a BMI and a waist value supplied by the caller, with getters only, so
 * the three values stay fixed after construction.
 */
package fr.sybenex.bewellconnect.myscale.data.holders;

public class ScaleDataDecorator {

    public final static int NO_VALUE = 0;

    private ScaleBleData scaleData;

    private float bmi;

    private float waist;

    /**
     * Stores its arguments as given, with no null or range check.
     */
    public ScaleDataDecorator(ScaleBleData scaleData, float bmi, float waist) {
        this.scaleData = scaleData;
        this.bmi = bmi;
        this.waist = waist;
    }

    public float getBmi() {
        return bmi;
    }

    public ScaleBleData getScaleData() {
        return scaleData;
    }

    public float getWaist() {
        return waist;
    }

    @Override
    public String toString() {
        return "ScaleDataDecorator{" +
                "scaleData=" + scaleData +
                ", bmi=" + bmi +
                ", waist=" + waist +
                '}';
    }
}

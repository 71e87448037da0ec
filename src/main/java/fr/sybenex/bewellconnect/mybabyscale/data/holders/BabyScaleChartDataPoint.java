/*
 * Serializable single chart point pairing an integer x value with a float y value, used inside
 * BabyScaleChartData series.
 */
package fr.sybenex.bewellconnect.mybabyscale.data.holders;

import java.io.Serializable;

public class BabyScaleChartDataPoint implements Serializable {

    private int   valueX;
    private float valueY;

    public BabyScaleChartDataPoint() {
    }

    /**
     * Arguments arrive as (valueY, valueX), the reverse of the field order: new
     * BabyScaleChartDataPoint(3.2f, 10) gives x 10 and y 3.2.
     */
    public BabyScaleChartDataPoint(float valueY, int valueX) {
        this.valueY = valueY;
        this.valueX = valueX;
    }

    public int getValueX() {
        return valueX;
    }

    public float getValueY() {
        return valueY;
    }

    public void setValueX(int valueX) {
        this.valueX = valueX;
    }

    public void setValueY(float valueY) {
        this.valueY = valueY;
    }
}

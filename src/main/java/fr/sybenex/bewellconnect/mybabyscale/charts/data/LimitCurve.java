package fr.sybenex.bewellconnect.mybabyscale.charts.data;

import android.graphics.Color;

/**
 * POJO that represents a single limit curve
 * Each limit curve has single name such as 1SD etc. and a color
 */
public class LimitCurve {
    private String name;
    private int color;
    private float[] values;

    /**
     * Empty curve with no values, an empty name and black color. Callers fill it through the
     * chaining setters.
     */
    public LimitCurve() {
        this.values = new float[0];
        this.name = "";
        this.color = Color.BLACK;
    }

    public LimitCurve(String name, int color, float[] values) {
        // The array is stored as passed, not copied, so later changes to it show in the curve.
        this.values = values;
        this.color = color;
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public LimitCurve setColor(int color) {
        this.color = color;
        return this;
    }

    public LimitCurve setName(String name) {
        this.name = name;
        return this;
    }

    public LimitCurve setValues(float[] values) {
        this.values = values;
        return this;
    }

    public String getName() {
        return name;
    }

    public float[] getValues() {
        return values;
    }
}

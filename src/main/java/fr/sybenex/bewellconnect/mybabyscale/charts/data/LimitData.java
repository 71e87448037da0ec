package fr.sybenex.bewellconnect.mybabyscale.charts.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable result of LimitCalculator. It holds the sampled reference curves, the point count,
 * the step between source values, and the chart's value range.
 */
public class LimitData implements Serializable {
    private ArrayList<LimitCurve> limits;
    //How many points we plot on the chart
    private int valueCount;
    //How many steps to skip between two consecutive points
    private int stepSize;
    //The range used by the chart as minimum
    private float chartMinValue;
    //The range used by the chart as maximum
    private float chartMaxValue;

    /**
     * Sets the number of points plotted per curve. Like the other setters, it returns this for
     * chaining.
     */
    public LimitData setValueCount(int valueCount) {
        this.valueCount = valueCount;
        return this;
    }

    public int getValueCount() {
        return valueCount;
    }

    /**
     * Holds the list as passed, without copying it.
     */
    public LimitData setLimits(ArrayList<LimitCurve> limits) {
        this.limits = limits;
        return this;
    }

    public LimitData setChartMinValue(float chartMinValue) {
        this.chartMinValue = chartMinValue;
        return this;
    }

    public LimitData setChartMaxValue(float chartMaxValue) {
        this.chartMaxValue = chartMaxValue;
        return this;
    }

    public LimitData setStepSize(int stepSize) {
        this.stepSize = stepSize;
        return this;
    }

    public ArrayList<LimitCurve> getLimits() {
        return limits;
    }

    public int getStepSize() {
        return stepSize;
    }

}

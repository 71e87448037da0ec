/*
 * Stand-in for the chart library's Legend (MPAndroidChart 2.x API, which no registry here serves),
 * written for this project from its callers.
 */
package com.github.mikephil.charting.components;

/** The colour and label of each data set (or the custom ones), drawn under the chart. */
public class Legend extends ComponentBase {

    public enum LegendPosition {
        BELOW_CHART_LEFT, BELOW_CHART_CENTER
    }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private int[] mColors = new int[0];
    private String[] mLabels = new String[0];
    private boolean mIsCustom;
    private float mFormSize = 8f;
    private float mXEntrySpace = 6f;
    private float mFormToTextSpace = 5f;

    public Legend() {
        mYOffset = 3f;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    /** Shows these colours and labels instead of those of the data sets. */
    public void setCustom(int[] colors, String[] labels) {
        mColors = colors;
        mLabels = labels;
        mIsCustom = true;
    }

    public void resetCustom() {
        mIsCustom = false;
    }

    public boolean isLegendCustom() {
        return mIsCustom;
    }

    /** Set from the data when the legend isn't custom. */
    public void setComputedColorsAndLabels(int[] colors, String[] labels) {
        if (mIsCustom) return;
        mColors = colors;
        mLabels = labels;
    }

    public int[] getColors() {
        return mColors;
    }

    public String[] getLabels() {
        return mLabels;
    }

    /** In dp. */
    public float getFormSize() {
        return mFormSize;
    }

    /** In dp. */
    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    /** In dp. */
    public float getFormToTextSpace() {
        return mFormToTextSpace;
    }
}

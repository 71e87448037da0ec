/*
 * Stand-in for the chart library's XAxis (MPAndroidChart 2.x API, which no registry here serves),
 * written for this project from its callers.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** The axis of x labels, one per index of the chart data. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private boolean mAvoidFirstLastClipping;
    private float mLabelRotationAngle;
    private int mSpaceBetweenLabels = 4;
    private int mLabelsToSkip = -1;
    private XAxisValueFormatter mValueFormatter;

    /** the x labels of the data */
    public List<String> mValues = new ArrayList<>();

    public XAxis() {
        mYOffset = 4f;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }

    public void setLabelRotationAngle(float angle) {
        mLabelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return mLabelRotationAngle;
    }

    /** The room kept between labels, in characters. */
    public void setSpaceBetweenLabels(int characters) {
        mSpaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return mSpaceBetweenLabels;
    }

    /** Draws a label at every (count + 1)th index; without it, labels are skipped as room needs. */
    public void setLabelsToSkip(int count) {
        mLabelsToSkip = Math.max(0, count);
    }

    public void resetLabelsToSkip() {
        mLabelsToSkip = -1;
    }

    /** The fixed count of labels to skip, or -1 when it follows the room. */
    public int getLabelsToSkip() {
        return mLabelsToSkip;
    }

    public void setValueFormatter(XAxisValueFormatter f) {
        mValueFormatter = f;
    }

    public XAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValues(List<String> values) {
        mValues = values != null ? values : new ArrayList<String>();
    }

    public List<String> getValues() {
        return mValues;
    }
}

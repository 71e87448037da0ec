/*
 * Stand-in for the chart library's YAxis (MPAndroidChart 2.x API, which no registry here serves),
 * written for this project from its callers.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/** A value axis on the left or the right side, with its range and label values. */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private float mSpacePercentTop = 10f;
    private float mSpacePercentBottom = 10f;
    private boolean mStartAtZero = true;
    private boolean mDrawTopYLabelEntry = true;
    private YAxisValueFormatter mValueFormatter;

    /** the label values, from the lowest */
    public float[] mEntries = new float[0];
    public int mDecimals;

    public YAxis() {
        this(AxisDependency.LEFT);
    }

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
        mYOffset = 0f;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    /** Between 2 and 25 labels; forced labels are spread evenly from the lowest to the highest value. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    /** Room above the highest value, in percent of the value range. */
    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    /** Room below the lowest value, in percent of the value range. */
    public void setSpaceBottom(float percent) {
        mSpacePercentBottom = percent;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return mStartAtZero;
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
        mDrawTopYLabelEntry = enabled;
    }

    public boolean isDrawTopYLabelEntryEnabled() {
        return mDrawTopYLabelEntry;
    }

    public void setValueFormatter(YAxisValueFormatter f) {
        mValueFormatter = f;
    }

    public YAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    /** Sets the shown range from the data's lowest and highest values, then the label values. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (mStartAtZero) {
            if (!mCustomAxisMin && min > 0f) min = 0f;
            if (!mCustomAxisMax && max < 0f) max = 0f;
        }
        float range = Math.abs(max - min);
        if (range == 0f) {
            if (!mCustomAxisMax) max += 1f;
            if (!mCustomAxisMin) min -= 1f;
            range = Math.abs(max - min);
        }
        if (!mCustomAxisMin && !(mStartAtZero && min == 0f)) min -= range / 100f * mSpacePercentBottom;
        if (!mCustomAxisMax) max += range / 100f * mSpacePercentTop;
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
        computeEntries();
    }

    private void computeEntries() {
        int count = mLabelCount;
        if (mAxisRange == 0f || count < 2) {
            mEntries = new float[]{mAxisMinimum};
            mDecimals = 0;
            return;
        }
        double step;
        if (mForceLabels) {
            step = mAxisRange / (count - 1);
            mEntries = new float[count];
            for (int i = 0; i < count; i++) mEntries[i] = (float) (mAxisMinimum + i * step);
        } else {
            // a round step: 1, 2, 5 or 10 times a power of ten
            double raw = mAxisRange / (count - 1);
            double mag = Math.pow(10, Math.floor(Math.log10(raw)));
            double norm = raw / mag;
            step = (norm > 5 ? 10 : norm > 2 ? 5 : norm > 1 ? 2 : 1) * mag;
            double first = Math.ceil(mAxisMinimum / step) * step;
            int n = 0;
            for (double v = first; v <= mAxisMaximum + step * 1e-6; v += step) n++;
            mEntries = new float[n];
            for (int i = 0; i < n; i++) mEntries[i] = (float) (first + i * step);
        }
        mDecimals = step < 1 ? (int) Math.ceil(-Math.log10(step)) : 0;
    }

    /** The text of the label at the given index of the label values. */
    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntries.length) return "";
        if (mValueFormatter != null) return mValueFormatter.getFormattedValue(mEntries[index], this);
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        if (mDecimals > 0) {
            pattern.append('.');
            for (int i = 0; i < mDecimals; i++) pattern.append('0');
        }
        return new DecimalFormat(pattern.toString()).format(mEntries[index]);
    }

    /** The widest label, for the room the axis needs. */
    public String getLongestLabel() {
        String longest = "";
        for (int i = 0; i < mEntries.length; i++) {
            String text = getFormattedLabel(i);
            if (text != null && text.length() > longest.length()) longest = text;
        }
        return longest;
    }
}

/*
 * Stand-in for the chart library's BarDataSet (MPAndroidChart 2.x API, which no registry here serves),
 * written for this project from its callers.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends BarLineScatterCandleBubbleDataSet<BarEntry> implements IBarDataSet {

    private float mBarSpace = 0.15f;
    private String[] mStackLabels = new String[0];

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** The share of each bar's slot left empty, in percent. */
    public void setBarSpacePercent(float percent) {
        mBarSpace = percent / 100f;
    }

    @Override
    public float getBarSpace() {
        return mBarSpace;
    }

    public void setStackLabels(String[] labels) {
        mStackLabels = labels;
    }

    @Override
    public String[] getStackLabels() {
        return mStackLabels;
    }

    /** Stacked bars span from their lowest to their highest running sum. */
    @Override
    public void calcMinMax() {
        super.calcMinMax();
        for (BarEntry e : mYVals) {
            if (e == null || !e.isStacked()) continue;
            float neg = 0f, pos = 0f;
            for (float v : e.getVals()) {
                if (v < 0) neg += v; else pos += v;
            }
            mYMin = Math.min(mYMin, neg);
            mYMax = Math.max(mYMax, pos);
        }
    }
}

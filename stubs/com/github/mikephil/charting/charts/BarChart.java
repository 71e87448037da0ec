/*
 * Stand-in for the chart library's BarChart (MPAndroidChart 2.x API, which no registry here serves),
 * written for this project from its callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Draws each data set as bars, the sets of one x index side by side. */
public class BarChart extends BarLineChartBase<BarData> {

    protected boolean mDrawBarShadow;
    protected boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean hasBars() {
        return true;
    }

    /** Draws a grey column behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        int count = mData.getDataSetCount();
        for (int i = 0; i < count; i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            mDataRenderer.drawBarDataSet(canvas, set, i, count, mData.getGroupSpace(),
                    getTransformer(set.getAxisDependency()), mDrawBarShadow);
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            mDataRenderer.drawValues(canvas, set, i, getTransformer(set.getAxisDependency()), mDrawValueAboveBar);
        }
    }
}

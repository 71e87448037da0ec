/*
 * Stand-in for the chart library's CombinedChart (MPAndroidChart 2.x API, which no registry here serves),
 * written for this project from its callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Draws the bar data, then the line data over it, on the same x labels. */
public class CombinedChart extends BarLineChartBase<CombinedData> {

    protected boolean mDrawValueAboveBar = true;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean hasBars() {
        return getBarData() != null;
    }

    public LineData getLineData() {
        return mData == null ? null : mData.getLineData();
    }

    public BarData getBarData() {
        return mData == null ? null : mData.getBarData();
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /**
     * Only bar and line data are drawn here, bars always first, whereas the library's
     * CombinedChart also draws scatter, candle and bubble data and follows a draw order that can
     * be set.
     */
    @Override
    protected void drawData(Canvas canvas) {
        BarData bars = getBarData();
        if (bars != null) {
            int count = bars.getDataSetCount();
            for (int i = 0; i < count; i++) {
                IBarDataSet set = bars.getDataSetByIndex(i);
                mDataRenderer.drawBarDataSet(canvas, set, i, count, bars.getGroupSpace(),
                        getTransformer(set.getAxisDependency()), false);
            }
        }
        LineData lines = getLineData();
        if (lines != null) {
            for (ILineDataSet set : lines.getDataSets()) {
                mDataRenderer.drawLineDataSet(canvas, set, getTransformer(set.getAxisDependency()));
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<?> set = mData.getDataSetByIndex(i);
            boolean above = !(set instanceof IBarDataSet) || mDrawValueAboveBar;
            mDataRenderer.drawValues(canvas, set, i, getTransformer(set.getAxisDependency()), above);
        }
    }
}

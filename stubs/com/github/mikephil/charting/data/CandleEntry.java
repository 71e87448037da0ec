/*
 * Stand-in for the chart library's CandleEntry (MPAndroidChart 2.x API, which no registry here serves),
 * written for this project from its callers.
 */
package com.github.mikephil.charting.data;

/** An entry with a high and a low; its value is their middle. */
public class CandleEntry extends Entry {

    private final float mHigh;
    private final float mLow;

    public CandleEntry(int xIndex, float high, float low) {
        super((high + low) / 2f, xIndex);
        mHigh = high;
        mLow = low;
    }

    public float getHigh() {
        return mHigh;
    }

    public float getLow() {
        return mLow;
    }
}

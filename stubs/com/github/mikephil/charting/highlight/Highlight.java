/*
 * Stand-in for the chart library's Highlight (MPAndroidChart 2.x API, which no registry here serves),
 * written for this project from its callers.
 */
package com.github.mikephil.charting.highlight;

/** Points at the entry of a data set at an x index. */
public class Highlight {

    private final int mXIndex;
    private final int mDataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        mXIndex = xIndex;
        mDataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return mXIndex;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Highlight && ((Highlight) o).mXIndex == mXIndex
                && ((Highlight) o).mDataSetIndex == mDataSetIndex;
    }

    @Override
    public int hashCode() {
        return mXIndex * 31 + mDataSetIndex;
    }
}

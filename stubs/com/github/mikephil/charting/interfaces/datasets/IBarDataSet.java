/*
 * Stand-in for the chart library's IBarDataSet (MPAndroidChart 2.x API, which no registry here serves),
 * written for this project from its callers.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {

    /** The share of a bar's slot left empty, 0 to 1. */
    float getBarSpace();

    String[] getStackLabels();

    int getHighLightColor();
}

/*
 * Stand-in for the chart library's YAxisValueFormatter (MPAndroidChart 2.x API, which no registry here serves),
 * written for this project from its callers.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/** Turns a y axis label value into its text. */
public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}

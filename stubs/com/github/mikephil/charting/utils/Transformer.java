/*
 * Stand-in for the chart library's Transformer (MPAndroidChart 2.x API, which no registry here
 * serves): maps chart values (x index, y value) to pixels and back, written for this project from
 * its callers.
 */
package com.github.mikephil.charting.utils;

public class Transformer {

    protected final ViewPortHandler mViewPortHandler;
    private float mXMin;
    private float mXRange = 1f;
    private float mYMin;
    private float mYRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mXMin = xChartMin;
        mXRange = deltaX == 0f ? 1f : deltaX;
        mYMin = yChartMin;
        mYRange = deltaY == 0f ? 1f : deltaY;
    }

    /** Turns pairs of (x, y) values into pixels in place. */
    public void pointValuesToPixel(float[] pts) {
        ViewPortHandler h = mViewPortHandler;
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = h.contentLeft() + h.getTransX()
                    + (pts[i] - mXMin) / mXRange * h.contentWidth() * h.getScaleX();
            pts[i + 1] = h.contentBottom() + h.getTransY()
                    - (pts[i + 1] - mYMin) / mYRange * h.contentHeight() * h.getScaleY();
        }
    }

    /** Turns pairs of pixels into (x, y) values in place. */
    public void pixelsToValue(float[] pixels) {
        ViewPortHandler h = mViewPortHandler;
        for (int i = 0; i + 1 < pixels.length; i += 2) {
            float w = h.contentWidth() * h.getScaleX(), ht = h.contentHeight() * h.getScaleY();
            pixels[i] = mXMin + (pixels[i] - h.contentLeft() - h.getTransX()) / (w == 0f ? 1f : w) * mXRange;
            pixels[i + 1] = mYMin + (h.contentBottom() + h.getTransY() - pixels[i + 1]) / (ht == 0f ? 1f : ht) * mYRange;
        }
    }

    /** The pixel length of a value distance on the x axis. */
    public float valueWidthToPixel(float width) {
        return width / mXRange * mViewPortHandler.contentWidth() * mViewPortHandler.getScaleX();
    }
}

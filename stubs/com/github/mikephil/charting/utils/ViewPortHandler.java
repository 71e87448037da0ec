/*
 * Stand-in for the chart library's ViewPortHandler (MPAndroidChart 2.x API, which no registry
 * here serves): the chart's size, its content rectangle and the zoom/pan state, written for this
 * project from its callers.
 */
package com.github.mikephil.charting.utils;

import android.graphics.PointF;
import android.graphics.RectF;

public class ViewPortHandler {

    protected final RectF mContentRect = new RectF();
    protected float mChartWidth;
    protected float mChartHeight;

    /** zoom and pan applied on top of the value-to-pixel mapping */
    protected float mScaleX = 1f;
    protected float mScaleY = 1f;
    protected float mTransX;
    protected float mTransY;
    protected float mMaxScale = 10f;

    public void setChartDimens(float width, float height) {
        float left = offsetLeft(), top = offsetTop(), right = offsetRight(), bottom = offsetBottom();
        mChartWidth = width;
        mChartHeight = height;
        restrainViewPort(left, top, right, bottom);
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float offsetRight() {
        return mChartWidth - mContentRect.right;
    }

    public float offsetTop() {
        return mContentRect.top;
    }

    public float offsetBottom() {
        return mChartHeight - mContentRect.bottom;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public PointF getContentCenter() {
        return new PointF(mContentRect.centerX(), mContentRect.centerY());
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public boolean hasChartDimens() {
        return mChartWidth > 0 && mChartHeight > 0;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    /** Multiplies the zoom by the given factors around the point (x, y), in pixels. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        float newX = clampScale(mScaleX * scaleX);
        float newY = clampScale(mScaleY * scaleY);
        // keeps the content point under (x, y) in place
        float px = x - mContentRect.left, py = y - mContentRect.bottom;
        mTransX = px - (px - mTransX) * newX / mScaleX;
        mTransY = py - (py - mTransY) * newY / mScaleY;
        mScaleX = newX;
        mScaleY = newY;
        limitTranslation();
    }

    public void fitScreen() {
        mScaleX = 1f;
        mScaleY = 1f;
        mTransX = 0f;
        mTransY = 0f;
    }

    /** Moves the view by the given pixels. */
    public void translate(float dx, float dy) {
        mTransX += dx;
        mTransY += dy;
        limitTranslation();
    }

    /** Moves the view so that the given pixel point (unzoomed, unpanned) shows at the content centre. */
    public void centerOn(float x, float y) {
        PointF c = getContentCenter();
        mTransX = c.x - mContentRect.left - (x - mContentRect.left) * mScaleX;
        mTransY = c.y - mContentRect.bottom - (y - mContentRect.bottom) * mScaleY;
        limitTranslation();
    }

    private float clampScale(float s) {
        return Math.max(1f, Math.min(mMaxScale, s));
    }

    private void limitTranslation() {
        float maxTransX = 0f, minTransX = -contentWidth() * (mScaleX - 1f);
        float minTransY = 0f, maxTransY = contentHeight() * (mScaleY - 1f);
        mTransX = Math.max(minTransX, Math.min(maxTransX, mTransX));
        mTransY = Math.max(minTransY, Math.min(maxTransY, mTransY));
    }

    public boolean isInBoundsX(float x) {
        return x >= mContentRect.left - 1f && x <= mContentRect.right + 1f;
    }

    public boolean isInBoundsY(float y) {
        return y >= mContentRect.top - 1f && y <= mContentRect.bottom + 1f;
    }
}

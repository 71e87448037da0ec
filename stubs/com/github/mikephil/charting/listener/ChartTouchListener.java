/*
 * Stand-in for the chart library's ChartTouchListener (MPAndroidChart 2.x API, which no registry here serves),
 * written for this project from its callers.
 */
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Turns touches on a chart into taps (which highlight), double taps and pinches (which zoom) and
 * drags (which move a zoomed chart), and tells the chart's gesture listener of each.
 */
public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    public enum ChartGesture {
        NONE, DRAG, PINCH_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    protected final Chart<?> mChart;
    protected ChartGesture mLastGesture = ChartGesture.NONE;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private MotionEvent mCurrentEvent;

    public ChartTouchListener(Chart<?> chart) {
        mChart = chart;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(v.getContext(), this);
            mScaleDetector = new ScaleGestureDetector(v.getContext(), this);
        }
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mLastGesture = ChartGesture.NONE;
            if (l != null) l.onChartGestureStart(event, mLastGesture);
        }
        mCurrentEvent = event;
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) mGestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && l != null) {
            l.onChartGestureEnd(event, mLastGesture);
        }
        return true;
    }

    private BarLineChartBase<?> zoomable() {
        return mChart instanceof BarLineChartBase ? (BarLineChartBase<?>) mChart : null;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartSingleTapped(e);
        if (mChart.isHighlightPerTapEnabled()) {
            Highlight h = mChart.getHighlightByTouchPoint(e.getX(), e.getY());
            Highlight[] current = mChart.getHighlighted();
            boolean same = h != null && current != null && current.length > 0 && h.equals(current[0]);
            mChart.highlightValues(h == null || same ? null : new Highlight[]{h});
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mLastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartDoubleTapped(e);
        BarLineChartBase<?> chart = zoomable();
        if (chart != null && chart.isDoubleTapToZoomEnabled() && chart.isScaleEnabled()) {
            chart.zoom(1.4f, 1.4f, e.getX(), e.getY());
            if (l != null) l.onChartScale(e, 1.4f, 1.4f);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartLongPressed(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastGesture = ChartGesture.FLING;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartFling(e1, e2, velocityX, velocityY);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mLastGesture = ChartGesture.DRAG;
        BarLineChartBase<?> chart = zoomable();
        // Any BarLineChartBase is moved here without checking whether dragging is enabled, while
        // the library's bar and line charts drag only when it is. Other charts, such as pie
        // charts, are not moved at all, while the library rotates them on a drag when rotation is
        // enabled.
        if (chart != null) chart.translate(-distanceX, -distanceY);
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartTranslate(e2, -distanceX, -distanceY);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        BarLineChartBase<?> chart = zoomable();
        return chart != null && chart.isScaleEnabled();
    }

    /** Pinch zoom scales both axes alike; otherwise each axis follows the fingers' spread along it. */
    @Override
    public boolean onScale(ScaleGestureDetector d) {
        mLastGesture = ChartGesture.PINCH_ZOOM;
        BarLineChartBase<?> chart = zoomable();
        float scaleX = d.getScaleFactor(), scaleY = d.getScaleFactor();
        if (!chart.isPinchZoomEnabled()) {
            scaleX = d.getPreviousSpanX() > 0f ? d.getCurrentSpanX() / d.getPreviousSpanX() : 1f;
            scaleY = d.getPreviousSpanY() > 0f ? d.getCurrentSpanY() / d.getPreviousSpanY() : 1f;
        }
        chart.zoom(scaleX, scaleY, d.getFocusX(), d.getFocusY());
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartScale(mCurrentEvent, scaleX, scaleY);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}

/*
 * Stand-in for the chart library's BarLineChartBase (MPAndroidChart 2.x API, which no registry here serves),
 * written for this project from its callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnDrawListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/** A chart with an x axis of labels and a y axis on each side, which can be zoomed and moved. */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected YAxisRenderer mAxisRendererLeft;
    protected YAxisRenderer mAxisRendererRight;
    protected XAxisRenderer mXAxisRenderer;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected DataRenderer mDataRenderer;
    protected Paint mGridBackgroundPaint;
    protected boolean mDrawGridBackground = true;
    protected int mMaxVisibleCount = 100;
    protected boolean mPinchZoomEnabled;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mScaleEnabled = true;
    protected OnDrawListener mDrawListener;
    /** the lowest x value shown and the x range, in x indices */
    protected float mXChartMin;
    protected float mDeltaX;
    private boolean mCustomViewPortEnabled;
    private final List<Runnable> mJobs = new ArrayList<>();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(AxisDependency.LEFT);
        mAxisRight = new YAxis(AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mDataRenderer = new DataRenderer(mViewPortHandler);
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    /** As in the library, new data brings the axes' ranges up to date at once, before the next draw. */
    @Override
    public void setData(T data) {
        super.setData(data);
        if (data != null) {
            mAxisRendererLeft.computeAxis(data.getYMin(AxisDependency.LEFT), data.getYMax(AxisDependency.LEFT));
            mAxisRendererRight.computeAxis(data.getYMin(AxisDependency.RIGHT), data.getYMax(AxisDependency.RIGHT));
        }
    }

    /** Whether bars are drawn, which centres each x index in a slot one value wide. */
    protected boolean hasBars() {
        return false;
    }

    @Override
    protected void prepare() {
        if (mData != null) {
            int count = mData.getXValCount();
            if (hasBars()) {
                mXChartMin = -0.5f;
                // The library's BarChart widens this range for grouped sets: it multiplies it by
                // the data-set count and adds the group space for each x value. Here it stays the
                // x-value count, so 5 values with 3 sets still span -0.5 to 4.5.
                mDeltaX = count;
            } else {
                mXChartMin = 0f;
                mDeltaX = Math.max(0, count - 1);
            }
            mXAxis.setValues(mData.getXVals());
            mAxisRendererLeft.computeAxis(mData.getYMin(AxisDependency.LEFT), mData.getYMax(AxisDependency.LEFT));
            mAxisRendererRight.computeAxis(mData.getYMin(AxisDependency.RIGHT), mData.getYMax(AxisDependency.RIGHT));
            mLegendRenderer.computeLegend(mData);
        }
        calculateOffsets();
        mLeftAxisTransformer.prepareMatrixValuePx(mXChartMin, mDeltaX, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXChartMin, mDeltaX, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
    }

    /** Sets the content area from the room that the labels, the legend and the extra offsets take. */
    protected void calculateOffsets() {
        if (mCustomViewPortEnabled) return;
        float left = Utils.convertDpToPixel(mExtraLeftOffset);
        float top = Utils.convertDpToPixel(mExtraTopOffset);
        float right = Utils.convertDpToPixel(mExtraRightOffset);
        float bottom = Utils.convertDpToPixel(mExtraBottomOffset) + mLegendRenderer.getNeededHeight();
        left += mAxisRendererLeft.getRequiredWidth();
        right += mAxisRendererRight.getRequiredWidth();
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            Paint p = new Paint();
            p.setTextSize(mXAxis.getTextSize());
            p.setTypeface(mXAxis.getTypeface());
            float height = Utils.calcTextHeight(p, "Q") + mXAxis.getYOffset() * 2f;
            XAxis.XAxisPosition pos = mXAxis.getPosition();
            if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) bottom += height;
            if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) top += height;
        }
        float min = Utils.convertDpToPixel(10f);
        mViewPortHandler.restrainViewPort(Math.max(min, left), Math.max(min, top),
                Math.max(min, right), Math.max(min, bottom));
    }

    @Override
    protected void drawChart(Canvas canvas) {
        if (mDrawGridBackground) canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);
        if (mXAxis.isDrawLimitLinesBehindDataEnabled()) mXAxisRenderer.renderLimitLines(canvas);
        if (mAxisLeft.isDrawLimitLinesBehindDataEnabled()) mAxisRendererLeft.renderLimitLines(canvas);
        if (mAxisRight.isDrawLimitLinesBehindDataEnabled()) mAxisRendererRight.renderLimitLines(canvas);

        canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        drawData(canvas);
        drawHighlights(canvas);
        canvas.restore();

        if (!mXAxis.isDrawLimitLinesBehindDataEnabled()) mXAxisRenderer.renderLimitLines(canvas);
        if (!mAxisLeft.isDrawLimitLinesBehindDataEnabled()) mAxisRendererLeft.renderLimitLines(canvas);
        if (!mAxisRight.isDrawLimitLinesBehindDataEnabled()) mAxisRendererRight.renderLimitLines(canvas);
        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);
        if (mData.getYValCount() < mMaxVisibleCount * mViewPortHandler.getScaleX()) drawValues(canvas);
        mLegendRenderer.renderLegend(canvas);
    }

    /** Draws the data sets. */
    protected abstract void drawData(Canvas canvas);

    /** Draws the value texts of the data sets. */
    protected abstract void drawValues(Canvas canvas);

    protected void drawHighlights(Canvas canvas) {
        if (!valuesToHighlight()) return;
        for (Highlight h : mIndicesToHighlight) {
            IDataSet<?> set = mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = mData.getEntryForHighlight(h);
            if (set == null || e == null) continue;
            float[] pos = getMarkerPosition(e, h);
            int color = set instanceof ILineDataSet ? ((ILineDataSet) set).getHighLightColor()
                    : set instanceof IBarDataSet ? ((IBarDataSet) set).getHighLightColor() : Color.BLACK;
            mDataRenderer.drawHighlight(canvas, pos[0], pos[1], color);
        }
    }

    @Override
    protected float[] getMarkerPosition(Entry e, Highlight highlight) {
        IDataSet<?> set = mData.getDataSetByIndex(highlight.getDataSetIndex());
        // The point is the entry's own x index and value. The library shifts a bar chart's marker
        // position to the bar's place within its group of data sets, which this stub does not.
        float[] pts = new float[]{e.getXIndex(), e.getVal()};
        getTransformer(set != null ? set.getAxisDependency() : AxisDependency.LEFT).pointValuesToPixel(pts);
        return pts;
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        float[] val = new float[]{x, y};
        mLeftAxisTransformer.pixelsToValue(val);
        int xIndex = Math.round(val[0]);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<?> set = mData.getDataSetByIndex(i);
            Entry e = set.getEntryForXIndex(xIndex);
            if (e == null) continue;
            float[] pt = new float[]{xIndex, e.getVal()};
            getTransformer(set.getAxisDependency()).pointValuesToPixel(pt);
            float distance = Math.abs(pt[1] - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Highlight(xIndex, i);
            }
        }
        return best;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        List<Runnable> jobs = new ArrayList<>(mJobs);
        mJobs.clear();
        // Queued jobs run at once, inside onSizeChanged; the library's chart posts each one to the
        // view's message queue instead, so they run after this call returns.
        for (Runnable job : jobs) job.run();
    }

    /** Multiplies the zoom by the given factors around the pixel point (x, y). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        mViewPortHandler.zoom(scaleX, scaleY, x, y);
        invalidate();
    }

    /** Resets zoom and move. */
    public void fitScreen() {
        mViewPortHandler.fitScreen();
        invalidate();
    }

    /** Moves the view so that the given x index and value show in the middle, once the chart has a size. */
    public void centerViewTo(final float xIndex, final float yValue, final AxisDependency axis) {
        Runnable job = new Runnable() {
            @Override
            public void run() {
                prepare();
                float[] pt = new float[]{xIndex, yValue};
                getTransformer(axis).pointValuesToPixel(pt);
                PointF center = mViewPortHandler.getContentCenter();
                mViewPortHandler.translate(center.x - pt[0], center.y - pt[1]);
                invalidate();
            }
        };
        if (mViewPortHandler.hasChartDimens()) job.run();
        else mJobs.add(job);
    }

    /** Moves the view by the given pixels. */
    public void translate(float dx, float dy) {
        mViewPortHandler.translate(dx, dy);
        invalidate();
    }

    @Override
    public float getScaleX() {
        return mViewPortHandler == null ? 1f : mViewPortHandler.getScaleX();
    }

    @Override
    public float getScaleY() {
        return mViewPortHandler == null ? 1f : mViewPortHandler.getScaleY();
    }

    /** Fixes the content area at the given pixel offsets. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mCustomViewPortEnabled = true;
        // Only the content area changes here, and the transformers keep their matrices until the
        // next prepare(). The library posts the change and then prepares the offset and value
        // matrices.
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        invalidate();
    }

    /** Goes back to a content area sized from the labels and legend. */
    public void resetViewPortOffsets() {
        mCustomViewPortEnabled = false;
        prepare();
        invalidate();
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(AxisDependency axis) {
        return axis == AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    public Transformer getTransformer(AxisDependency axis) {
        return axis == AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public YAxisRenderer getRendererLeftYAxis() {
        return mAxisRendererLeft;
    }

    public void setRendererLeftYAxis(YAxisRenderer renderer) {
        mAxisRendererLeft = renderer;
    }

    public YAxisRenderer getRendererRightYAxis() {
        return mAxisRendererRight;
    }

    public void setRendererRightYAxis(YAxisRenderer renderer) {
        mAxisRendererRight = renderer;
    }

    public XAxisRenderer getRendererXAxis() {
        return mXAxisRenderer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    /** Value texts are drawn only while fewer entries than this show. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public void setPinchZoom(boolean enabled) {
        // This flag, like the double-tap and scale flags, is only stored and returned here; in the
        // library the chart's touch listener reads them to decide which zoom gestures work.
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return mScaleEnabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    public void setOnDrawListener(OnDrawListener l) {
        mDrawListener = l;
    }

    public OnDrawListener getDrawListener() {
        return mDrawListener;
    }
}

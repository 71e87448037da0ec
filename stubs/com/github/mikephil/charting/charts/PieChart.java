/*
 * Stand-in for the chart library's PieChart (MPAndroidChart 2.x API, which no registry here serves),
 * written for this project from its callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.Utils;

/** Draws one data set as slices of a circle, each in its colour, with its value or share. */
public class PieChart extends Chart<PieData> {

    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawHole = true;
    private boolean mDrawCenterText = true;
    private boolean mDrawSliceText = true;
    private boolean mUsePercentValues;
    private float mCenterTextSize;
    private Typeface mCenterTextTypeface;
    // made in init(), which Chart's constructor runs before this class's field initializers
    private Paint mSlicePaint;
    private Paint mTextPaint;
    private RectF mCircleBox;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleBox = new RectF();
        mSlicePaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextSize = Utils.convertDpToPixel(12f);
    }

    @Override
    protected void prepare() {
        if (mData != null) mLegendRenderer.computeLegend(mData);
        float min = Utils.convertDpToPixel(10f);
        mViewPortHandler.restrainViewPort(min + Utils.convertDpToPixel(mExtraLeftOffset),
                min + Utils.convertDpToPixel(mExtraTopOffset), min + Utils.convertDpToPixel(mExtraRightOffset),
                min + Utils.convertDpToPixel(mExtraBottomOffset) + mLegendRenderer.getNeededHeight());
        float radius = Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight()) / 2f;
        float cx = mViewPortHandler.getContentCenter().x, cy = mViewPortHandler.getContentCenter().y;
        mCircleBox.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    /** The angle that each slice takes, in degrees, from its share of the sum. */
    public float[] getDrawAngles() {
        IPieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        float[] angles = new float[set == null ? 0 : set.getEntryCount()];
        for (int i = 0; i < angles.length; i++) {
            angles[i] = sum == 0f ? 0f : Math.abs(set.getEntryForIndex(i).getVal()) / sum * 360f;
        }
        return angles;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        IPieDataSet set = mData.getDataSet();
        if (set != null) {
            float[] angles = getDrawAngles();
            float sum = mData.getYValueSum();
            float radius = mCircleBox.width() / 2f;
            float cx = mCircleBox.centerX(), cy = mCircleBox.centerY();
            float angle = 270f;
            for (int i = 0; i < angles.length; i++) {
                mSlicePaint.setColor(set.getColor(i));
                float space = angles[i] > set.getSliceSpace() ? set.getSliceSpace() : 0f;
                canvas.drawArc(mCircleBox, angle + space / 2f, angles[i] - space, true, mSlicePaint);
                angle += angles[i];
            }
            if (mDrawHole) {
                mSlicePaint.setColor(Color.argb(105, 255, 255, 255));
                canvas.drawCircle(cx, cy, radius * mTransparentCircleRadiusPercent / 100f, mSlicePaint);
                mSlicePaint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mSlicePaint);
            }
            // values (and slice names) at the middle of each slice
            mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTypeface(set.getValueTypeface());
            mTextPaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
            float textRadius = mDrawHole ? radius * (1f + mHoleRadiusPercent / 100f) / 2f : radius * 0.65f;
            angle = 270f;
            for (int i = 0; i < angles.length; i++) {
                double mid = Math.toRadians(angle + angles[i] / 2f);
                float x = (float) (cx + textRadius * Math.cos(mid));
                float y = (float) (cy + textRadius * Math.sin(mid));
                angle += angles[i];
                Entry e = set.getEntryForIndex(i);
                float value = mUsePercentValues && sum != 0f ? e.getVal() / sum * 100f : e.getVal();
                if (set.isDrawValuesEnabled()) {
                    String text = set.getValueFormatter() != null
                            ? set.getValueFormatter().getFormattedValue(value, e, 0, mViewPortHandler)
                            : String.valueOf(value);
                    canvas.drawText(text, x, y, mTextPaint);
                }
                if (mDrawSliceText && i < mData.getXValCount()) {
                    canvas.drawText(mData.getXVals().get(i), x, y + mTextPaint.getTextSize() * 1.2f, mTextPaint);
                }
            }
        }
        mLegendRenderer.renderLegend(canvas);
    }

    @Override
    protected float[] getMarkerPosition(Entry e, Highlight highlight) {
        // The marker always sits at the pie's centre here, whereas the library's PieChart places
        // it part way out along the middle angle of the highlighted slice.
        return new float[]{mCircleBox.centerX(), mCircleBox.centerY()};
    }

    /** Highlights the slice under the touch. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getDataSet() == null) return null;
        float dx = x - mCircleBox.centerX(), dy = y - mCircleBox.centerY();
        if (Math.hypot(dx, dy) > mCircleBox.width() / 2f) return null;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - 270f;
        while (angle < 0f) angle += 360f;
        float[] angles = getDrawAngles();
        float start = 0f;
        for (int i = 0; i < angles.length; i++) {
            if (angle < start + angles[i]) return new Highlight(mData.getDataSet().getEntryForIndex(i).getXIndex(), 0);
            start += angles[i];
        }
        return null;
    }

    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /**
     * This flag, like the centre text size and typeface, is only stored, since this stub draws no
     * centre text, while the library's PieChart draws its centre text inside the hole.
     */
    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    /** Shows each slice's share of the sum in percent instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    /** In dp. */
    public void setCenterTextSize(float size) {
        mCenterTextSize = Utils.convertDpToPixel(size);
    }

    public void setCenterTextTypeface(Typeface tf) {
        mCenterTextTypeface = tf;
    }
}

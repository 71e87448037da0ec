/*
 * Stand-in for the chart library's XAxisRenderer (MPAndroidChart 2.x API, which no registry here serves),
 * written for this project from its callers.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/** Draws the x axis: a label under (or over) each shown x index. */
public class XAxisRenderer extends AxisRenderer {

    protected XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans);
        mXAxis = xAxis;
    }

    /** The text drawn for the x value at an index. */
    protected String getLabel(int index) {
        List<String> values = mXAxis.getValues();
        String label = values.get(index);
        if (mXAxis.getValueFormatter() != null) {
            return mXAxis.getValueFormatter().getXValue(label, index, mViewPortHandler);
        }
        return label;
    }

    /** How many indices apart drawn labels are: fixed, or enough that they don't overlap. */
    protected int getLabelStep() {
        if (mXAxis.getLabelsToSkip() >= 0) return mXAxis.getLabelsToSkip() + 1;
        List<String> values = mXAxis.getValues();
        float widest = 0f;
        for (int i = 0; i < values.size(); i++) {
            String label = getLabel(i);
            if (label != null) widest = Math.max(widest, mAxisLabelPaint.measureText(label));
        }
        StringBuilder space = new StringBuilder();
        for (int i = 0; i < mXAxis.getSpaceBetweenLabels(); i++) space.append('h');
        widest += mAxisLabelPaint.measureText(space.toString());
        float perIndex = mTrans.valueWidthToPixel(1f);
        return perIndex <= 0f ? 1 : Math.max(1, (int) Math.ceil(widest / perIndex));
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        applyLabelStyle(mXAxis);
        float yOffset = mXAxis.getYOffset();
        XAxisPosition pos = mXAxis.getPosition();
        if (pos == XAxisPosition.TOP || pos == XAxisPosition.BOTH_SIDED) {
            drawLabels(c, mViewPortHandler.contentTop() - yOffset, new PointF(0.5f, 1f));
        }
        if (pos == XAxisPosition.BOTTOM || pos == XAxisPosition.BOTH_SIDED) {
            drawLabels(c, mViewPortHandler.contentBottom() + yOffset, new PointF(0.5f, 0f));
        }
        if (pos == XAxisPosition.TOP_INSIDE) {
            drawLabels(c, mViewPortHandler.contentTop() + yOffset, new PointF(0.5f, 0f));
        }
        if (pos == XAxisPosition.BOTTOM_INSIDE) {
            drawLabels(c, mViewPortHandler.contentBottom() - yOffset, new PointF(0.5f, 1f));
        }
    }

    /** Draws the labels at the height pos, placed by the anchor (a share of the text's width and height). */
    protected void drawLabels(Canvas c, float pos, PointF anchor) {
        int count = mXAxis.getValues().size();
        int step = getLabelStep();
        float[] pt = new float[2];
        for (int i = 0; i < count; i += step) {
            pt[0] = i;
            pt[1] = 0f;
            mTrans.pointValuesToPixel(pt);
            if (!mViewPortHandler.isInBoundsX(pt[0])) continue;
            String label = getLabel(i);
            if (label == null) continue;
            float x = pt[0];
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float half = mAxisLabelPaint.measureText(label) / 2f;
                if (i == count - 1 && count > 1 && x + half > mViewPortHandler.contentRight()) {
                    x = mViewPortHandler.contentRight() - half;
                } else if (i == 0 && x - half < mViewPortHandler.contentLeft()) {
                    x = mViewPortHandler.contentLeft() + half;
                }
            }
            drawLabel(c, label, i, x, pos, anchor, mXAxis.getLabelRotationAngle());
        }
    }

    protected void drawLabel(Canvas c, String label, int xIndex, float x, float y, PointF anchor, float angleDegrees) {
        mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
        float width = mAxisLabelPaint.measureText(label);
        float height = Utils.calcTextHeight(mAxisLabelPaint, "Q");
        float left = x - anchor.x * width;
        float baseline = y - anchor.y * height + height;
        if (angleDegrees != 0f) {
            c.save();
            c.rotate(angleDegrees, x, y);
            c.drawText(label, left, baseline, mAxisLabelPaint);
            c.restore();
        } else {
            c.drawText(label, left, baseline, mAxisLabelPaint);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) return;
        applyGridStyle(mXAxis);
        int step = getLabelStep();
        float[] pt = new float[2];
        for (int i = 0; i < mXAxis.getValues().size(); i += step) {
            pt[0] = i;
            pt[1] = 0f;
            mTrans.pointValuesToPixel(pt);
            if (!mViewPortHandler.isInBoundsX(pt[0])) continue;
            c.drawLine(pt[0], mViewPortHandler.contentTop(), pt[0], mViewPortHandler.contentBottom(), mGridPaint);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled()) return;
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        XAxisPosition pos = mXAxis.getPosition();
        if (pos == XAxisPosition.TOP || pos == XAxisPosition.TOP_INSIDE || pos == XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);
        }
        if (pos == XAxisPosition.BOTTOM || pos == XAxisPosition.BOTTOM_INSIDE || pos == XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }

    @Override
    public void renderLimitLines(Canvas c) {
        float[] pt = new float[2];
        for (LimitLine l : mXAxis.getLimitLines()) {
            pt[0] = l.getLimit();
            pt[1] = 0f;
            mTrans.pointValuesToPixel(pt);
            // Only the line is drawn here, while the library also draws each limit line's label
            // and applies its dash effect.
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(Utils.convertDpToPixel(l.getLineWidth()));
            c.drawLine(pt[0], mViewPortHandler.contentTop(), pt[0], mViewPortHandler.contentBottom(), mLimitLinePaint);
        }
    }
}

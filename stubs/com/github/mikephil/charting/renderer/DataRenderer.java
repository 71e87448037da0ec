/*
 * Stand-in for the chart library's data drawing (its LineChartRenderer and BarChartRenderer) (MPAndroidChart 2.x API, which no registry here serves),
 * written for this project from its callers.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/** Draws data sets plainly: lines through their points with circles, bars, values and highlights. */
public class DataRenderer extends Renderer {

    protected Paint mRenderPaint;
    protected Paint mValuePaint;
    protected Paint mHighlightPaint;
    private final DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0.0");

    public DataRenderer(ViewPortHandler viewPortHandler) {
        super(viewPortHandler);
        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
    }

    /** The pixel points of the set's entries, as (x, y) pairs. */
    public float[] getPoints(IDataSet<?> set, Transformer trans) {
        float[] pts = new float[set.getEntryCount() * 2];
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            pts[i * 2] = e.getXIndex();
            pts[i * 2 + 1] = e.getVal();
        }
        trans.pointValuesToPixel(pts);
        return pts;
    }

    /** The line through the given pixel points; a cubic one bends smoothly between them. */
    public Path getLinePath(float[] pts, boolean cubic) {
        Path path = new Path();
        if (pts.length < 2) return path;
        path.moveTo(pts[0], pts[1]);
        for (int i = 2; i + 1 < pts.length; i += 2) {
            if (cubic) {
                float midX = (pts[i - 2] + pts[i]) / 2f;
                // Both control points sit at the x midway between the two points, and no cubic
                // intensity is used, while the library shapes its cubic lines by the set's cubic
                // intensity.
                path.cubicTo(midX, pts[i - 1], midX, pts[i + 1], pts[i], pts[i + 1]);
            } else {
                path.lineTo(pts[i], pts[i + 1]);
            }
        }
        return path;
    }

    public void drawLineDataSet(Canvas c, ILineDataSet set, Transformer trans) {
        if (set.getEntryCount() == 0) return;
        float[] pts = getPoints(set, trans);
        Path line = getLinePath(pts, set.isDrawCubicEnabled());
        if (set.isDrawFilledEnabled() && pts.length >= 4) {
            Path fill = new Path(line);
            // The fill always reaches down to the bottom of the content area here, while the
            // library closes it at the height given by the set's fill formatter.
            fill.lineTo(pts[pts.length - 2], mViewPortHandler.contentBottom());
            fill.lineTo(pts[0], mViewPortHandler.contentBottom());
            fill.close();
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getFillColor());
            mRenderPaint.setAlpha(set.getFillAlpha());
            c.drawPath(fill, mRenderPaint);
        }
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(set.getColor());
        mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        c.drawPath(line, mRenderPaint);
        if (!set.isDrawCirclesEnabled()) return;
        float radius = Utils.convertDpToPixel(set.getCircleRadius());
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i + 1 < pts.length; i += 2) {
            if (!mViewPortHandler.isInBoundsX(pts[i])) continue;
            mRenderPaint.setColor(set.getCircleColor(i / 2));
            c.drawCircle(pts[i], pts[i + 1], radius, mRenderPaint);
            if (set.isDrawCircleHoleEnabled()) {
                // The hole is always white here, while the library takes its colour from the set's
                // circle hole colour, which is white by default.
                mRenderPaint.setColor(Color.WHITE);
                c.drawCircle(pts[i], pts[i + 1], radius / 2f, mRenderPaint);
            }
        }
    }

    /**
     * Draws the bars of one set among setCount sets: each x index has a slot one value wide, shared by
     * the sets after the group space; a set's bar leaves its bar space empty. Stacked bars draw each
     * part in the matching colour.
     */
    public void drawBarDataSet(Canvas c, IBarDataSet set, int setIndex, int setCount, float groupSpace,
                               Transformer trans, boolean drawShadow) {
        float slot = (1f - groupSpace) / setCount;
        float half = slot * (1f - set.getBarSpace()) / 2f;
        float[] pts = new float[4];
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            float center = e.getXIndex() - 0.5f + groupSpace / 2f + slot * (setIndex + 0.5f);
            if (drawShadow) {
                pts[0] = center - half;
                pts[2] = center + half;
                trans.pointValuesToPixel(pts);
                // The shadow is always this grey here, while the library takes it from the set's
                // bar shadow colour, which defaults to this same grey.
                mRenderPaint.setColor(Color.rgb(215, 215, 215));
                c.drawRect(pts[0], mViewPortHandler.contentTop(), pts[2], mViewPortHandler.contentBottom(), mRenderPaint);
            }
            if (!e.isStacked()) {
                drawBar(c, trans, pts, center, half, 0f, e.getVal(), set.getColor(i));
                continue;
            }
            float pos = 0f, neg = 0f;
            float[] vals = e.getVals();
            for (int j = 0; j < vals.length; j++) {
                float v = vals[j];
                if (v >= 0) {
                    drawBar(c, trans, pts, center, half, pos, pos + v, set.getColor(j));
                    pos += v;
                } else {
                    drawBar(c, trans, pts, center, half, neg, neg + v, set.getColor(j));
                    neg += v;
                }
            }
        }
    }

    private void drawBar(Canvas c, Transformer trans, float[] pts, float center, float half, float from, float to, int color) {
        pts[0] = center - half;
        pts[1] = to;
        pts[2] = center + half;
        pts[3] = from;
        trans.pointValuesToPixel(pts);
        mRenderPaint.setColor(color);
        c.drawRect(pts[0], Math.min(pts[1], pts[3]), pts[2], Math.max(pts[1], pts[3]), mRenderPaint);
    }

    /** The value text of an entry, through the set's formatter if it has one. */
    public String formatValue(IDataSet<?> set, Entry e, int setIndex) {
        if (set.getValueFormatter() != null) {
            return set.getValueFormatter().getFormattedValue(e.getVal(), e, setIndex, mViewPortHandler);
        }
        return mDefaultFormat.format(e.getVal());
    }

    /** Draws each entry's value above its point (or below it when above is false). */
    public void drawValues(Canvas c, IDataSet<?> set, int setIndex, Transformer trans, boolean above) {
        if (!set.isDrawValuesEnabled()) return;
        Typeface tf = set.getValueTypeface();
        mValuePaint.setTypeface(tf);
        mValuePaint.setColor(set.getValueTextColor());
        mValuePaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
        float offset = Utils.convertDpToPixel(5f);
        float textHeight = Utils.calcTextHeight(mValuePaint, "8");
        float[] pts = getPoints(set, trans);
        for (int i = 0; i + 1 < pts.length; i += 2) {
            if (!mViewPortHandler.isInBoundsX(pts[i])) continue;
            String text = formatValue(set, set.getEntryForIndex(i / 2), setIndex);
            float y = above ? pts[i + 1] - offset : pts[i + 1] + offset + textHeight;
            c.drawText(text, pts[i], y, mValuePaint);
        }
    }

    /** Draws cross lines through a highlighted point. */
    public void drawHighlight(Canvas c, float x, float y, int color) {
        mHighlightPaint.setColor(color);
        mHighlightPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mHighlightPaint);
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mHighlightPaint);
    }
}

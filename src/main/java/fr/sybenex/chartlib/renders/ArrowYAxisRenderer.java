/*
 * Extends the charting library's y-axis renderer to draw the axis line on the left or right edge
 * of the content, chosen by the axis dependency. The line runs above the content top to an
 * arrowhead, and any labels from setLabels are drawn in bold as a stack rotated −45°. A bold
 * typeface is shared by all instances through a static field created on first construction.
 */
package fr.sybenex.chartlib.renders;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Pair;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ArrowYAxisRenderer extends YAxisRenderer {

    private static Typeface boldTypeface;

    private Paint arrowPaint;

    private String[] labels = new String[]{};

    private Paint labelPaint;

    public ArrowYAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, yAxis, trans);

        if (boldTypeface == null) {
            boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        }

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text size is copied once, at construction, from the library's axis label paint.
        labelPaint.setTextSize(mAxisLabelPaint.getTextSize());
        labelPaint.setTypeface(boldTypeface);

        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setStyle(Paint.Style.FILL);
    }

    public void setLabels(String[] labels) {
        this.labels = labels;

        // Finds the widest and tallest label bounds; every label must be non-null, since its
        // length is read.
        float[] maxValues = {0, 0};
        for (String l : labels) {
            Rect r = new Rect();
            labelPaint.getTextBounds(l, 0, l.length(), r);
            float currentValX = r.width();
            float currentValY = r.height();
            if (currentValX > maxValues[0]) {
                maxValues[0] = currentValX;
            }
            if (currentValY > maxValues[1]) {
                maxValues[1] = currentValY;
            }
        }
    }

    @Override
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {

        // Delegates the tick-label drawing to the library unchanged.
        super.drawYLabels(c, fixedPosition, positions, offset);
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled())
            return;

        labelPaint.setColor(mYAxis.getAxisLineColor());
        arrowPaint.setColor(mYAxis.getAxisLineColor());
        arrowPaint.setStrokeWidth(mYAxis.getAxisLineWidth());
        mAxisLinePaint.setColor(mYAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mYAxis.getAxisLineWidth());

        // Half the stroke width, used to put the line just outside the content edge instead of
        // centred on it.
        float yOffset = mYAxis.getAxisLineWidth() / 2;

        float arroWidth = 3 * mYAxis.getAxisLineWidth();

        Pair<Float, Float> dim = new Pair<>(1.75f * mYAxis.getAxisLineWidth(), 3f * mYAxis.getAxisLineWidth());

        // Gap between content top and the lowest label: 10 + 3w + 3w, which is 22 for line width
        // 2.
        float yTop = 10 + arroWidth + dim.second;
        float ySpacing = this.labelPaint.getTextSize() * 1.25f;
        // The first label starts (n − 1) spacings above the lowest row, and y drops one spacing
        // per label, so the last sits at contentTop − yTop.
        float y = ySpacing * (this.labels.length - 1);

        if (mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT) {

            float x = mViewPortHandler.contentLeft() - yOffset;
            c.drawLine(x, mViewPortHandler.contentTop() - arroWidth, x, mViewPortHandler.contentBottom() + 2 * yOffset, mAxisLinePaint);

            // The tip sits 6w above content top and the base 3w above it, where the line begins;
            // with w = 2 and top 50, the tip is at y 38 and the base is 3.5 wide at y 44.
            Pair<Float, Float> breakPoint = new Pair<>(mViewPortHandler.contentLeft() - yOffset, mViewPortHandler.contentTop() - dim.second - arroWidth);
            c.drawPath(ArrowPaths.getArrowPath(breakPoint, dim, true), arrowPaint);

            if (labels != null && labels.length > 0) {
                mAxisLabelPaint.setFakeBoldText(true);
                c.save();
                // Rotating around the top-left content corner makes the stacked lines run
                // diagonally up to the right.
                c.rotate(-45, mViewPortHandler.contentLeft(), mViewPortHandler.contentTop() + yOffset);
                for (String l : labels) {
                    c.drawText(l, mViewPortHandler.contentLeft() + yOffset, mViewPortHandler.contentTop() - yTop - y, labelPaint);
                    y -= ySpacing;
                }
                c.restore();
                mAxisLabelPaint.setFakeBoldText(false);
            }

        } else {

            float x = mViewPortHandler.contentRight() + yOffset;
            c.drawLine(x, mViewPortHandler.contentTop() - arroWidth, x, mViewPortHandler.contentBottom() + 2 * yOffset, mAxisLinePaint);

            Pair<Float, Float> breakPoint = new Pair<>(mViewPortHandler.contentRight() + yOffset, mViewPortHandler.contentTop() - dim.second - arroWidth);
            c.drawPath(ArrowPaths.getArrowPath(breakPoint, dim, true), arrowPaint);

            if (labels != null && labels.length > 0) {
                mAxisLabelPaint.setFakeBoldText(true);
                c.save();
                float maxWidth = 0f;
                for (String l : labels) {
                    float w = labelPaint.measureText(l);
                    if (w > maxWidth) {
                        maxWidth = w;
                    }
                }
                // Shifts the pivot and text start left of the right edge by 35% of the widest
                // label, for example 70 for a width of 200.
                float dy = (float) (0.35 * maxWidth);
                c.rotate(-45, mViewPortHandler.contentRight() - dy, mViewPortHandler.contentTop() - yTop);
                for (String l : labels) {
                    c.drawText(l, mViewPortHandler.contentRight() - dy, mViewPortHandler.contentTop() - yTop - y, labelPaint);
                    y -= ySpacing;
                }
                c.restore();
                mAxisLabelPaint.setFakeBoldText(false);
            }
        }
    }

}

/*
 * Extends the charting library's x-axis renderer so the axis line runs past the content's right
 * edge, ends in an arrowhead and has a stack of text lines above the content area. Callers store
 * lines with setLabels or setLabelsWithAlign, and renderAxisLine draws them on every pass. The one
 * labelPaint is shared by all lines, and its alignment and bold flag change for each line while
 * drawing. drawLabel can also draw tick labels rotated and centred instead of using the library's
 * placement.
 */
package fr.sybenex.chartlib.renders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.Pair;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ArrowXAxisRenderer extends XAxisRenderer {

    /**
     * Empty by default, so renderAxisLine draws no text lines until labels are set.
     */
    private String[] labels = new String[]{};
    /**
     * Null selects the style where the first word is bold; any non-null value draws the whole
     * first line bold at labelX.
     */
    private Paint.Align labelAlign = null;
    /**
     * Left x of the first text line; the bold-first-word style recomputes it on each draw, while
     * the other style keeps its current value.
     */
    private float labelX = 10;
    private boolean rotatedLabels = false;

    private Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint labelPaint;

    public ArrowXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, Context context) {
        super(viewPortHandler, xAxis, trans);
        arrowPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(45);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        // A null context keeps the default typeface instead of loading the font asset.
        if (context != null) {
            Typeface face = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
            labelPaint.setTypeface(face);
        }
    }

    public ArrowXAxisRenderer setLabels(String[] labels) {
        this.labels = labels;
        return this;
    }

    /**
     * Set the X labels and text align
     */
    public ArrowXAxisRenderer setLabelsWithAlign(String[] labels, Paint.Align align) {
        this.labels = labels;
        this.labelAlign = align;
        // renderAxisLine sets the paint's alignment again for each line, so there labelAlign only
        // chooses between the two first-line styles.
        this.labelPaint.setTextAlign(align);
        return this;
    }

    /**
     * Set the paint text size
     */
    public void setLabelTextSize(float size) {
        this.labelPaint.setTextSize(size);
    }

    public void setRotatedLabels(boolean value) {
        this.rotatedLabels = value;
    }

    @Override
    protected void drawLabel(Canvas c, String label, int xIndex, float x, float y, PointF anchor, float angleDegrees) {

        if (rotatedLabels) {
            // Moves the baseline down by the text height divided by 1.7, so the rotated text hangs
            // below the tick position instead of resting on it.
            float drawOffset = (float) Utils.calcTextHeight(mAxisLabelPaint, "yQ") / 1.7f;
            mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
            // save and restore limit the rotation to this label; without them every later draw on
            // the canvas would be rotated too.
            c.save();
            c.rotate(angleDegrees, x, y);
            c.drawText(label, x, (y + drawOffset), mAxisLabelPaint);
            c.restore();
        } else {
            super.drawLabel(c, label, xIndex, x, y, anchor, angleDegrees);
        }
    }

    /**
     * Modified method of the super class to draw arrows at the end of the x axis line
     */
    @Override
    public void renderAxisLine(Canvas c) {

        // Draws nothing, not even the text lines, when the axis or its line is disabled.
        if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled())
            return;

        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());

        arrowPaint.setStrokeWidth(mXAxis.getAxisLineWidth() / 2);
        arrowPaint.setColor(mXAxis.getAxisLineColor());

        // The line runs 3 × line width past contentRight, which leaves room for the arrow base.
        float arrowSize = 3 * mXAxis.getAxisLineWidth();

        if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                || mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE
                || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentRight() + arrowSize, mViewPortHandler.contentTop(), mAxisLinePaint);
        }

        if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                || mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE
                || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {

            // Moving down by half the stroke width puts the line just below the content bottom
            // instead of across it.
            float yPosition = mViewPortHandler.contentBottom() + mXAxis.getAxisLineWidth() / 2;
            float xPosition = mViewPortHandler.contentRight() + arrowSize;
            c.drawLine(mViewPortHandler.contentLeft(), yPosition, xPosition, yPosition, mAxisLinePaint);
            Pair<Float, Float> dim = new Pair<>(3 * mXAxis.getAxisLineWidth(), 1.75f * mXAxis.getAxisLineWidth());
            // The tip lies dim.first beyond the line end, so the base meets the line. With width 2
            // and contentRight 300, the line ends at 306 and the tip sits at 312 with a base 3.5
            // high.
            Pair<Float, Float> breakPoint = new Pair<>(xPosition + dim.first, yPosition);
            c.drawPath(ArrowPaths.getArrowPath(breakPoint, dim, false), arrowPaint);
        }

        // first label position and spacing
        float ySpacing;

        // The spacing is 1.25 × text size, and the lowest line sits 0.75 spacing above content
        // top. With size 45 the spacing is 56.25, so three lines start 154.69 above the top.
        float yInit = mViewPortHandler.contentTop() - 0.75f * (ySpacing = this.labelPaint.getTextSize() * 1.25f);
        // labels[0] is drawn (length-1) spacings above yInit, and each later label one spacing
        // lower, so the last one sits at yInit.
        float y = yInit - ((labels.length - 1) * ySpacing);
        for (int i = 0; i < labels.length; i++) {
            Paint paint = this.labelPaint;
            float refX = mViewPortHandler.getContentCenter().x;
            // The first line is left aligned because its x is a computed left edge; the other
            // lines are centred on the content centre.
            if (i == 0) {
                paint.setTextAlign(Paint.Align.LEFT);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
            }

            String currentLabel = labels[i];

            if (i == 0) {
                if (labelAlign == null) {
                    // first word is drawn bold, the rest in regular weight
                    String[] splittedText = currentLabel.split(" ");
                    String firstPart = splittedText[0];
                    // secondPart keeps the leading space; for "Sales per month" it is " per month"
                    // while firstPart is "Sales".
                    String secondPart = currentLabel.substring(firstPart.length(), currentLabel.length());

                    // Centres the whole line on refX by starting half its regular-weight width to
                    // the left.
                    labelX = refX - (this.labelPaint.measureText(currentLabel) / 2);
                    this.labelPaint.setFakeBoldText(true);
                    // The width is measured while fake bold is on, so the regular text starts
                    // after the bold word's drawn width.
                    float boldWidth = this.labelPaint.measureText(firstPart + " ");
                    c.drawText(firstPart, labelX, y, this.labelPaint);
                    // Resets bold so that later lines and draws come out in regular weight.
                    this.labelPaint.setFakeBoldText(false);
                    c.drawText(secondPart, labelX + boldWidth, y, this.labelPaint);
                } else {
                    this.labelPaint.setFakeBoldText(true);
                    c.drawText(currentLabel.substring(0, currentLabel.length()), labelX, y, this.labelPaint);
                    this.labelPaint.setFakeBoldText(false);
                }
            } else if (currentLabel != null) {
                c.drawText(currentLabel, refX, y, paint);
            }
            y += ySpacing;
        }

    }

}

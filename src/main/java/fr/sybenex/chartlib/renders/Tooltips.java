/*
 * View that paints a filled speech-bubble shape in a module color with the value text centered in
 * it, then resizes its parent to fit. Each onDraw measures the text, builds a padded box with a
 * downward tip around the view center, rotates the shape about the center when needed, draws the
 * text upright on top and writes the box size into the parent's RelativeLayout params. Nothing is
 * drawn while text still holds the placeholder. setText and setRotate redraw, and once a first
 * draw has stored canvas they also resize the parent at once from the last built points.
 */
package fr.sybenex.chartlib.renders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

public class Tooltips extends View {
    private static final String TAG = "Tooltips";
    private static final int PADDING_LEFT = 22;
    private static final int PADDING_TOP = 34;
    /**
     * Acts as a placeholder: onDraw draws nothing while text equals it.
     */
    private static final String TEXT_TOOLTIP_DEFAULT = "32 gC";
    private static final int TEXT_SIZE = 16;

    private Path path;
    private String text = TEXT_TOOLTIP_DEFAULT;
    private Paint fillPaint;
    private Paint textPaint;
    private RelativeLayout.LayoutParams layoutParams;
    private Canvas canvas;
    private int moduleColor;
    private Context context;
    private int centerX;
    private int centerY;
    private float textWidth;
    private float textHeight;
    /**
     * Set to PADDING_LEFT in initPaints and used on every side of the box, in pixels.
     */
    private int padding = 0;
    private int rotation = 0;
    Point pointTopLeft;
    Point pointTopRight;
    Point pointBottomRight;
    Point pointTip;
    Point pointBottomLeft;
    public int boxWidth;
    public int boxHeight;


    /**
     * Leaves context null, and initPaints and buildPath pass context to ContextCompat.getColor;
     * only the attribute constructor sets it.
     */
    public Tooltips(Context context) {
        super(context);
    }

    public Tooltips(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    private Path buildPath(Canvas canvas) {

        // The fill paint is rebuilt on each draw with the module color, which must be a color
        // resource id, and a corner effect that rounds the box and tip with a 10 px radius.
        fillPaint = new Paint();
        fillPaint.setStrokeWidth(4);
        fillPaint.setColor(ContextCompat.getColor(this.context, moduleColor));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setPathEffect(new CornerPathEffect(10));

        measureText();


        // Example with center (150, 60), text 100 by 40 and padding 22: left 78, right 222, top 18
        // and bottom 102, so the tip lands at (150, 130).
        pointTopLeft = new Point((int) (centerX - textWidth / 2 - padding), (int) (centerY - textHeight / 2 - padding));
        pointTopRight = new Point((int) (centerX + textWidth / 2 + padding), pointTopLeft.y);
        pointBottomRight = new Point((int) (centerX + textWidth / 2 + padding), (int) (centerY + textHeight / 2 + padding));

        // the tip sits centered horizontally, a third of the box height below its bottom edge
        pointTip = new Point((((pointTopRight.x - pointTopLeft.x) / 2) + pointTopLeft.x), (pointBottomRight.y + (pointBottomRight.y - pointTopRight.y) / 3));

        pointBottomLeft = new Point((int) (centerX - textWidth / 2 - padding), pointBottomRight.y);

        path = new Path();
        path.moveTo(pointTopLeft.x, pointTopLeft.y);
        path.lineTo(pointTopRight.x, pointTopRight.y);
        path.lineTo(pointBottomRight.x, pointBottomRight.y);
        path.lineTo(pointTip.x, pointTip.y);
        path.lineTo(pointBottomLeft.x, pointBottomLeft.y);
        path.close();

        return path;
    }

    private void measureText() {
        String message = "measureText - textTooltip= " + text;

        // Height runs from ascent to descent, the full line height of the paint, not only the
        // glyphs of text.
        textHeight = textPaint.descent() - textPaint.ascent();
        textWidth = textPaint.measureText(text, 0, text.length());
    }

    private void updateParentLayout() {
        // With the buildPath example, the box is 144 by 112, so the parent becomes 149 wide and
        // 112 + 44 = 156 tall. The parent's params must be RelativeLayout.LayoutParams, and a draw
        // must already have built the points.
        boxWidth = Math.abs(pointTopRight.x) - Math.abs(pointTopLeft.x);
        boxHeight = Math.abs(pointTip.y) - Math.abs(pointTopLeft.y);
        layoutParams = (RelativeLayout.LayoutParams) ((View) getParent()).getLayoutParams();
        layoutParams.width = boxWidth + 5;
        layoutParams.height = boxHeight + getTotalPadding();
        ((View) getParent()).setLayoutParams(layoutParams);
        ((View) getParent()).invalidate();
        invalidate();
    }

    public int getTotalPadding() {
        return padding * 2;
    }

    public void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(Color.BLUE);
        fillPaint.setStrokeWidth(3);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context, android.R.color.white));
        textPaint.setStyle(Paint.Style.FILL);
        // 16 dp converted to pixels by screen density, so a density of 2 gives 32 px; measuring
        // right away gives valid text sizes before the first draw.
        textPaint.setTextSize((int) (TEXT_SIZE * getResources().getDisplayMetrics().density));
        textPaint.setTextAlign(Paint.Align.CENTER);
        measureText();

        // Padding stays at 22 raw pixels and is not scaled by density.
        padding = PADDING_LEFT;

        path = new Path();


    }

    public float getTextHeight() {
        return textHeight;
    }

    public float getTextWidth() {
        return textWidth;
    }

    public float getViewHeight() {
        return getHeight();
    }

    public float getViewWidth() {
        return getWidth();
    }


    @Override
    protected void onDraw(Canvas canvas) {


        // The placeholder means no value has been set yet, so nothing is drawn and the parent is
        // not resized.
        if (text.equals(TEXT_TOOLTIP_DEFAULT)) {

            return;
        }

        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Before layout the size is zero and there is no center to build the box around.
        if (width == 0 || height == 0) return;
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;


        if (rotation == 0) {
            canvas.drawPath(buildPath(canvas), fillPaint);
        } else {
            canvas.save();
            // Rotating about the center turns the box, so at 180 degrees the tip points up; 360
            // also takes this branch but looks the same as 0.
            canvas.rotate(rotation, centerX, centerY);
            canvas.drawPath(buildPath(canvas), fillPaint);
            canvas.restore();


        }
        // Drawn after restore so the text stays upright at any rotation; the baseline sits half a
        // text height below the center.
        canvas.drawText(text, centerX, centerY + textHeight / 2, textPaint);
        updateParentLayout();
        // A stored canvas shows that a draw has happened, and setText and setRotate check it
        // before resizing the parent.
        this.canvas = canvas;
    }

    public void setModuleColor(int moduleColor) {
        this.moduleColor = moduleColor;
    }

    public void setRotate(int degres) {
        rotation = degres;
        invalidate();
        postInvalidate();
        // Resizes from the points built by the last draw; the new angle shows on the redraw.
        if (canvas != null) updateParentLayout();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
        postInvalidate();

        // The parent is sized here from the previous text's box; the new text's box comes with the
        // redraw, whose onDraw resizes the parent again.
        if (canvas != null) updateParentLayout();
    }
}

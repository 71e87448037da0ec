/*
 * Draws a square weight gauge: a gray 260-degree track, a coloured progress arc whose sweep is the
 * current angle, a needle triangle rotated by that same angle, a gray-outlined white centre disc
 * and a label. Height is forced to equal width, and each size change rebuilds the drawing
 * rectangles from the width, which drawing depends on. The angle is set from outside, for instance
 * frame by frame by AngleAnimation. Each draw compares it with the stored target angle and
 * notifies the callback whenever the two are exactly equal; a size change notifies it too.
 */
package fr.sybenex.bewellconnect.myscale.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dralerio.utils.DisplayUtils;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.util2.AppUtils;

public class ScaleWeightIndicator extends View {

    public static final int MAX_ANGLE_POINT = 260;
    public static final int START_MIN_ANGLE = 1;
    /**
     * Android arcs count degrees clockwise from three o'clock, so the track starts at 140 and ends
     * at 140 + 260 = 400, i.e. 40 degrees.
     */
    private static final int START_ANGLE_POINT = 140;
    private static final int START_ANGLE_POINT_CIRCLE = 0;
    private static final int MAX_ANGLE_POINT_CIRCLE = 360;
    private static final String TAG = "Circle";
    /**
     * Default until layoutRects stores the measured width; the needle geometry helpers read it.
     */
    private int size = 300;
    private Float weight = null;
    private int strokeWidth = DisplayUtils.get().dpToPx(STROKE_BIG);
    private int smallStrokeWidth = DisplayUtils.get().dpToPx(STROKE_SMALL);
    /**
     * Read from app resources when the class loads, so the application context must already be
     * available at first use.
     */
    public static final int STROKE_BIG = BWCApp.getAppContext().getResources().getInteger(R.integer.scale_weight_indicator_stroke_big);
    private static final int STROKE_SMALL = 6;
    private static final int ADIACENT_CENTER = BWCApp.getAppContext().getResources().getInteger(R.integer.scale_weight_indicator_adiacent_center);
    private static final int TEXT_SIZE_WEIGHT = 20;
    private Paint pathPaint;
    Bitmap offscreenBitmap;
    Canvas offscreenCanvas;

    /**
     * Used as the x coordinate of the needle tip: e.g. size 300 with 6 and 10 pixel strokes gives
     * 150 / 90 * 50 - (6 + 20) = 57.
     */
    private int computeIndicatorRadius() {
        return (int) (((size / 2d) / 90d) * 50 - ((DisplayUtils.get().dpToPx(STROKE_SMALL) + DisplayUtils.get()
                .dpToPx(STROKE_BIG) * 2)));
    }

    /**
     * Used as the needle tip's y coordinate: e.g. size 300 with a 6 pixel small stroke gives 150 /
     * 90 * 140 + 12 = 245.
     */
    private int computeNeedleOffset() {
        return (int) (((size / 2d) / 90d) * 140 + (DisplayUtils.get().dpToPx(STROKE_SMALL) * 2));
    }

    private final Paint progressPaint = new Paint();
    private final Paint backgroundPaint;
    private final Paint grayCirclePaint;
    private final Paint weightTextPaint;
    private final Paint labelPaint;
    private float textHeight;
    private static final int TEXT_SIZE = 26;
    /**
     * These rectangles stay null until the first size change, so drawing relies on onSizeChanged
     * having run.
     */
    private RectF outerRect;
    private RectF arcRect;
    private RectF circleRect;
    /**
     * Current sweep of the progress arc and needle rotation in degrees.
     */
    private float angle;
    private AngleCallback callback;
    /**
     * Stays 0 until setTargetAngle is called, while angle starts at 1, so the draw-time comparison
     * fails until a target is set.
     */
    private float targetAngle;

    public ScaleWeightIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.scale));

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.grey_1));

        grayCirclePaint = new Paint();
        grayCirclePaint.setAntiAlias(true);
        grayCirclePaint.setStyle(Paint.Style.STROKE);
        grayCirclePaint.setStrokeWidth(smallStrokeWidth);
        grayCirclePaint.setColor(Color.GRAY);

        weightTextPaint = new Paint();
        weightTextPaint.setColor(ContextCompat.getColor(context, R.color.scale));
        weightTextPaint.setStyle(Paint.Style.FILL);
        int pixelSize = (int) (TEXT_SIZE * getResources().getDisplayMetrics().density);
        weightTextPaint.setTextSize(pixelSize);
        weightTextPaint.setTextAlign(Paint.Align.CENTER);

        labelPaint = new Paint();
        labelPaint.setColor(ContextCompat.getColor(context, R.color.black));
        labelPaint.setStyle(Paint.Style.FILL);
        int pixelSizeLabel = (int) (TEXT_SIZE_WEIGHT * getResources().getDisplayMetrics().density);
        labelPaint.setTextSize(pixelSizeLabel);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // Used to lift the label baseline by half a text height.
        textHeight = labelPaint.descent() - labelPaint.ascent();

        angle = 1f;
     }

    private void layoutRects(int size) {
        Logs.d(TAG, "size=" + size);
        this.size = size;
        // Margin is 3% of size: for 300 it is 9, so arcRect spans strokeWidth + 9 to 291 -
        // strokeWidth.
        int margin = (int) (size * 0.03);
        arcRect = new RectF(
                strokeWidth + margin,
                strokeWidth + margin,
                this.size - strokeWidth - margin,
                this.size - strokeWidth - margin);
        outerRect = new RectF(
                strokeWidth + margin,
                strokeWidth + margin,
                this.size - strokeWidth - margin,
                this.size - strokeWidth - margin
        );
        // The centre disc is inset 13% plus the margin: for 300 that is 39 + 9 = 48, giving
        // 48..252.
        int offsetCircle = (int) (size * 0.13);
        circleRect = new RectF(offsetCircle + margin,
                (offsetCircle + margin),
                size - offsetCircle - margin,
                size - offsetCircle - margin);
    }

    private Path buildNeedlePath() {
        // pathPaint is created here and read later in onDraw, so this builder must run before the
        // needle and bitmap are drawn.
        pathPaint = new Paint();
        pathPaint.setStrokeWidth(4);
        pathPaint.setColor(Color.GRAY);
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setAntiAlias(true);

        int adiacent_offset = DisplayUtils.get().dpToPx(ADIACENT_CENTER);

        Point vertex = new Point(computeIndicatorRadius(), computeNeedleOffset());
        // centerX serves as the y coordinate because the view is square and arcRect is symmetric,
        // so centerX equals centerY.
        Point vertexLeft = new Point((int) arcRect.centerX() - adiacent_offset, (int) arcRect.centerX());
        Point vertexRight = new Point((int) arcRect.centerX() + adiacent_offset, (int) arcRect.centerX());
        Path path = new Path();
        path.moveTo(vertexLeft.x, vertexLeft.y);
        path.lineTo(vertex.x, vertex.y);
        path.lineTo(vertexRight.x,vertexRight.y);
        path.lineTo(vertexLeft.x, vertexLeft.y); // Close the triangle
        path.close();

        return path;
    }

    public void updateWeight(float value){
       weight= AppUtils.roundDecimals(value,1);
    }

    /**
     * Only stores the target; the angle itself is changed through setAngle.
     */
    public void setTargetAngle(float targetAngle, int animateDuration) {
        this.targetAngle = targetAngle;
    }

    public float getAngle() {
        return this.angle;
    }

    /**
     * Valid only once a size change has built circleRect.
     */
    public float getCenterYofGrayCircle(){
        return circleRect.centerY();
    }

    public float getWidthOfGrayCircle(){
        return circleRect.width();
    }

    public interface AngleCallback {
        void onAngleReached(boolean status);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // fill white background
        canvas.drawColor(Color.WHITE);
        // draw outer circle rounded
        canvas.drawArc(outerRect, START_ANGLE_POINT, MAX_ANGLE_POINT, false, backgroundPaint);

        // draw arc
        canvas.drawArc(arcRect, START_ANGLE_POINT, angle, false, progressPaint);

        // create a temporary canvas to store the rotated image
        offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        offscreenCanvas = new Canvas(offscreenBitmap);

        // rotate the needle path to match the gauge angle
        Path path = buildNeedlePath();
        // Rotating around the gauge centre by the arc's sweep turns the needle in the same
        // direction as the progress arc.
        offscreenCanvas.rotate(angle, arcRect.centerX(), arcRect.centerX());
        offscreenCanvas.drawPath(path, pathPaint);

        canvas.drawBitmap(offscreenBitmap,0,0,pathPaint);
        // draw the gray circle
        canvas.drawArc(circleRect, START_ANGLE_POINT_CIRCLE,MAX_ANGLE_POINT_CIRCLE,false, grayCirclePaint);
        // draw center circle white
        Paint mWhitePaint =new Paint(grayCirclePaint);
        mWhitePaint.setStyle(Paint.Style.FILL);
        mWhitePaint.setColor(Color.WHITE);
        canvas.drawArc(circleRect, START_ANGLE_POINT_CIRCLE,MAX_ANGLE_POINT_CIRCLE,false, mWhitePaint);

        if(weight != null) {
            weight=null;
        }

        String mLabel =  getResources().getString(R.string.general_weight);
        // Centred horizontally via the paint's alignment; e.g. height 300 and text height 26 put
        // the baseline at 100 - 13 = 87.
        canvas.drawText(mLabel, canvas.getWidth() / 2,
                (canvas.getHeight() / 3) - textHeight / 2, labelPaint);

        // Exact float equality: it holds when angle was set to exactly targetAngle, as
        // AngleAnimation.cancel does.
        if (Float.compare(angle, targetAngle) == 0 && callback != null) {
            callback.onAngleReached(true);
        }
    }

     @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is replaced by the measured width, keeping the view square for layoutRects.
        super.setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the width is passed, which is valid because onMeasure makes height equal width.
        layoutRects(w);
        if (callback != null)
            callback.onAngleReached(true);
     }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setCallback(AngleCallback callback) {
        this.callback = callback;
    }
    public void setWeight(int weight) {
    }
}

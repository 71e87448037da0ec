/*
 * A gauge view that draws an empty image and, on top of it, only the bottom strip of a full image,
 * with the strip's height a fraction of the view. onAttachedToWindow decodes both images and
 * builds the paints. onMeasure sizes the view to the empty image. onSizeChanged turns progress
 * into a clip rectangle, and onDraw paints the empty image and then the clipped full one. A timer
 * held in countDownTimer is cancelled on detach.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.OverScroller;

import com.dralerio.utils.DisplayUtils;

import fr.sybenex.bewellconnect.R;

public class GraphicalCountDown extends View {
    private float progress = 0.0f;
    private float strokeWidth;

    /**
     * Opaque ARGB colour used by strokePaint.
     */
    private static final int STROKE_COLOR = 0xffd4ecf0;
    private static final int ANIMATION_SECONDS = 65;

    private CountDownTimer countDownTimer;

    private Bitmap fullBitmap;
    private Bitmap emptyBitmap;

    private RectF clipBounds;

    private Paint fillPaint;
    private Paint strokePaint;

    private DisplayUtils displayUtils;

    public GraphicalCountDown(Context context) {
        super(context);
    }

    public GraphicalCountDown(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public GraphicalCountDown(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }



    /**
     * Builds an anti-aliased, dithered paint with the given colour, stroke width and butt caps;
     * callers set the style afterwards.
     */
    private Paint createPaint(int i, float strokeWidth) {
        Paint paint = new Paint();
        paint.setColor(i);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.BUTT);
        return paint;
    }

    /**
     * f is the filled fraction from the bottom, 0 to 1. With height 200 and f 0.25, the rect spans
     * y 150 to 200 across the full width; with f 0 it has zero height.
     */
    private RectF computeClipRect(float f) {
        float width = (float) getMeasuredWidth();
        float height = (float) getMeasuredHeight();

        return new RectF(0.0f, height * (1.0f - f), width, height);

    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.fillPaint = createPaint(Color.BLUE, 0);
        this.fillPaint.setStyle(Paint.Style.FILL);

        // Decoded on attach, before the first measure, because onMeasure and onDraw both read
        // these bitmaps.
        this.emptyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bkg_mythensio_gauge_empty);
        this.fullBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bkg_mythensio_gauge_full);
        this.displayUtils = DisplayUtils.get();
        // A 2dp stroke width converted to pixels.
        this.strokeWidth = displayUtils.dpToPx(2);
        this.strokePaint = createPaint(STROKE_COLOR, this.strokeWidth);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        OverScroller overScroller = new OverScroller(getContext(), new BounceInterpolator());
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if( this.countDownTimer!=null ) {
            this.countDownTimer.cancel();
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The empty image is drawn unclipped at the origin as the base layer.
        canvas.drawBitmap(emptyBitmap, 0, 0, null);
        // Limits the next draw to clipBounds, which onSizeChanged sets before the first draw, so
        // only the bottom strip of the full image appears.
        canvas.clipRect(clipBounds, Region.Op.INTERSECT);
        canvas.drawBitmap(fullBitmap, 0, 0, null);
    }

    protected void onMeasure(int i, int i2) {
        // The size comes only from the empty image's pixel size, whatever the parent's measure
        // specs say. The full image is drawn at the same origin, so it lines up only when both
        // images share that size.
        setMeasuredDimension(emptyBitmap.getWidth(), emptyBitmap.getHeight());
    }



    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);

        // Recomputed here because the rect depends on the measured width and height. With progress
        // 0 none of the full image shows.
        this.clipBounds = computeClipRect(this.progress);
    }
}

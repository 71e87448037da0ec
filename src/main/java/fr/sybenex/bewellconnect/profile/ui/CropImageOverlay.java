/*
 * Draws a dimmed layer over the view with a transparent square window framed by a bitmap, and lets
 * the user drag and pinch to move and resize that window. All drawing goes to an off-screen bitmap
 * whose canvas holds the accumulated pan and zoom transform, and that bitmap is then copied onto
 * the view's canvas. Setup is deferred to the first onDraw, when the view has its size. getX, getY
 * and getR expose the window's current center and half-size to callers.
 */
package fr.sybenex.bewellconnect.profile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;

public class CropImageOverlay extends View {

    /**
     * Bounds on the total zoom factor kept in scale.
     */
    private final static float MIN_SCALE = 0.4f;
    private final static float MAX_SCALE = 2;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    private int overlayColor;
    private Paint clearPaint;
    private Bitmap cropFrame;
    private int radius;
    private int centerX;
    private int centerY;
    private int frameLeft;
    private int frameTop;

    /**
     * scale is the total zoom, and offsetX and offsetY are the total drag in view pixels; getR,
     * getX and getY read them.
     */
    private float scale = 1.0f;
    private float offsetX;
    private float offsetY;

    private Bitmap buffer;
    private Canvas bufferCanvas;

    public CropImageOverlay(
            final Context context,
            final AttributeSet attrs
    ) {
        super(context, attrs);
    }

    private void initOverlay() {

        // Buffering canvas
        buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);

        // Colors
        overlayColor = getResources().getColor(R.color.semi_transparent);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Crop frame
        cropFrame =
                BitmapFactory
                        .decodeResource(getResources(), R.drawable.bkg_crop_square);

        // Crop frame location
        centerX = bufferCanvas.getWidth() / 2;
        centerY = bufferCanvas.getHeight() / 2;
        // The hole's half-size is half the frame bitmap's width less an inner padding, so the
        // transparent square sits inside the frame's border.
        radius = cropFrame.getWidth() / 2 - getResources().getDimensionPixelOffset(R.dimen.crop_circle_inner_padding);

        // Crop frame drawing bounds
        frameLeft = centerX - cropFrame.getWidth() / 2;
        // Both bounds use the bitmap's width, so the frame is centered as a square.
        frameTop = centerY - cropFrame.getWidth() / 2;

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Offsets track the drag in view pixels, while the canvas is translated by the
                // same distance divided by scale because its matrix already includes the zoom;
                // e.g. a 30 px drag at scale 1.5 translates the canvas by 20 units, which still
                // moves the window 30 px on screen.
                offsetX += -distanceX;
                offsetY += -distanceY;
                Logs.e("CropOverlay", -distanceX / scale + "," + -distanceY / scale);
                bufferCanvas.translate(-distanceX / scale, -distanceY / scale);
                invalidate();
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Rejected steps still return true, so the detector treats the step as consumed
                // and does not accumulate it; e.g. at scale 1.8 a factor of 1.2 gives 2.16, above
                // MAX_SCALE, and is dropped.
                float tempScale = scale * detector.getScaleFactor();
                if (tempScale < MIN_SCALE || tempScale > MAX_SCALE) {
                    return true;
                }
                scale = tempScale;
                // The canvas is scaled by the step factor rather than the total, because its
                // matrix already holds the earlier steps.
                bufferCanvas.scale(detector.getScaleFactor(), detector.getScaleFactor(), centerX, centerY);
                invalidate();
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        });
    }

    /**
     * Half-size of the window in view pixels; e.g. a radius of 100 at scale 1.5 gives 150.
     */
    public int getR() {
        return (int) (radius * scale);
    }

    @Override
    public float getX() {
        // The window's center in view pixels: the initial center plus the accumulated drag,
        // truncated to a whole number.
        return (int) (centerX + offsetX);
    }

    @Override
    public float getY() {
        return (int) (centerY + offsetY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Setup waits for the first draw because the buffer bitmap is sized from getWidth and
        // getHeight, which are known only after layout.
        if (buffer == null) {
            initOverlay();
        }
        // Each frame first wipes the buffer to transparent so no pixels from the previous frame
        // remain. It then lays the tint, cuts the window with the CLEAR-mode paint, and draws the
        // frame bitmap on top.
        bufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        bufferCanvas.drawColor(overlayColor);
        bufferCanvas.drawRect(centerX - radius, centerY - radius, centerX + radius, centerY + radius, clearPaint);
        bufferCanvas.drawBitmap(cropFrame, frameLeft, frameTop, null);
        canvas.drawBitmap(buffer, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        // Always returns true, so the view keeps receiving the rest of each gesture; both
        // detectors see every event.
        return true;
    }

}

/*
 * Circular countdown view that combines two independent mechanisms. startAnimation drives a
 * ValueAnimator that sweeps an arc clockwise from the top over the given number of seconds. tick()
 * runs a Handler loop that reports the remaining seconds once per second down to zero. Size and
 * colour come from setters, not from layout measurements. setCircleWidth and setStrokeWidth must
 * be called before the view's size is first set, because onSizeChanged builds the arc bounds and
 * stroke widths from them.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dralerio.utils.Logs;

import java.util.concurrent.TimeUnit;

public class CountdownCircleView extends View {

    private static final String TAG = CountdownCircleView.class.getSimpleName();
    private Paint backgroundPaint;
    private Paint arcPaint;
    private float angle;
    private RectF arcBounds;
    private int strokeWidth;
    private int circleWidth;
    private AnimationListener animationListener;
    private int seconds;
    /**
     * Created without a Looper argument, so ticks run on the looper of the thread that constructs
     * the view.
     */
    private Handler handler = new Handler();
    private CountdownListener countdownListener;

    /**
     * Each run reports the current count, decrements it and reschedules itself one second later.
     * At zero it reports 0 once more and stops. With seconds = 3, the listener sees 3, 2, 1, 0
     * over about three seconds.
     */
    Runnable tickRunnable = new Runnable() {
        @Override public void run() {
            if (seconds > 0) {
                Logs.d(TAG, seconds + " ");

                if (countdownListener != null) {
                    countdownListener.onTick(seconds);
                }

                seconds--;
                handler.postDelayed(tickRunnable, 1000);
            } else {
                if (countdownListener != null) {
                    countdownListener.onTick(seconds);
                }

                handler.removeCallbacks(tickRunnable);
            }
        }
    };

    public CountdownCircleView(Context context) {
        super(context);
        initPaints();
    }

    public CountdownCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CountdownCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * The argument is the animator's 0..1 fraction, not degrees; it is scaled to a sweep angle, so
     * 0.25 becomes 90°. invalidate() triggers the redraw.
     */
    private void setAngleDegrees(float angleDegrees) {
        angle = (360 * angleDegrees);
        invalidate();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);

        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
    }

    public void tick() {
        // Runs the first step at once on the caller's thread; later steps follow through the
        // handler.
        tickRunnable.run();
    }

    public void startAnimation(int numberOfSeconds) {
        ValueAnimator counterAnimator = ValueAnimator.ofFloat(0, 1);
        // Linear interpolation makes the sweep grow at a constant rate, reaching 360° exactly when
        // the duration ends.
        counterAnimator.setDuration(TimeUnit.SECONDS.toMillis(numberOfSeconds));
        counterAnimator.setInterpolator(new LinearInterpolator());
        counterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float angleDegrees = (float) animation.getAnimatedValue();
                setAngleDegrees(angleDegrees);
            }
        });

        counterAnimator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                if (animationListener != null) {
                    animationListener.onAnimationStarted();
                }
            }

            @Override public void onAnimationEnd(Animator animation) {
                if (animationListener != null) {
                    animationListener.onAnimationEnded();
                }
            }

            @Override public void onAnimationCancel(Animator animation) {
                if (animationListener != null) {
                    animationListener.onAnimationCancelled();
                }
            }

            @Override public void onAnimationRepeat(Animator animation) {

            }
        });

        counterAnimator.start();
    }

    public void drawArc(Canvas canvas) {
        if (angle > 0) {
            // 270° is the top of the circle in Android's clockwise-from-three-o'clock angles, so
            // the arc grows clockwise from twelve o'clock. A zero angle draws nothing.
            canvas.drawArc(arcBounds, 270, angle, false, arcPaint);
        }
    }

    public void drawBackground(Canvas canvas) {
        // The radius and centre are inset by half a stroke so the ring fits inside a circleWidth
        // square. With circleWidth 100 and stroke 10, the centre is (50, 50) and the radius 45, so
        // the stroke spans 40 to 50 from the centre.
        int radius = (circleWidth - strokeWidth) / 2;
        int cx = (circleWidth - strokeWidth) / 2 + strokeWidth / 2;
        int cy = (circleWidth - strokeWidth) / 2 + strokeWidth / 2;
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
    }

    public float getAngle() {
        return angle;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawArc(canvas);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Built from circleWidth rather than w and h. The half-stroke inset keeps the arc's stroke
        // inside the same square as the background ring.
        arcBounds =
                new RectF(strokeWidth / 2, strokeWidth / 2, circleWidth - strokeWidth / 2, circleWidth
                        - strokeWidth / 2);
        arcPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStrokeWidth(strokeWidth);
    }

    public void setAngle(float angle) {
        // No invalidate here, so the new angle only shows on the next redraw.
        this.angle = angle;
    }

    public void setAnimatedViewPaintColor(int color) {
        // Expects a colour resource id, not a colour value.
        arcPaint.setColor(getResources().getColor(color));
    }

    public void setAnimationStatus(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void setCircleWidth(int circleWidth) {
        this.circleWidth = circleWidth;
    }

    public void setCountdownChanged(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    public void setDefaultPaintColor(int color) {
        backgroundPaint.setColor(getResources().getColor(color));
    }

    public void setNumberOfSeconds(int numberOfSeconds) {
        // Read by tickRunnable; set it before calling tick().
        this.seconds = numberOfSeconds;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public interface AnimationListener {
        void onAnimationStarted();

        void onAnimationEnded();

        void onAnimationCancelled();
    }

    public interface CountdownListener {
        void onTick(int currentNumberOfSeconds);
    }
}

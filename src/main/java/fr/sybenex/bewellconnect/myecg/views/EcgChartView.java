/*
 * Shows a live ECG trace. The view owns a BleDataBuffer, filled by other code through getBuffer,
 * and an EcgDrawTimer thread that decodes that buffer and posts each sample back through a
 * Handler. drawSample stores the sample and invalidates the view. onDraw then passes it to the
 * renderer and records the draw time in SpeedController. The renderer is created in onSizeChanged,
 * so startChart and onDraw expect the view to have been laid out first.
 */
package fr.sybenex.bewellconnect.myecg.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import fr.sybenex.bewellconnect.ecg.device.BleDataBuffer;
import fr.sybenex.bewellconnect.ecg.device.EcgDataBuffer;
import fr.sybenex.bewellconnect.ecg.device.EcgDecoder;
import fr.sybenex.bewellconnect.ecg.device.SpeedController;

public class EcgChartView extends View {

    private static final String TAG = "EcgChartView";

    /**
     * -1 means no sample has arrived yet, so onDraw draws nothing.
     */
    private int pendingSample = -1;
    private int[] pendingValues;
    private EcgDrawTimer drawTimer;
    private EcgChartDataRenderer chartRenderer;
    private EcgDataBuffer buffer;
    private OnStopListener onStopListener;
    private int width, height;
    private boolean stopImmediately = false;
    private boolean stopped = false;

    public EcgChartView(Context context) {
        super(context);
        initialize();
    }

    public EcgChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public EcgChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(21)
    public EcgChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        createBuffer();
        createDrawTimer();
    }

    private void createBuffer() {
        buffer = new BleDataBuffer();
    }

    /**
     * Recreate the EcgChartDataRenderer with view's current size.
     */
    private void recreateRenderer() {
        // On later resizes the old buffer and height are passed in, so the existing trace is
        // rescaled instead of lost.
        chartRenderer = chartRenderer == null
                ? new EcgChartDataRenderer(getContext(), width, height, null, null)
                : new EcgChartDataRenderer(getContext(), width, height, chartRenderer.getBuffer(), chartRenderer.getHeight());
    }

    /**
     * Reset chart
     */
    public void resetChart() {
        if (chartRenderer != null) {
            chartRenderer.resetIndex();
            chartRenderer.clearBuffer();
        }
    }

    /**
     * Draw a value to chart
     *
     * @param value to draw
     */
    void drawSample(int value) {
        // While restartTimer has set stopped, incoming samples are dropped until startChart or
        // resume.
        if (!stopped) {
            pendingSample = value;
            invalidate();
        }
    }

    /**
     * Called by EcgDrawTimer when it stops
     */
    void onStopped() {
        // Runs on the Handler's thread, because EcgDrawTimer posts it there.
        stopped = false;
        if (onStopListener != null)
            onStopListener.onStop();
        resetChart();
    }

    public void startChart() {
        stopped = false;
        chartRenderer.clearBuffer();
        chartRenderer.resetIndex();
        // A Thread can be started only once, so after a stop the timer must be replaced
        // (restartTimer) before starting again; resume has the same rule.
        drawTimer.start();
    }

    public void resume() {
        stopped = false;
        drawTimer.start();
    }

    public void pauseDrawing() {
        drawTimer.requestStop();
    }

    /**
     * Ends the old thread and interrupts its sleep, then installs a new timer that keeps the
     * stopImmediately setting but is not started.
     */
    public void restartTimer() {
        stopped = true;
        drawTimer.requestStop();
        drawTimer.interrupt();
        // new Handler() binds to the calling thread's looper, which is where posted samples and
        // the stop callback will run.
        drawTimer = new EcgDrawTimer(new EcgDecoder(), buffer, EcgChartView.this, new Handler());
        drawTimer.setStopImmediately(stopImmediately);
        resetChart();
    }

    private void createDrawTimer() {
        drawTimer = new EcgDrawTimer(new EcgDecoder(), buffer, EcgChartView.this, new Handler());
    }

    /**
     * Get the internal EcgDataBuffer
     *
     * @return a EcgDataBuffer
     */
    public EcgDataBuffer getBuffer() {
        return buffer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pendingSample != -1) {
            chartRenderer.drawSample(canvas, pendingSample);
            SpeedController.INSTANCE.recordDrawTime(System.currentTimeMillis());
        }
        if (pendingValues != null) {
            chartRenderer.drawSamples(canvas, pendingValues);
            SpeedController.INSTANCE.recordDrawTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        super.onSizeChanged(w, h, oldw, oldh);
        this.height = h;
        this.width = w;
        // The renderer is rebuilt when the width or the height changes.
        if (w != oldw || h != oldh)
            recreateRenderer();
    }

    @Override
    public void restoreHierarchyState(SparseArray<Parcelable> container) {
        super.restoreHierarchyState(container);
    }

    @Override
    public void saveHierarchyState(SparseArray<Parcelable> container) {
        super.saveHierarchyState(container);
    }

    public void setOnStopListener(OnStopListener stopListener) {
        this.onStopListener = stopListener;
    }

    public void setStopTimerImmediately(boolean stopTimerImmediately) {
        this.stopImmediately = stopTimerImmediately;
        drawTimer.setStopImmediately(stopImmediately);
        resetChart();
    }

    public interface OnStopListener {
        void onStop();
    }
}

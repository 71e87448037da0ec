/*
 * Counts seconds on an Android Handler: each tick adds one to a counter and reports it through
 * OnTick, and each mode change calls onModeChanged. setTick must come before any method that
 * changes mode or reports a value, since those call the listener directly; only start checks for
 * it.
 */
package fr.sybenex.bewellconnect.mycoach.data.logic;

import android.os.Handler;

public class RealTimeChronometer {
    private static final int STEP = 1000;

    public static final int MODE_DISABLE = 0;
    public static final int MODE_READY = 1;
    public static final int MODE_STARTED = 2;
    public static final int MODE_PAUSED = 3;
    public static final int MODE_STOPED = 4;

    private Handler handler;
    private OnTick tick;
    private boolean running;
    private int value;
    private int mode;

    /**
     * new Handler() binds to the Looper of the constructing thread, so ticks run on that thread
     * and construction needs a thread with a Looper.
     */
    public RealTimeChronometer() {
        handler = new Handler();
        mode = MODE_DISABLE;
    }

    public void cancel() {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    public int getMode() {
        return mode;
    }

    public int getNrTicks() {
        return value;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Keeps the counter, so a later start continues from the paused value; reset sets it back to
     * 0.
     */
    public void pause() {
        setMode(MODE_PAUSED);
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void reset() {
        setMode(MODE_READY);
        running = false;
        value = 0;
        handler.removeCallbacksAndMessages(null);
        tick.onTick(0);
    }

    public void setMode(int mode) {
        this.mode = mode;
        tick.onModeChanged();
    }

    public void setStartValue(int value) {
        this.value = value;
        tick.onTick(value);
    }

    public void setTick(OnTick tick) {
        this.tick = tick;
    }

    public void start() {
        if (tick == null) {
            throw new IllegalStateException("Please set a listener before");
        }
        setMode(MODE_STARTED);
        running = true;
        // The first tick comes one STEP after start. The runnable then reposts itself until a
        // removeCallbacksAndMessages call clears it.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                value++;
                tick.onTick(value);
                handler.postDelayed(this, STEP);
            }
        }, STEP);
    }

    public void stop() {
        setMode(MODE_STOPED);
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnTick {

        void onModeChanged();

        void onTick(int milis);
    }
}

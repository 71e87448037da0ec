/*
 * One-shot timeout built on java.util.Timer. start schedules a repeating task with the period as
 * both delay and interval, but the task calls stop before notifying. The listener therefore fires
 * once, on the timer's background thread.
 */
package com.velveria.tdlink.audiodecodelibrary.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer that notifies the listener once after the given period and then stops itself.
 */
public class StopTimer {
    private Timer timer = null;
    private TimerTask task = null;

    private int period;
    private OnTimeoutListener listener;

    public StopTimer(int period, OnTimeoutListener listener) {
        this.period = period;
        this.listener = listener;
    }

    public void start() {
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new timerTask();
        }
        if (timer != null && task != null) {
            timer.schedule(task, period, period);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so both references are cleared and the next
     * start builds fresh ones.
     */
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public interface OnTimeoutListener {
        void onTimeout();
    }

    private class timerTask extends TimerTask {
        @Override
        public void run() {
            // A null timer means stop has already run, so no notification is sent.
            if (timer != null) {
                stop();
                if (listener != null) {
                    listener.onTimeout();
                }
            }
        }
    }
}

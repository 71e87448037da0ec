/*
 * Measures running time in whole milliseconds from SystemClock.elapsedRealtimeNanos, a clock that
 * keeps counting through deep sleep. resume starts or restarts counting, pause freezes the total,
 * and getElapsedMillis or formatElapsed read it.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion.data;

import android.os.SystemClock;

import java.io.Serializable;

// ChronometerMillis is a class for calculating elapsed time in milliseconds
public class ChronometerMillis implements Serializable {

    private final int ONE_MILLI_IN_NANO = 1000000;
    private final int ONE_HOUR_IN_MILLIS = 3600000;
    private final int ONE_MINUTE_IN_MILLIS = 60000;
    private final int ONE_SECOND_IN_MILLIS = 1000;
    /**
     * Nanosecond timestamp up to which time is already counted; -1 until the first resume.
     */
    private long from = -1;
    /**
     * Nanosecond time of the current pause, or -1 while running or never started.
     */
    private long paused = -1;
    private long elapsedTimeInMillis = 0;

    public String formatElapsed() {
        long elapsed = getElapsedMillis();
        // Example: 3,725,000 ms gives 1 hour; the remaining 125,000 ms gives 2 minutes; the
        // remaining 5,000 ms gives 5 seconds, so the result is "01:02:05".
        int hours = (int) (elapsed / ONE_HOUR_IN_MILLIS);
        int minutes = (int) ((elapsed - (hours * ONE_HOUR_IN_MILLIS)) / ONE_MINUTE_IN_MILLIS);
        int seconds = (int) ((elapsed - (hours * ONE_HOUR_IN_MILLIS) - minutes * ONE_MINUTE_IN_MILLIS) / ONE_SECOND_IN_MILLIS);
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);

    }

    public long getElapsedMillis() {
        // return old elapsed time
        if (from == -1 /*not started*/) {
            return 0;
        } else if (paused != -1 /*paused*/) {
            return elapsedTimeInMillis;
        }

        // reset from with now, return old value plus additional elapsed time
        long now = SystemClock.elapsedRealtimeNanos();
        // Only whole milliseconds move into the total, and from advances by exactly that much, so
        // the sub-millisecond rest carries over. For example, going from 0 to 2,500,000 ns adds 2
        // ms and leaves from at 2,000,000.
        long deltaMillis = (now - from) / ONE_MILLI_IN_NANO;
        elapsedTimeInMillis += deltaMillis;
        from += deltaMillis * ONE_MILLI_IN_NANO;
        return elapsedTimeInMillis;
    }

    public void pause() {
        if (from == -1 /*not started*/ || paused != -1 /*already paused*/) {
            return;
        }

        paused = SystemClock.elapsedRealtimeNanos();
        elapsedTimeInMillis += (paused - from) / ONE_MILLI_IN_NANO;

    }

    /**
     * There is no separate start: the first resume sets from and begins counting, and it also
     * clears a pause.
     */
    public void resume() {
        paused = -1;
        from = SystemClock.elapsedRealtimeNanos();
    }

    public ChronometerMillis() {
    }
}

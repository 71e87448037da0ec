/*
 * Supplies the shared sync timeout for profile matchers. Once started, a task posted 10 seconds
 * later destroys the sync manager unless cancelTimeout runs first.
 */
package fr.sybenex.bewellconnect.mycoach.ble.matcher;

import android.os.Handler;
import android.os.Looper;

import fr.sybenex.bewellconnect.connection.SyncManager;

public abstract class ProfileMatcherBase {

    private static final long SYNC_MAX_PERIOD = 10 * 1000;

    protected Runnable timeoutTask;

    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Bound to the looper of the thread that builds the object. cancelTimeout clears every message
     * posted through this handler.
     */
    protected Handler timeoutHandler = new Handler();

    protected void initTimeoutTask() {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                SyncManager.destroyManager();
            }
        };
    }

    protected void startTimeout() {
        timeoutHandler.postDelayed(timeoutTask, SYNC_MAX_PERIOD);
    }

    protected void cancelTimeout() {
        timeoutHandler.removeCallbacksAndMessages(null);
    }

}

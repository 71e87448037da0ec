package fr.sybenex.bewellconnect.zbase.ble;

import android.os.Handler;
import android.os.Looper;

/**
 * post always runs on the main thread: directly when already there, otherwise posted to the main
 * looper.
 */
public class MainThreadSubscriber extends com.squareup.otto.Bus {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void post(final Object args) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(args);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadSubscriber.super.post(args);
                }
            });
        }
    }
}

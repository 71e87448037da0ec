package fr.sybenex.bewellconnect.zbase.ble;

import android.os.Handler;
import android.os.Looper;

/**
 * a always runs on the main thread: directly when already there, otherwise posted to the main
 * looper.
 */
public class MainThreadSubscriber extends b.d.a.b_2 {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void a(final Object args) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.a(args);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadSubscriber.super.a(args);
                }
            });
        }
    }
}

package fr.sybenex.bewellconnect.zbase.activities;

/**
 * Callback with a single no-argument onFinish notification.
 */
public interface OnFinishListener {
    void onFinish();
}

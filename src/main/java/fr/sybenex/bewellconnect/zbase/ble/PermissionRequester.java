/*
 * Contract for an asynchronous permission flow: requestPermission reports through
 * PermissionCallback, which requires only onGranted; onDenied and onFailed default to doing
 * nothing.
 */
package fr.sybenex.bewellconnect.zbase.ble;

import android.app.Activity;

public interface PermissionRequester {

    abstract class PermissionCallback {

        public abstract void onGranted();

        public void onDenied() { }

        public void onFailed() { }
    }

    void requestPermission(Activity activity, PermissionCallback callback);
}

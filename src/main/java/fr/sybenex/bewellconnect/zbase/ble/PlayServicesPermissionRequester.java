/*
 * Chosen by newPermissionRequester below API 23. It grants as soon as Play Services is available;
 * otherwise the callback is never called.
 */
package fr.sybenex.bewellconnect.zbase.ble;

import android.app.Activity;

class PlayServicesPermissionRequester implements PermissionRequester {

    @Override
    public void requestPermission(Activity activity, PermissionCallback callback) {
        if (GooglePlayServicesChecker.checkGooglePlayServices(activity)) {
            callback.onGranted();
        }
    }
}

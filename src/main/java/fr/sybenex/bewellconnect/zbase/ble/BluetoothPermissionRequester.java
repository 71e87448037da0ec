/*
 * Chains the checks behind a Bluetooth permission request. It fails at once when Bluetooth is
 * missing or off. It then requires Google Play Services and the fine-location permission, and
 * finally hands off to LocationSettingsRequester, which reports to the same callback.
 */
package fr.sybenex.bewellconnect.zbase.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.zbase.permissions.MPermissions;

import rx.functions.Action1;

class BluetoothPermissionRequester implements PermissionRequester {

    /**
     * Returns false both when there is no default adapter and when the adapter is present but
     * turned off.
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        if (!adapter.isEnabled()) {
            return false;
        }
        return true;
    }

    @Override
    public void requestPermission(final Activity activity, final PermissionCallback callback) {

        // With Bluetooth off, the request fails.
        if (!isBluetoothEnabled()) {
            callback.onFailed();
            return;
        }

        // When Play Services is missing, the checker has already shown its dialog or finished the
        // activity, and callback gets no call at all.
        if (GooglePlayServicesChecker.checkGooglePlayServices(activity)) {
            // If the permission is already held, the runtime prompt is skipped.
            if (activity != null && activity.getApplicationContext() != null
                    && isBluetoothEnabled()
                    && MPermissions.hasLocationPermission(activity.getApplicationContext())) {
                new LocationSettingsRequester().requestPermission(activity, callback);
                return;
            }
            // Any result other than ACCEPT or DENY is reported as onFailed.
            MPermissions.with(activity, "android.permission.ACCESS_FINE_LOCATION")
                    .setMessageResource(R.string.permissions_bluetooth_location)
                    .setMaxLines(4)
                    .start()
                    .subscribe(new Action1<MPermissions.PermissionResult>() {
                        @Override
                        public void call(MPermissions.PermissionResult permissionResult) {
                            MPermissions.unsubscribe();
                            if (permissionResult == MPermissions.PermissionResult.ACCEPT) {
                                new LocationSettingsRequester().requestPermission(activity, callback);

                            } else if (permissionResult == MPermissions.PermissionResult.DENY) {
                                callback.onDenied();

                            } else {
                                callback.onFailed();
                            }
                        }
                    });
        }
    }
}

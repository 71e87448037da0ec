/*
 * checkGooglePlayServices returns true only when Play Services reports SUCCESS. A user-resolvable
 * error shows the library's error dialog, an unresolvable one finishes the activity, and any
 * exception is logged; all three return false. newPermissionRequester picks
 * BluetoothPermissionRequester from API 23, where runtime permissions exist, and
 * PlayServicesPermissionRequester below that.
 */
package fr.sybenex.bewellconnect.zbase.ble;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dralerio.utils.Logs;

/**
 * Check if GooglePlayServices are available
 */
public class GooglePlayServicesChecker {

    private static final String TAG = "r";

    /**
     * The request code the activity receives in onActivityResult when the error dialog's
     * resolution completes.
     */
    private static final int GOOGLE_PLAY_SERVICES_REQUEST_CODE = 900;

    public static boolean checkGooglePlayServices(Activity activity) {
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);

            if (resultCode != ConnectionResult.SUCCESS) {
                if (googleApiAvailability.isUserResolvableError(resultCode)) {
                    Dialog dialog = googleApiAvailability.getErrorDialog(activity, resultCode, GOOGLE_PLAY_SERVICES_REQUEST_CODE);
                    dialog.show();

                } else {
                	Logs.i(TAG, "This device is not supported.");
                    // For an unsupported device, the calling activity is closed and the method
                    // returns false.
                    activity.finish();
                }

            } else {
                return true;
            }

        } catch (Exception e) {
        	Logs.e(e);
        }
        return false;
    }

    public static PermissionRequester newPermissionRequester() {
        if (Build.VERSION.SDK_INT >= 23) {
            return new BluetoothPermissionRequester();
        }
        return new PlayServicesPermissionRequester();
    }
}

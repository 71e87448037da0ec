/*
 * Checks whether the phone can run the scale's BLE flow. hasBleFeatureAndBluetoothEnabled tests
 * the system BLE feature and then the default adapter's enabled state. hasAllRequiredPermissions
 * adds the location permission on top of that. Both return false at the first failed check.
 */
package fr.sybenex.bewellconnect.myscale.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.zbase.permissions.MPermissions;

public final class BleSupportChecker {

    public static boolean hasAllRequiredPermissions(Context context) {
        if(!hasBleFeatureAndBluetoothEnabled(context)) {
            return false;
        }
        if (!MPermissions.hasLocationPermission(context)) {
            return false;
        }
        return true;
    }

    public static boolean hasBleFeatureAndBluetoothEnabled(Context context) {
        // A null context falls back to the application context, so callers may pass null.
        Context ctxt = context == null ? BWCApp.getAppContext() : context;
        boolean hasFeature = ctxt.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if(!hasFeature) {
            return false;
        }
        // getDefaultAdapter returns null on hardware without Bluetooth, so the null test must come
        // before isEnabled.
        boolean hasAdapterAndIsEnabled = BluetoothAdapter.getDefaultAdapter() != null
                && BluetoothAdapter.getDefaultAdapter().isEnabled();
        if(!hasAdapterAndIsEnabled) {
            return false;
        }
        return true;
    }
}

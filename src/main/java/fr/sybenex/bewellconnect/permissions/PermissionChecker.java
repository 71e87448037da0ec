package fr.sybenex.bewellconnect.permissions;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.application.BWCApp;

/**
 * Helper class used to verify if the app has all the required permissions
 */
public final class PermissionChecker {

    /**
     * Checks all required permissions for the app.
     *
     * @return A {@code boolean} representing if the application has all the required permissions
     */
    public static boolean hasAllRequiredPermissions(Context context) {
        // Bluetooth is checked before location, and the first failing check returns false.
        if (!hasBleFeatureAndBluetoothEnabled(context)) {
            return false;
        }

        if (!hasLocationPermission(context)) {
            return false;
        }

        return true;
    }

    /**
     * True only if the device supports BLE, has an adapter and Bluetooth is switched on.
     * getDefaultAdapter() returns null without Bluetooth hardware.
     */
    public static boolean hasBleFeatureAndBluetoothEnabled(Context context) {
        // A null context falls back to the application context.
        Context c = context == null ? BWCApp.getAppContext() : context;
        //system has ble support
        return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) &&
                //bluetooth adapter available
                BluetoothAdapter.getDefaultAdapter() != null &&
                //bluetooth enabled
                BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Only fine location is checked, so coarse location alone returns false.
     */
    public static boolean hasLocationPermission(Context context) {
        Context c = context == null ? BWCApp.getAppContext() : context;
        //fine location permission granted
        return ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

}

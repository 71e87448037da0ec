/*
 * Decides whether the scale can be used over Bluetooth Low Energy. The device must report the BLE
 * feature and have a default Bluetooth adapter that is switched on, and location permission must
 * be granted as MPermissions checks it; the hardware check runs first and short-circuits the
 * permission check.
 */
package fr.sybenex.bewellconnect.mynutriscale.measurement;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import fr.sybenex.bewellconnect.zbase.permissions.MPermissions;

public final class BlePermissions {

    public static boolean hasAllRequiredPermissions(Context context) {
        if (!hasBleFeatureAndBluetoothEnabled(context)) {
            return false;
        }
        if (!MPermissions.hasLocationPermission(context)) {
            return false;
        }
        return true;
    }

    public static boolean hasBleFeatureAndBluetoothEnabled(Context context) {
        // getDefaultAdapter returns null on devices without Bluetooth, so the null test must come
        // before isEnabled.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter() != null
                && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

}

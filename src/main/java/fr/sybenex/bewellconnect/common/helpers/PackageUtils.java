package fr.sybenex.bewellconnect.common.helpers;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import fr.sybenex.bewellconnect.application.BWCApp;

public class PackageUtils {

    /**
     * True when the app with this package name is on the device and not disabled.
     */
    public static boolean isPackageInstalledAndEnabled(String packageName) {
        try {
            ApplicationInfo info = BWCApp.getAppContext().getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

/*
 * Remembers, per permission string, whether that permission has ever been requested. It stores one
 * boolean per permission in a private shared-preferences file, under a fixed prefix plus the
 * permission name. A key that was never written reads as true, meaning "first time".
 */
package fr.sybenex.bewellconnect.zbase.permissions;

import android.app.Activity;
import android.content.Context;

public class FirstTimeAccess {
    private static final String FIRST_TIME_KEY = "first_time_key";
    private static final String FILE_NAME = "first_time_access";

    public static boolean isPermissionAccessedForFirstTime(Activity activity, String permission) {
        return activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(FIRST_TIME_KEY + permission, true);
    }

    public static void setPermissionRequested(Activity activity, String permission) {
        activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(FIRST_TIME_KEY + permission, false)
                .apply();
    }
}

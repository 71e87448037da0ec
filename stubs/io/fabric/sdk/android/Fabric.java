// Plain stand-in for Fabric (io.fabric.sdk.android:fabric), the crash-reporting service's starter:
// there is no service to start here, so the kits stay as they are (Crashlytics writes to the log).
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}

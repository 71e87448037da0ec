/*
 * Screenless activity that asks the system for one runtime permission and hands the result to a
 * callback held in a static field. launch() stores the callback, then starts the activity with the
 * permission in an extra. onCreate sends the system request, and onRequestPermissionsResult
 * forwards the arrays once and then finishes. If the activity is recreated from saved state, it
 * drops the callback and finishes, so that request gets no result.
 */
package fr.sybenex.bewellconnect.zbase.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.dralerio.utils.Logs;

public class PermissionsInvisibleActivity extends Activity {

    private static final int PERMISSION_REQUEST_CODE = 19;
    private static final String PERMISSION = "PERMISSION";
    private static final String MESSAGE = "MESSAGE";

    /**
     * Static, so only the most recently launched callback receives a result. It is cleared
     * after use.
     */
    private static PermissionCallback pendingCallback;
    private static final String TAG = PermissionsInvisibleActivity.class.getSimpleName();

    @Override @TargetApi(Build.VERSION_CODES.M) protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A null bundle means a fresh launch; a non-null bundle means the system rebuilt the
        // activity, and the pending request is abandoned.
        if (savedInstanceState == null) {
            Logs.d(TAG, "onCreate() saved instance null");
            Intent intent = getIntent();
            String permission = intent.getStringExtra(PermissionsInvisibleActivity.PERMISSION);

            if (permission == null) {
                // A launch without the PERMISSION extra fails loudly, not silently finishing.
                throw new IllegalStateException("At least one permission must be requested");
            } else {
                requestPermissions(new String[] { permission }, PERMISSION_REQUEST_CODE);
            }
        } else {
            Logs.d(TAG, "onCreate() saved instance - rebuilding activity");
            pendingCallback = null;
            finish();
        }
    }

    static void launch(Activity activity, String message, String permission,
            PermissionCallback callback) {

        Intent intent = new Intent(activity, PermissionsInvisibleActivity.class);
        intent.putExtra(PERMISSION, permission);
        intent.putExtra(MESSAGE, message);

        // Stored before startActivity so it is set by the time the result arrives; a second launch
        // overwrites the first callback.
        pendingCallback = callback;
        activity.startActivity(intent);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {

        // The callback is cleared before it is invoked, so each callback runs at most once. The
        // activity finishes whether or not a callback was waiting.
        if (pendingCallback != null && requestCode == PERMISSION_REQUEST_CODE) {
            PermissionCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onResult(permissions, grantResults);
        }

        finish();
    }

    public interface PermissionCallback {
        void onResult(String[] permissions, int[] grantResults);
    }
}

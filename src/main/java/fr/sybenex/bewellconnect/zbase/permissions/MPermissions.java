/*
 * Runs one runtime-permission request as an RxJava observable. A builder collects the permission,
 * an optional rationale and a line count, and start() completes any earlier request before
 * creating a new instance. requestPermission then picks one of three paths. If the permission is
 * already held, it emits ACCEPT at once. If it is blocked after an earlier request, it shows a
 * settings snackbar and emits DENY_BLOCKED. Otherwise it launches PermissionsInvisibleActivity,
 * whose callback pushes ACCEPT or DENY into the instance's PublishSubject. The static
 * currentSubject links the latest request to unsubscribe().
 */
package fr.sybenex.bewellconnect.zbase.permissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import fr.sybenex.bewellconnect.R;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class MPermissions {

    public static final String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Request code passed to startActivityForResult when the snackbar opens the app's system
     * settings page.
     */
    public static final int REQUEST_PERMISSION = 257;
    private static final int DEFAULT_LINES = 2;
    private static Observable<PermissionResult> currentResult;
    /**
     * Subject of the most recent request; unsubscribe() completes it, so observers of an older
     * request get onCompleted when a newer one starts.
     */
    private static PublishSubject<PermissionResult> currentSubject;
    private String permission;
    private int timeoutMs = 5000;
    private PublishSubject<PermissionResult> resultSubject;
    private String rationale;
    private int maxLines;

    private MPermissions(PermissionBuilder builder) {
        resultSubject = PublishSubject.create();
        // Each new instance replaces the static reference, so only the latest request can be
        // completed by unsubscribe().
        currentSubject = resultSubject;
        permission = builder.permission;
        rationale = builder.message;
        maxLines = builder.maxLines;
    }

    /**
     * On the immediate paths, startWith emits the decided value before anything from the subject.
     * On the request path, the returned observable stays silent until the invisible activity
     * reports back.
     */
    private Observable<PermissionResult> requestPermission(Activity activity) {
        Observable<PermissionResult> result = resultSubject.asObservable();
        PermissionResult tmp = null;

        // Initial permission check
        if (hasPermission(activity, permission)) {
            tmp = PermissionResult.ACCEPT;
        // Permission blocked by 'Never ask again': offer to open the settings
        } else if (rationale != null && !shouldShowRationale(activity, permission)
                && !FirstTimeAccess.isPermissionAccessedForFirstTime(activity, permission)) {
            showSettingsSnackbar(rationale, activity);
            tmp = PermissionResult.DENY_BLOCKED;
        } else {
            // The flag is written before the dialog appears, so a later false rationale check is
            // read as a block, not as a first visit.
            FirstTimeAccess.setPermissionRequested(activity, permission);
            requestPermissionsInvisible(activity);
            return result;
        }

        return result.startWith(tmp);
    }

    private void setMessageMaxLines(Snackbar snackbarView) {
        TextView messageTextView = (TextView) snackbarView.getView().findViewById(R.id.snackbar_text);
        messageTextView.setMaxLines(maxLines);
    }

    private void showSettingsSnackbar(String message, Activity activity) {
        Snackbar snackbar =
                Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        // Replaces the LENGTH_LONG constant with timeoutMs (5000 ms).
        snackbar.setDuration(timeoutMs);
        snackbar.setAction(R.string.permissions_enable, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open the application details settings
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_PERMISSION);
            }
        });
        snackbar.setActionTextColor(activity.getResources().getColor(R.color.profile));
        snackbar.getView().setBackgroundColor(Color.WHITE);
        // The message view is only adjusted when setMaxLines chose a count other than the default
        // of 2.
        if (maxLines != DEFAULT_LINES) {
            setMessageMaxLines(snackbar);
        }
        snackbar.show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermission(Activity activity, String permission) {
        // Below API 23 permissions are granted at install time, so the check counts as granted
        // without asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionsInvisible(Activity activity) {
        PermissionsInvisibleActivity.launch(activity, rationale, permission,
                new PermissionsInvisibleActivity.PermissionCallback() {
                    @Override public void onResult(String[] permissions, int[] grants) {
                        // An interrupted request delivers empty arrays
                        if (permissions.length > 0 && grants.length > 0 && permissions[0].equals(permission)) {
                            resultSubject.onNext(
                                    (grants[0] == PackageManager.PERMISSION_GRANTED) ? PermissionResult.ACCEPT
                                            : PermissionResult.DENY);
                        }
                    }
                });
    }

    @TargetApi(23)
    private boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Any exception from the check is swallowed and reported as not granted.
     */
    public static boolean hasLocationPermission(Context context) {
        boolean result = false;

        try {
            result = ContextCompat.checkSelfPermission(context, MPermissions.LOCATION_PERMISSION)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
        }

        return result;
    }

    public static void unsubscribe() {
        if (currentSubject != null) {
            currentSubject.onCompleted();
        }
        currentSubject = null;
        currentResult = null;
    }

    public static PermissionBuilder with(Activity activity, String permission) {
        return new PermissionBuilder(activity, permission);
    }

    public static class PermissionBuilder {
        Activity activity;
        String permission;
        String message;
        int maxLines = DEFAULT_LINES;

        public PermissionBuilder(Activity activity, String permission) {
            this.activity = activity;
            this.permission = permission;
        }

        /**
         * (optional default 2 lines)
         */
        public PermissionBuilder setMaxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        public Observable<PermissionResult> start() {
            // Completes the previous request's subject before the new constructor replaces it.
            unsubscribe();
            currentResult = new MPermissions(this).requestPermission(activity);
            return currentResult;
        }

        /**
         * (optional)
         */
        public PermissionBuilder setMessageResource(@StringRes int messageRes) {
            this.message = activity.getString(messageRes);
            return this;
        }
    }

    public enum PermissionResult {
        ACCEPT, DENY, DENY_BLOCKED
    }
}

/*
 * Emergency-call flow. showPhoneCallDialog builds a rounded dialog with a call button and a cancel
 * button. The call button asks for CALL_PHONE through MPermissions and, once accepted, opens the
 * dialer with AppConfig's emergency number through call. The button handler and all three
 * dismiss-listener callbacks finish the host when it is a CheckupStandaloneCallActivity, so the
 * standalone call screen closes with the dialog. The session that CallSessionFactory creates
 * carries no behavior and is not kept.
 */
package fr.sybenex.bewellconnect.util2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.dralerio.dialogs.BaseDialog;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.AppConfig;
import fr.sybenex.bewellconnect.checkupstandalone.CheckupStandaloneCallActivity;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.permissions.MPermissions;

public class CallUtils {
    private static final String TAG = CallUtils.class.getSimpleName();

    // emergency numbers for EU and US


    private static final String US_911 = "911";
    private static final String EU_112 = "112";

    public interface CallSession {

    }

    public static class CallSessionImpl implements CallSession {

    }

    public static class CallSessionFactory {

        public static CallSessionFactory INSTANCE = new CallSessionFactory();

        public CallSession createSession() {
            return new CallSessionImpl();
        }

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; it does not place the call. Any
     * exception from starting it is logged and swallowed, and the result comes back to the
     * activity under requestCode.
     */
    public static void call(Activity activity, String ephoneNumber, int requestCode) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ephoneNumber));
        try {
            activity.startActivityForResult(callIntent, requestCode);
        } catch (Exception e) {
            Logs.e(e);
        }
    }

    public static void showPhoneCallDialog(Activity activity, int requestCode) {
        CallSessionFactory.INSTANCE.createSession();
        String ok_call = activity.getString(R.string.call) + " " + AppConfig.getEmergencyNumber();
        String cancel = activity.getString(R.string.general_cancel);
        // One 4 dp radius is used for both the dialog corners and the button corners.
        int cornerRadius = DisplayUtils2.fromDpToPx(4);
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(activity, Module.PROFILE);
        builder.setTitleRes(R.string.emergency_dialog_title);
        builder.setPaddingTopBottomMessage(R.dimen.margin_10);
        builder.setTextAllCaps(false);
        builder.setButtonAllCaps(false);
        // The order in which buttons are added gives their index in the click listener: call comes
        // first, cancel second.
        builder.addButtonText(ok_call);
        builder.addStrokeButton(cancel);
        builder.setCornerRadius(cornerRadius);
        builder.setButtonCornerRadius(cornerRadius);
        builder.setButtonsOrientation(LinearLayout.VERTICAL);
        builder.setCancelableTouchOutside(false);
        builder.setClickListener((dialog, which) -> {
            // button 0 is the call button
            if (which == 0) {
                MPermissions.PermissionBuilder permissionRequest =
                        MPermissions.with(activity, Manifest.permission.CALL_PHONE);
                permissionRequest.setMessageResource(R.string.permissions_phone);
                // The permission result arrives asynchronously. The subscription is released after
                // the first result, whatever it is.
                permissionRequest.start()
                        .subscribe(result -> {
                            if (MPermissions.PermissionResult.ACCEPT == result) {
                                // The dialer's result comes back under request code 100.
                                call(activity, AppConfig.getEmergencyNumber(), 100);
                            }
                            MPermissions.unsubscribe();
                        });
                // The host is finished right after the permission request starts, without waiting
                // for its result.
                finishCheckupCallActivity(activity);
                dialog.dismiss();
            } else {
                dialog.dismiss();
                finishCheckupCallActivity(activity);
            }
        });
        BaseDialog baseDialog = builder.create();
        // Every callback finishes a CheckupStandaloneCallActivity host, so closing the dialog by
        // dismissal, by click or by back press also closes that screen.
        baseDialog.setOnDismissListener(new BaseDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                CallUtils.finishCheckupCallActivity(activity);
            }

            @Override
            public boolean shouldDismissOnClick() {
                CallUtils.finishCheckupCallActivity(activity);
                return false;
            }

            @Override
            public boolean onBackPress() {
                CallUtils.finishCheckupCallActivity(activity);
                return true;
            }
        });
        baseDialog.show(activity);

    }

    /**
     * Does nothing for any other activity.
     */
    private static void finishCheckupCallActivity(Activity activity) {
        if (activity instanceof CheckupStandaloneCallActivity) {
            activity.finish();
        }
    }
}

/*
 * Handles coach drawer items and checks pedometer state before opening screens that depend on it.
 * Summary, history and activity open MyCoachMainActivity at a fragment index. Connection,
 * reminders and sync share one readiness test: Bluetooth usable, a pedometer stored in Dao, and
 * the held device reporting connection state 2. When that test fails, they wipe the stored
 * pedometer and send the user to the connection screen. Settings adds a PedometerVF type check and
 * shows an explanatory dialog instead of redirecting.
 */
package fr.sybenex.bewellconnect.zbase.navigation.menu.items;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.permissions.PermissionChecker;
import fr.sybenex.bewellconnect.connection.PedometerDeviceHolder;
import fr.sybenex.bewellconnect.connection.SyncManager;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.help.activities.HelpWebViewActivity;
import fr.sybenex.bewellconnect.mycoach.activities.MyCoachMainActivity;
import fr.sybenex.bewellconnect.mycoach.activities.MyCoachRemindersAndAlarmsActivity;
import fr.sybenex.bewellconnect.mycoach.activities.MyCoachSettingsActivity;
import fr.sybenex.bewellconnect.mycoach.connectionv2.MyCoachConnectionActivity2;
import fr.sybenex.bewellconnect.settings.Language;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils;

import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;

public class CoachMenuItemListener extends BaseMenuItemListener {

    private static final String SUBAPP_LINK_COACH_EN = "subapp_link_coach_en";

    public CoachMenuItemListener(Activity activity, Module module) {
        super(activity, module);
    }

    /**
     * Both branches open MyCoachConnectionActivity2. They differ only in that a failed readiness
     * test first clears the stored pedometer and the held device, so the connection screen starts
     * with no pedometer.
     */
    private void openConnectionScreen(Context context) {
        final boolean isBleSupported = PermissionChecker.hasBleFeatureAndBluetoothEnabled(context.getApplicationContext());
        final boolean hasConnectedPedometer = (Dao.coach().getPedometer() != null);
        final GenericDevice device = PedometerDeviceHolder.getInstance().getDevice();
        final boolean isPedometerConnected = device != null && device.getConnectionState() == 2;

        if (isPedometerConnected && hasConnectedPedometer && isBleSupported) {
            activity.startActivity(new Intent(activity, MyCoachConnectionActivity2.class));
        } else {
            Dao.coach().removePedometer();
            PedometerDeviceHolder.getInstance().setDevice(null);
            activity.startActivity(new Intent(activity, MyCoachConnectionActivity2.class));
        }
    }

    private void openRemindersScreen(Context context) {
        // While a sync runs, the reminders screen is refused with a toast and nothing is reset.
        if (SyncManager.getInstance().isSyncing()) {
            Toast.makeText(activity, R.string.mycoach_item_alarms_warning, Toast.LENGTH_SHORT).show();
            return;
        }
        final boolean isBleSupported = PermissionChecker.hasBleFeatureAndBluetoothEnabled(context.getApplicationContext());
        final boolean hasConnectedPedometer = (Dao.coach().getPedometer() != null);
        final GenericDevice device = PedometerDeviceHolder.getInstance().getDevice();
        final boolean isPedometerConnected = device != null && device.getConnectionState() == 2;

        if (isPedometerConnected && hasConnectedPedometer && isBleSupported) {
            activity.startActivity(new Intent(activity, MyCoachRemindersAndAlarmsActivity.class));
        } else {
            // Same reset as openConnectionScreen; the user lands on the connection screen instead
            // of reminders.
            Dao.coach().removePedometer();
            PedometerDeviceHolder.getInstance().setDevice(null);
            activity.startActivity(new Intent(activity, MyCoachConnectionActivity2.class));
        }
    }

    private void startSync(Context context) {
        // A second sync request during a running one is refused with a toast.
        if (SyncManager.getInstance().isSyncing()) {
            Toast.makeText(activity, R.string.mycoach_sync_already_in_progress, Toast.LENGTH_SHORT).show();
            return;
        }
        final boolean isBleSupported = PermissionChecker.hasBleFeatureAndBluetoothEnabled(context.getApplicationContext());

        final boolean hasConnectedPedometer = (Dao.coach().getPedometer() != null);

        final GenericDevice device = PedometerDeviceHolder.getInstance().getDevice();
        final boolean isPedometerConnected = device != null && device.getConnectionState() == 2;

        if (isPedometerConnected && hasConnectedPedometer && isBleSupported) {
            // Only a ready pedometer is synced; otherwise the same reset and redirect as the other
            // helpers apply.
            PedometerDeviceHolder.getInstance().syncIfConnected();
        } else {
            Dao.coach().removePedometer();
            PedometerDeviceHolder.getInstance().setDevice(null);
            activity.startActivity(new Intent(activity, MyCoachConnectionActivity2.class));
        }
    }

    @Override
    public boolean handleMenuItem(DrawerUtils.MenuEnum item) {
        // Every case except default returns true, even when a helper only shows a toast, so
        // MenuDrawer just closes the drawers.
        switch (item) {
            case SUMMARY:
                Intent intent = new Intent(activity, MyCoachMainActivity.class);
                intent.putExtra("fragment_index", 0);
                // CLEAR_TOP with SINGLE_TOP brings an existing MyCoachMainActivity forward with
                // the new fragment_index rather than stacking another instance. The three tab
                // items differ only in the index 0, 1 or 2.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                return true;
            case HISTORY:
                intent = new Intent(activity, MyCoachMainActivity.class);
                intent.putExtra("fragment_index", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                return true;
            case COACH_ACTIVITY:
                intent = new Intent(activity, MyCoachMainActivity.class);
                intent.putExtra("fragment_index", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                return true;
            case CONNECTION:
                openConnectionScreen(activity);
                return true;
            case ALARMS:
                openRemindersScreen(activity);
                return true;
            case SYNC_PEDOMETER:
                startSync(activity);
                return true;
            case SETTINGS:
                boolean isBleSupported = PermissionChecker.hasBleFeatureAndBluetoothEnabled(activity.getApplicationContext());
                boolean hasConnectedPedometer = (Dao.coach().getPedometer() != null);
                GenericDevice device = PedometerDeviceHolder.getInstance().getDevice();
                // Stricter than the helpers: the held device must also be a PedometerVF. Failing
                // this only shows a dialog and leaves the stored pedometer in place.
                boolean isPedometerConnected = device != null && device.getConnectionState() == 2 && device instanceof PedometerVF;

                if (isPedometerConnected && hasConnectedPedometer && isBleSupported) {
                    Intent myIntent = new Intent(activity, MyCoachSettingsActivity.class);
                    activity.startActivity(myIntent);

                } else {
                    // 4 dp converted to pixels, used for both the dialog and the button corner
                    // radii.
                    int margin = DisplayUtils2.fromDpToPx(4);
                    BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(activity, Module.COACH);
                    builder.setTitleRes(R.string.mycoach_settings_option);
                    builder.setMessageRes(R.string.mycoach_v2_device_not_connected);
                            builder.setTextAllCaps(false);
                    builder.setButtonAllCaps(false);
                    builder.addStrokeButton(activity.getString(R.string.mycoach_ok_btn));
                    builder.setCornerRadius(margin);
                    builder.setButtonCornerRadius(margin);
                    builder.setButtonsOrientation(LinearLayout.HORIZONTAL);
                    builder.setCancelableTouchOutside(true);
                    builder.setClickListener(new BaseRoundDialog.OnCompositeClickListener() {
                        @Override
                        public void onCompositeClick(DialogFragment fragment, int buttonId) {
                            // Button id 1 opens, in HelpWebViewActivity, the coach link cached in
                            // the account data under SUBAPP_LINK_COACH_EN. Any button then
                            // dismisses the dialog.
                            if (buttonId == 1) {
                                String url = Dao.account().getCachedLinks().get(SUBAPP_LINK_COACH_EN);
                                Logs.d("Coach", "link=" + url);
                                Intent intent = new Intent(fragment.getActivity(), HelpWebViewActivity.class);
                                intent.putExtra("key_title", fragment.getActivity().getString(R.string.mycoach_discover_btn));
                                intent.putExtra("key_url", url);
                                fragment.getActivity().startActivity(intent);

                            }
                            fragment.dismiss();
                        }
                    });
                    // The extra discover button is added only when the current language is not
                    // French; otherwise the dialog has only the OK button.
                    if (!Language.isCurrentLanguageFrench(activity)) {
                        builder.addButtonFromContext(activity, R.string.mycoach_discover_btn);
                    }
                    builder.create().show(activity);
                }
                return true;
            // Unhandled items return false so MenuDrawer falls back to the item's targetActivity.
            default:
                return false;
        }
    }

}

/*
 * Builds the MyCoach settings screen as a vertical list of notification rows and handles the case
 * where a row needs notification-listener access. loadNotificationItems fills a list of
 * NotificationItem entries. Call and SMS rows always come first, then one row per supported app
 * that is installed and enabled, then three feature rows, and two more only when the connected
 * pedometer's BLE name resolves to PEDOMETER_V2_HR. Each entry is wrapped in a
 * NotificationViewItem, which reports back to this activity through onAccessDenied. That callback
 * remembers the row, shows a dialog and opens the system listener settings for a result.
 * onActivityResult then checks the secure setting and marks the remembered row as enabled.
 */
package fr.sybenex.bewellconnect.mycoach.activities;

import android.content.Intent;
import android.provider.Settings;
import android.widget.LinearLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.common.helpers.PackageUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.connection.PedometerDeviceHolder;
import fr.sybenex.bewellconnect.mycoach.data.NotificationItem;
import fr.sybenex.bewellconnect.mycoach.data.holders.PedometerType;
import fr.sybenex.bewellconnect.mycoach.services.MyCoachNotification;
import fr.sybenex.bewellconnect.mycoach.views.NotificationViewItem;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.util.ArrayList;
import java.util.List;

import prideno.fr.bleframework.device.GenericDevice;

public class MyCoachSettingsActivity extends BaseActivity implements NotificationViewItem.NotificationAccessListener
{
    /**
     * Container that receives one NotificationViewItem per entry. It is set in bindViewHolder and
     * must be bound before loadNotificationItems runs.
     */
    private LinearLayout notificationsListView;

    /**
     * Row that last reported denied access. It is kept across the trip to system settings so
     * onActivityResult knows which row to update. It stays null until the first denial.
     */
    private NotificationViewItem selectedNotificationView;

    /**
     * Request code shared by startActivityForResult and onActivityResult to recognise the return
     * from the listener settings screen.
     */
    private static final int ACTION_NOTIFICATION_LISTENER_SETTINGS = 123;

    @Override protected int getLayoutId()
    {
        return R.layout.activity_mycoach_settings;
    }

    @Override protected void bindViewHolder()
    {
        super.bindViewHolder();

        notificationsListView = (LinearLayout) findViewById(R.id.notifications_list_view);
    }

    @Override protected void initData()
    {
        super.initData();

        // Header for the coach module and current profile, built without the menu button.
        PageHeaders.newPageHeaderWithCurrentProfile(Module.COACH, this).hideMenuButton().build();

        loadNotificationItems();
    }

    private void loadNotificationItems()
    {
        // Insertion order here is display order, because the loop at the end adds views in list
        // order.
        List<NotificationItem> notificationItems = new ArrayList<>();

        //always visible
        notificationItems.add(new NotificationItem(getString(R.string.mycoach_call_notifications),
                                                   R.drawable.ic_mycoach_call_notifications, "NOTIFICATION_CALL"));
        notificationItems.add(new NotificationItem(getString(R.string.mycoach_sms_notifications),
                                                   R.drawable.ic_mycoach_sms_notifications, "NOTIFICATION_SMS"));
        // Each optional app row appears only when PackageUtils reports that package as installed
        // and enabled. The package name comes from the matching MyCoachNotification constant.
        if (PackageUtils.isPackageInstalledAndEnabled(MyCoachNotification.WHATSAPP.getPackageName()))
        {
            notificationItems.add(new NotificationItem(getString(R.string.mycoach_whatsapp_notifications),
                                                       R.drawable.ic_mycoach_whatsapp_notifications, "NOTIFICATION_WHATSAPP"));
        }
        if (PackageUtils.isPackageInstalledAndEnabled(MyCoachNotification.WECHAT.getPackageName()))
        {
            notificationItems.add(new NotificationItem(getString(R.string.mycoach_wechat_notifications),
                                                       R.drawable.ic_mycoach_wechat_notifications, "NOTIFICATION_WECHAT"));
        }
        if (PackageUtils.isPackageInstalledAndEnabled(MyCoachNotification.FACEBOOK.getPackageName()))
        {
            notificationItems.add(new NotificationItem(getString(R.string.mycoach_facebook_notifications),
                                                       R.drawable.ic_mycoach_facebook_notifications, "NOTIFICATION_FACEBOOK"));
        }
        if (PackageUtils.isPackageInstalledAndEnabled(MyCoachNotification.INSTAGRAM.getPackageName()))
        {
            notificationItems.add(new NotificationItem(getString(R.string.mycoach_instagram_notifications),
                                                       R.drawable.ic_mycoach_instagram_notifications, "NOTIFICATION_INSTAGRAM"));
        }
        if (PackageUtils.isPackageInstalledAndEnabled(MyCoachNotification.LINKEDIN.getPackageName()))
        {
            notificationItems.add(new NotificationItem(getString(R.string.mycoach_linkedin_notifications),
                                                       R.drawable.ic_mycoach_linkedin_notifications, "NOTIFICATION_LINKEDIN"));
        }
        if (PackageUtils.isPackageInstalledAndEnabled(MyCoachNotification.TWITTER.getPackageName()))
        {
            notificationItems.add(new NotificationItem(getString(R.string.mycoach_twitter_notifications),
                                                       R.drawable.ic_mycoach_twitter_notifications, "NOTIFICATION_TWITTER"));
        }
        if (PackageUtils.isPackageInstalledAndEnabled(MyCoachNotification.FACEBOOK_MESSENGER.getPackageName()))
        {
            notificationItems.add(new NotificationItem(getString(R.string.mycoach_messenger_notifications),
                                                       R.drawable.ic_mycoach_messenger_notifications, "NOTIFICATION_MESSENGER"));
        }

        // These three rows use the title, key, description constructor with no icon and are added
        // on every device.
        notificationItems.add(new NotificationItem(getString(R.string.mycoach_wrist_sense_notifications),
                                                   "NOTIFICATION_WRIST_SENSE",
                                                   getString(R.string.mycoach_wrist_sense_description)));

        notificationItems.add(new NotificationItem(getString(R.string.mycoach_find_phone_notifications),
                                                   "NOTIFICATION_FIND_PHONE",
                                                   getString(R.string.mycoach_find_phone_description)));

        notificationItems.add(new NotificationItem(getString(R.string.mycoach_anti_lost_reminder_notifications),
                                                   "NOTIFICATION_ANTI_PERTE",
                                                   getString(R.string.mycoach_anti_lost_reminder_description)));

        // With no device in PedometerDeviceHolder, the two rows below are skipped.
        final GenericDevice genericDevice = PedometerDeviceHolder.getInstance().getDevice();
        if (genericDevice != null)
        {
            // The pedometer type is resolved from the BLE device's advertised name, so the extra
            // rows depend on that name matching PEDOMETER_V2_HR.
            final PedometerType pedometerType = PedometerType.getByName(genericDevice.getBleDevice().getName());
            if (pedometerType == PedometerType.PEDOMETER_V2_HR)
            {
                // These rows use the four-argument constructor with a trailing true, unlike the
                // three rows above.
                notificationItems.add(new NotificationItem(getString(R.string.mycoach_pulse_mode),
                                                           "NOTIFICATION_PULSE_MODE",
                                                           getString(R.string.mycoach_pulse_mode_description)
                                                           , true));

                notificationItems.add(new NotificationItem(getString(R.string.mycoach_hearth_rate_zones),
                                                           "NOTIFICATION_HEARTH_RATE",
                                                           getString(R.string.mycoach_hearth_rate_zones_description)
                                                           , true));
            }
        }

        for (final NotificationItem notificationItem : notificationItems)
        {
            // The activity is passed as both context and NotificationAccessListener, so every
            // row's denial reaches onAccessDenied.
            notificationsListView.addView(new NotificationViewItem(this, notificationItem, this));
        }
    }

    private void openNotificationListenerSettings()
    {
        // Launched for a result so that returning from system settings triggers onActivityResult
        // with ACTION_NOTIFICATION_LISTENER_SETTINGS.
        startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), ACTION_NOTIFICATION_LISTENER_SETTINGS);
    }

    @Override public void onAccessDenied(final NotificationViewItem notificationViewItem)
    {
        // Stored before the dialog is shown, so a later denial from another row replaces the
        // target of the next result.
        selectedNotificationView = notificationViewItem;
        // Converts 4 dp to pixels for the dialog's extra margin, so the spacing scales with screen
        // density.
        final int padding = DisplayUtils2.fromDpToPx(4);
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(this, Module.COACH);

        builder.setTitleRes(R.string.mycoach_notification_access_title);
        builder.setMessageRes(R.string.mycoach_notification_access_message);
        // The dialog has a single button, and the click listener below does not look at which, so
        // any button press opens settings.
        builder.addButtonFromContext(this, R.string.mycoach_yes);
        // Together with setCancelable(false), this leaves the button as the only way to close the
        // dialog.
        builder.setCancelableTouchOutside(false);
        builder.setExtraMargin(padding);
        builder.setClickListener((bgvImageDialog, which) ->
        {
            bgvImageDialog.dismiss();
            openNotificationListenerSettings();
        });
        BaseRoundDialog dialog = builder.create();
        dialog.setCancelable(false);
        // Shown on the application's current top activity rather than on this instance.
        dialog.show(BWCApp.getTopActivity());
    }

    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // resultCode is not checked. Coming back from the settings screen marks the remembered
        // row's status as true only when listener access is actually granted.
        if (requestCode == ACTION_NOTIFICATION_LISTENER_SETTINGS && selectedNotificationView != null
            && isNotificationAccessGranted())
        {
            selectedNotificationView.updateNotificationStatus(true);
        }
    }

    private boolean isNotificationAccessGranted()
    {
        // Android stores enabled listeners as colon-separated component names of the form
        // package/class. A null result means none are set.
        final String enabledListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        // Matching on the package name followed by a slash accepts any listener component in this
        // app. For example, "a.b/a.b.Listener" is accepted when getPackageName() returns "a.b".
        return enabledListeners != null && enabledListeners.contains(getPackageName() + "/");
    }
}

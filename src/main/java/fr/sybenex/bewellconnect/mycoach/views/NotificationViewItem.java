/*
 * Shows one notification setting as a row and keeps its stored on/off status, its switch and, for
 * some types, the connected pedometer in step. The constructor stores the listener and item,
 * inflates the row layout and fills it in setData. setData reads the status from Dao.coach() and
 * chooses either icon or description, and either switch or arrow. Flipping the switch goes through
 * updateNotificationStatus, which stores and sends the status only when the app holds
 * notification-listener access, and otherwise reports to the NotificationAccessListener. Rows with
 * a caret act as links that open the pulse-mode or heart-rate-zone screen, depending on the
 * notification type.
 */
package fr.sybenex.bewellconnect.mycoach.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.dralerio.utils.Logs;
import com.dralerio.view.util.FontManager;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.connection.PedometerDeviceHolder;
import fr.sybenex.bewellconnect.connection.SyncManager;
import fr.sybenex.bewellconnect.mycoach.activities.MyCoachPulseModeSettingsActivity;
import fr.sybenex.bewellconnect.mycoach.data.NotificationItem;
import fr.sybenex.bewellconnect.mycoach.mvp.heartratezones.HeartRateZoneActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;

@SuppressLint("ViewConstructor") public class NotificationViewItem extends LinearLayout {

    private final static String TAG = "MyCoachNotificationItemView";
    private Context context;
    private NotificationItem item;
    private NotificationAccessListener listener;

    /**
     * Called with this row when a status change is refused for lack of notification-listener
     * access, so the owner can act on it.
     */
    public interface NotificationAccessListener {
        void onAccessDenied(NotificationViewItem item);
    }

    private View rootView;

    /**
     * initView must run before setData, which uses the inflated rootView and the context that
     * initView stores.
     */
    public NotificationViewItem(Context context, NotificationItem _item, NotificationAccessListener listener) {
        super(context);
        this.listener = listener;
        setNotificationItem(_item);
        initView(context);
        setData();
    }

    private void openHeartRateZones() {
        Logs.d(TAG, "Opening Hearth Rate Zones Screen...");
        Intent mIntent = new Intent(context, HeartRateZoneActivity.class);
        context.startActivity(mIntent);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added, so the row layout becomes this item's
        // child.
        rootView = mInflater.inflate(R.layout.mycoach_layout_notifications_item, this, false);
        addView(rootView);
    }

    /**
     * While SyncManager reports a sync in progress, a toast is shown and the settings screen is
     * not opened.
     */
    private void openPulseMode() {

        Logs.d(TAG, "Opening Pulse Screen...");
        if (SyncManager.getInstance().isSyncing()) {
            Toast.makeText(context, R.string.mycoach_sync_in_progress, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent mIntent = new Intent(context, MyCoachPulseModeSettingsActivity.class);
        context.startActivity(mIntent);
    }

    /**
     * Only a PedometerVF held by PedometerDeviceHolder receives commands, and only for the
     * find-phone, wrist-sense and anti-loss types. With another device, no device, or any other
     * type, nothing is sent.
     */
    private void setDeviceNotification(boolean value) {
        GenericDevice device = PedometerDeviceHolder.getInstance().getDevice();
        PedometerVF pedometer = null;
        if (device instanceof PedometerVF) {
            pedometer = (PedometerVF) device;
        }
        if (pedometer != null) {
            switch (item.getNotificationType()) {

                case "NOTIFICATION_FIND_PHONE":
                    pedometer.getCommandProvider().setFindPhoneCommand(value);
                    break;

                case "NOTIFICATION_WRIST_SENSE":
                    pedometer.getCommandProvider().setWristSensor(value, 3L);
                    break;

                case "NOTIFICATION_ANTI_PERTE":
                    pedometer.getCommandProvider().setPhoneAntiLostCommand(value);
                    break;
            }
        }
    }

    /**
     * Reached from the constructor through setData, while this item has no parent yet, so
     * getRootView() walks up to this item and the whole row becomes clickable. Only the pulse-mode
     * and heart-rate types open a screen.
     */
    private void setupRootClick() {
        rootView.getRootView().setOnClickListener(view -> {
            switch (item.getNotificationType()) {
                case "NOTIFICATION_PULSE_MODE":
                    openPulseMode();
                    break;
                case "NOTIFICATION_HEARTH_RATE":
                    openHeartRateZones();
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Routes every change of the switch to updateNotificationStatus.
     */
    private void setupSwitch() {
        ToggleButton alarmSwitch = rootView.findViewById(R.id.tg_switch_notifications);
        alarmSwitch.setOnCheckedChangeListener((compoundButton, isOn) -> updateNotificationStatus(isOn));
    }

    /**
     * The change listener is removed first so the setChecked calls below do not re-enter this
     * method, and setupSwitch puts it back at the end.
     */
    public void updateNotificationStatus(boolean enabled) {

        ((ToggleButton) rootView.findViewById(R.id.tg_switch_notifications)).setOnCheckedChangeListener(null);

        // The status is stored, and sent to the device, only if this package appears in the
        // system list of enabled notification listeners.
        if (Settings.Secure.getString(BWCApp.getAppContext().getContentResolver(), "enabled_notification_listeners") != null && Settings.Secure.getString(BWCApp.getAppContext().getContentResolver(), "enabled_notification_listeners").contains(BWCApp.getAppContext().getApplicationContext().getPackageName())) {
            Logs.e(TAG, "acces notification - ON");
            Dao.coach().setNotificationStatus(item.getNotificationType(), enabled);
            ((ToggleButton) rootView.findViewById(R.id.tg_switch_notifications)).setChecked(enabled);
            // The device is told only after the status is stored; types without a device command
            // only change the stored status.
            setDeviceNotification(enabled);
        } else {
            // Without access the switch is forced off, nothing is stored or sent and the owner is
            // told through onAccessDenied.
            Logs.e(TAG, "acces notification - OFF");
            ((ToggleButton) rootView.findViewById(R.id.tg_switch_notifications)).setChecked(false);
            listener.onAccessDenied(this);
        }
        setupSwitch();
    }

    /**
     * Uses the same detach, set, reattach order as updateNotificationStatus, so showing the stored
     * status does not count as a user change. An image id of 0 means no icon: the row then shows
     * the description instead, with FontManager typeface 6 rather than 0.
     */
    public void setData() {
        ((ToggleButton) rootView.findViewById(R.id.tg_switch_notifications)).setOnCheckedChangeListener(null);
        ((ToggleButton) rootView.findViewById(R.id.tg_switch_notifications)).setChecked(Dao.coach().getNotificationStatus(item.getNotificationType()));
        setupSwitch();

        ((TextView) rootView.findViewById(R.id.tv_notification_name)).setText(item.getName());
        if (item.getImage() != 0) {
            rootView.findViewById(R.id.img_notification_icon).setVisibility(VISIBLE);
            rootView.findViewById(R.id.notification_description).setVisibility(GONE);
            ((ImageView) rootView.findViewById(R.id.img_notification_icon)).setImageResource(item.getImage());
            ((TextView) rootView.findViewById(R.id.tv_notification_name)).setTypeface(FontManager.getFontManager(context).getTypeface(0));
        } else {
            ((TextView) rootView.findViewById(R.id.tv_notification_name)).setTypeface(FontManager.getFontManager(context).getTypeface(6));
            rootView.findViewById(R.id.notification_description).setVisibility(VISIBLE);
            rootView.findViewById(R.id.img_notification_icon).setVisibility(GONE);
            ((ReadMoreTextView) rootView.findViewById(R.id.notification_description)).setText(item.getDescription());
        }
        // With a caret, the switch is hidden and an arrow is shown, so the status cannot be
        // flipped from this row, which acts as a link.
        if (item.hasCaret()) {
            rootView.findViewById(R.id.tg_switch_notifications).setVisibility(GONE);
            rootView.findViewById(R.id.ic_arrow).setVisibility(VISIBLE);
            setupRootClick();
        } else {
            rootView.findViewById(R.id.ic_arrow).setVisibility(GONE);
            rootView.findViewById(R.id.tg_switch_notifications).setVisibility(VISIBLE);
        }
    }

    /**
     * Only replaces the item; the views keep the old data until setData is called again.
     */
    public void setNotificationItem(NotificationItem _item) {
        this.item = _item;
    }
}

package fr.sybenex.bewellconnect.mycoach;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.TimePicker;

import devices.BandStandIn;
import devices.DeviceStandIns;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.connection.PedometerDeviceHolder;
import fr.sybenex.bewellconnect.mycoach.services.NLService;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRMode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tracker's own settings, written to a stand-in tracker: reminders and alarms, notifications, pulse mode. */
@Config(qualifiers = "w411dp-h891dp")
public class CoachTrackerSettingsTest extends AppTest {

    /** The drawer's alarms entry: the reminders and alarms screen, once it has read them from the tracker. */
    private static Activity alarms(Activity main, String... reminders) {
        AppDriver.menu(main, DrawerUtils.MenuEnum.ALARMS);
        Activity alarms = AppDriver.next(main);
        assertTrue(AppDriver.screenText(alarms), AppDriver.shows(alarms, reminders));
        return alarms;
    }

    /** Taps the header's button at this index (after the profile's two views). */
    private static void header(Activity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.lay_header)).getChildAt(index).performClick();
    }

    private static View find(View view, Class<?> type) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? view : null;
    }

    /** The time picker's dialog: this time set, then OK. */
    private static void pickTime(int hour, int minute) {
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TimePicker picker = (TimePicker) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(minute);
        AppDriver.clickDialog("OK");
    }

    /** C8 on the tracker C: the sport reminder's start and a day, saved, are read back from the tracker. */
    @Test
    public void reminderIsWrittenToTheTracker() throws Exception {
        Activity main = CoachTest.paired("c8@example.com", "C17");
        Activity alarms = alarms(main, "Time for sport", "Drink water");
        AppDriver.click(alarms, R.id.tv_start);
        pickTime(8, 15);
        AppDriver.click(alarms, R.id.ck_wed);
        header(alarms, 2);
        assertTrue(AppDriver.screenText(alarms), AppDriver.waitFor(alarms::isFinishing));
        Activity again = alarms(main, "Time for sport");
        View read = again.findViewById(R.id.reminder_item_0);
        assertTrue(AppDriver.screenText(again), AppDriver.screenText(again).contains("8:15"));
        assertTrue(((CheckedTextView) read.findViewById(R.id.ck_wed)).isChecked());
    }

    /** C8 on the VF band: an alarm made on its own screen is written to the band, and listed from it. */
    @Test
    public void alarmIsWrittenToTheBand() throws Exception {
        Activity main = CoachTest.paired("c8vf@example.com", "BW-HB16");
        Activity alarms = alarms(main, "Time to move");
        AppDriver.click(alarms, R.id.rb_alarms);
        header(alarms, 2);
        Activity create = AppDriver.next(alarms);
        AppDriver.click(create, R.id.tv_date);
        pickTime(7, 45);
        AppDriver.click(create, R.id.ck_mon);
        AppDriver.click(create, R.id.ck_fri);
        header(create, 2);
        AppDriver.result(alarms, create);
        Activity again = alarms(main, "Time to move");
        assertTrue(AppDriver.screenText(again), AppDriver.waitFor(() -> AppDriver.screenText(again).contains("Mon, Fri\n7:45")));
    }

    /** C9: SMS notifications turned on (with the phone's notification access), a message posted on the phone shows on the band. */
    @Test
    public void messageIsForwardedToTheBand() throws Exception {
        Activity main = CoachTest.paired("c9@example.com", "BW-HB16");
        Activity settings = CoachTest.settings(main);
        CoachTest.row(settings, "SMS notifications").findViewById(R.id.tg_switch_notifications).performClick();
        assertTrue(AppDriver.dialogText(), AppDriver.waitFor(() -> AppDriver.dialogText().contains("Yes")));
        AppDriver.clickDialog("Yes");
        // the system's notification access screen, where the user lets the app in
        Intent access = shadowOf(settings).getNextStartedActivityForResult().intent;
        Settings.Secure.putString(settings.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(settings, NLService.class).flattenToString());
        shadowOf(settings).receiveResult(access, Activity.RESULT_OK, null);
        NLService service = Robolectric.setupService(NLService.class);
        Notification message = new Notification.Builder(RuntimeEnvironment.getApplication(), "sms")
                .setContentTitle("Bob").setContentText("See you at 8").build();
        service.onNotificationPosted(new StatusBarNotification("com.android.mms", "com.android.mms", 1, null, 0, 0, message,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        BandStandIn band = (BandStandIn) DeviceStandIns.of(PedometerDeviceHolder.getInstance().getDevice().getBleDevice());
        assertTrue(band.notifications().toString(), AppDriver.waitFor(() -> band.notifications().contains("Bob / See you at 8")));
    }

    /** C10, the pulse mode: turned off in the coach's settings, the band keeps it and the screen reads it back. */
    @Test
    public void pulseModeIsWrittenToTheBand() throws Exception {
        Activity main = CoachTest.paired("c10p@example.com", "BW-HB16");
        Activity settings = CoachTest.settings(main);
        CoachTest.row(settings, "Pulse mode").performClick();
        Activity pulse = AppDriver.next(settings);
        assertTrue(AppDriver.waitFor(() -> ((RadioButton) pulse.findViewById(R.id.rb_auto)).isChecked()));
        AppDriver.click(pulse, R.id.rl_off_container);
        BandStandIn band = (BandStandIn) DeviceStandIns.of(PedometerDeviceHolder.getInstance().getDevice().getBleDevice());
        assertTrue(AppDriver.waitFor(() -> band.setting(0x0E)[0] == 0xAA));
        // the band's acknowledgement handled: the app keeps the mode, which it sets again on the band when they differ
        assertTrue(AppDriver.waitFor(() -> Dao.coach().getPulseModeSetting() == PedometerVFHRMode.PedoVFHRModeOff));
        pulse.finish();
        CoachTest.row(settings, "Pulse mode").performClick();
        Activity again = AppDriver.next(settings);
        assertTrue(AppDriver.waitFor(() -> ((RadioButton) again.findViewById(R.id.rb_off)).isChecked()));
    }
}

package fr.sybenex.bewellconnect.mycoach;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.viewpager.widget.ViewPager;

import devices.DeviceStandIns;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mycoach.connectionv2.MyCoachAnimationView;
import fr.sybenex.bewellconnect.mycoach.connectionv2.MyCoachConnectionActivity2;
import fr.sybenex.bewellconnect.mycoach.connectionv2.MyCoachScanBleService;
import fr.sybenex.bewellconnect.mycoach.data.holders.DayInfo;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.mycoach.data.logic.DataManager;
import fr.sybenex.bewellconnect.mycoach.views.NotificationViewItem;
import fr.sybenex.bewellconnect.mythermo.views.ManualDataItem;
import fr.sybenex.bewellconnect.profile.data.holders.Measurement;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils;

import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coach module from the home screen, with no tracker: goals, sport sessions, summary and history. */
@Config(qualifiers = "w411dp-h891dp")
public class CoachTest extends AppTest {

    /** Home, the coach icon, its welcome, the step length confirmed, the tracker skipped: the coach's main screen. */
    static Activity coach(String email) throws Exception {
        Activity connection = connection(email);
        AppDriver.click(connection, R.id.btn_skip);
        return AppDriver.next(connection);
    }

    /** Home, the coach icon, its welcome, the step length confirmed: the tracker connection screen. */
    static Activity connection(String email) throws Exception {
        Activity home = AppDriver.signedIn(email);
        // the coach's data manager keeps the bus of the process's first test: made anew on this test's bus
        DataManager.destroy();
        // the profile's gender, height and weight, as its edit screen saves them
        ProfileListResponse profile = Dao.profile().getCurrentProfile();
        profile.setGender("F");
        boolean[] done = new boolean[1];
        Dao.profile().uploadProfile(profile, new DataOperationListener<ProfileListResponse, Exception>() {
            @Override
            public void onDataSuccess(ProfileListResponse result) {
                done[0] = true;
            }
        }, 3, Arrays.asList(new Measurement("HEIGHT", 170.0, false), new Measurement("WEIGHT", 65.0, false)));
        if (!AppDriver.waitFor(() -> done[0])) {
            throw new AssertionError("the profile was not saved");
        }
        Activity length = AppDriver.next(AppDriver.next(AppDriver.open(home, ShelfIcons.MY_COACH)));
        AppDriver.click(length, R.id.btn_confirm);
        Activity entry = AppDriver.next(length);
        return connectionFrom(entry);
    }

    /** The tracker connection screen that this one starts. */
    static Activity connectionFrom(Activity from) {
        Intent[] started = new Intent[1];
        AppDriver.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The connection screen's spinner turns for as long as it shows: stopped, so that the looper can idle.
        ActivityController<MyCoachConnectionActivity2> connection = Robolectric.buildActivity(MyCoachConnectionActivity2.class, started[0]).create();
        ((MyCoachAnimationView) connection.get().findViewById(R.id.v_mycoach_animation)).stopAnimations();
        connection.start().postCreate(null).resume().visible();
        return connection.get();
    }

    /** The screen shown again once the one above it closed: paused and resumed, as Android does. */
    private static void back(Activity activity) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps the field, seen on the screen, and types in it. */
    private static void enter(Activity activity, int item, String text) {
        AppDriver.click(activity, item);
        ((ManualDataItem) activity.findViewById(item)).getEditText().setText(text);
    }

    /** C12: step and sleep goals saved from the summary are shown on it. */
    @Test
    public void goalsAreSavedAndShown() throws Exception {
        Activity main = coach("c12@example.com");
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(0);
        AppDriver.click(main, R.id.btn_goals);
        Activity goals = AppDriver.next(main);
        enter(goals, R.id.mdi_steps, "8000");
        enter(goals, R.id.mdi_sleep, "7");
        ((ViewGroup) goals.findViewById(R.id.lay_header)).getChildAt(2).performClick();
        AppDriver.result(main, goals);
        back(main);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "8000", "7h"));
    }

    /** C5: a sport picked with its intensity, timed and saved is listed among the sport sessions. */
    @Test
    public void sportSessionIsSaved() throws Exception {
        Activity main = coach("c5@example.com");
        AppDriver.click(main, R.id.txt_settings);
        Activity sports = AppDriver.next(main);
        AppDriver.click(sports, R.id.lay_sport);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.number_picker)).setValue(1);
        AppDriver.clickDialog("OK");
        AppDriver.result(main, sports);
        AppDriver.click(main, R.id.txt_pause_play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        AppDriver.click(main, R.id.txt_save);
        AppDriver.clickDialog("Yes");
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "Walking", "Medium", "00:10:00"));
    }

    /** The intensity picker shown when the phone turns comes back with its title. */
    @Test
    public void intensityPickerTurnedShowsItsTitle() throws Exception {
        Activity main = coach("c5t@example.com");
        AppDriver.click(main, R.id.txt_settings);
        Activity shown = AppDriver.next(main);
        ActivityController<? extends Activity> sports = Robolectric.buildActivity(shown.getClass(), shown.getIntent()).setup();
        AppDriver.click(sports.get(), R.id.lay_sport);
        sports.recreate();
        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("Sport intensity"));
        sports.pause().stop().destroy();
    }

    /** A day's steps as the tracker sync saves them: two quarter hours from 1 am. */
    private static void walked(int steps1, int steps2) {
        Date start = DateUtils2.getStartOfCurrentDay(new Date());
        DayInfo day = new DayInfo(start);
        day.addPedometerSegment(Segment.newDailySegment(new Date(start.getTime() + 3600000), 4, 120000, steps1, 0, 3100));
        day.addPedometerSegment(Segment.newDailySegment(new Date(start.getTime() + 4500000), 5, 30000, steps2, 0, 700));
        Dao.coach().savePedometerData("C0:00:00:00:00:17", day);
    }

    /** C6: the summary shows the month's steps and the day's progress towards the step goal. */
    @Test
    public void summaryShowsTheDay() throws Exception {
        Activity main = coach("c6@example.com");
        walked(4321, 1000);
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(0);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "5321\nAverage current month", "53%"));
    }

    /** C7: the history lists the day's steps and distance, once the user moves to the day again. */
    @Test
    public void historyListsTheDay() throws Exception {
        Activity main = coach("c7@example.com");
        walked(4321, 1000);
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        AppDriver.click(main, R.id.tv_dateswitcher_previous);
        AppDriver.click(main, R.id.tv_dateswitcher_next);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "5321 steps", "3 800 m"));
    }

    /** Home, the coach, Connect: this tracker found by the scan, paired and kept; the coach's main screen. */
    static Activity paired(String email, String tracker) throws Exception {
        // the phone's side: Bluetooth on, its permissions granted, the scan service bound when the screen asks for it
        AppDriver.bluetoothOn();
        MyCoachScanBleService service = Robolectric.setupService(MyCoachScanBleService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyCoachScanBleService.class), service.onBind(new Intent()));
        DeviceStandIns.attach(tracker);
        Activity connection = connection(email);
        AppDriver.click(connection, R.id.btn_connection);
        assertTrue(AppDriver.screenText(connection), AppDriver.shows(connection, "Continue"));
        AppDriver.click(connection, R.id.btn_continue);
        return AppDriver.next(connection);
    }

    /** C1: a tracker found by the scan is paired and kept; from the drawer's connection entry it is removed. */
    @Test
    public void trackerIsPairedAndRemoved() throws Exception {
        Activity main = paired("c1@example.com", "C17");
        assertEquals("MyCoach", Dao.coach().getPedometer()[0]);
        AppDriver.menu(main, DrawerUtils.MenuEnum.CONNECTION);
        Activity again = connectionFrom(main);
        AppDriver.click(again, R.id.btn_remove);
        assertTrue(AppDriver.screenText(again), AppDriver.shows(again, "Skip"));
        assertNull(Dao.coach().getPedometer());
    }

    /** The coach's own settings, from its entry in the module's part of the drawer. */
    static Activity settings(Activity main) {
        ListView drawer = main.findViewById(R.id.app_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItem(i) == DrawerUtils.MenuEnum.SETTINGS) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return AppDriver.next(main);
    }

    /** The settings row that shows this text, seen on the screen. */
    static NotificationViewItem row(Activity settings, String text) {
        assertTrue(AppDriver.screenText(settings), AppDriver.shows(settings, text));
        ArrayList<View> found = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        while (!(item instanceof NotificationViewItem)) {
            item = (View) item.getParent();
        }
        return (NotificationViewItem) item;
    }

    /** C10: with a band connected, the coach's settings lead to the heart-rate zones of the profile's age, each beside its description. */
    @Test
    public void heartRateZonesAreShown() throws Exception {
        Activity main = paired("c10@example.com", "BW-HB16");
        Activity settings = settings(main);
        row(settings, "Heart rate zones").performClick();
        Activity zones = AppDriver.next(settings);
        // born in 1980: 217 - 46 x 0.85 = 177 at most; each zone's values above its description
        assertTrue(AppDriver.screenText(zones), AppDriver.shows(zones, "177", "Below 88 bpm\nLight activity",
                "88 to 122 bpm\nModerate effort", "123 to 148 bpm\nSustained effort", "Above 150 bpm\nIntense effort"));
    }
}

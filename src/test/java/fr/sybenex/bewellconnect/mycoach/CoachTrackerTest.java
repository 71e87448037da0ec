package fr.sybenex.bewellconnect.mycoach;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import devices.BandStandIn;
import devices.DeviceStandIns;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.connection.SyncManager;
import fr.sybenex.bewellconnect.mycoach.connectionv2.MyCoachAnimationView;
import fr.sybenex.bewellconnect.mycoach.connectionv2.MyCoachConnectionActivity2;
import fr.sybenex.bewellconnect.mycoach.connectionv2.MyCoachScanBleService;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.sync.ServerSyncService;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coach with a tracker paired from the home screen: its profile, its history, its live values, find my phone. */
@Config(qualifiers = "w411dp-h891dp")
public class CoachTrackerTest extends AppTest {

    /** The sync ends with the test's screens, as it does when the coach's main screen closes. */
    @After
    public void closed() {
        SyncManager.destroyManager();
    }

    /** The drawer's sync; the tracker's factory profile differing from the phone's, the user has the tracker updated. */
    private static void synced(Activity main) {
        AppDriver.menu(main, DrawerUtils.MenuEnum.SYNC_PEDOMETER);
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialogText().contains("Update the tracker")));
        AppDriver.clickDialog("Update the tracker");
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("Synchronisation done")));
        // and stays done: no step of it is left to run into its 20 s stall timeout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertFalse(AppDriver.screenText(main), AppDriver.screenText(main).contains("Synchronisation failed"));
    }

    /** Runs the upload that the sync started: on the service's own worker thread, while the main looper delivers the answers. */
    private static void uploaded() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!started.getComponent().getClassName().equals(ServerSyncService.class.getName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Intent upload = started;
        ServerSyncService service = Robolectric.buildService(ServerSyncService.class, upload).create().get();
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, upload)));
        worker.start();
        assertTrue(AppDriver.waitFor(() -> !worker.isAlive()));
    }

    /** C2: the tracker's profile is listed beside the phone's; the tracker takes the phone's. */
    @Test
    public void trackerTakesTheProfile() throws Exception {
        Activity main = CoachTest.paired("c2@example.com", "C17");
        AppDriver.menu(main, DrawerUtils.MenuEnum.SYNC_PEDOMETER);
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialogText().contains("Height\nProfile: 170, tracker: 175")));
        AppDriver.clickDialog("Update the tracker");
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("The tracker's profile was updated")));
    }

    /** C2: the user edits the phone's profile instead; the next sync compares the profiles again. */
    @Test
    public void profileEditedThenSyncedAgain() throws Exception {
        Activity main = CoachTest.paired("c2e@example.com", "C17");
        AppDriver.menu(main, DrawerUtils.MenuEnum.SYNC_PEDOMETER);
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialogText().contains("Edit the profile")));
        Dialog asked = ShadowDialog.getLatestDialog();
        AppDriver.clickDialog("Edit the profile");
        AppDriver.menu(main, DrawerUtils.MenuEnum.SYNC_PEDOMETER);
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != asked && AppDriver.dialogText().contains("Update the tracker")));
    }

    /** C2 on the band: the profile's weight of 65.4 kg (as a scale keeps it) reaches the band in hundredths, fraction kept. */
    @Test
    public void bandTakesTheWeight() throws Exception {
        Activity main = CoachTest.paired("c2w@example.com", "BW-HB16");
        ProfileListResponse profile = Dao.profile().getCurrentProfile();
        profile.setSVWeight(65.4f);
        Dao.profile().saveProfile(profile);
        AppDriver.menu(main, DrawerUtils.MenuEnum.SYNC_PEDOMETER);
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialogText().contains("Update the tracker")));
        AppDriver.clickDialog("Update the tracker");
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("The tracker's profile was updated")));
        int[] kept = ((BandStandIn) DeviceStandIns.attached("BW-HB16")).setting(0x07);
        assertEquals(6540, kept[1] << 8 | kept[2]);
    }

    /** C3: the band's days (activity, sleep, heart rate) are synced and uploaded: today's shows, yesterday's comes back from the server. */
    @Test
    public void trackerHistoryIsSyncedAndUploaded() throws Exception {
        Activity main = CoachTest.paired("c3@example.com", "BW-HB16");
        synced(main);
        // the band's heart-rate days (today and the two before), sent with the days: the server took them
        assertEquals(3, Dao.coach().getDayHRDataToSync().size());
        uploaded();
        assertTrue(Dao.coach().getDayHRDataToSync().isEmpty());
        Dao.coach().deleteData(DateUtils2.getStartOfCurrentDay(new Date(System.currentTimeMillis() - 86400000L)));
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        // today's 6500 steps; yesterday's 6500 - 500, of 70 cm
        assertTrue(AppDriver.screenText(main), AppDriver.screenText(main).contains("6500 steps\n4 548 m"));
        AppDriver.click(main, R.id.tv_dateswitcher_previous);
        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> AppDriver.screenText(main).contains("6000 steps\n4 200 m")));
    }

    /** Paired and synced, the measure page shows the live values (heart rate, calories, distance, steps) and the battery. */
    private static void showsLive(String email, String tracker, String values, int battery) throws Exception {
        Activity main = CoachTest.paired(email, tracker);
        synced(main);
        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> AppDriver.screenText(main).contains(values)));
        assertEquals(battery, shadowOf(((ImageView) main.findViewById(R.id.iv_battery_level)).getDrawable()).getCreatedFromResId());
    }

    /** C4: the band's live steps (6500: 260 kcal, 4550 m) and heart rate (72), and its battery at 80 %. */
    @Test
    public void liveValuesAreShown() throws Exception {
        showsLive("c4@example.com", "BW-HB16", "72\n260\n4550\n6500\n", R.drawable.ic_coach_battery_75);
    }

    /** C4 on the first tracker, which counts no heart rate: 5200 steps (208 kcal, 3600 m), its battery at 7 of 10. */
    @Test
    public void firstTrackerLiveValuesAreShown() throws Exception {
        showsLive("c4v1@example.com", "C17", "-- bpm\n208\n3600\n5200\n", R.drawable.ic_coach_battery_75);
    }

    /** C11: once synced, the band's button rings and vibrates the phone. */
    @Test
    public void bandFindsThePhone() throws Exception {
        synced(CoachTest.paired("c11@example.com", "BW-HB16"));
        DeviceStandIns.attached("BW-HB16").press();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(AppDriver.waitFor(() -> shadowOf(vibrator).getMilliseconds() == 3000));
    }

    /** Two trackers found, their list shown when the phone turns: the list, which can't be made anew, closes; Connection is offered again. */
    @Test
    public void trackerListTurnedOffersTheConnectionAgain() throws Exception {
        AppDriver.bluetoothOn();
        MyCoachScanBleService service = Robolectric.setupService(MyCoachScanBleService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyCoachScanBleService.class), service.onBind(new Intent()));
        DeviceStandIns.attach("C17");
        DeviceStandIns.attach("BW-HB16");
        Activity shown = CoachTest.connection("c1t@example.com");
        AppDriver.click(shown, R.id.btn_connection);
        assertTrue(AppDriver.dialogText(), AppDriver.waitFor(() -> AppDriver.dialogText().contains("Show the list")));
        AppDriver.clickDialog("Show the list");
        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("2 trackers were found"));
        // the phone turns: the screen is made anew from its saved state (its spinner stopped, as in CoachTest)
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(shown, state);
        ActivityController<MyCoachConnectionActivity2> turned = Robolectric.buildActivity(MyCoachConnectionActivity2.class, shown.getIntent()).create(state);
        ((MyCoachAnimationView) turned.get().findViewById(R.id.v_mycoach_animation)).stopAnimations();
        turned.start().restoreInstanceState(state).postCreate(state).resume().visible();
        assertTrue(AppDriver.screenText(turned.get()), AppDriver.shows(turned.get(), "Connection"));
        assertEquals("", AppDriver.dialogText());
        turned.pause().stop().destroy();
    }
}

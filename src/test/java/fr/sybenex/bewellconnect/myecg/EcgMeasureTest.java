package fr.sybenex.bewellconnect.myecg;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ecg.device.EcgManager;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.myecg.activities.EcgMainActivity;
import fr.sybenex.bewellconnect.myecg.activities.EcgMeasurementDetailsActivity;
import fr.sybenex.bewellconnect.myecg.activities.EcgTutorialActivity;
import fr.sybenex.bewellconnect.myecg.holders.EcgResponse;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

import devices.DeviceStandIns;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** E1-E4: the ECG recorder found and connected from the ECG screen, a real-time recording, its upload, the records kept on the recorder. */
public class EcgMeasureTest extends AppTest {

    private EcgMainActivity ecg;

    /** The user leaves the ECG screen, which lets the recorder go. */
    @After
    public void leave() {
        if (ecg != null && EcgManager.getEcgManager() != null) {
            EcgManager.getEcgManager().onDestroy();
        }
    }

    /** Signs in, taps the ECG icon of the home grid, skips the tutorial: the ECG screen on its measure page. */
    static EcgMainActivity open(String email) throws Exception {
        return open(AppDriver.signedIn(email));
    }

    /** Taps the ECG icon of the home grid and skips the tutorial. */
    public static EcgMainActivity open(HomeActivity home) {
        return (EcgMainActivity) AppDriver.skipTutorial(AppDriver.openPastWelcome(home, ShelfIcons.MY_ECG));
    }

    /** The recorder switched on, found and connected: the measure page offers recording and synchronising. */
    static void connect(EcgMainActivity ecg, double... values) {
        DeviceStandIns.attach("BW-HR1 01", values);
        assertTrue(AppDriver.screenText(ecg), AppDriver.waitFor(() -> AppDriver.screenText(ecg).contains("ECG recorder connected")));
    }

    /** From the measure page: start, the countdown, a few seconds of wave, stop: the result page. */
    static void record(EcgMainActivity ecg) {
        record(ecg, 1500);
    }

    /** The same, recording for this long (real time) before Stop. */
    static void record(EcgMainActivity ecg, long millis) {
        AppDriver.click(ecg, R.id.iv_start);
        assertTrue(AppDriver.waitFor(() -> ecg.findViewById(R.id.chronometer).getVisibility() == View.VISIBLE));
        AppDriver.idle(millis);
        AppDriver.click(ecg, R.id.btn_stop);
        AppDriver.waitFor(() -> ecg.findViewById(R.id.tv_bpm) != null);
    }

    @Test
    public void realTimeRecordingShowsTheHeartRate() throws Exception {
        ecg = open("e1@example.org");
        assertTrue(AppDriver.screenText(ecg).contains(ecg.getString(R.string.myecg_info_ecg_ble_establish_connection)));
        connect(ecg, 75);
        record(ecg);
        assertEquals("75", ((TextView) ecg.findViewById(R.id.tv_bpm)).getText().toString());
    }

    /** The recorder switched off and on again is found on the same screen, and records anew. */
    @Test
    public void recorderSwitchedOffAndOnAgainRecordsAnew() throws Exception {
        ecg = open("e2@example.org");
        connect(ecg, 75);
        DeviceStandIns.switchOff();
        AppDriver.idle(500);
        connect(ecg, 81);
        record(ecg);
        assertEquals("81", ((TextView) ecg.findViewById(R.id.tv_bpm)).getText().toString());
    }

    /** E4: the recording assigned to the user's profile is sent, and the history lists it. */
    @Test
    public void recordingAssignedToAProfileIsSentAndListed() throws Exception {
        ecg = open("e4@example.org");
        connect(ecg, 64);
        record(ecg);
        ShadowToast.reset();
        AppDriver.assignToFirstProfile(ecg);
        assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Measurement sent successfully", ShadowToast.getTextOfLatestToast());
        ListView history = ecg.findViewById(R.id.lv_history);
        assertTrue(AppDriver.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1));
        assertEquals("64", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.txt_pulse_value))
                .getText().toString());
    }

    /** The history left on the month before: a recording assigned brings it back to this month, which lists it. */
    @Test
    public void historyLeftOnTheMonthBeforeShowsTheNewRecording() throws Exception {
        ecg = open("e4month@example.org");
        ViewPager pages = ecg.findViewById(R.id.vp_main);
        pages.setCurrentItem(1);
        ((TabLayout) ecg.findViewById(R.id.tl_dateswitcher)).getTabAt(2).select();
        AppDriver.click(ecg, R.id.tv_dateswitcher_previous);
        pages.setCurrentItem(0);
        connect(ecg, 66);
        record(ecg);
        AppDriver.assignToFirstProfile(ecg);
        ListView history = ecg.findViewById(R.id.lv_history);
        assertTrue(AppDriver.screenText(ecg), AppDriver.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1));
        assertEquals(new SimpleDateFormat(DateSwitcherReference.MONTH.getDateLabelFormat(), Locale.getDefault()).format(new Date()),
                ((TextView) ecg.findViewById(R.id.tv_datewsitcher_date)).getText().toString());
    }

    /**
     * A 12 s recording assigned (the app then shows the history page); back on the measure page, the recorder
     * switched off and on again records and sends anew.
     */
    @Test
    public void afterAnUploadTheRecorderSwitchedOffAndOnRecordsAndSendsAnew() throws Exception {
        ecg = open("e7@example.org");
        connect(ecg, 64);
        record(ecg, 12000);
        AppDriver.assignToFirstProfile(ecg);
        ViewPager pager = ecg.findViewById(R.id.vp_main);
        assertTrue(AppDriver.waitFor(() -> pager.getCurrentItem() == 1));
        pager.setCurrentItem(2);
        DeviceStandIns.switchOff();
        // the app shows that the recorder is gone before the next one is switched on
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(ecg).contains(ecg.getString(R.string.myecg_info_ecg_ble_establish_connection))));
        connect(ecg, 83);
        record(ecg);
        assertEquals("83", ((TextView) ecg.findViewById(R.id.tv_bpm)).getText().toString());
        ShadowToast.reset();
        AppDriver.assignToFirstProfile(ecg);
        assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Measurement sent successfully", ShadowToast.getTextOfLatestToast());
        ListView history = ecg.findViewById(R.id.lv_history);
        assertTrue(AppDriver.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2));
        assertEquals("83", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.txt_pulse_value))
                .getText().toString());
    }

    /** E3: the records kept on the recorder are synchronised and listed with their heart rates. */
    @Test
    public void recordsOnTheRecorderAreImported() throws Exception {
        ecg = open("e3@example.org");
        connect(ecg, 70, 2);
        AppDriver.click(ecg, R.id.btn_synchronize);
        Activity sync = AppDriver.next(ecg);
        ListView records = sync.findViewById(R.id.lv_measurement);
        AppDriver.waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == 2);
        assertEquals(2, records.getAdapter().getCount());
        assertEquals("70", ((TextView) records.getAdapter().getView(1, null, records).findViewById(R.id.txt_pulse_value))
                .getText().toString());
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        Activity details = AppDriver.next(sync);
        assertTrue(details instanceof EcgMeasurementDetailsActivity);
        assertTrue(AppDriver.screenText(details).contains("Assign to"));
    }

    /** The tutorial made anew by the system (a rotation) still shows its first page. */
    @Test
    public void tutorialMadeAnewShowsItsFirstPage() throws Exception {
        AppDriver.signedIn("e8@example.org");
        ActivityController<EcgTutorialActivity> tutorial = Robolectric.buildActivity(EcgTutorialActivity.class).setup();
        tutorial.recreate();
        assertTrue(AppDriver.screenText(tutorial.get()).contains("Switch on your ECG recorder and keep it close to the phone"));
    }

    /** The profile chooser left without a pick: Assign to can be tapped again. */
    @Test
    public void assignIsOfferedAgainAfterTheProfileChooserIsLeft() throws Exception {
        ecg = open("e9@example.org");
        connect(ecg, 64);
        record(ecg);
        AppDriver.click(ecg, R.id.btn_assign_to);
        assertFalse(ecg.findViewById(R.id.btn_assign_to).isEnabled());
        Activity chooser = AppDriver.next(ecg);
        chooser.onBackPressed();
        AppDriver.result(ecg, chooser);
        assertTrue(ecg.findViewById(R.id.btn_assign_to).isEnabled());
    }

    /** A recording assigned to a second profile is graded by that profile's heart-rate goals, not the current one's. */
    @Test
    public void recordingAssignedToASecondProfileIsGradedByItsGoals() throws Exception {
        ecg = open("e10@example.org");
        String token = new JSONObject(AppDriver.http("POST", "oauth/token", null, "application/x-www-form-urlencoded",
                "grant_type=password&username=e10@example.org&password=" + AppDriver.PASSWORD)).getString("access_token");
        String bob = new JSONObject(AppDriver.http("POST", "services/profile", token, "multipart/form-data; boundary=b0",
                "--b0\r\nContent-Disposition: form-data; name=\"patient\"\r\n\r\n{\"birthDate\":\"1950-01-02\",\"gender\":\"M\","
                        + "\"name\":[{\"given\":\"Bob\",\"family\":\"Roe\"}]}\r\n--b0--\r\n")).getString("id");
        AppDriver.http("POST", "services/goal?patientId=" + bob, token, "application/json", "[{\"label\":\"Heart Rate\",\"goalLimits\":"
                + "{\"green\":[{\"from\":40,\"to\":50}],\"orange\":[{\"from\":30,\"to\":39},{\"from\":51,\"to\":60}],"
                + "\"red\":[{\"from\":0,\"to\":29},{\"from\":61,\"to\":250}]}}]");
        Dao.profile().saveRefreshFlag(true);
        connect(ecg, 64);
        record(ecg);
        AppDriver.click(ecg, R.id.btn_assign_to);
        Activity chooser = AppDriver.next(ecg);
        ListView profiles = chooser.findViewById(R.id.lv_profiles);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(chooser).contains("Bob Roe")));
        profiles.performItemClick(profiles.getChildAt(1), 1, 1);
        AppDriver.result(ecg, chooser);
        assertTrue(AppDriver.waitFor(() -> "Measurement sent successfully".equals(ShadowToast.getTextOfLatestToast())));
        EcgResponse[] sent = new EcgResponse[1];
        Dao.ecg().fetchHistory(bob, new Date(System.currentTimeMillis() + 86400000L), new Date(0),
                new DataOperationListener<EcgResponse, Exception>() {
                    @Override
                    public void onDataSuccess(EcgResponse data) {
                        sent[0] = data;
                    }
                });
        assertTrue(AppDriver.waitFor(() -> sent[0] != null));
        assertEquals("red", sent[0].getResult()[0].getBwGrading());
    }
}

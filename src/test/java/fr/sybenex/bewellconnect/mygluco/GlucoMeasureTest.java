/*
 * Covers glucose readings from the Bluetooth meter, attached through DeviceStandIns by name and
 * value, and from the audio-jack meter, plugged in through AudioMeterStandIn. It checks tagging
 * and sending, the full music volume, the hyperglycaemia tendency dialog and a reading below the
 * meter's range. Each test first calls grant, then opens the glucose screen into the gluco field,
 * which the @After method destroys.
 */
package fr.sybenex.bewellconnect.mygluco;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoDetailsActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;

import devices.AudioMeterStandIn;
import devices.DeviceStandIns;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G1, G2, G5: readings of the Bluetooth and audio-jack glucose meters, shown, tagged and sent, and the time-slot tendency. */
public class GlucoMeasureTest extends AppTest {

    /**
     * Set by each test once the screen opens. It stays null if a test fails before that point,
     * which is why leave checks it.
     */
    private GlucoMainActivity gluco;

    /** The user leaves the glucose screen, which lets the meter go (its scan would outlive the test). */
    @After
    public void leave() {
        if (gluco != null) {
            gluco.onDestroy();
        }
    }

    /**
     * Bluetooth is switched on and the record-audio permission granted before any screen opens, so
     * the glucose screen starts with both available.
     */
    private static void grant() {
        AppDriver.bluetoothOn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void bluetoothMeterReadingIsShown() throws Exception {
        grant();
        // The meter is attached before the screen opens, and its value 128 is what the waits below
        // expect.
        DeviceStandIns.attach("Bwell MyGluco", 128);
        gluco = GlucoScreens.open("g1@example.org");
        AppDriver.waitFor(() -> GlucoScreens.text(gluco, R.id.txt_glucose).equals("128"));
        assertEquals("128", GlucoScreens.text(gluco, R.id.txt_glucose));
        // The details button is awaited until it is enabled before being clicked.
        AppDriver.waitFor(() -> gluco.findViewById(R.id.btn_add_details).isEnabled());
        AppDriver.click(gluco, R.id.btn_add_details);
        // The block works on the details screen: it checks the 128, ticks the first time-slot
        // icon, and saves through header child 2.
        GlucoScreens.forResult(gluco, GlucoDetailsActivity.class, details -> {
            assertEquals("128", GlucoScreens.text(details, R.id.txt_glucose));
            AppDriver.click(details, R.id.txt_add_timeslot_details);
            GridView icons = GlucoScreens.dialog(details).getView().findViewById(R.id.gv_icons);
            icons.getAdapter().getView(0, null, icons).findViewById(R.id.cb_icon).performClick();
            AppDriver.clickDialog("OK");
            AppDriver.header(details, 2);
        });
        // After the reading is given to the first profile, the toast and the pager's move to page
        // 1 show that it was sent.
        GlucoScreens.assignToFirstProfile(gluco);
        assertEquals("Measurement sent successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewPager) gluco.findViewById(R.id.vp_main)).getCurrentItem());
    }

    @Test
    public void audioJackMeterReadingIsShown() throws Exception {
        grant();
        gluco = GlucoScreens.open("g1-jack@example.org");
        // Here the meter is plugged in after the screen has opened, unlike the Bluetooth test.
        AudioMeterStandIn.plugIn(142);
        AppDriver.waitFor(() -> GlucoScreens.text(gluco, R.id.txt_glucose).equals("142"));
        assertEquals("142", GlucoScreens.text(gluco, R.id.txt_glucose));
    }

    /** With the ringer on and no do-not-disturb, plugging in the audio-jack meter turns the music volume up to its maximum. */
    @Test
    public void audioJackMeterGetsFullVolume() throws Exception {
        grant();
        // Setting zen_mode to 0 turns do-not-disturb off.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "zen_mode", 0);
        gluco = GlucoScreens.open("g1-volume@example.org");
        AudioMeterStandIn.plugIn(142);
        AppDriver.waitFor(() -> GlucoScreens.text(gluco, R.id.txt_glucose).equals("142"));
        AudioManager audio = (AudioManager) gluco.getSystemService(Context.AUDIO_SERVICE);
        // The music stream's current volume must equal its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** G5: a high reading in a time slot that had one already this week shows the hyperglycaemia tendency. */
    @Test
    public void repeatedHighReadingsShowTheTendency() throws Exception {
        grant();
        gluco = GlucoScreens.open("g5@example.org");
        // The first high reading, 250, is entered by hand and the second, 260, comes from the
        // meter.
        GlucoScreens.enterReading(gluco, "250");
        DeviceStandIns.attach("Bwell MyGluco", 260);
        AppDriver.waitFor(() -> GlucoScreens.text(gluco, R.id.txt_glucose).equals("260"));
        GlucoScreens.assignToFirstProfile(gluco);
        // The tendency dialog is awaited by its title text.
        AppDriver.waitFor(() -> AppDriver.dialogText().contains("Tendency for Ann Lee"));
        assertTrue(AppDriver.dialogText().contains("Tendency for Ann Lee"));
        Dialog tendency = ShadowDialog.getLatestDialog();
        // Only the hyper icon shows; the hypo icon is gone.
        assertEquals(View.VISIBLE, tendency.findViewById(R.id.imv_tendency_hyper).getVisibility());
        assertEquals(View.GONE, tendency.findViewById(R.id.imv_tendency_hypo).getVisibility());
    }

    /** Below the meter's 20 mg/dL floor, which the default goals' open lower end is given. */
    @Test
    public void readingOutsideTheMeterRangeIsDropped() throws Exception {
        grant();
        // 12 is below 20, the lower meter limit that GlucoRulesTest checks.
        DeviceStandIns.attach("Bwell MyGluco", 12);
        gluco = GlucoScreens.open("g1-range@example.org");
        AppDriver.waitFor(() -> AppDriver.dialogText().contains("Measurement out of range"));
        assertTrue(AppDriver.dialogText().contains("Measurement out of range"));
        // "--" on screen and a null measurement together show the reading was dropped, not just
        // hidden.
        assertEquals("--", GlucoScreens.text(gluco, R.id.txt_glucose));
        assertEquals(null, gluco.getMeasurement());
    }
}

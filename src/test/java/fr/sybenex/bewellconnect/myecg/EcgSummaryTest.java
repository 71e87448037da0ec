/*
 * Drives the app under Robolectric from a signed-in home screen into the ECG screen. It checks
 * that the summary page shows the pulse and the goal ranges, then changes the upper danger pulse
 * goal on the goals screen and checks that the summary shows the new value. Each step acts on the
 * screen or dialog that the step before it opened, so the order is fixed.
 */
package fr.sybenex.bewellconnect.myecg;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.viewpager.widget.ViewPager;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.myecg.activities.EcgMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** E6: the summary page's heart rate and goals, and a goal changed on the goals screen. */
public class EcgSummaryTest extends AppTest {

    @Test
    public void summaryShowsTheHeartRateAndTheChangedGoal() throws Exception {
        HomeActivity home = AppDriver.signedIn("e6@example.org");
        // The 81 passed here is the value that the wait below expects to see as "81 bpm".
        EcgHistoryTest.sent(81);
        EcgMainActivity ecg = EcgMeasureTest.open(home);
        ((ViewPager) ecg.findViewById(R.id.vp_main)).setCurrentItem(0);
        // The summary fills in after it opens, so the text is polled. The failure message is the
        // whole screen text, which shows what was displayed instead.
        assertTrue(AppDriver.screenText(ecg), AppDriver.waitFor(() -> AppDriver.screenText(ecg).contains("81 bpm\nPulse")));
        assertTrue(AppDriver.screenText(ecg).contains("60 - 99 bpm\n>120 bpm"));

        AppDriver.click(ecg, R.id.ibtn_edit_goals);
        // Two dialogs follow the edit button: a warning, answered by its "not recommended" choice,
        // then an OK.
        AppDriver.clickDialog(ecg.getString(R.string.general_goals_update_not_recomended));
        AppDriver.clickDialog(ecg.getString(android.R.string.ok));
        Activity edit = AppDriver.next(ecg);
        AppDriver.click(edit, R.id.lay_pulse_danger);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_picker)).setValue(130);
        AppDriver.clickDialog(ecg.getString(android.R.string.ok));
        ViewGroup header = edit.findViewById(R.id.lay_header);
        // The save control is picked as the header's second-to-last child, by position and not by
        // id, so reordering the header changes what is clicked.
        header.getChildAt(header.getChildCount() - 2).performClick();
        // Hands the goals screen's result back to the ECG screen, which then shows ">130 bpm".
        AppDriver.result(ecg, edit);
        assertTrue(AppDriver.screenText(ecg), AppDriver.waitFor(() -> AppDriver.screenText(ecg).contains("60 - 99 bpm\n>130 bpm")));
    }
}

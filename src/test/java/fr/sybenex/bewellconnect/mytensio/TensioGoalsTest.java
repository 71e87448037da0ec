/*
 * Drives the blood-pressure module's goals screen through its UI. Each test opens the module's
 * main screen for its own account, then goals() goes from the summary page through two dialogs to
 * the goals screen. Ranges are picked with range(), or defaults are restored, and the test checks
 * the texts, toasts or summary that follow. range() relies on the picker being the dialog shown
 * last.
 */
package fr.sybenex.bewellconnect.mytensio;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T6: the blood-pressure goals are changed from the summary, saved, and shown there; a range that reaches a danger zone is refused. */
public class TensioGoalsTest extends AppTest {

    /** From the summary page, through the warning, to the goals screen. */
    static Activity goals(TensioMainActivity main) {
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(0);
        // Runs the main looper's pending tasks so the page change has settled before the summary's
        // edit button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.click(main, R.id.ibtn_edit_goals);
        // Both dialogs must be answered, in this order, before the goals screen is the next
        // started activity that next() returns.
        AppDriver.clickDialog(main.getString(R.string.general_goals_update_not_recomended));
        AppDriver.clickDialog(main.getString(android.R.string.ok));
        return AppDriver.next(main);
    }

    /** Picks a normal systolic range on the goals screen. */
    static void normalSystolic(Activity edit, int from, int to) {
        range(edit, R.id.lay_normal_sys, from, to);
    }

    /** Taps a goal row of the goals screen and picks its range. */
    static void range(Activity edit, int row, int from, int to) {
        // The tap opens the picker dialog, read back as the latest dialog, so no other dialog may
        // open between the tap and the read.
        AppDriver.click(edit, row);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_firstPicker)).setValue(from);
        ((NumberPicker) picker.findViewById(R.id.np_secondPicker)).setValue(to);
        // The range is only checked on OK; a refused one shows a toast and leaves the row's old
        // values, as the tests below rely on.
        AppDriver.clickDialog(edit.getString(android.R.string.ok));
    }

    @Test
    public void normalSystolicGoalIsSavedAndShownInTheSummary() throws Exception {
        TensioMainActivity main = TensioScreens.openMain("goals@example.org");
        Activity edit = goals(main);
        TensioScreens.away(main);
        normalSystolic(edit, 100, 125);
        // Header button 2 saves; waiting for finishing makes sure the result code and intent are
        // set before they are read.
        TensioScreens.header(edit, 2);
        assertTrue(AppDriver.waitFor(edit::isFinishing));
        // The main screen gets the goals screen's result by hand, as Android would deliver it on
        // closing.
        shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        TensioScreens.back(main);
        String summary = AppDriver.screenText(main);
        // The summary row joins the goal's title, its start and its end, with line breaks between
        // them.
        assertTrue(summary, summary.contains(main.getString(R.string.tensio_goal_normal_sys) + "\n100 to\n125 mmHg"));
    }

    @Test
    public void normalRangeEndingBelowItsStartIsRefusedAndOneAboveTheOldIsTaken() throws Exception {
        Activity edit = goals(TensioScreens.openMain("goals3@example.org"));
        // An end below its start is refused, so the start shown stays at its old 90.
        normalSystolic(edit, 120, 110);
        assertEquals(edit.getString(R.string.tensio_goal_err_message), ShadowToast.getTextOfLatestToast());
        assertEquals("90", ((TextView) edit.findViewById(R.id.txt_normal_sys_from)).getText().toString());
        // A valid range picked after a refused one is taken, and a second row's range can then be
        // set too.
        normalSystolic(edit, 135, 150);
        range(edit, R.id.lay_normal_dia, 85, 95);
        String shown = AppDriver.screenText(edit);
        assertTrue(shown, shown.contains("135\n150") && shown.contains("85\n95"));
    }

    /** Restoring the defaults for a profile born in 1940 shows the 80-and-over normal systolic band, green up to 149 (139 under 80), shown as its end less one. */
    @Test
    public void restoredDefaultsOfAProfileAgedEightyAreTheEightyAndOverOnes() throws Exception {
        HomeActivity home = AppDriver.signedIn("goals80@example.org");
        AppDriver.profileSent("goals80@example.org", "\"birthDate\":\"1940-05-04\",\"gender\":\"F\",\"name\":[{\"given\":\"Ann\",\"family\":\"Lee\"}]");
        Activity edit = goals((TensioMainActivity) TensioScreens.tapTensio(home, true));
        AppDriver.click(edit, R.id.lay_restore_default_sys_dia);
        // Waits for the restore dialog to close, so the defaults are on the screen before the
        // value is read.
        assertTrue(AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("148", ((TextView) edit.findViewById(R.id.txt_normal_sys_to)).getText().toString());
    }

    /** Restoring the pulse defaults shows the high danger band's start less one, as the screen opened with. */
    @Test
    public void restoredPulseDefaultsShowTheHighDangerLimit() throws Exception {
        Activity edit = goals(TensioScreens.openMain("goals5@example.org"));
        AppDriver.click(edit, R.id.lay_restore_default_pulse);
        assertTrue(AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("> 120", ((TextView) edit.findViewById(R.id.txt_pulse_danger)).getText().toString());
    }

    @Test
    public void normalRangeReachingTheLowDangerZoneIsRefused() throws Exception {
        Activity edit = goals(TensioScreens.openMain("goals2@example.org"));
        // A start of 70 reaches the low danger zone; it gets its own error text, unlike the
        // end-below-start case, and the start stays at 90.
        normalSystolic(edit, 70, 125);
        assertEquals(edit.getString(R.string.tensio_goal_err_message_4), ShadowToast.getTextOfLatestToast());
        assertEquals("90", ((TextView) edit.findViewById(R.id.txt_normal_sys_from)).getText().toString());
    }
}

/*
 * Tests the manual glucose entry screen. A reading entered by hand is sent and the summary moves
 * to page 1, while saving with nothing entered shows a toast and keeps the screen open. A day
 * detail is saved and shown again. With mmol/L set, a picked 7.0 stays 7.0, and the picker keeps
 * its title when the screen is recreated. Saves go through header child 2 and then
 * GlucoScreens.confirmAfterMidnight before the screen finishes.
 */
package fr.sybenex.bewellconnect.mygluco;

import android.widget.GridView;
import android.widget.NumberPicker;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoManualDataActivity;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayAdditionalInfo;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G2, G6: a reading and the information of the day entered by hand. */
public class GlucoManualDataTest extends AppTest {

    @Test
    public void readingEnteredByHandIsSent() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g2@example.org");
        GlucoScreens.enterReading(gluco, "150");
        assertEquals("Measurement sent successfully", ShadowToast.getTextOfLatestToast());
        // After a successful send, the summary pager sits on page 1.
        assertEquals(1, ((ViewPager) gluco.findViewById(R.id.vp_main)).getCurrentItem());
    }

    @Test
    public void nothingEnteredIsNotSaved() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g2-empty@example.org");
        GlucoManualDataActivity manual = GlucoScreens.manual(gluco);
        AppDriver.header(manual, 2);
        assertEquals("Nothing to save: enter a reading or information first", ShadowToast.getTextOfLatestToast());
        // The screen is still open, so the refused save left it in place.
        assertFalse(manual.isFinishing());
    }

    /** G6: the information of the day is saved and shown again for that day. */
    @Test
    public void dayInformationIsSavedForTheDay() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g6@example.org");
        GlucoManualDataActivity manual = GlucoScreens.manual(gluco);
        AppDriver.click(manual, R.id.txt_add_day_details);
        GridView icons = GlucoScreens.dialog(manual).getView().findViewById(R.id.gv_icons);
        // The TIRED item is found by value, not by position. If nothing matches, nothing is ticked
        // and the final check fails.
        for (int i = 0; i < icons.getAdapter().getCount(); i++) {
            if (DayAdditionalInfo.TIRED.equals(icons.getAdapter().getItem(i))) {
                // The cell's view is built from the adapter and its checkbox clicked directly.
                icons.getAdapter().getView(i, null, icons).findViewById(R.id.cb_icon).performClick();
            }
        }
        AppDriver.clickDialog("OK");
        AppDriver.header(manual, 2);
        GlucoScreens.confirmAfterMidnight(manual);
        AppDriver.waitFor(manual::isFinishing);

        // Header child 4 on the summary opens manual entry again, and that screen should list the
        // day's "Tired" detail.
        AppDriver.header(gluco, 4);
        GlucoManualDataActivity again = (GlucoManualDataActivity) AppDriver.next(gluco);
        assertTrue(AppDriver.screenText(again), AppDriver.shows(again, "Tired"));
    }

    /** With mmol/L set, a reading picked as 7.0 opens again at 7.0 when tapped, and stays 7.0. */
    @Test
    public void readingInMmolKeepsItsValueWhenOpenedAgain() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g2-mmol@example.org");
        // The unit is written to local settings before the manual screen opens, so that screen
        // starts in mmol/L.
        Dao.settings().localDao().putInt("glucose", Units.GLUCOSE_MMOL);
        GlucoManualDataActivity manual = GlucoScreens.manual(gluco);
        AppDriver.click(manual, R.id.lay_empty_add);
        NumberPicker whole = GlucoScreens.dialog(manual).getView().findViewById(R.id.np_whole_part);
        whole.setValue(7);
        // NumberPicker.setValue does not call the value-change listener, so the listener is
        // invoked by hand with the old value 1 and the new value 7.
        shadowOf(whole).getOnValueChangeListener().onValueChange(whole, 1, 7);
        ((NumberPicker) GlucoScreens.dialog(manual).getView().findViewById(R.id.np_decimal_part)).setValue(0);
        AppDriver.clickDialog("OK");
        // A whole part of 7 and a decimal part of 0 give "7.0".
        assertEquals("7.0", GlucoScreens.text(manual, R.id.txt_glucose));

        // Reopening the picker and pressing OK with no change must keep 7.0. This shows the picker
        // reopens at the shown value.
        AppDriver.click(manual, R.id.txt_glucose);
        AppDriver.clickDialog("OK");
        assertEquals("7.0", GlucoScreens.text(manual, R.id.txt_glucose));
    }

    /** With mmol/L set, the reading picker shown when the phone turns comes back with its title. */
    @Test
    public void readingPickerInMmolTurnedShowsItsTitle() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g2-turn@example.org");
        Dao.settings().localDao().putInt("glucose", Units.GLUCOSE_MMOL);
        GlucoManualDataActivity shown = GlucoScreens.manual(gluco);
        // A second instance is built from the same intent through an ActivityController, so that
        // the test can recreate it.
        ActivityController<GlucoManualDataActivity> manual = Robolectric.buildActivity(GlucoManualDataActivity.class, shown.getIntent()).setup();
        AppDriver.click(manual.get(), R.id.lay_empty_add);
        // recreate tears the activity down and builds it again, as a rotation would. The dialog
        // text is read afterwards.
        manual.recreate();
        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("Blood glucose (mmol/L)"));
        // The controller's activity is taken through pause, stop and destroy so that it does not
        // outlive the test.
        manual.pause().stop().destroy();
    }
}

/*
 * Tests the oximeter module from the home grid. openOxy pages through the precautions, taps the
 * visible Start and skips the tutorial. The tests then reach the summary, history and measure
 * pages through the indicator dots. Readings come either from an attached device or from the
 * hand-entry screen, whose values are set through number-picker dialogs. Checks are made on the
 * history list, the summary, the pie legend, the goals and the info screens. pick drives the
 * history's option picker by calling its own item listener.
 */
package fr.sybenex.bewellconnect.myoxy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.myoxy.activities.MyOxyMainActivity;
import fr.sybenex.bewellconnect.myoxy.activities.OxyTutorialActivity;
import fr.sybenex.bewellconnect.myoxy.data.holders.OxyModel;
import fr.sybenex.bewellconnect.myoxy.fragments.OxyPickerOption;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.zbase.ui.indicator.BaseModuleCircleIndicator;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import devices.DeviceStandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The oximeter module, from the home screen's grid through its precautions and tutorial screens. */
public class OxyTest extends AppTest {

    /** Lets the screens' background loads end inside the test that started them. */
    @After
    public void settle() {
        AppDriver.idle(1000);
    }

    /** Signs in, taps the oximeter on the home grid, reads the precautions to the last page and skips the tutorial. */
    static MyOxyMainActivity openOxy(String email) throws Exception {
        Activity precautions = AppDriver.openPastWelcome(AppDriver.signedIn(email), ShelfIcons.MY_OXY);
        ((ViewPager) precautions.findViewById(R.id.vp_main)).setCurrentItem(2);
        // The condition is already true; the call is made for its wait, not for a check.
        AppDriver.waitFor(() -> true);
        ArrayList<View> starts = new ArrayList<>();
        precautions.getWindow().getDecorView().findViewsWithText(starts, "Start", View.FIND_VIEWS_WITH_TEXT);
        // Several views can carry "Start", so only the ones shown are tapped and those on hidden
        // pages are left alone.
        for (View start : starts) {
            if (start.isShown()) {
                start.performClick();
            }
        }
        return (MyOxyMainActivity) AppDriver.skipTutorial(AppDriver.next(precautions));
    }

    /** Taps the page's dot on the module's indicator: 0 summary, 1 history, 2 measure. */
    static void showPage(Activity main, int page) {
        ((BaseModuleCircleIndicator) main.findViewById(R.id.vp_custom)).getChildView(page).performClick();
        AppDriver.waitFor(() -> true);
    }

    /** Picks this option (0 the list) in the history's picker. */
    static void pick(Activity main, int option) {
        AutoCompleteTextView picker = main.findViewById(R.id.sp_picker);
        // A ListView made here holds the options, so the picker's listener finds the option at the
        // position given. Position and id both carry the index, e.g. 0 for the list.
        ListView options = new ListView(main);
        options.setAdapter(new ArrayAdapter<>(main, android.R.layout.simple_list_item_1, OxyPickerOption.values()));
        picker.getOnItemClickListener().onItemClick(options, null, option, option);
        AppDriver.waitFor(() -> true);
    }

    /** Sets the number picker of the dialog shown last, and confirms. */
    static void pickNumber(int value) {
        AppDriver.waitFor(() -> true);
        // The number picker is looked up in the dialog opened last, which is the one the preceding
        // tap showed.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_picker)).setValue(value);
        // The OK label comes from the platform string, so it matches the button the dialog shows.
        AppDriver.clickDialog(RuntimeEnvironment.getApplication().getString(android.R.string.ok));
        AppDriver.waitFor(() -> true);
    }

    /** Enters SpO2 and pulse by hand from the measure page's add button, and shows the history's list. */
    static ListView addByHand(MyOxyMainActivity main, int spo2, int pulse) {
        showPage(main, 2);
        AppDriver.header(main, 3);
        Activity add = AppDriver.next(main);
        enter(add, R.id.manual_data_spo, spo2);
        enter(add, R.id.manual_data_pulse, pulse);
        AppDriver.header(add, 2);
        // The hand-entry screen's answer is handed to the oximeter screen, which then has the new
        // reading to list.
        AppDriver.result(main, add);
        pick(main, 0);
        ListView history = main.findViewById(R.id.lv_list);
        // Exactly one row is expected, because each test here signs in a new user.
        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1));
        return history;
    }

    /** Taps the form's row, seen on the screen, and sets the number picker it opens. */
    static void enter(Activity add, int row, int value) {
        AppDriver.click(add, row);
        // The row is tapped, and then its inner container is tapped as well; the dialog shown
        // after that is the one pickNumber sets.
        add.findViewById(row).findViewById(R.id.container_manual_data).performClick();
        pickNumber(value);
    }

    static String rowText(ListView list, int id) {
        // Builds the first row fresh from the adapter and reads one of its texts.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void oximeterReadingIsShownAndSentToTheChosenProfile() throws Exception {
        MyOxyMainActivity main = openOxy("o1@example.org");
        showPage(main, 2);
        // The oximeter reports 96 for SpO2 and 72 for pulse.
        DeviceStandIns.attach("iChoice", 96, 72);
        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> AppDriver.screenText(main).contains("96")
                && AppDriver.screenText(main).contains("72")));

        AppDriver.assignToFirstProfile(main);

        pick(main, 0);
        ListView history = main.findViewById(R.id.lv_list);
        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1));
        // The history row shows the SpO2 value with a percent sign.
        assertEquals("96%", rowText(history, R.id.txt_oxy1));
    }

    @Test
    public void readingEnteredByHandIsSavedAndListed() throws Exception {
        MyOxyMainActivity main = openOxy("o2@example.org");
        ListView history = addByHand(main, 97, 65);
        assertEquals("97%", rowText(history, R.id.txt_oxy1));
        assertEquals("65bpm", rowText(history, R.id.txt_oxy2));
    }

    @Test
    public void entryWithoutValuesShowsTheFormMessage() throws Exception {
        MyOxyMainActivity main = openOxy("o10@example.org");
        showPage(main, 2);
        AppDriver.header(main, 3);
        Activity add = AppDriver.next(main);
        AppDriver.header(add, 2);

        // The message is compared with the string resource, so a change of wording does not break
        // the test.
        assertEquals(add.getString(R.string.oxy_data_spo_pulse_manadatory), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void distributionShowsTheShareOfEachRange() throws Exception {
        MyOxyMainActivity main = openOxy("o11@example.org");
        // A single reading of 92 is the whole sample, so its range, attention, takes 100% and the
        // other two ranges take 0%.
        addByHand(main, 92, 70);
        pick(main, OxyPickerOption.SPO2_LEVEL_DISTRIBUTION.ordinal());

        View legend = main.findViewById(R.id.view_pie_legend);
        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> "100%".contentEquals(((TextView) legend.findViewById(R.id.txt_attention_value)).getText())));
        assertEquals("0%", ((TextView) legend.findViewById(R.id.txt_normal_value)).getText().toString());
        assertEquals("0%", ((TextView) legend.findViewById(R.id.txt_danger_value)).getText().toString());
    }

    @Test
    public void optionPickedAgainAfterASwipeShowsItsPage() throws Exception {
        MyOxyMainActivity main = openOxy("o13@example.org");
        showPage(main, 1);
        pick(main, 0);
        // The pager is found beside the picker, so it is not another view with the vp_main id.
        ViewPager pages = ((View) main.findViewById(R.id.sp_picker).getParent()).findViewById(R.id.vp_main);
        pages.setCurrentItem(1);
        pick(main, 0);
        // After the swipe to page 1, picking option 0 again must bring the pager back to page 0.
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void pulseInfoShowsTheHighDangerRange() throws Exception {
        MyOxyMainActivity main = openOxy("o12@example.org");
        showPage(main, 2);
        AppDriver.click(main, R.id.txt_pulse_rate);
        Activity info = AppDriver.next(main);
        assertTrue(AppDriver.screenText(info), AppDriver.shows(info, "> 120 bpm"));
    }

    @Test
    public void measurementDeletedFromTheListLeavesTheServer() throws Exception {
        MyOxyMainActivity main = openOxy("o3@example.org");
        ListView history = addByHand(main, 95, 80);

        // Taps the only row, then the delete icon, then confirms with "Yes".
        history.getChildAt(0).performClick();
        AppDriver.click(main, R.id.iv_list_item_delete);
        AppDriver.waitFor(() -> true);
        AppDriver.clickDialog("Yes");

        // The list hides once it has no rows left.
        assertTrue(AppDriver.waitFor(() -> history.getVisibility() == View.GONE));
        // A new screen from the same intent loads the history again, so its hidden list shows that
        // the deletion was kept.
        MyOxyMainActivity again = AppDriver.launch(MyOxyMainActivity.class, main.getIntent());
        pick(again, 0);
        ListView reloaded = again.findViewById(R.id.lv_list);
        assertTrue(AppDriver.waitFor(() -> reloaded.getVisibility() == View.GONE));
    }

    @Test
    public void summaryShowsTheLastReading() throws Exception {
        MyOxyMainActivity main = openOxy("o4@example.org");
        addByHand(main, 93, 88);
        showPage(main, 0);

        View summary = main.findViewById(R.id.lay_oxy);
        ArrayList<View> found = new ArrayList<>();
        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> {
            // found is never cleared, so the wait passes once any search has found a view with
            // "93".
            summary.findViewsWithText(found, "93", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }));
    }

    /** From the summary page, past the warning, to the goals screen. */
    static Activity goals(MyOxyMainActivity main) {
        showPage(main, 0);
        AppDriver.click(main, R.id.ibtn_edit_goals);
        AppDriver.waitFor(() -> true);
        // OK dismisses the warning shown before the goals screen opens.
        AppDriver.clickDialog(main.getString(android.R.string.ok));
        Activity goals = AppDriver.next(main);
        AppDriver.waitFor(() -> true);
        return goals;
    }

    @Test
    public void editedOxygenGoalIsSavedAndInfoShowsTheDefaults() throws Exception {
        MyOxyMainActivity main = openOxy("o5@example.org");
        Activity goals = goals(main);
        AppDriver.click(goals, R.id.lay_oxygen_danger);
        // The danger goal is set to 88, which the screen then shows as "< 88%".
        pickNumber(88);
        AppDriver.header(goals, 2);
        AppDriver.result(main, goals);

        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> AppDriver.screenText(main).contains("< 88%")));
        showPage(main, 2);
        AppDriver.click(main, R.id.txt_spo);
        Activity info = AppDriver.next(main);
        // The SpO2 info still shows the range "99 to 95 %" after the danger goal was changed.
        assertTrue(AppDriver.screenText(info), AppDriver.waitFor(() -> AppDriver.screenText(info).contains("99 to 95 %")));
    }

    @Test
    public void normalOxygenGoalSetToTheHighestOfItsRangeIsSaved() throws Exception {
        MyOxyMainActivity main = openOxy("o15@example.org");
        Activity goals = goals(main);
        AppDriver.click(goals, R.id.lay_oxygen_normal);
        // 99 is the top of the normal goal's range, and it is saved as "> 99%".
        pickNumber(99);
        AppDriver.header(goals, 2);
        AppDriver.result(main, goals);

        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> AppDriver.screenText(main).contains("> 99%")));
    }

    @Test
    public void readingsStillShowAfterLeavingTheMeasurePageAndComingBack() throws Exception {
        MyOxyMainActivity main = openOxy("o6@example.org");
        showPage(main, 2);
        // Going to the history and back makes the measure page be left and shown again before the
        // device reports.
        showPage(main, 1);
        showPage(main, 2);
        DeviceStandIns.attach("iChoice", 98, 61);

        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> "98".contentEquals(((TextView) main.findViewById(R.id.txt_oxigen_level)).getText())));
    }

    @Test
    public void oximeterSwitchedOffAndOnAgainGivesASecondReading() throws Exception {
        MyOxyMainActivity main = openOxy("o8@example.org");
        showPage(main, 2);
        DeviceStandIns.attach("iChoice", 96, 72);
        assertTrue(AppDriver.waitFor(() -> "96".contentEquals(((TextView) main.findViewById(R.id.txt_oxigen_level)).getText())));
        // Switching off and idling lets the first connection end before the second reading
        // arrives.
        DeviceStandIns.switchOff();
        AppDriver.idle(500);
        DeviceStandIns.attach("iChoice", 93, 66);
        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> "93".contentEquals(((TextView) main.findViewById(R.id.txt_oxigen_level)).getText())));
    }

    @Test
    public void vtm20ReadingShowsEachTimeItIsSwitchedOn() throws Exception {
        MyOxyMainActivity main = openOxy("o9@example.org");
        showPage(main, 2);
        DeviceStandIns.attach("VTM 20", 96, 72);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "96", "72"));
        DeviceStandIns.switchOff();
        AppDriver.idle(500);
        DeviceStandIns.attach("VTM 20", 93, 66);
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "93", "66"));
    }

    @Test
    public void readingOutsideTheGoalRangesShowsNoValues() throws Exception {
        MyOxyMainActivity main = openOxy("o7@example.org");
        showPage(main, 2);
        // SpO2 50 lies outside the goal ranges, so the level shows "--" along with the
        // out-of-range text.
        DeviceStandIns.attach("iChoice", 50, 61);

        assertTrue(AppDriver.waitFor(() -> "--".contentEquals(((TextView) main.findViewById(R.id.txt_oxigen_level)).getText())));
        assertEquals(main.getString(R.string.general_measurement_out_of_range_desc),
                ((TextView) main.findViewById(R.id.info_text_view)).getText().toString());
    }

    /** The tutorial made anew by the system, e.g. after a rotation, shows its first page again. */
    @Test
    public void tutorialMadeAnewShowsItsFirstPage() throws Exception {
        AppDriver.signedIn("o-tutorial@example.org");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OxyTutorialActivity.class)
                .putExtra(OxyTutorialActivity.TUTORIAL_OXY_MODEL, OxyModel.FIRST.id());
        // Built directly with the FIRST model's id, then recreated as the system would do on a
        // rotation.
        ActivityController<OxyTutorialActivity> tutorial = Robolectric.buildActivity(OxyTutorialActivity.class, intent).setup();
        tutorial.recreate();
        assertTrue(AppDriver.screenText(tutorial.get()).contains("Open the oximeter's Measure page in the app."));
    }
}

package fr.sybenex.bewellconnect.mythermo;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mythermo.activities.TermoMainActivity;
import fr.sybenex.bewellconnect.mytensio.TensioScreens;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.zbase.ui.indicator.BaseModuleCircleIndicator;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import devices.DeviceStandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The thermometer module, from the home screen's grid through its welcome and tutorial screens. */
public class ThermoTest extends AppTest {

    /** Lets the screens' background loads end inside the test that started them. */
    @After
    public void settle() {
        AppDriver.idle(1000);
    }

    /** Signs in, taps the thermometer on the home grid and skips the tutorial: the module's main screen. */
    static TermoMainActivity openThermo(String email) throws Exception {
        // The cast fails with a ClassCastException if signing in, the welcome screen and the
        // skipped tutorial end anywhere but the module's main screen.
        return (TermoMainActivity) AppDriver.skipTutorial(AppDriver.openPastWelcome(AppDriver.signedIn(email), ShelfIcons.MY_THERMO));
    }

    @Test
    public void thermometerReadingIsShownAndSentToTheChosenProfile() throws Exception {
        TermoMainActivity main = openThermo("th1@example.org");
        DeviceStandIns.attach("BW-CX10", 37.2);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(main).contains("37.2")));

        AppDriver.assignToFirstProfile(main);

        ListView history = main.findViewById(R.id.listView);
        // The adapter can be null until the history first loads, so it is checked before its
        // count; one row means the assigned reading was saved.
        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1));
    }

    @Test
    public void thermometerSwitchedOffAndOnAgainGivesASecondReading() throws Exception {
        TermoMainActivity main = openThermo("th8@example.org");
        DeviceStandIns.attach("BW-CX10", 37.2);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(main).contains("37.2")));
        // The thermometer is switched off and the app idles before it is attached again, so 38.1
        // has to arrive as a second reading after a new attach.
        DeviceStandIns.switchOff();
        AppDriver.idle(500);
        DeviceStandIns.attach("BW-CX10", 38.1);
        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> AppDriver.screenText(main).contains("38.1")));
    }

    /** Taps the button with this text on the dialog that shows. */
    static void tapDialog(String text) {
        AppDriver.waitFor(() -> true);
        AppDriver.clickDialog(text);
    }

    /** Taps the temperature row, turns the picker's two wheels, confirms, then validates the screen. */
    static void enterTemperature(Activity screen, int row, int degrees, int tenths) {
        // shown picks the visible, sized row, as ids can repeat across pager pages, and the click
        // goes to its data container, which opens the picker dialog.
        TensioScreens.shown(screen, row).findViewById(R.id.container_manual_data).performClick();
        AppDriver.waitFor(() -> true);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_firstPicker)).setValue(degrees);
        ((NumberPicker) picker.findViewById(R.id.np_secondPicker)).setValue(tenths);
        tapDialog(screen.getString(android.R.string.ok));
        // Header index 2 validates the form.
        AppDriver.header(screen, 2);
    }

    /** Enters a temperature by hand from the measure page's add button. */
    static void addByHand(TermoMainActivity main, int degrees, int tenths) {
        // On this main screen the add button is header index 4, while on the blood-pressure main
        // screen it is index 2.
        AppDriver.header(main, 4);
        Activity add = AppDriver.next(main);
        enterTemperature(add, R.id.manual_data_temperature, degrees, tenths);
        AppDriver.result(main, add);
    }

    /** Enters this temperature by hand, opens its row in the history list and taps the row's button. */
    static ListView tapRowButton(TermoMainActivity main, int degrees, int tenths, int button) {
        addByHand(main, degrees, tenths);
        ListView history = main.findViewById(R.id.listView);
        assertTrue(AppDriver.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1));
        // The row is first drawn with no view to reuse and clicked to open it. It is then passed
        // back to the adapter to be redrawn, and the button is looked up in that redrawn row.
        View row = history.getAdapter().getView(0, null, history);
        row.performClick();
        history.getAdapter().getView(0, row, history).findViewById(button).performClick();
        return history;
    }

    /** The summary page's edit-goals button, the warning confirmed, a new normal temperature entered. */
    static Activity editNormalGoal(TermoMainActivity main, int degrees, int tenths) {
        ((BaseModuleCircleIndicator) main.findViewById(R.id.vp_custom)).getChildView(0).performClick();
        AppDriver.click(main, R.id.ibtn_edit_goals);
        // Editing the goals first shows a warning that is confirmed with OK before the goals
        // screen opens.
        tapDialog(main.getString(android.R.string.ok));
        Activity goals = AppDriver.next(main);
        enterTemperature(goals, R.id.manual_data_normal_temperature, degrees, tenths);
        return goals;
    }

    @Test
    public void temperatureEnteredByHandIsSavedAndListed() throws Exception {
        TermoMainActivity main = openThermo("th2@example.org");
        addByHand(main, 38, 1);

        ListView history = main.findViewById(R.id.listView);
        assertTrue(AppDriver.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1));
        TextView shown = history.getAdapter().getView(0, null, history).findViewById(R.id.txt_temperature);
        assertEquals("38.1 °C", shown.getText().toString());
    }

    @Test
    public void entryWithoutTemperatureShowsTheFormMessage() throws Exception {
        TermoMainActivity main = openThermo("th9@example.org");
        AppDriver.header(main, 4);
        Activity add = AppDriver.next(main);
        // Validating with nothing picked shows the mandatory-field toast and leaves the form open.
        AppDriver.header(add, 2);

        assertEquals(add.getString(R.string.mythermo_data_and_temperature_manadatory), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void seeMoreShowsTheTemperatureAndItsState() throws Exception {
        TermoMainActivity main = openThermo("th10@example.org");
        tapRowButton(main, 38, 9, R.id.iv_list_item_show);
        Activity more = AppDriver.next(main);

        assertTrue(AppDriver.screenText(more), AppDriver.shows(more, "38.9"));
        RadioGroup smile = more.findViewById(R.id.rg_smile);
        // The state is read from opacity: for 38.9 the child at index 2 is fully opaque and the
        // one at index 0 is dimmed to half.
        assertEquals(1f, smile.getChildAt(2).getAlpha(), 0);
        assertEquals(0.5f, smile.getChildAt(0).getAlpha(), 0);
    }

    @Test
    public void measurementDeletedFromTheListLeavesTheServer() throws Exception {
        TermoMainActivity main = openThermo("th3@example.org");
        ListView history = tapRowButton(main, 36, 9, R.id.iv_list_item_delete);
        // The confirmation button is found by its literal English label.
        tapDialog("Yes");

        assertTrue(AppDriver.waitFor(() -> history.getAdapter().getCount() == 0));
        // A fresh main screen launched with the same intent loads the history again; its list must
        // end up gone once nothing is left to load.
        TermoMainActivity again = (TermoMainActivity) AppDriver.launch(TermoMainActivity.class, main.getIntent());
        ListView reloaded = again.findViewById(R.id.listView);
        assertTrue(AppDriver.waitFor(() -> reloaded.getVisibility() == View.GONE));
    }

    @Test
    public void summaryShowsTheLastTemperature() throws Exception {
        TermoMainActivity main = openThermo("th4@example.org");
        addByHand(main, 37, 7);
        ((BaseModuleCircleIndicator) main.findViewById(R.id.vp_custom)).getChildView(0).performClick();

        View summary = main.findViewById(R.id.lay_thermo_summary_measurements);
        ArrayList<View> found = new ArrayList<>();
        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> {
            // Matches are added to the same list on every check and never removed, so the wait
            // ends at the first check that finds 37.7.
            summary.findViewsWithText(found, "37.7", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }));
    }

    @Test
    public void editedGoalIsSavedAndGradesTheSummary() throws Exception {
        TermoMainActivity main = openThermo("th5@example.org");
        // A normal goal of 37.2 must show as the bound < 37.2 on the summary and as the range
        // checked on the info page, opened at header index 3.
        AppDriver.result(main, editNormalGoal(main, 37, 2));

        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> AppDriver.screenText(main).contains("< 37.2")));
        AppDriver.header(main, 3);
        Activity info = AppDriver.next(main);
        assertTrue(AppDriver.screenText(info), AppDriver.waitFor(() -> AppDriver.screenText(info).contains("36 to 37.4 °C")));
    }

    @Test
    public void readingOutsideTheThermometerRangeWarnsAndCannotBeSent() throws Exception {
        TermoMainActivity main = openThermo("th6@example.org");
        // 44.5 is outside the thermometer's range, so the warning dialog shows, the displayed
        // value stays 0 and the assign button stays disabled.
        DeviceStandIns.attach("BW-CX10", 44.5);

        assertTrue(AppDriver.waitFor(() -> AppDriver.dialogText().contains(main.getString(R.string.general_measurement_out_of_range_title))));
        assertEquals("0", ((TextView) main.findViewById(R.id.txt_temperature)).getText().toString());
        assertFalse(main.findViewById(R.id.btn_assign_to).isEnabled());
    }

    @Test
    public void goalsWithNormalNotBelowDangerAreNotSent() throws Exception {
        TermoMainActivity main = openThermo("th7@example.org");
        // A normal temperature of 39.0 is refused with the goal-error toast, and the goals screen
        // stays open.
        Activity goals = editNormalGoal(main, 39, 0);

        assertEquals(goals.getString(R.string.mythermo_change_goal_error), ShadowToast.getTextOfLatestToast());
        assertFalse(goals.isFinishing());
    }

    /** The tutorial made anew by the system, e.g. after a rotation, shows its first page's text again. */
    @Test
    public void tutorialMadeAnewShowsItsFirstPage() throws Exception {
        Activity models = AppDriver.openPastWelcome(AppDriver.signedIn("th11@example.org"), ShelfIcons.MY_THERMO);
        // Tapping container_thermo_second on the screen past the welcome opens the tutorial that
        // is rebuilt below.
        AppDriver.click(models, R.id.container_thermo_second);
        Activity tutorial = AppDriver.next(models);
        // A second tutorial is built from the same class and intent, set up and then recreated, as
        // the system does on a configuration change.
        ActivityController<? extends Activity> again = Robolectric.buildActivity(tutorial.getClass(), tutorial.getIntent()).setup();
        again.recreate();
        assertTrue(AppDriver.screenText(again.get()), AppDriver.shows(again.get(), "On the app", "Open the thermometer's Measure page in the app."));
    }
}

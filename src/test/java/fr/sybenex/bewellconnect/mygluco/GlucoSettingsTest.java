/*
 * Drives the glucose settings screens the way a user taps through them, then reopens them to check
 * what was kept. The day-planning test changes one weekday, saves, and opens a new settings screen
 * and planning screen from the same glucose screen. The medication test adds Lantus through
 * GlucoScreens.addLantus and opens the list again. The rotation test builds its own settings
 * screen from the intent of the one reached by navigation, so that it holds a controller that can
 * recreate it. Each test signs in under its own address.
 */
package fr.sybenex.bewellconnect.mygluco;

import android.widget.CheckedTextView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMedicationActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoSettingsActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoSettingsDayPlanificationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** G3 and G4: the day planning and the favourite medications, from the glucose settings. */
public class GlucoSettingsTest extends AppTest {

    /**
     * The screen fills the waking-up time after it is shown, so waiting for a non-empty text keeps
     * the checkbox reads that follow from seeing a screen that has not loaded yet.
     */
    private static GlucoSettingsDayPlanificationActivity planning(GlucoSettingsActivity settings) {
        AppDriver.click(settings, R.id.lay_day_planning);
        GlucoSettingsDayPlanificationActivity planning = (GlucoSettingsDayPlanificationActivity) AppDriver.next(settings);
        AppDriver.waitFor(() -> GlucoScreens.text(planning, R.id.txt_waking_up).length() > 0);
        return planning;
    }

    @Test
    public void dayPlanningIsSavedAndShownAgain() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g3@example.org");
        GlucoSettingsActivity settings = GlucoScreens.settings(gluco);
        GlucoSettingsDayPlanificationActivity planning = planning(settings);
        // A new user starts at 7:00 AM with Monday unchecked. Monday is then checked and the
        // header control at index 2 is tapped; the wait shows whether the screen closed.
        assertEquals("7:00 AM", GlucoScreens.text(planning, R.id.txt_waking_up));
        assertTrue(!((CheckedTextView) planning.findViewById(R.id.ck_mon)).isChecked());
        AppDriver.click(planning, R.id.ck_mon);
        AppDriver.header(planning, 2);
        AppDriver.waitFor(planning::isFinishing);
        assertTrue(planning.isFinishing());

        // Both screens here are new ones opened from the glucose screen, so a checked Monday can
        // only come from the planning stored before.
        GlucoSettingsDayPlanificationActivity again = planning(GlucoScreens.settings(gluco));
        assertTrue(((CheckedTextView) again.findViewById(R.id.ck_mon)).isChecked());
    }

    @Test
    public void favouriteMedicationIsSavedAndListed() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g4@example.org");
        GlucoSettingsActivity settings = GlucoScreens.addLantus(gluco, "10");

        AppDriver.click(settings, R.id.lay_medication);
        GlucoMedicationActivity again = (GlucoMedicationActivity) AppDriver.next(settings);
        // The screen's whole text is the failure message, so a miss shows what the list held
        // instead of Lantus.
        assertTrue(AppDriver.screenText(again), AppDriver.shows(again, "Lantus"));
    }

    /** The units picker shown when the phone turns comes back with its title. */
    @Test
    public void unitsPickerTurnedShowsItsTitle() throws Exception {
        GlucoSettingsActivity shown = GlucoScreens.settings(GlucoScreens.open("g3t@example.org"));
        // Building from the navigated screen's intent gives an ActivityController; recreate() on
        // it remakes the screen as a rotation would, with the units dialog already open.
        ActivityController<GlucoSettingsActivity> settings = Robolectric.buildActivity(GlucoSettingsActivity.class, shown.getIntent()).setup();
        AppDriver.click(settings.get(), R.id.lay_units);
        settings.recreate();
        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("Blood glucose units"));
        // Ends the built screen's lifecycle inside the test, because this controller was created
        // apart from the app's own navigation.
        settings.pause().stop().destroy();
    }
}

/*
 * Tests the glucose goals screen, which is reached from the summary's goal button after two
 * warning dialogs. It checks that a changed pre-meal range is saved, that a range reaching above
 * the hyper limit is refused, and that the hypo picker has its title. The helpers chain together:
 * premeal calls goals to open the screen, then taps the pre-meal value and picks a range through
 * GlucoScreens.
 */
package fr.sybenex.bewellconnect.mygluco;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;
import fr.sybenex.bewellconnect.mygluco.editgoals.GlucoEditGoalsActivity;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** G10: the pre-meal goal changed from the summary is saved and shown there. */
public class GlucoGoalsTest extends AppTest {

    /** The summary's goal button, the warnings passed, and this pre-meal range picked: the goals screen. */
    private static GlucoEditGoalsActivity premeal(GlucoMainActivity gluco, String from, String to) {
        GlucoEditGoalsActivity goals = goals(gluco);
        AppDriver.click(goals, R.id.txt_premeal_value);
        // The range is given as the strings shown on the picker, lower end first.
        GlucoScreens.pick(goals, from, to);
        return goals;
    }

    /** The summary's goal button and the warnings passed: the goals screen, its values shown. */
    private static GlucoEditGoalsActivity goals(GlucoMainActivity gluco) {
        AppDriver.click(gluco, R.id.btn_goal);
        AppDriver.clickDialog("I understand and want to change my goals");
        AppDriver.clickDialog("OK");
        GlucoEditGoalsActivity goals = (GlucoEditGoalsActivity) AppDriver.next(gluco);
        // Waits until the pre-meal field has text, so callers read the loaded goals and not an
        // empty field.
        AppDriver.waitFor(() -> GlucoScreens.text(goals, R.id.txt_premeal_value).length() > 0);
        return goals;
    }

    @Test
    public void changedGoalIsSavedAndShown() throws Exception {
        HomeActivity home = AppDriver.signedIn("g10@example.org");
        GlucoMainActivity gluco = GlucoScreens.tap(home);
        GlucoScreens.page(gluco, 0);
        // The default pre-meal range before any change is 80 - 129.
        assertEquals("80 - 129", GlucoScreens.text(gluco, R.id.txt_premeal_goal));
        GlucoEditGoalsActivity goals = premeal(gluco, "90", "140");
        assertEquals("90 - 140", GlucoScreens.text(goals, R.id.txt_premeal_value));
        // Header child 2 saves. The screen is then awaited until it finishes.
        AppDriver.header(goals, 2);
        AppDriver.waitFor(goals::isFinishing);

        // A fresh summary is opened from home, so the check reads the goal as it was stored, not
        // the text left on the goals screen.
        GlucoMainActivity again = GlucoScreens.tap(home);
        GlucoScreens.page(again, 0);
        assertEquals("90 - 140", GlucoScreens.text(again, R.id.txt_premeal_goal));
    }

    @Test
    public void goalAboveTheHyperLimitIsRefused() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g10-refused@example.org");
        GlucoScreens.page(gluco, 0);
        // An upper end of 200 is refused with a toast. The field still shows the default 80 - 129,
        // which proves nothing was changed.
        GlucoEditGoalsActivity goals = premeal(gluco, "90", "200");
        assertEquals("The hyper limit must be above the target range", ShadowToast.getTextOfLatestToast());
        assertEquals("80 - 129", GlucoScreens.text(goals, R.id.txt_premeal_value));
    }

    /** The hypo value opens its picker under the hypoglycaemia title. */
    @Test
    public void hypoPickerIsTitledHypo() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g10-hypo@example.org");
        GlucoScreens.page(gluco, 0);
        GlucoEditGoalsActivity goals = goals(gluco);
        AppDriver.click(goals, R.id.txt_hypo_value);
        // The picker dialog appears asynchronously, so the test waits for it before reading its
        // title view.
        AppDriver.waitFor(() -> GlucoScreens.dialog(goals) != null);
        assertEquals("Hypoglycaemia level", ((TextView) GlucoScreens.dialog(goals).getView().findViewById(R.id.txt_title)).getText().toString());
    }
}

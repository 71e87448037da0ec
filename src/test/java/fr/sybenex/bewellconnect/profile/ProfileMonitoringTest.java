/*
 * Checks that a profile's monitoring key shows on its overview, first for a saved session and then
 * for a profile made with a key and an emergency contact. The first test relaunches the app, walks
 * to home and reads the overview. It then sets a validity date in the editor, saves, and waits for
 * the overview to show that date. The second test goes through the whole creation flow with a
 * contact, saves, and opens the new profile from the list to look for its key.
 */
package fr.sybenex.bewellconnect.profile;

import android.app.Activity;
import android.widget.ListView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** P6: the monitoring key given at creation, then its validity date set in the editor, both shown on the overview. */
public class ProfileMonitoringTest extends AppTest {

    @Test
    public void keyAndValidityAreShownOnTheOverview() throws Exception {
        // Runs before launch, so the launch below starts from the saved session that holds key
        // KEY123.
        ProfileForm.signedIn("key@example.com", "KEY123");
        // The program started again: the saved session leads to home through the splash screen.
        Activity home = AppDriver.launch();
        // Each screen on the way is followed until home appears, so the test does not depend on
        // how many screens come before it.
        while (!(home instanceof HomeActivity)) {
            home = AppDriver.next(home);
        }
        Activity overview = ProfileForm.overview(home);
        String shown = AppDriver.screenText(overview);
        assertTrue(shown, shown.contains("KEY123"));
        // Before any validity is set, the overview must not print a 1970 date.
        assertFalse("no validity was given: " + shown, shown.contains("1970"));

        Activity editor = ProfileForm.editor(overview);
        // Using next year keeps the picked date in the future on whatever day the test runs. The
        // month argument 0 is January, as in Calendar, which the "Jan 31" check below confirms.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ProfileForm.pickDate(editor, R.id.input_monitoring_valid_until, year, 0, 31);
        AppDriver.click(editor, R.id.tv_next);
        // A successful save finishes the editor. The dialog text goes into the message so that a
        // refused save shows why.
        assertTrue("not saved: " + AppDriver.dialogText(), AppDriver.waitFor(editor::isFinishing));
        ProfileForm.returnTo(overview, editor);
        // The overview may refresh after the editor closes, so the test polls until it shows the
        // date in the form "Jan 31, <year>".
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(overview).contains("Jan 31, " + year)));
    }

    /** A first profile made with a monitoring key and an emergency contact: the overview shows the key. */
    @Test
    public void keyGivenWithAContactAtCreationIsShown() throws Exception {
        Activity intro = ProfileForm.intro("keyandcontact@example.com");
        AppDriver.click(intro, R.id.tv_create_profile);
        Activity editor = AppDriver.next(intro);
        ProfileForm.details(editor, "Eve", "Stone", 1, 1985, "62.5", "168");
        ProfileForm.fill(editor, R.id.input_monitoring_key, "KEY456");
        // Two taps on next move on to the page that holds the add-contact button.
        AppDriver.click(editor, R.id.tv_next);
        AppDriver.click(editor, R.id.tv_next);
        AppDriver.click(editor, R.id.add_contact);
        Activity contact = AppDriver.next(editor);
        ProfileForm.fill(contact, R.id.input_first_name, "Bob");
        ProfileForm.fill(contact, R.id.input_last_name, "Lee");
        ProfileForm.fill(contact, R.id.input_email, "bob@example.com");
        AppDriver.click(contact, R.id.tv_save);
        ProfileForm.returnTo(editor, contact);
        AppDriver.click(editor, R.id.tv_next);
        assertTrue("not saved: " + AppDriver.dialogText(), AppDriver.waitFor(editor::isFinishing));
        ProfileForm.returnTo(intro, editor);
        // Once the editor is done, the intro screen moves on to the profile list.
        Activity list = AppDriver.next(intro);
        ListView rows = list.findViewById(R.id.lv_profiles);
        // The list fills in later, so the test waits for at least one row before clicking position
        // 0.
        assertTrue(AppDriver.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0));
        rows.performItemClick(null, 0, 0);
        Activity overview = ProfileForm.overview(AppDriver.next(list));
        assertTrue(AppDriver.screenText(overview), AppDriver.shows(overview, "KEY456"));
    }
}

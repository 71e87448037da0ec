package fr.sybenex.bewellconnect.profile;

import android.app.Activity;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** P6: the monitoring key given at creation, then its validity date set in the editor, both shown on the overview. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMonitoringTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void keyAndValidityAreShownOnTheOverview() throws Exception {
        ProfileForm.signedIn("key@example.com", "KEY123");
        // The program started again: the saved session leads to home through the splash screen.
        Activity home = AppDriver.launch();
        while (!(home instanceof HomeActivity)) {
            home = AppDriver.next(home);
        }
        home.findViewById(R.id.header_container).performClick();
        Activity overview = AppDriver.next(home);
        String shown = AppDriver.screenText(overview);
        assertTrue(shown, shown.contains("KEY123"));
        assertFalse("no validity was given: " + shown, shown.contains("1970"));

        ProfileContactsTest.header(overview, 3);
        Activity editor = AppDriver.next(overview);
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ProfileForm.pickDate(editor, R.id.input_monitoring_valid_until, year, 0, 31);
        AppDriver.click(editor, R.id.tv_next);
        assertTrue("not saved: " + AppDriver.dialogText(), AppDriver.waitFor(editor::isFinishing));
        ProfileForm.returnTo(overview, editor);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(overview).contains("Jan 31, " + year)));
    }
}

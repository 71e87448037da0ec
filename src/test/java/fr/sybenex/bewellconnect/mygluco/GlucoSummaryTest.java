/*
 * Checks the glucose summary page in two cases: a user who saved two readings by hand, and a user
 * who saved none. With readings, the glucose screen is opened again from home. The test then waits
 * until the HbA1c text and the hyperglycaemia text are both filled, and compares them with the
 * readings and the time slot shown at entry. Without readings, it waits for the summary's progress
 * bar to hide and then expects only the no-summary layout.
 */
package fr.sybenex.bewellconnect.mygluco;

import android.view.View;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** G9: the summary shows the HbA1c estimated from the readings and the time slots that tend to hyperglycaemia. */
public class GlucoSummaryTest extends AppTest {

    @Test
    public void summaryShowsHba1cAndTendency() throws Exception {
        HomeActivity home = AppDriver.signedIn("g9@example.org");
        GlucoMainActivity gluco = GlucoScreens.tap(home);
        // Both readings are 250, so their average is 250; the expected "10.3 %" is derived from
        // that average.
        String slot = GlucoScreens.enterReading(gluco, "250");
        GlucoScreens.enterReading(gluco, "250");
        // A new glucose screen is opened so the summary is built from the stored readings and not
        // from the first screen's state.
        GlucoMainActivity again = GlucoScreens.tap(home);
        GlucoScreens.page(again, 0);
        AppDriver.waitFor(() -> GlucoScreens.text(again, R.id.txt_hba1c_values).length() > 0
                && GlucoScreens.text(again, R.id.txt_hyper_values).length() > 0);
        assertEquals("10.3 %", GlucoScreens.text(again, R.id.txt_hba1c_values));
        // Only the part of the slot before its first dash is looked for, e.g. "8" from a slot
        // "8-10".
        assertTrue(GlucoScreens.text(again, R.id.txt_hyper_values).contains(slot.split("-")[0]));
        assertEquals(View.GONE, again.findViewById(R.id.lay_no_summary).getVisibility());
    }

    @Test
    public void summaryWithoutReadingsShowsNoValue() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g9-none@example.org");
        GlucoScreens.page(gluco, 0);
        // The progress bar is searched inside the no-summary layout's parent, so the bar found is
        // the summary page's own and not another view with the same id.
        View summary = (View) gluco.findViewById(R.id.lay_no_summary).getParent();
        AppDriver.waitFor(() -> summary.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, gluco.findViewById(R.id.lay_hba1c_summary).getVisibility());
        assertEquals(View.VISIBLE, gluco.findViewById(R.id.lay_no_summary).getVisibility());
        assertEquals(View.GONE, gluco.findViewById(R.id.lay_hyper_summary).getVisibility());
    }
}

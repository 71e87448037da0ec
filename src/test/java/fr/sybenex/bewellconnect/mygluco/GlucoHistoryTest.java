/*
 * Checks the glucose history page. After a reading of 135 is entered, page 1 of the summary shows
 * its chart and hides the no-data text, and a landscape configuration change opens
 * FullscreenGraphActivity. A second test turns the thermometer summary, closes every screen and
 * relaunches the app. It then steps through screens until home and checks that the glucose chart
 * is still drawn.
 */
package fr.sybenex.bewellconnect.mygluco;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.zbase.activities.FullscreenGraphActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** G7: the history graph draws the day's readings, and turning the phone opens it full screen. */
public class GlucoHistoryTest extends AppTest {

    @Test
    public void historyGraphShowsTheReadingAndOpensFullScreen() throws Exception {
        HomeActivity home = AppDriver.signedIn("g7@example.org");
        // The reading is entered on one glucose screen and checked on a second one opened from
        // home, so the graph loads the saved reading.
        GlucoScreens.enterReading(GlucoScreens.tap(home), "135");
        GlucoMainActivity gluco = GlucoScreens.tap(home);
        GlucoScreens.page(gluco, 1);
        View graph = gluco.findViewById(R.id.graph_item);
        // The chart becomes visible only once it has loaded, hence the wait before the two
        // assertions.
        AppDriver.waitFor(() -> graph.findViewById(R.id.chart).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, graph.findViewById(R.id.chart).getVisibility());
        assertEquals(View.GONE, graph.findViewById(R.id.txt_no_data).getVisibility());

        // The current configuration is copied with only its orientation changed, then handed
        // straight to onConfigurationChanged. The activity's own handler is therefore what starts
        // the full-screen graph.
        Configuration turned = new Configuration(gluco.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        gluco.onConfigurationChanged(turned);
        Activity full = AppDriver.next(gluco);
        assertTrue(full instanceof FullscreenGraphActivity);
    }

    /** The phone turned on the thermometer's summary, which has no graph to show full screen, then the app left
     * and opened again: the glucose history still draws its reading. */
    @Test
    public void thermometerTurnedAndLeftLeavesTheGraphDrawn() throws Exception {
        Activity thermo = AppDriver.skipTutorial(AppDriver.openPastWelcome(AppDriver.signedIn("g7t@example.org"), ShelfIcons.MY_THERMO));
        Configuration turned = new Configuration(thermo.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        thermo.onConfigurationChanged(turned);
        AppDriver.closeScreens();
        Activity shown = AppDriver.launch();
        // The launch can pass through other screens first, so each next screen is followed until a
        // HomeActivity appears.
        while (!(shown instanceof HomeActivity)) {
            shown = AppDriver.next(shown);
        }
        HomeActivity home = (HomeActivity) shown;
        GlucoScreens.enterReading(GlucoScreens.tap(home), "135");
        GlucoMainActivity gluco = GlucoScreens.tap(home);
        GlucoScreens.page(gluco, 1);
        View graph = gluco.findViewById(R.id.graph_item);
        // Here the wait's own boolean result is what the test asserts.
        assertTrue(AppDriver.waitFor(() -> graph.findViewById(R.id.chart).getVisibility() == View.VISIBLE));
    }
}

/*
 * Tests the find screen opened from the home menu's find entry by a signed-in user. The find and
 * tick helpers take a test to that screen and tick kinds of place by their labels. A search then
 * starts the map screen, which is given a simulated GPS fix before its text is checked. Each test
 * starts from freshApp, which also grants fine location, so the map can read the simulated fix.
 */
package fr.sybenex.bewellconnect.find;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils.MenuEnum;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static fr.sybenex.bewellconnect.AppDriver.click;
import static fr.sybenex.bewellconnect.AppDriver.next;
import static fr.sybenex.bewellconnect.AppDriver.screenText;
import static fr.sybenex.bewellconnect.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H6: the places of the chosen kinds within the chosen distance of the user, found by the Places search. */
public class FindTest extends AppTest {

    @Before
    public void freshApp() {
        AppDriver.fresh();
        // Granted on the application itself, so the map screen started later can read the location
        // simulated through the location manager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Signs in, picks the find entry of the drawer menu and returns the activity that home starts
     * next.
     */
    private static Activity find(String email) throws Exception {
        HomeActivity home = AppDriver.signedIn(email);
        AppDriver.menu(home, MenuEnum.FIND);
        return next(home);
    }

    /** Ticks the row of this kind of place. */
    private static void tick(Activity find, int kind) {
        ListView options = find.findViewById(R.id.option_list_view);
        // Lays out the list so its rows exist as children; otherwise getChildCount could be zero
        // and nothing would be ticked.
        shadowOf(options).populateItems();
        for (int i = 0; i < options.getChildCount(); i++) {
            // Rows are matched by their visible label against the string resource, and only rows
            // laid out on screen are searched.
            if (((TextView) options.getChildAt(i).findViewById(R.id.textView3)).getText().equals(find.getString(kind))) {
                options.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void pharmaciesWithinOneKilometreAreListed() throws Exception {
        Activity find = find("fay@example.org");
        tick(find, R.string.find_map_option_pharmacy);
        // Picks a distance option; the test's name puts the expected range at one kilometre.
        click(find, R.id.btn_option2_text);
        click(find, R.id.search_button);
        Activity map = next(find);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        // The fix arrives after the map screen has started, so its search runs from this point.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Waits on one expected place and reports the whole screen text on failure; the later
        // checks read a single snapshot.
        assertTrue(screenText(map), waitFor(() -> screenText(map).contains("Riverside Pharmacy")));
        String shown = screenText(map);
        assertTrue(shown.contains("Central Pharmacy"));
        // Too far (the suburb) or of another kind (the hospital).
        assertFalse(shown.contains("Suburb Pharmacy"));
        assertFalse(shown.contains("City Hospital"));
    }

    /** Held sideways, the list of kinds scrolls: the rows scrolled into view show unticked the kinds not ticked. */
    @Test
    @Config(qualifiers = "+land")
    public void rowsScrolledIntoViewShowOnlyTheKindsTicked() throws Exception {
        Activity find = find("hal@example.org");
        ListView options = find.findViewById(R.id.option_list_view);
        // Ticks the first row; the check below expects only the doctor kind to be ticked, so that
        // row must be the doctor's.
        click(options.getChildAt(0));
        // the user's thumb moves the list up to its end, half a list at a time
        while (options.getLastVisiblePosition() < options.getCount() - 1) {
            options.scrollListBy(options.getHeight() / 2);
        }
        String doctor = find.getString(R.string.find_map_option_doctor);
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            CharSequence kind = ((TextView) row.findViewById(R.id.textView3)).getText();
            // Each visible row must be ticked exactly when its label is the doctor kind; the kind
            // is the failure message.
            assertEquals(kind.toString(), doctor.contentEquals(kind), ((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
        }
    }

    @Test
    public void noKindChosenOpensNoMap() throws Exception {
        Activity find = find("gus@example.org");
        click(find, R.id.search_button);
        assertEquals(find.getString(R.string.find_map_no_option_toast), ShadowToast.getTextOfLatestToast());
        // No map screen was started, because the search is refused before leaving.
        assertNull(shadowOf(find).getNextStartedActivity());
    }
}

/*
 * Tests the home screen's health grid and the checks that run on signing in. The tap helper clicks
 * an icon's grid cell and returns the intent home then starts. The first tap of a module icon goes
 * through the welcome screen, which itself starts the tutorial; the next tap goes straight to the
 * module. Other tests cover an icon for an external app, a minimum app version served by
 * LocalServer and a phone with no active network. LocalServer.minAppVersion is static and shared,
 * so the test that sets it clears it in finally.
 */
package fr.sybenex.bewellconnect.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.GridView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.zbase.activities.BaseWelcomeActivity;
import fr.sybenex.localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static fr.sybenex.bewellconnect.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H1 the home grid, A7 the minimum-version gate, H11 the no-internet notice. */
public class HomeTest extends AppTest {

    @Before
    public void freshApp() {
        AppDriver.fresh();
    }

    private static Intent tap(HomeActivity home, ShelfIcons icon) {
        GridView grid = home.findViewById(R.id.gv_health);
        // The cell's position is the icon's index in healthIcons(), so the grid is taken to list
        // the icons in that order.
        int position = Arrays.asList(ShelfIcons.healthIcons()).indexOf(icon);
        // A fresh cell view is built from the adapter, with the position passed as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Robolectric removes the intent it returns from the queue, so each call yields a later
        // start or null.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void gridOpensWelcomeFirstThenTheModule() throws Exception {
        HomeActivity home = AppDriver.signedIn("gil@example.org");
        Intent first = tap(home, ShelfIcons.MY_THERMO);
        assertEquals(BaseWelcomeActivity.class.getName(), first.getComponent().getClassName());
        // The welcome screen is launched with the intent that started it, so it knows which module
        // it leads to.
        Activity welcome = AppDriver.launch(BaseWelcomeActivity.class, first);
        Intent[] tutorial = new Intent[1];
        // A one-slot array lets the lambda keep the intent; the welcome starts its tutorial only
        // after some delay, so the start is polled.
        assertTrue(waitFor(() -> (tutorial[0] = shadowOf(welcome).getNextStartedActivity()) != null));
        assertEquals("fr.sybenex.bewellconnect.mythermo.activities.TermoModelTutorialActivity",
                tutorial[0].getComponent().getClassName());
        // With the welcome already shown, a second tap of the same icon opens the module's main
        // screen directly.
        assertEquals(Module.TERMO.mainActivity.getName(), tap(home, ShelfIcons.MY_THERMO).getComponent().getClassName());
    }

    /** The phone turned while a module's welcome screen shows: the module's first screen opens once. */
    @Test
    public void welcomeTurnedOpensTheModuleOnce() throws Exception {
        HomeActivity home = AppDriver.signedIn("kai@example.org");
        ActivityController<BaseWelcomeActivity> welcome =
                Robolectric.buildActivity(BaseWelcomeActivity.class, tap(home, ShelfIcons.MY_THERMO)).setup();
        // Recreating the activity stands in for turning the phone while the welcome screen shows.
        welcome.recreate();
        AppDriver.idle(4000);
        assertNotNull(shadowOf(welcome.get()).getNextStartedActivity());
        // A second start would mean the old and new instances both opened the module.
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
        welcome.pause().stop().destroy();
    }

    @Test
    public void externalAppIconLaunchesTheAppOrTellsItIsMissing() throws Exception {
        HomeActivity home = AppDriver.signedIn("hal@example.org");
        // With no such app installed, the tap only shows a toast.
        tap(home, ShelfIcons.MY_TENS);
        assertEquals(home.getString(R.string.play_store_not_found_or_disabled), ShadowToast.getTextOfLatestToast());

        String app = home.getString(R.string.mytens_packagename);
        ComponentName main = new ComponentName(app, app + ".Main");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(main);
        // MAIN with the LAUNCHER category is the pair Android uses to find an app's launch screen.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertEquals(main, tap(home, ShelfIcons.MY_TENS).getComponent());
    }

    @Test
    public void outdatedAppMustUpdate() throws Exception {
        // Set before signing in, so the version check made at sign-in sees it.
        LocalServer.minAppVersion = "2.4.0";
        try {
            HomeActivity home = AppDriver.signedIn("ivy@example.org");
            assertTrue(waitFor(() -> AppDriver.dialogText().contains(home.getString(R.string.profile_update_required_message))));
            AppDriver.clickDialog(home.getString(R.string.profile_update_required_title));
            Intent store = shadowOf(home).getNextStartedActivity();
            // The store is opened on the app's own package.
            assertEquals(Uri.parse("market://details?id=" + home.getPackageName()), store.getData());
            // The update dialog is still shown after the store opens, so it cannot be dismissed
            // this way.
            assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains(home.getString(R.string.profile_update_required_message)));
        } finally {
            LocalServer.minAppVersion = null;
        }
    }

    @Test
    public void offlineHomeSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app sees no connection from the start of sign-in.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = AppDriver.signedIn("jo@example.org");
        assertTrue(waitFor(() -> AppDriver.screenText(home).contains(home.getString(R.string.general_no_internet_connection))));
    }
}

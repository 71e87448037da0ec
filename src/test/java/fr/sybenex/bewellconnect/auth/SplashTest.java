package fr.sybenex.bewellconnect.auth;

import android.widget.ListView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.auth.activities.LoginActivity;
import fr.sybenex.bewellconnect.auth.activities.SplashScreenActivity;
import fr.sybenex.bewellconnect.auth.privacypolicy.PrivacyPolicyActivity;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.profile.activities.ProfileListActivity;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileIntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1: the splash logs a saved user in by itself and routes on by the account's state; with nothing saved, to login. */
public class SplashTest extends AppTest {

    @Before
    public void freshApp() {
        AppDriver.fresh();
    }

    @Test
    public void savedUserIsLoggedInAndReachesHome() throws Exception {
        HomeActivity home = AppDriver.signedIn("ann@example.org");
        assertTrue(home.findViewById(android.R.id.content).isShown());
    }

    @Test
    public void routesByAccountState() throws Exception {
        android.app.Activity splash = AppDriver.launch();
        assertTrue(AppDriver.screenText(splash).contains(splash.getString(R.string.splash_app_name)));
        assertTrue(AppDriver.next(splash) instanceof LoginActivity);

        AppDriver.account("terms@example.org", false, true);
        AppDriver.remember("terms@example.org");
        assertTrue(AppDriver.next(AppDriver.launch()) instanceof PrivacyPolicyActivity);

        AppDriver.account("new@example.org", true, false);
        AppDriver.remember("new@example.org");
        assertTrue(AppDriver.next(AppDriver.launch()) instanceof ProfileIntroActivity);

        // The saved password no longer logs in (changed elsewhere): the login screen.
        AppDriver.remember("new@example.org");
        fr.sybenex.bewellconnect.zbase.data.Dao.auth().saveCredentials("new@example.org", "changed-elsewhere");
        assertTrue(AppDriver.next(AppDriver.launch()) instanceof LoginActivity);

        // Profiles but none picked yet: the list, and a pick opens home.
        AppDriver.account("list@example.org", true, true);
        AppDriver.remember("list@example.org");
        android.app.Activity list = AppDriver.next(AppDriver.launch());
        assertTrue(list instanceof ProfileListActivity);
        ListView profiles = list.findViewById(R.id.lv_profiles);
        assertTrue(AppDriver.waitFor(() -> profiles.getAdapter() != null && profiles.getAdapter().getCount() == 1));
        profiles.performItemClick(profiles.getAdapter().getView(0, null, profiles), 0, 0);
        assertTrue(AppDriver.next(list) instanceof HomeActivity);
    }

    /** The saved user's current profile was deleted elsewhere and the account has none left: the profile intro. */
    @Test
    public void currentProfileDeletedElsewhereLeadsToTheIntro() throws Exception {
        AppDriver.signedIn("del@example.org");
        String id = fr.sybenex.bewellconnect.zbase.data.Dao.profile().getCurrentProfileId();
        AppDriver.http("DELETE", "profile?idList=" + id,
                fr.sybenex.bewellconnect.zbase.data.Dao.auth().getLoginToken().access_token, "application/json", "");
        assertTrue(AppDriver.next(AppDriver.launch()) instanceof ProfileIntroActivity);
    }

    /** The user leaves the splash before its three seconds are up: no screen opens afterwards. */
    @Test
    public void splashLeftEarlyOpensNothingLater() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.pause().stop().destroy();
        AppDriver.idle(4000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}

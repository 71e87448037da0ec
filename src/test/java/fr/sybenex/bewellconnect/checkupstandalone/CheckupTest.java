/*
 * Checks two ways into the app other than the usual launch: an activation link, first resolved
 * through the package manager as a browser would resolve it and then launched, and the emergency
 * call screen, found among the app's launcher entries and started from its icon. Assertions look
 * at what the package manager resolves, the text of the dialog shown, and the intents the screens
 * start.
 */
package fr.sybenex.bewellconnect.checkupstandalone;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import fr.sybenex.bewellconnect.AppConfig;
import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.auth.activities.LoginActivity;
import fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.activities.CheckUpWelcomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static fr.sybenex.bewellconnect.AppDriver.dialogText;
import static fr.sybenex.bewellconnect.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K1: an activation code from a link, refused by the subscription store with its message; K2: the check-up call screen. */
public class CheckupTest extends AppTest {

    /**
     * Every test starts from AppDriver.fresh().
     */
    @Before
    public void freshApp() {
        AppDriver.fresh();
    }

    /** A web link as a browser hands it on, offered to this app alone. */
    private static Intent link(String url) {
        // setPackage limits resolution to this app, so an empty query result below means the app
        // declares no handler for that URL.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static Activity openLink(String code) {
        // Resolution is checked before launching, because launching the class directly would
        // succeed whatever the manifest declares; this ties the activation host to the welcome
        // screen.
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link("https://activation/" + code), 0);
        assertEquals(CheckUpWelcomeScreen.class.getName(), found.activityInfo.name);
        return AppDriver.launch(CheckUpWelcomeScreen.class, link("https://activation/" + code));
    }

    @Test
    public void activationCodeIsRefusedWithTheStoresMessage() throws Exception {
        AppDriver.signedIn("kai@example.org");
        openLink("GIFT42");
        // The refusal names GIFT42, which shows that the code from the link's path reached the
        // check.
        assertTrue(waitFor(() -> dialogText().contains("The activation code GIFT42 is not valid: no paid subscription")));
    }

    @Test
    public void activationCodeOfALoggedOutUserWaitsForTheLogin() throws Exception {
        Activity welcome = openLink("GIFT43");
        // With no user signed in, the welcome screen must hand over to login with the deep-link
        // flag set and finish itself.
        Intent login = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(CheckUpWelcomeScreen.OPEN_FROM_DEEP_LINK, false));
        assertTrue(welcome.isFinishing());
        // other web links are not the app's
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link("https://www.example.org/GIFT43"), 0).isEmpty());
        // Another host, and the activation host with an empty code, must both resolve to nothing.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link("https://activation/"), 0).isEmpty());
    }

    @Test
    public void callScreenDialsTheEmergencyNumber() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // the phone's launcher lists the call screen beside the app, and starts it from its icon
        Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Keeps the launcher entry whose class is the call activity; if none matches, entry stays
        // null and the launch below throws, failing the test.
        ActivityInfo entry = null;
        for (ResolveInfo found : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(icon, 0)) {
            entry = found.activityInfo.name.equals(CheckupStandaloneCallActivity.class.getName()) ? found.activityInfo : entry;
        }
        Activity call = AppDriver.launch(CheckupStandaloneCallActivity.class, icon.setClassName(entry.packageName, entry.name));
        assertTrue(dialogText().contains(call.getString(R.string.emergency_dialog_title)));
        // The button's label is the call string, a space, then the configured emergency number,
        // and it must match exactly to be clicked.
        AppDriver.clickDialog(call.getString(R.string.call) + " " + AppConfig.getEmergencyNumber());
        Intent[] dial = new Intent[1];
        // The assignment inside the lambda stores the started intent in the array, so it can be
        // checked once waitFor returns.
        assertTrue(waitFor(() -> (dial[0] = shadowOf(call).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_DIAL, dial[0].getAction());
        assertEquals(Uri.parse("tel:" + AppConfig.getEmergencyNumber()), dial[0].getData());
        assertTrue(call.isFinishing());
    }
}

/*
 * Checks the navigation drawer from a signed-in home. Each general item must start its screen.
 * Help must copy the device id and link the FAQ and licence pages built from the server.url
 * property. The emergency item must offer to dial the configured number, and a dialog closed with
 * Back must not return after the activity is recreated. In a module, the drawer's footer turns
 * between the module's settings and the general ones. Log out must clear the token and open login
 * with the saved e-mail and password filled in.
 */
package fr.sybenex.bewellconnect.zbase.navigation;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;

import fr.sybenex.bewellconnect.AppConfig;
import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.auth.activities.LoginActivity;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.find.activities.FindActivity;
import fr.sybenex.bewellconnect.general.activities.LicenceActivity;
import fr.sybenex.bewellconnect.help.activities.HelpActivity;
import fr.sybenex.bewellconnect.help.activities.HelpWebViewActivity;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.myecg.EcgMeasureTest;
import fr.sybenex.bewellconnect.myecg.activities.EcgMainActivity;
import fr.sybenex.bewellconnect.profile.activities.ProfileListActivity;
import fr.sybenex.bewellconnect.settings.activities.SettingsActivity;
import fr.sybenex.bewellconnect.share.activities.ShareActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils.MenuEnum;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static fr.sybenex.bewellconnect.AppDriver.menu;
import static fr.sybenex.bewellconnect.AppDriver.next;
import static fr.sybenex.bewellconnect.AppDriver.screenText;
import static fr.sybenex.bewellconnect.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's general items, H7 help, H8 the licence page, H9 the emergency call, and log out. */
public class DrawerTest extends AppTest {

    /**
     * Every test starts from a fresh app state.
     */
    @Before
    public void freshApp() {
        AppDriver.fresh();
    }

    @Test
    public void generalItemsOpenTheirScreens() throws Exception {
        HomeActivity home = AppDriver.signedIn("kim@example.org");
        // Pairs each menu item with the activity it must start. Object[][] holds both kinds, and
        // the shop item opens the help web view.
        Object[][] targets = {{MenuEnum.PROFILES, ProfileListActivity.class}, {MenuEnum.SHARE, ShareActivity.class},
                {MenuEnum.FIND, FindActivity.class}, {MenuEnum.SETTINGS, SettingsActivity.class},
                {MenuEnum.HELP, HelpActivity.class}, {MenuEnum.SHOP, HelpWebViewActivity.class}};
        for (Object[] target : targets) {
            menu(home, target[0]);
            // Each started intent is taken off the queue, so every pass reads only its own. Home
            // stays the activity that is tapped.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(target[0].toString(), ((Class<?>) target[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void helpListsTheServersPagesAndCopiesTheDeviceId() throws Exception {
        // A known device id is set before sign-in, so the copy button has a fixed value to put on
        // the clipboard.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        HomeActivity home = AppDriver.signedIn("lea@example.org");
        menu(home, MenuEnum.HELP);
        Activity help = next(home);
        // The FAQ row comes in later, so the test waits until it is shown.
        assertTrue(waitFor(() -> screenText(help).contains(help.getString(R.string.help_lbl_faq))));
        AppDriver.click(help, R.id.txt_copy_android_id);
        ClipboardManager clipboard = (ClipboardManager) help.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a1b2c3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(help.getString(R.string.help_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        java.util.ArrayList<android.view.View> faq = new java.util.ArrayList<>();
        help.getWindow().getDecorView().findViewsWithText(faq, help.getString(R.string.help_lbl_faq), android.view.View.FIND_VIEWS_WITH_TEXT);
        faq.get(0).performClick();
        Activity page = next(help);
        // The expected URL starts from the server.url property, so it follows whatever server base
        // the run sets.
        assertEquals(System.getProperty("server.url") + "api.services/pages/faq_url_en", page.getIntent().getStringExtra(HelpActivity.KEY_URL));
    }

    @Test
    public void helpsLicenceRowLoadsTheServersAgreement() throws Exception {
        HomeActivity home = AppDriver.signedIn("max@example.org");
        menu(home, MenuEnum.HELP);
        Activity help = next(home);
        assertTrue(waitFor(() -> screenText(help).contains(help.getString(R.string.licence_agreement))));
        java.util.ArrayList<android.view.View> row = new java.util.ArrayList<>();
        help.getWindow().getDecorView().findViewsWithText(row, help.getString(R.string.licence_agreement), android.view.View.FIND_VIEWS_WITH_TEXT);
        row.get(0).performClick();
        Activity licence = next(help);
        assertTrue(licence instanceof LicenceActivity);
        // The licence page's WebView is found by walking the view tree.
        WebView web = (WebView) findWebView(licence.getWindow().getDecorView());
        assertEquals(System.getProperty("server.url") + "api.services/pages/license_agreement_url_en", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Searches depth first in child order. It returns the first WebView it meets, or null if the
     * tree has none.
     */
    private static android.view.View findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void emergencyDialsTheNumber() throws Exception {
        HomeActivity home = AppDriver.signedIn("ned@example.org");
        // CALL_PHONE is granted before the tap, so the emergency path runs with that permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        menu(home, MenuEnum.EMERGENCY);
        assertTrue(AppDriver.dialogText().contains(home.getString(R.string.emergency_dialog_title)));
        // The dialog's call button is labelled with the call text, a space and the configured
        // number.
        AppDriver.clickDialog(home.getString(R.string.call) + " " + AppConfig.getEmergencyNumber());
        Intent[] dial = new Intent[1];
        // The dial intent may come later, so the test polls for it.
        assertTrue(waitFor(() -> (dial[0] = shadowOf(home).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_DIAL, dial[0].getAction());
        // The intent must carry a tel: URI with that same number.
        assertEquals(Uri.parse("tel:" + AppConfig.getEmergencyNumber()), dial[0].getData());
    }

    /** In a module, the drawer's footer names the menu it turns to, the module's settings then the general ones, on a tint of the module's colour. */
    @Test
    public void footerTurnsBetweenTheModuleAndTheGeneralMenus() throws Exception {
        EcgMainActivity ecg = EcgMeasureTest.open(AppDriver.signedIn("quinn@example.org"));
        ((DrawerLayout) ecg.findViewById(R.id.drawer_layout)).openDrawer(ecg.findViewById(R.id.drawer_container));
        View footer = ecg.findViewById(R.id.footer_container);
        TextView label = footer.findViewById(R.id.txt_menu_item);
        // The footer label is the module's name, then a line break, then the settings text.
        String moduleSettings = Module.ECG.displayedName + "\n" + ecg.getString(R.string.settings);
        assertEquals(moduleSettings, label.getText().toString());
        AppDriver.click(footer);
        assertEquals(ecg.getString(R.string.menu_general_settings), label.getText().toString());
        int ecgColor = ecg.getResources().getColor(Module.ECG.color);
        // The background must be the module colour at alpha 28 out of 255, keeping its red, green
        // and blue.
        assertEquals(Color.argb(28, Color.red(ecgColor), Color.green(ecgColor), Color.blue(ecgColor)),
                ((ColorDrawable) label.getBackground()).getColor());
        // The second tap on the footer comes 400 ms after the first.
        AppDriver.idle(400);
        AppDriver.click(footer);
        assertEquals(moduleSettings, label.getText().toString());
    }

    /** The emergency dialog closed with Back stays closed when the phone is turned. */
    @Test
    public void emergencyDialogClosedWithBackStaysClosedWhenThePhoneTurns() throws Exception {
        AppDriver.signedIn("pia@example.org");
        // This test builds its own HomeActivity controller, because recreate needs one. The
        // earlier signedIn call provides the session.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        menu(home.get(), MenuEnum.EMERGENCY);
        assertTrue(AppDriver.dialogText().contains(home.get().getString(R.string.emergency_dialog_title)));
        // The looper is idled after Back so that the dismissal takes effect before the check.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty dialog text means no dialog is showing.
        assertEquals("", AppDriver.dialogText());
        // Recreating the activity acts like turning the phone; the dialog must not come back.
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", AppDriver.dialogText());
    }

    @Test
    public void logOutLeavesForTheLoginScreen() throws Exception {
        HomeActivity home = AppDriver.signedIn("ola@example.org");
        menu(home, MenuEnum.LOG_OUT);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly new task plus clear task; any extra flag fails.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertNull(Dao.auth().getLoginToken());
        // Launches the app again from the start and steps past the first screen, which must now be
        // login.
        Activity next = next(AppDriver.launch());
        assertTrue(next instanceof LoginActivity);
        // The password was saved: the login screen shows the account's e-mail and password again.
        assertEquals("ola@example.org", ((android.widget.TextView) next.findViewById(R.id.edt_mail)).getText().toString());
        assertEquals(AppDriver.PASSWORD, ((android.widget.TextView) next.findViewById(R.id.edt_passwd)).getText().toString());
    }
}

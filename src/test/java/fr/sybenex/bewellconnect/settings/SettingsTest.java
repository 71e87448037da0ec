/*
 * Changes the language to French, picks imperial units, a blood-pressure mode and the share-data
 * choice, then saves. It expects home to be started again. A new settings screen is then launched
 * to prove that every choice was kept. The checks look at the stored local weight unit, at the
 * analytics agreement on the account the server returns, and at the help screen, which must now
 * list its French pages.
 */
package fr.sybenex.bewellconnect.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.settings.activities.SettingsActivity;
import fr.sybenex.bewellconnect.settings.units.UnitTable;
import fr.sybenex.bewellconnect.share.data.holders.AccountInfoResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils.MenuEnum;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

import static fr.sybenex.bewellconnect.AppDriver.click;
import static fr.sybenex.bewellconnect.AppDriver.next;
import static fr.sybenex.bewellconnect.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H3: language, units, blood-pressure mode and analytics, saved and kept for the next start of the screen. */
public class SettingsTest extends AppTest {

    /**
     * Each test starts from a fresh app state, so no earlier sign-in or settings carry over.
     */
    @Before
    public void freshApp() {
        AppDriver.fresh();
    }

    /**
     * Returns the first view in the window whose text matches. If there is no match, found.get(0)
     * throws instead of returning null.
     */
    private static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void choicesAreSavedAndKept() throws Exception {
        HomeActivity home = AppDriver.signedIn("pia@example.org");
        AppDriver.menu(home, MenuEnum.SETTINGS);
        Activity settings = next(home);
        click(settings, R.id.lay_language);
        // French is chosen in the language dialog, then confirmed with its OK button.
        AppDriver.clickDialog(settings.getString(R.string.french));
        AppDriver.clickDialog(settings.getString(R.string.general_ok));
        withText(settings, "Imperial").performClick();
        click(settings, R.id.rb_mam_measurement);
        click(settings, R.id.rb_share_data);
        ((android.view.ViewGroup) ((android.view.ViewGroup) settings.findViewById(R.id.lay_container)).getChildAt(0))
                .getChildAt(2).performClick();
        // The header click just above must start HomeActivity. The one-element array lets the
        // polling lambda hand back the intent it found.
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = shadowOf(settings).getNextStartedActivity()) != null));
        assertEquals(HomeActivity.class.getName(), started[0].getComponent().getClassName());

        // A new instance reads what was stored, not the state of the screen just used.
        Activity again = AppDriver.launch(SettingsActivity.class, new Intent());
        assertEquals(again.getString(R.string.french), ((android.widget.TextView) again.findViewById(R.id.txt_selected_language)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_mam_measurement)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_share_data)).isChecked());
        // The unit is read as an int under "weight", with 0 when it is absent. A missing value
        // therefore fails against the imperial id. The cast boxes it so that both sides compare as
        // Integer objects.
        assertEquals(UnitTable.getImperialUnits().get("weight"), (Integer) Dao.settings().localDao().getInt("weight", 0));
        AccountInfoResponse[] info = new AccountInfoResponse[1];
        // The account is fetched asynchronously. Only success fills the array, so a failure leaves
        // it null and the waitFor below fails.
        Dao.account().fetchAccountInfo(new DataOperationListener<AccountInfoResponse, Exception>() {
            @Override
            public void onDataSuccess(AccountInfoResponse result) {
                info[0] = result;
            }
        });
        // The analytics choice is checked on what the server returns, not only on local state.
        assertTrue(waitFor(() -> info[0] != null) && info[0].isMixPanelAgreed());
        // The language is the app's: help now lists the French pages.
        Activity help = AppDriver.launch(fr.sybenex.bewellconnect.help.activities.HelpActivity.class, new Intent());
        assertTrue(waitFor(() -> AppDriver.screenText(help).contains(help.getString(R.string.help_lbl_mentions_legale_de_produit))));
    }
}

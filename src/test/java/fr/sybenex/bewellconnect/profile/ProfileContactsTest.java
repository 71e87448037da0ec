/*
 * Two tests walk the overview's contacts tab with ProfileForm's helpers. Each signs in with a
 * fresh account, opens the overview from the home header, selects tab index 2 and opens the
 * editor, then adds a contact on its own screen. Results are not passed between activities by
 * themselves here, so every child screen's result is handed back with ProfileForm.returnTo before
 * the caller is checked. The editor's next button saves the profile, and each test waits for the
 * editor to finish before reading the overview.
 */
package fr.sybenex.bewellconnect.profile;

import android.app.Activity;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.profile.activities.ProfileV2Activity;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileEditContactActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P3 and P4: the profile overview, and an emergency contact added from it through the profile editor. */
public class ProfileContactsTest extends AppTest {

    @Test
    public void contactAddedFromTheOverviewIsShownThere() throws Exception {
        HomeActivity home = ProfileForm.signedIn("contacts@example.com");
        Activity overview = ProfileForm.overview(home);
        assertTrue(overview instanceof ProfileV2Activity);
        String shown = AppDriver.screenText(overview);
        // Passing the screen text as the message shows what was rendered if either check fails.
        assertTrue(shown, shown.contains("Eve Stone") && shown.contains("No contacts"));

        ((TabLayout) overview.findViewById(R.id.tl_profile_edit)).getTabAt(2).select();
        Activity editor = ProfileForm.editor(overview);
        AppDriver.click(editor, R.id.add_contact);
        Activity contact = AppDriver.next(editor);
        assertTrue(contact instanceof ProfileEditContactActivity);
        ProfileForm.fill(contact, R.id.input_first_name, "Bob");
        ProfileForm.fill(contact, R.id.input_last_name, "Lee");
        ProfileForm.fill(contact, R.id.input_mobile, "0612345678");
        ProfileForm.fill(contact, R.id.input_email, "bob@example.com");
        AppDriver.click(contact, R.id.tv_save);
        // Without this call the editor never learns of the contact, and its list count below would
        // stay at zero.
        ProfileForm.returnTo(editor, contact);
        // One row proves the returned result reached the editor's list. The overview shows the
        // contact only after the editor saves.
        assertEquals(1, ((ListView) editor.findViewById(R.id.lv_contacts)).getAdapter().getCount());

        AppDriver.click(editor, R.id.tv_next);
        Activity saved = editor;
        // If saving fails, the message reports whatever dialog the editor raised.
        assertTrue("not saved: " + AppDriver.dialogText(), AppDriver.waitFor(saved::isFinishing));
        ProfileForm.returnTo(overview, editor);
        // The overview's text is polled, because it may update only after the saved profile comes
        // back.
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(overview).contains("Bob Lee")));
    }

    /** P4: a contact opened again and saved keeps the relationship picked for it, the list left untouched. */
    @Test
    public void contactOpenedAgainKeepsItsRelationship() throws Exception {
        HomeActivity home = ProfileForm.signedIn("relation@example.com");
        Activity overview = ProfileForm.overview(home);
        ((TabLayout) overview.findViewById(R.id.tl_profile_edit)).getTabAt(2).select();
        Activity editor = ProfileForm.editor(overview);
        AppDriver.click(editor, R.id.add_contact);
        Activity contact = AppDriver.next(editor);
        ProfileForm.fill(contact, R.id.input_first_name, "Bob");
        ProfileForm.fill(contact, R.id.input_last_name, "Lee");
        ProfileForm.fill(contact, R.id.input_email, "bob@example.com");
        // Family, the second relationship of the list
        BetterSpinner relations = contact.findViewById(R.id.sp_relation);
        // The spinner's listener expects an AdapterView over its items. A new ListView on the
        // spinner's own adapter serves that role, so position 1 resolves to the second
        // relationship without opening the dropdown.
        ListView shown = new ListView(contact);
        shown.setAdapter(relations.getAdapter());
        // The listener is called directly with a null view and position and id both 1, which
        // selects the relationship the comment above names.
        relations.getOnItemClickListener().onItemClick(shown, null, 1, 1);
        AppDriver.click(contact, R.id.tv_save);
        ProfileForm.returnTo(editor, contact);

        ListView contacts = editor.findViewById(R.id.lv_contacts);
        // Waits for the row to be laid out, since getChildAt needs a child view to exist.
        assertTrue(AppDriver.waitFor(() -> contacts.getChildCount() == 1));
        // The click goes to the row's contact view, which reopens that contact in a new edit
        // screen.
        AppDriver.click(contacts.getChildAt(0).findViewById(R.id.contact));
        Activity again = AppDriver.next(editor);
        // Only the mobile is added on reopening. The relationship is left alone, so seeing Family
        // on the overview shows it survived the second save.
        ProfileForm.fill(again, R.id.input_mobile, "0612345678");
        AppDriver.click(again, R.id.tv_save);
        ProfileForm.returnTo(editor, again);
        AppDriver.click(editor, R.id.tv_next);
        assertTrue("not saved: " + AppDriver.dialogText(), AppDriver.waitFor(editor::isFinishing));
        ProfileForm.returnTo(overview, editor);
        assertTrue(AppDriver.screenText(overview), AppDriver.shows(overview, "Bob Lee", "0612345678"));
        assertTrue(AppDriver.screenText(overview), AppDriver.screenText(overview).contains("Family"));
    }
}

/*
 * Covers the medical history page. The overview first shows no history; then tab index 1 is
 * selected and the editor opened, and its add button starts the pathology picker. One pass taps
 * Select while the server's list is held back. Another waits for the list, picks a disease and
 * returns it. A two-line note with quotes is typed and the profile saved. Both the overview's text
 * and a fresh fetch from the server are then checked.
 */
package fr.sybenex.bewellconnect.profile;

import android.app.Activity;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.adapters.PathologyAdapter;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.profile.activities.v2.SelectPathologyActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.localserver.LocalServer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P5: pathologies picked from the server's list in the editor's medical history page, and a note, shown on the overview. */
public class ProfileHistoryTest extends AppTest {

    @Test
    public void pickedPathologyIsShownOnTheOverview() throws Exception {
        HomeActivity home = ProfileForm.signedIn("history@example.com");
        Activity overview = ProfileForm.overview(home);
        assertTrue(AppDriver.screenText(overview).contains("No medical history"));

        ((TabLayout) overview.findViewById(R.id.tl_profile_edit)).getTabAt(1).select();
        Activity editor = ProfileForm.editor(overview);
        AppDriver.click(editor, R.id.lay_empty_add);
        // Select tapped before the server's list has come: the picker closes, nothing picked.
        Activity early;
        // The picker is started and Select tapped while this thread holds LocalServer's LOCK, so
        // the list cannot have arrived yet. This makes the empty-selection case repeatable.
        synchronized (ReflectionHelpers.getStaticField(LocalServer.class, "LOCK")) {
            early = AppDriver.next(editor);
            AppDriver.click(early, R.id.tv_select);
        }
        // With nothing picked the picker still finishes, and its result is still handed to the
        // editor before the add button is used again.
        assertTrue(early.isFinishing());
        ProfileForm.returnTo(editor, early);

        AppDriver.click(editor, R.id.lay_empty_add);
        Activity picker = AppDriver.next(editor);
        assertTrue(picker instanceof SelectPathologyActivity);
        ListView diseases = picker.findViewById(R.id.listView);
        // More than one row is required, because row 0 is a category header rather than a disease.
        assertTrue(AppDriver.waitFor(() -> diseases.getAdapter() != null && diseases.getAdapter().getCount() > 1));
        // The first row heads the heart category, whose label picks nothing; the second is its first disease.
        diseases.getAdapter().getView(0, null, diseases).findViewById(R.id.txt_name).performClick();
        diseases.getAdapter().getView(1, null, diseases).findViewById(R.id.cb_selected).performClick();
        // Clicking the header's label adds nothing, so exactly one disease is selected.
        assertEquals(1, ((PathologyAdapter) diseases.getAdapter()).getSelectedItems().size());
        AppDriver.click(picker, R.id.tv_select);
        ProfileForm.returnTo(editor, picker);
        // a note of two lines, with quotes
        AppDriver.type(editor, R.id.txt_addNote, "Asthma since 2001\nSays \"mild\"");

        AppDriver.click(editor, R.id.tv_next);
        assertTrue("not saved: " + AppDriver.dialogText(), AppDriver.waitFor(editor::isFinishing));
        ProfileForm.returnTo(overview, editor);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(overview).contains("High blood pressure")));
        assertTrue(!AppDriver.screenText(overview).contains("No medical history"));
        // The note is shown on the overview with its quotes kept.
        assertTrue(AppDriver.screenText(overview), AppDriver.screenText(overview).contains("Says \"mild\""));
        // the server keeps the note as typed
        ProfileListResponse[] read = new ProfileListResponse[1];
        // fetchProfileNoCache asks for the server's copy rather than the cached profile. The
        // answer arrives later, so the test polls until the listener has stored it.
        Dao.profile().fetchProfileNoCache(Dao.profile().getCurrentProfile().getId(), new DataOperationListener<ProfileListResponse, Exception>() {
            @Override
            public void onDataSuccess(ProfileListResponse profile) {
                read[0] = profile;
            }
        });
        assertTrue(AppDriver.waitFor(() -> read[0] != null));
        // The note must return with its newline and both quotes exactly as typed.
        assertEquals("Asthma since 2001\nSays \"mild\"", read[0].getMedicalNote());
    }
}

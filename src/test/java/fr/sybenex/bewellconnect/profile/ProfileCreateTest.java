package fr.sybenex.bewellconnect.profile;

import android.app.Activity;
import android.widget.TextView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.profile.activities.ProfileListActivity;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileEditActivity;
import fr.sybenex.bewellconnect.profile.ui.input.MeasurementValidator;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** P2: a new account creates its first profile through the profile editor; empty required fields are refused. */
public class ProfileCreateTest extends AppTest {

    @Test
    public void firstProfileIsCreatedAndListed() throws Exception {
        Activity intro = ProfileForm.intro("new@example.com");
        AppDriver.click(intro, R.id.tv_create_profile);
        Activity editor = AppDriver.next(intro);
        assertTrue(editor instanceof ProfileEditActivity);

        // A required field left empty is refused: the page stays, its fields say so.
        AppDriver.click(editor, R.id.tv_next);
        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("Please fill in the required fields"));
        AppDriver.clickDialog("OK");
        assertNotNull(((MeasurementValidator) editor.findViewById(R.id.input_first_name)).getEditText().getError());

        ProfileForm.details(editor, "Eve", "Stone", 1, 1985, "62.5", "168");
        assertEquals("69", ((MeasurementValidator) editor.findViewById(R.id.input_step_length)).getValue());
        AppDriver.click(editor, R.id.tv_next);
        AppDriver.click(editor, R.id.tv_next);
        assertEquals("Save", ((TextView) editor.findViewById(R.id.tv_next)).getText().toString());
        AppDriver.click(editor, R.id.tv_next);
        assertTrue("not saved: " + AppDriver.dialogText(), AppDriver.waitFor(editor::isFinishing));

        ProfileForm.returnTo(intro, editor);
        Activity list = AppDriver.next(intro);
        assertTrue(list instanceof ProfileListActivity);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(list).contains("Eve Stone")));
    }
}

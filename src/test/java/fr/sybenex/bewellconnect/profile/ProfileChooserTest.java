/*
 * Drives the profile chooser under Robolectric. ProfileForm.signedIn makes an account whose only
 * profile carries a monitoring key. The home screen then starts the chooser for a result, passing
 * a colour and the scale module as extras, and AppDriver.next yields the started screen. The test
 * waits for the list to load, taps its first row and reads the result the chooser set while
 * finishing, checking the returned profile and its key.
 */
package fr.sybenex.bewellconnect.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.myscale.activities.MyScaleAddManualDataActivity;
import fr.sybenex.bewellconnect.profile.activities.ProfileChooserActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P8: the profile chooser a module opens to assign a measurement (here the scale's, with the extras its screens put)
 * lists the account's profiles and hands the picked one, with its monitoring key, back to the module.
 */
public class ProfileChooserTest extends AppTest {

    @Test
    public void pickedProfileGoesBackToTheModule() throws Exception {
        HomeActivity home = ProfileForm.signedIn("chooser@example.com", "KEY777");
        Intent open = new Intent(home, ProfileChooserActivity.class)
                .putExtra(ProfileChooserActivity.COLOR, Color.BLUE).putExtra(ProfileChooserActivity.MODULE, Module.SCALE);
        // Nothing checks request code 1. The result is read from the chooser's shadow, not through
        // home's onActivityResult.
        home.startActivityForResult(open, 1);
        Activity chooser = AppDriver.next(home);
        assertTrue(AppDriver.screenText(chooser).contains("Whose measurement is it?"));
        ListView profiles = chooser.findViewById(R.id.lv_profiles);
        // The rows arrive asynchronously. Until the profile's name is on screen, getChildAt(0)
        // below could return null and the click would have no row.
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(chooser).contains("Eve Stone")));

        profiles.performItemClick(profiles.getChildAt(0), 0, 0);
        assertTrue(AppDriver.waitFor(chooser::isFinishing));
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The result intent names a component as well as carrying the profile. With Module.SCALE
        // passed in, that component must be the scale's manual data screen.
        assertEquals(MyScaleAddManualDataActivity.class.getName(), result.getComponent().getClassName());
        ProfileListResponse picked = (ProfileListResponse) result.getSerializableExtra(ProfileChooserActivity.SELECTED_PROFILE);
        assertEquals("Eve Stone", picked.getFirstAndLastName());
        // The key given to signedIn must come back unchanged inside the serialized profile.
        assertEquals("KEY777", picked.getMonitoringKey());
    }
}

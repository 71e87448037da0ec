/*
 * Opens the daily activity screen from the profile editor and sets hours on two activity rows
 * through their number picker dialogs. Sixteen hours of sitting alone is refused with a dialog.
 * Adding eight hours without activity makes 24 h 0 min, and the screen then closes. After the
 * editor saves, the stored current profile holds the sitting time in minutes.
 */
package fr.sybenex.bewellconnect.profile;

import android.app.Activity;
import android.widget.NumberPicker;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.profile.activities.ProfileEditDailyActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P7: the daily activity entered from the profile editor; a day that is not 24 hours is refused. */
public class ProfileDailyActivityTest extends AppTest {

    @Test
    public void dayOfActivitiesIsSavedWithTheProfile() throws Exception {
        HomeActivity home = ProfileForm.signedIn("daily@example.com");
        Activity overview = ProfileForm.overview(home);
        Activity editor = ProfileForm.editor(overview);
        AppDriver.click(editor, R.id.daily_activity);
        Activity daily = AppDriver.next(editor);
        assertTrue(daily instanceof ProfileEditDailyActivity);

        // Sixteen hours alone leaves the day short, so saving must raise the dialog instead of
        // finishing.
        pick(daily, R.id.sp_sitting_position, 16);
        AppDriver.click(daily, R.id.tv_save);
        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("less than 24 hours"));
        AppDriver.clickDialog("OK");
        pick(daily, R.id.sp_without_activity, 8);
        assertTrue(AppDriver.screenText(daily).contains("24 h 0 min"));
        AppDriver.click(daily, R.id.tv_save);
        assertTrue(daily.isFinishing());
        // The daily screen's result reaches the editor only through this call. Without it, the
        // editor would save without the picked hours.
        ProfileForm.returnTo(editor, daily);

        AppDriver.click(editor, R.id.tv_next);
        assertTrue("not saved: " + AppDriver.dialogText(), AppDriver.waitFor(editor::isFinishing));
        // 16 hours become 16 * 60 = 960 minutes under the sittingPosition key, compared with zero
        // tolerance.
        assertEquals(16 * 60f, Dao.profile().getCurrentProfile().getDailyActivity().get("sittingPosition"), 0);
    }

    /** Taps the activity's time, picks whole hours and confirms. */
    private static void pick(Activity daily, int row, int hours) {
        // The row's click opens a dialog, and the latest dialog is read at once, before another
        // can replace it.
        AppDriver.click(daily, row);
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // ProfileForm.find searches the dialog's view tree depth-first for the first NumberPicker.
        // A null result would throw here.
        ProfileForm.find(dialog, NumberPicker.class).setValue(hours);
        AppDriver.clickDialog("OK");
    }
}

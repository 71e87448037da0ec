/*
 * Drives the ECG history as a signed-in user would. sent uploads a recording for the current
 * profile through EcgUploader and waits for its success callback, so the server already holds the
 * row when the ECG screen opens. history then turns the main pager to its history page and waits
 * for the list's adapter to fill. The first test lists the recording, opens its PDF report through
 * a view intent, checks the saved file's header and deletes the recording. The second spoils the
 * stored refresh token before asking for the report and expects an error toast.
 */
package fr.sybenex.bewellconnect.myecg;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volleyV2.toolbox.LoginResponse;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ecg.upload.EcgUploader;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.ecg.upload.UploadCallback;
import fr.sybenex.bewellconnect.myecg.activities.EcgMainActivity;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E5: the history of recordings, a recording's report opened from the file host, a recording deleted. */
public class EcgHistoryTest extends AppTest {

    /** A recording of this heart rate sent for the current profile, as the result page sends it. */
    public static void sent(int pulse) {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals yet must set the flag.
        boolean[] done = new boolean[1];
        new EcgUploader(new UploadCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            // An error leaves the flag false, so the wait below times out and the assertion fails
            // the caller.
            @Override
            public void onError() {
            }
        }).upload(Dao.profile().getCurrentProfile().getId(), Dao.profile().getCurrentProfile().getMonitoringKey(),
                "Real-Time", System.currentTimeMillis(), "green", pulse, "", "", "", new byte[]{8, 0, 8, 8, 0, 8});
        assertTrue(AppDriver.waitFor(() -> done[0]));
    }

    /** The ECG screen on its history page. */
    static ListView history(EcgMainActivity ecg) {
        ((ViewPager) ecg.findViewById(R.id.vp_main)).setCurrentItem(1);
        ListView list = ecg.findViewById(R.id.lv_history);
        // The wait's result is not checked here; callers get the list either way and assert on it
        // themselves.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void recordingIsListedItsReportOpensAndItIsDeleted() throws Exception {
        HomeActivity home = AppDriver.signedIn("e5@example.org");
        sent(68);
        EcgMainActivity ecg = EcgMeasureTest.open(home);
        // Granted before the report is asked for; the test later reads the saved report from the
        // app's PDF folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView list = history(ecg);
        assertEquals(1, list.getAdapter().getCount());
        // The adapter can count a row before the ListView has laid it out, and getChildAt(0) needs
        // a laid-out row.
        AppDriver.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        assertEquals("68", ((TextView) list.getChildAt(0).findViewById(R.id.txt_pulse_value)).getText().toString());

        // With only one row, the first view with this id in the activity is that row's show
        // button.
        AppDriver.click(ecg, R.id.iv_list_item_show);
        Intent[] viewer = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait, since
        // getNextStartedActivity hands each intent out once.
        assertTrue(AppDriver.waitFor(() -> (viewer[0] = shadowOf(ecg).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());
        byte[] head = new byte[4];
        assertTrue(viewer[0].getData().toString().endsWith("/file.pdf"));
        try (java.io.InputStream pdf = new java.io.FileInputStream(new java.io.File(AppUtils.getPdfFolder(), "file.pdf"))) {
            pdf.read(head);
        }
        // A PDF file begins with the ASCII bytes "%PDF", so this checks that a report was written,
        // not just that a file name came back.
        assertEquals("%PDF", new String(head, "US-ASCII"));

        AppDriver.click(ecg, R.id.iv_list_item_delete);
        // Deleting asks for confirmation first.
        AppDriver.waitFor(() -> AppDriver.dialogText().contains("Yes"));
        AppDriver.clickDialog("Yes");
        // With its only recording gone, the history shows its empty-state view and the adapter's
        // count drops to 0.
        assertTrue(AppDriver.waitFor(() -> ecg.findViewById(R.id.txt_no_data).getVisibility() == View.VISIBLE));
        assertEquals(0, list.getAdapter().getCount());
    }

    /** The stored refresh token is no longer valid: the report is not fetched, and the row says so and ends its loading. */
    @Test
    public void reportWhoseTokenCannotBeRefreshedShowsAnError() throws Exception {
        HomeActivity home = AppDriver.signedIn("e6@example.org");
        sent(72);
        EcgMainActivity ecg = EcgMeasureTest.open(home);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView list = history(ecg);
        AppDriver.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // The token is spoiled only after the history has loaded, so the listing works and the
        // failure comes with the report request.
        LoginResponse tokens = Dao.auth().getLoginToken();
        tokens.refresh_token = "expired";
        Dao.auth().saveLoginTokens(tokens);

        AppDriver.click(ecg, R.id.iv_list_item_show);
        assertTrue(AppDriver.waitFor(() -> ecg.getString(R.string.myecg_error_occurred).equals(ShadowToast.getTextOfLatestToast())));
        // The row's progress bar being gone shows that the error path also ends the row's loading
        // state.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.progressBar).getVisibility());
    }
}

/*
 * Checks the share screen. The first test builds a report from a chosen module, start date and
 * typed address, previews it and mails it. The second seeds one ECG recording, selects it from the
 * ECG history and shares its report. The third checks that a mistyped address is refused and
 * leaves no contact. The mailTo and previewAndSend helpers are shared: mailTo adds an address
 * through the contacts chooser. previewAndSend waits for a PDF to load, sends it and checks the
 * last mail the local server recorded.
 */
package fr.sybenex.bewellconnect.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.myecg.EcgHistoryTest;
import fr.sybenex.bewellconnect.myecg.EcgMeasureTest;
import fr.sybenex.bewellconnect.share.activities.SharePreviewActivity;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils.MenuEnum;
import fr.sybenex.localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static fr.sybenex.bewellconnect.AppDriver.click;
import static fr.sybenex.bewellconnect.AppDriver.next;
import static fr.sybenex.bewellconnect.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H4: a PDF report of chosen modules and dates, H5: one ECG recording's report; each previewed, then mailed to a chosen address. */
public class ShareTest extends AppTest {

    /**
     * Starts every test from a fresh app, so no earlier account or selection remains.
     */
    @Before
    public void freshApp() {
        AppDriver.fresh();
    }

    @Test
    public void reportIsPreviewedThenMailed() throws Exception {
        HomeActivity home = AppDriver.signedIn("sue@example.org");
        AppDriver.menu(home, MenuEnum.SHARE);
        Activity share = next(home);
        View preview = share.findViewById(R.id.btn_preview);
        // With nothing chosen yet, preview must be off.
        assertFalse(preview.isEnabled());

        // The first module of the list, today as the first day, and one typed address.
        ListView modules = share.findViewById(R.id.lv_what2share);
        // Makes the ListView build its rows, so getChildAt(0) returns a row instead of null.
        shadowOf(modules).populateItems();
        modules.getChildAt(0).findViewById(R.id.ll_container).performClick();
        // Opens the start-date dialog. Its positive button, clicked next, accepts the date it
        // offers.
        click(share, R.id.txt_from);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mailTo(share, "doc@example.org");
        // Preview turns on only after a module, a date and a recipient are all set.
        assertTrue(preview.isEnabled());
        previewAndSend(share, "doc@example.org");
    }

    @Test
    public void oneEcgRecordingIsSharedAsItsReport() throws Exception {
        HomeActivity home = AppDriver.signedIn("ray@example.org");
        // The value 71 given here is what the share screen must show below.
        EcgHistoryTest.sent(71);
        Activity ecg = EcgMeasureTest.open(home);

        // The history page, its share button, the recording, then the validate button.
        ((ViewPager) ecg.findViewById(R.id.vp_main)).setCurrentItem(1);
        ListView list = ecg.findViewById(R.id.lv_history);
        // Exactly one row must appear, the recording just sent.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        ViewGroup header = ecg.findViewById(R.id.lay_header);
        // Children are counted from the end of the header: the third-last is the share button and
        // the second-last is the validate button.
        header.getChildAt(header.getChildCount() - 3).performClick();
        // Runs the work the share click posted before the row is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Builds a fresh view for row 0 and clicks it, which relies on the row's own click
        // listener rather than the list's item listener.
        list.getAdapter().getView(0, null, list).performClick();
        header.getChildAt(header.getChildCount() - 2).performClick();
        Activity share = next(ecg);
        assertTrue(AppDriver.screenText(share).contains("71"));
        mailTo(share, "cardio@example.org");
        previewAndSend(share, "cardio@example.org");
    }

    @Test
    public void mistypedAddressIsRefused() throws Exception {
        HomeActivity home = AppDriver.signedIn("tom@example.org");
        AppDriver.menu(home, MenuEnum.SHARE);
        Activity share = next(home);
        click(share, R.id.ic_add_contacts);
        Activity chooser = next(share);
        click(chooser, R.id.ic_add_email);
        // The address has no domain suffix, so it must be refused.
        AppDriver.type(chooser, R.id.edt_add_email, "doc@example");
        android.widget.TextView field = chooser.findViewById(R.id.edt_add_email);
        // Sends the keyboard's done action, which is when the field is checked.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // String.valueOf turns a null error into "null", so a missing error shows in the failure
        // instead of throwing.
        assertEquals(chooser.getString(R.string.share_invalid_email), String.valueOf(field.getError()));
        ((ViewGroup) chooser.findViewById(R.id.lay_header)).getChildAt(2).performClick();
        // Hands the chooser's result back to the share screen, as returning from it would.
        AppDriver.result(share, chooser);
        // No contact was added, so the count reads zero and preview stays off.
        assertTrue(AppDriver.screenText(share).contains(share.getString(R.string.share_0_contacts_selected)));
        assertFalse(share.findViewById(R.id.btn_preview).isEnabled());
    }

    /** Adds this address in the contacts chooser, as the user types it, and comes back. */
    private static void mailTo(Activity share, String address) {
        click(share, R.id.ic_add_contacts);
        Activity chooser = next(share);
        click(chooser, R.id.ic_add_email);
        AppDriver.type(chooser, R.id.edt_add_email, address);
        ((android.widget.TextView) chooser.findViewById(R.id.edt_add_email)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        ((ViewGroup) chooser.findViewById(R.id.lay_header)).getChildAt(2).performClick();
        AppDriver.result(share, chooser);
        // The accepted address must now be listed on the share screen.
        assertTrue(AppDriver.screenText(share).contains(address));
    }

    /** Opens the preview, waits for the report to show, sends it and checks that it was mailed. */
    private static void previewAndSend(Activity share, String address) {
        click(share, R.id.btn_preview);
        SharePreviewActivity shown = (SharePreviewActivity) next(share);
        // The report has loaded once the web view becomes visible.
        assertTrue(waitFor(() -> shown.findViewById(R.id.webView).getVisibility() == View.VISIBLE));
        // The last URL loaded into the web view must point to a PDF.
        assertTrue(shadowOf((android.webkit.WebView) shown.findViewById(R.id.webView)).getLastLoadedUrl().contains(".pdf"));
        click(shown, R.id.btn_send);
        // Sending is asynchronous, so the test waits for the success toast.
        assertTrue(waitFor(() -> shown.getString(R.string.share_send_email_success).equals(ShadowToast.getTextOfLatestToast())));
        // The last mail the local server recorded must have a "to" whose text is a JSON array
        // holding only this address.
        assertEquals("[\"" + address + "\"]", LocalServer.sentMails().get(LocalServer.sentMails().size() - 1).get("to").toString());
    }
}

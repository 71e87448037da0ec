package fr.sybenex.bewellconnect.mytensio;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.NumberPicker;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T3: a reading entered by hand is sent to the server and shows in the history; an incomplete one is refused. */
@RunWith(RobolectricTestRunner.class)
public class TensioManualDataTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /** Taps the add button of the main screen's header. */
    static Activity add(TensioMainActivity main) {
        TensioScreens.header(main, 2);
        return AppDriver.next(main);
    }

    /** Taps a form row and sets the pickers of the dialog it opens, then OK. */
    static void pick(Activity add, int row, int first, int second) {
        TensioScreens.shown(add, row).findViewById(R.id.container_manual_data).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker one = dialog.findViewById(R.id.np_firstPicker);
        if (one == null) {
            ((NumberPicker) dialog.findViewById(R.id.np_picker)).setValue(first);
        } else {
            one.setValue(first);
            ((NumberPicker) dialog.findViewById(R.id.np_secondPicker)).setValue(second);
        }
        AppDriver.clickDialog(add.getString(android.R.string.ok));
    }

    @Test
    public void manualReadingIsSentAndShowsInTheHistory() throws Exception {
        TensioMainActivity main = TensioScreens.openMain("manual@example.org");
        Activity add = add(main);
        TensioScreens.away(main);
        pick(add, R.id.manual_data_sys_dia, 142, 91);
        pick(add, R.id.manual_data_pulse, 64, 0);
        TensioScreens.header(add, 2);
        AppDriver.waitFor(add::isFinishing);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        TensioScreens.back(main);
        ListView list = main.findViewById(R.id.listView);
        AppDriver.waitFor(() -> TensioScreens.rows(list).contains("142"));
        assertTrue(TensioScreens.rows(list), TensioScreens.rows(list).contains("142") && TensioScreens.rows(list).contains("91") && TensioScreens.rows(list).contains("64"));
    }

    @Test
    public void readingWithoutPulseIsRefused() throws Exception {
        TensioMainActivity main = TensioScreens.openMain("partial@example.org");
        Activity add = add(main);
        pick(add, R.id.manual_data_sys_dia, 130, 85);
        TensioScreens.header(add, 2);
        assertEquals(add.getString(R.string.tensio_add_manual_data_tensio_manadatory), ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
    }
}

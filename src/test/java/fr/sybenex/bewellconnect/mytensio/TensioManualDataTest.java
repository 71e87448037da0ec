/*
 * Covers the manual form of the blood-pressure module in three cases: a full reading entered
 * through TensioScreens.enter, the same steps with the form and main screen paused and resumed in
 * between, and a reading with no pulse that the form refuses.
 */
package fr.sybenex.bewellconnect.mytensio;

import android.app.Activity;
import android.widget.ListView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T3: a reading entered by hand is sent to the server and shows in the history; an incomplete one is refused. */
public class TensioManualDataTest extends AppTest {

    @Test
    public void manualReadingIsSentAndShowsInTheHistory() throws Exception {
        TensioMainActivity main = TensioScreens.openMain("manual@example.org");
        TensioScreens.enter(main, 142, 91, 64);
        ListView list = main.findViewById(R.id.listView);
        AppDriver.waitFor(() -> TensioScreens.rows(list).contains("142"));
        // Each value is checked on its own, since rows joins the row's texts with line breaks and
        // the layout decides where they fall.
        assertTrue(TensioScreens.rows(list), TensioScreens.rows(list).contains("142") && TensioScreens.rows(list).contains("91") && TensioScreens.rows(list).contains("64"));
    }

    @Test
    public void formLeftAndReopenedBeforeValidateStillSendsTheReading() throws Exception {
        TensioMainActivity main = TensioScreens.openMain("away@example.org");
        Activity add = TensioScreens.add(main);
        TensioScreens.away(main);
        TensioScreens.pick(add, R.id.manual_data_sys_dia, 127, 83);
        TensioScreens.pick(add, R.id.manual_data_pulse, 66, 0);
        // Pausing and resuming the form before validating must not close it or lose the picked
        // values.
        TensioScreens.away(add);
        TensioScreens.back(add);
        assertTrue("the form closed before the reading was sent", !add.isFinishing());
        // Index 2 of the form's header is its validate button, the same index as the add button on
        // the main screen.
        TensioScreens.header(add, 2);
        AppDriver.waitFor(add::isFinishing);
        // Robolectric does not pass a finished screen's result back on its own, so it is handed to
        // main here, as in TensioScreens.enter, before main resumes and reloads its list.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        TensioScreens.back(main);
        ListView list = main.findViewById(R.id.listView);
        AppDriver.waitFor(() -> TensioScreens.rows(list).contains("127"));
        assertTrue(TensioScreens.rows(list), TensioScreens.rows(list).contains("127/83"));
    }

    @Test
    public void readingWithoutPulseIsRefused() throws Exception {
        TensioMainActivity main = TensioScreens.openMain("partial@example.org");
        Activity add = TensioScreens.add(main);
        TensioScreens.pick(add, R.id.manual_data_sys_dia, 130, 85);
        // Only systolic and diastolic were picked, so validating shows the mandatory-field toast
        // and the form stays open.
        TensioScreens.header(add, 2);
        assertEquals(add.getString(R.string.tensio_add_manual_data_tensio_manadatory), ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
    }
}

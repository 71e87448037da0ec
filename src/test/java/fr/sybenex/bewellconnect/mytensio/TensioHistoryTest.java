package fr.sybenex.bewellconnect.mytensio;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T4: the history lists the readings; a reading is deleted from the list and from the server. */
@RunWith(RobolectricTestRunner.class)
public class TensioHistoryTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /** Enters a reading by hand from the main screen and comes back to its history. */
    static void enter(TensioMainActivity main, int systolic, int diastolic, int pulse) {
        Activity add = TensioManualDataTest.add(main);
        TensioScreens.away(main);
        TensioManualDataTest.pick(add, R.id.manual_data_sys_dia, systolic, diastolic);
        TensioManualDataTest.pick(add, R.id.manual_data_pulse, pulse, 0);
        TensioScreens.header(add, 2);
        AppDriver.waitFor(add::isFinishing);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        TensioScreens.back(main);
    }

    @Test
    public void readingIsDeletedFromTheList() throws Exception {
        TensioMainActivity main = TensioScreens.openMain("history@example.org");
        enter(main, 150, 95, 80);
        ListView list = main.findViewById(R.id.listView);
        assertTrue(AppDriver.waitFor(() -> TensioScreens.rows(list).contains("150/95")));
        list.getAdapter().getView(0, null, list).performClick();
        View delete = list.getAdapter().getView(0, null, list).findViewById(R.id.iv_list_item_delete);
        assertTrue(delete.getVisibility() == View.VISIBLE);
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.clickDialog(main.getString(R.string.general_yes));
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.txt_no_data).isShown()));
        TensioScreens.away(main);
        TensioScreens.back(main);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 0));
    }
}

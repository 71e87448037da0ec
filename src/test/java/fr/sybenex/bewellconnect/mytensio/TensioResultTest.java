package fr.sybenex.bewellconnect.mytensio;

import android.app.Activity;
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

/** T2: a fresh reading is reviewed, given to a profile from the chooser, sent, and listed in that profile's history. */
@RunWith(RobolectricTestRunner.class)
public class TensioResultTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void singleReadingIsAssignedToTheChosenProfileAndListed() throws Exception {
        TensioMainActivity main = TensioMeasureTest.cuffOn("single@example.org", TensioMode.SINGLE, 118, 76, 64, 1);
        TensioMeasureTest.measure(main);
        TensioScreens.shown(main, R.id.btn_start).performClick();
        Activity result = AppDriver.next(main);
        AppDriver.click(result, R.id.btn_assign_to);
        Activity chooser = AppDriver.next(result);
        ListView profiles = chooser.findViewById(R.id.lv_profiles);
        AppDriver.waitFor(() -> profiles.getAdapter() != null && profiles.getAdapter().getCount() > 0);
        profiles.performItemClick(profiles.getChildAt(0), 0, 0);
        assertTrue(AppDriver.waitFor(chooser::isFinishing));
        shadowOf(result).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        Activity back = AppDriver.next(result);
        ListView list = back.findViewById(R.id.listView);
        AppDriver.waitFor(() -> TensioScreens.rows(list).contains("118"));
        assertTrue(TensioScreens.rows(list), TensioScreens.rows(list).contains("118/76"));
    }
}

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
        TensioMainActivity back = assigned("single@example.org", 118, 76, 64, 1);
        ListView list = back.findViewById(R.id.listView);
        AppDriver.waitFor(() -> TensioScreens.rows(list).contains("118"));
        assertTrue(TensioScreens.rows(list), TensioScreens.rows(list).contains("118/76"));
    }

    /** One cuff reading in single mode, reviewed and given to the profile in the chooser: the main screen it returns to. */
    static TensioMainActivity assigned(String email, double... reading) throws Exception {
        TensioMainActivity main = TensioMeasureTest.cuffOn(email, TensioMode.SINGLE, reading);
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
        return (TensioMainActivity) AppDriver.next(result);
    }
}

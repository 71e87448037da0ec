package fr.sybenex.bewellconnect.mytensio;

import android.app.Activity;
import android.widget.ListView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** T2: a fresh reading is reviewed, given to a profile from the chooser, sent, and listed in that profile's history. */
public class TensioResultTest extends AppTest {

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
        AppDriver.click(main, R.id.btn_start);
        Activity result = AppDriver.next(main);
        AppDriver.assignToFirstProfile(result);
        return (TensioMainActivity) AppDriver.next(result);
    }
}

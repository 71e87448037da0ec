/*
 * Opens the module as a first-time user and pages through the first tutorial to its start button.
 * It then starts from the devices pager, taps through the second tutorial, and checks that the
 * main screen with its start-measure text follows.
 */
package fr.sybenex.bewellconnect.mytensio;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;
import fr.sybenex.bewellconnect.mytensio.activities.TensioSecondTutorialActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T7: the first open of the blood-pressure module walks through its tutorials to the module's main screen. */
public class TensioTutorialTest extends AppTest {

    @Test
    public void firstOpenWalksThroughTheTutorialsToTheMainScreen() throws Exception {
        // With returning false the module is not saved to the profile before the tap, so the home
        // screen leads into the tutorial.
        Activity first = AppDriver.next(TensioScreens.openTensio("tutorial@example.org", false));
        assertTrue(AppDriver.screenText(first), AppDriver.screenText(first).contains(first.getString(R.string.tensio_tutorial_page_1)));
        ((ViewPager) first.findViewById(R.id.vp_main)).setCurrentItem(3);
        // Idling lets the pager lay out its last page; shown then picks the start button that is
        // visible and sized, since pager pages share ids.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TensioScreens.shown(first, R.id.btn_start_tensio).performClick();
        Activity devices = AppDriver.next(first);
        ((ViewPager) devices.findViewById(R.id.vp_main)).setCurrentItem(2);
        AppDriver.click(devices, R.id.btn_start_tensio);
        Activity steps = AppDriver.next(devices);
        assertEquals(TensioSecondTutorialActivity.class, steps.getClass());
        // Four Next taps are made before Finish is tapped on the second tutorial.
        for (int i = 0; i < 4; i++) {
            AppDriver.click(steps, R.id.btn_next);
        }
        AppDriver.click(steps, R.id.btn_finish);
        Activity main = AppDriver.next(steps);
        assertEquals(TensioMainActivity.class, main.getClass());
        assertTrue(AppDriver.screenText(main), AppDriver.screenText(main).contains(main.getString(R.string.tensio_start_measure)));
    }
}

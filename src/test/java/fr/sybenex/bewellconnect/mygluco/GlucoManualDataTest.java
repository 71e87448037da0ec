package fr.sybenex.bewellconnect.mygluco;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoManualDataActivity;

import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** G2: a reading entered by hand, tagged with the time slot of the day planning, is sent. */
@RunWith(RobolectricTestRunner.class)
public class GlucoManualDataTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void readingEnteredByHandIsSent() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g2@example.org");
        GlucoScreens.enterReading(gluco, "150");
        assertEquals("Measurement sent successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewPager) gluco.findViewById(R.id.vp_main)).getCurrentItem());
    }

    @Test
    public void nothingEnteredIsNotSaved() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g2-empty@example.org");
        GlucoScreens.header(gluco, 4);
        GlucoManualDataActivity manual = (GlucoManualDataActivity) AppDriver.next(gluco);
        AppDriver.waitFor(() -> !"-".equals(GlucoScreens.text(manual, R.id.txt_timeslot)));
        GlucoScreens.header(manual, 2);
        assertEquals("Nothing to save: enter a reading or information first", ShadowToast.getTextOfLatestToast());
        assertFalse(manual.isFinishing());
    }
}

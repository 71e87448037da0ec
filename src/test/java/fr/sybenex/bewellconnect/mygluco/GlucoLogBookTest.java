/*
 * Checks the glucose logbook opened from the drawer. A reading entered by hand appears in it, and
 * a reading tagged with a favourite insulin shows the insulin units on the line after it. The
 * logbook helper opens the logbook, waits for the given reading and returns all of the screen's
 * text, which the tests then search.
 */
package fr.sybenex.bewellconnect.mygluco;

import android.widget.CheckBox;
import android.widget.ListView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoLogBookActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoManualDataActivity;
import fr.sybenex.bewellconnect.mygluco.views.ElvisTabIndicator;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** G8: the logbook table shows the day's readings in their time slot. */
public class GlucoLogBookTest extends AppTest {

    /** The drawer's logbook, once it shows this reading: its texts. */
    private static String logbook(GlucoMainActivity gluco, String reading) {
        AppDriver.menu(gluco, DrawerUtils.MenuEnum.GLUCO_LOGBOOK);
        GlucoLogBookActivity logbook = (GlucoLogBookActivity) AppDriver.next(gluco);
        // Waits until the reading is shown, so the returned text includes it.
        AppDriver.shows(logbook, reading);
        return AppDriver.screenText(logbook);
    }

    @Test
    public void logbookShowsTheReadingsOfTheDay() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g8@example.org");
        GlucoScreens.enterReading(gluco, "142");
        assertTrue(logbook(gluco, "142").contains("142"));
    }

    /** G2 with G4: a reading tagged with a favourite insulin shows its units beside it in the logbook. */
    @Test
    public void readingTaggedWithMedicationShowsItInTheLogbook() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g2-meds@example.org");
        // The 12 given here is the unit count that the final check expects right after 131.
        GlucoScreens.addLantus(gluco, "12");

        GlucoManualDataActivity manual = GlucoScreens.manual(gluco);
        AppDriver.click(manual, R.id.lay_empty_add);
        // The reading of 131 is picked on the first tab.
        GlucoScreens.pick(manual, "131");
        ((ElvisTabIndicator) manual.findViewById(R.id.indicator)).selectTab(1);
        AppDriver.waitFor(() -> true);
        AppDriver.click(manual, R.id.lay_empty_add);
        AppDriver.waitFor(() -> GlucoScreens.dialog(manual) != null);
        ListView meds = GlucoScreens.dialog(manual).getView().findViewById(R.id.lv_contacts);
        ((CheckBox) meds.getAdapter().getView(0, null, meds).findViewById(R.id.cb_selected)).setChecked(true);
        GlucoScreens.dialog(manual).getView().findViewById(R.id.btn_select).performClick();
        AppDriver.waitFor(() -> true);
        AppDriver.header(manual, 2);
        GlucoScreens.confirmAfterMidnight(manual);
        AppDriver.waitFor(manual::isFinishing);

        // "131\n12\n" requires the units to sit on the line directly after the reading.
        assertTrue(logbook(gluco, "131").contains("131\n12\n"));
    }
}

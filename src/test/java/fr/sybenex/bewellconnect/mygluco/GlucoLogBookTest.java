package fr.sybenex.bewellconnect.mygluco;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoLogBookActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoManualDataActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMedicationActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoSettingsActivity;
import fr.sybenex.bewellconnect.mygluco.views.ElvisTabIndicator;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** G8: the logbook table shows the day's readings in their time slot. */
@RunWith(RobolectricTestRunner.class)
public class GlucoLogBookTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void logbookShowsTheReadingsOfTheDay() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g8@example.org");
        GlucoScreens.enterReading(gluco, "142");
        AppDriver.menu(gluco, DrawerUtils.MenuEnum.GLUCO_LOGBOOK);
        GlucoLogBookActivity logbook = (GlucoLogBookActivity) AppDriver.next(gluco);
        AppDriver.waitFor(() -> {
            GlucoScreens.layout(logbook);
            return AppDriver.screenText(logbook).contains("142");
        });
        assertTrue(AppDriver.screenText(logbook).contains("142"));
    }

    /** G2 with G4: a reading tagged with a favourite insulin shows its units beside it in the logbook. */
    @Test
    public void readingTaggedWithMedicationShowsItInTheLogbook() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g2-meds@example.org");
        AppDriver.menu(gluco, DrawerUtils.MenuEnum.GLUCO_SETTINGS);
        GlucoSettingsActivity settings = (GlucoSettingsActivity) AppDriver.next(gluco);
        AppDriver.click(settings, R.id.lay_medication);
        GlucoMedicationActivity favourites = (GlucoMedicationActivity) AppDriver.next(settings);
        AppDriver.waitFor(() -> favourites.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        AppDriver.click(favourites, R.id.txt_add);
        View add = GlucoScreens.dialog(favourites).getView();
        ((EditText) add.findViewById(R.id.edt_name)).setText("Lantus");
        ((EditText) add.findViewById(R.id.edt_units)).setText("12");
        ((GridView) add.findViewById(R.id.gv_colors)).performItemClick(null, 0, 0);
        AppDriver.clickDialog("OK");
        GlucoScreens.header(favourites, 2);
        AppDriver.waitFor(favourites::isFinishing);

        GlucoScreens.header(gluco, 4);
        GlucoManualDataActivity manual = (GlucoManualDataActivity) AppDriver.next(gluco);
        AppDriver.waitFor(() -> !"-".equals(GlucoScreens.text(manual, R.id.txt_timeslot)));
        manual.findViewById(R.id.lay_empty_add).performClick();
        GlucoScreens.pick(manual, "131");
        ((ElvisTabIndicator) manual.findViewById(R.id.indicator)).selectTab(1);
        AppDriver.waitFor(() -> true);
        manual.findViewById(R.id.lay_empty_add).performClick();
        AppDriver.waitFor(() -> GlucoScreens.dialog(manual) != null);
        ListView meds = GlucoScreens.dialog(manual).getView().findViewById(R.id.lv_contacts);
        ((CheckBox) meds.getAdapter().getView(0, null, meds).findViewById(R.id.cb_selected)).setChecked(true);
        GlucoScreens.dialog(manual).getView().findViewById(R.id.btn_select).performClick();
        AppDriver.waitFor(() -> true);
        GlucoScreens.header(manual, 2);
        GlucoScreens.confirmAfterMidnight(manual);
        AppDriver.waitFor(manual::isFinishing);

        AppDriver.menu(gluco, DrawerUtils.MenuEnum.GLUCO_LOGBOOK);
        GlucoLogBookActivity logbook = (GlucoLogBookActivity) AppDriver.next(gluco);
        AppDriver.waitFor(() -> {
            GlucoScreens.layout(logbook);
            return AppDriver.screenText(logbook).contains("131");
        });
        assertTrue(AppDriver.screenText(logbook).contains("131\n12\n"));
    }
}

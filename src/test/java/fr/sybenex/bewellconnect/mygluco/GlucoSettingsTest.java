package fr.sybenex.bewellconnect.mygluco;

import android.app.Activity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMedicationActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoSettingsActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoSettingsDayPlanificationActivity;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** G3 and G4: the day planning and the favourite medications, from the glucose settings. */
@RunWith(RobolectricTestRunner.class)
public class GlucoSettingsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    private static GlucoSettingsActivity settings(GlucoMainActivity gluco) {
        AppDriver.menu(gluco, DrawerUtils.MenuEnum.GLUCO_SETTINGS);
        return (GlucoSettingsActivity) AppDriver.next(gluco);
    }

    private static GlucoSettingsDayPlanificationActivity planning(GlucoSettingsActivity settings) {
        AppDriver.click(settings, R.id.lay_day_planning);
        GlucoSettingsDayPlanificationActivity planning = (GlucoSettingsDayPlanificationActivity) AppDriver.next(settings);
        AppDriver.waitFor(() -> GlucoScreens.text(planning, R.id.txt_waking_up).length() > 0);
        return planning;
    }

    @Test
    public void dayPlanningIsSavedAndShownAgain() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g3@example.org");
        GlucoSettingsActivity settings = settings(gluco);
        GlucoSettingsDayPlanificationActivity planning = planning(settings);
        assertEquals("7:00 AM", GlucoScreens.text(planning, R.id.txt_waking_up));
        CheckedTextView monday = planning.findViewById(R.id.ck_mon);
        assertTrue(!monday.isChecked());
        monday.performClick();
        GlucoScreens.header(planning, 2);
        AppDriver.waitFor(planning::isFinishing);
        assertTrue(planning.isFinishing());

        GlucoSettingsDayPlanificationActivity again = planning(settings(gluco));
        assertTrue(((CheckedTextView) again.findViewById(R.id.ck_mon)).isChecked());
    }

    @Test
    public void favouriteMedicationIsSavedAndListed() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g4@example.org");
        GlucoSettingsActivity settings = settings(gluco);
        AppDriver.click(settings, R.id.lay_medication);
        GlucoMedicationActivity medication = (GlucoMedicationActivity) AppDriver.next(settings);
        AppDriver.waitFor(() -> medication.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        AppDriver.click(medication, R.id.txt_add);
        View dialog = GlucoScreens.dialog(medication).getView();
        ((EditText) dialog.findViewById(R.id.edt_name)).setText("Lantus");
        ((EditText) dialog.findViewById(R.id.edt_units)).setText("10");
        GridView colors = dialog.findViewById(R.id.gv_colors);
        colors.performItemClick(null, 0, 0);
        AppDriver.clickDialog("OK");
        GlucoScreens.header(medication, 2);
        AppDriver.waitFor(medication::isFinishing);

        AppDriver.click(settings, R.id.lay_medication);
        GlucoMedicationActivity again = (GlucoMedicationActivity) AppDriver.next(settings);
        AppDriver.waitFor(() -> {
            GlucoScreens.layout(again);
            return AppDriver.screenText(again).contains("Lantus");
        });
        assertTrue(AppDriver.screenText(again).contains("Lantus"));
    }
}

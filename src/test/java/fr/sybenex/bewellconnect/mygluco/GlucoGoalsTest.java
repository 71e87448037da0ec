package fr.sybenex.bewellconnect.mygluco;

import androidx.viewpager.widget.ViewPager;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;
import fr.sybenex.bewellconnect.mygluco.editgoals.GlucoEditGoalsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** G10: the pre-meal goal changed from the summary is saved and shown there. */
@RunWith(RobolectricTestRunner.class)
public class GlucoGoalsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void changedGoalIsSavedAndShown() throws Exception {
        HomeActivity home = AppDriver.signedIn("g10@example.org");
        GlucoMainActivity gluco = GlucoScreens.tap(home);
        ((ViewPager) gluco.findViewById(R.id.vp_main)).setCurrentItem(0);
        AppDriver.waitFor(() -> true);
        assertEquals("80 - 129", GlucoScreens.text(gluco, R.id.txt_premeal_goal));
        AppDriver.click(gluco, R.id.btn_goal);
        AppDriver.clickDialog("I understand and want to change my goals");
        AppDriver.clickDialog("OK");
        GlucoEditGoalsActivity goals = (GlucoEditGoalsActivity) AppDriver.next(gluco);
        AppDriver.waitFor(() -> GlucoScreens.text(goals, R.id.txt_premeal_value).length() > 0);
        AppDriver.click(goals, R.id.txt_premeal_value);
        GlucoScreens.pick(goals, "90", "140");
        assertEquals("90 - 140", GlucoScreens.text(goals, R.id.txt_premeal_value));
        GlucoScreens.header(goals, 2);
        AppDriver.waitFor(goals::isFinishing);

        GlucoMainActivity again = GlucoScreens.tap(home);
        ((ViewPager) again.findViewById(R.id.vp_main)).setCurrentItem(0);
        AppDriver.waitFor(() -> true);
        assertEquals("90 - 140", GlucoScreens.text(again, R.id.txt_premeal_goal));
    }

    @Test
    public void goalAboveTheHyperLimitIsRefused() throws Exception {
        GlucoMainActivity gluco = GlucoScreens.open("g10-refused@example.org");
        ((ViewPager) gluco.findViewById(R.id.vp_main)).setCurrentItem(0);
        AppDriver.waitFor(() -> true);
        AppDriver.click(gluco, R.id.btn_goal);
        AppDriver.clickDialog("I understand and want to change my goals");
        AppDriver.clickDialog("OK");
        GlucoEditGoalsActivity goals = (GlucoEditGoalsActivity) AppDriver.next(gluco);
        AppDriver.waitFor(() -> GlucoScreens.text(goals, R.id.txt_premeal_value).length() > 0);
        AppDriver.click(goals, R.id.txt_premeal_value);
        GlucoScreens.pick(goals, "90", "200");
        assertEquals("The hyper limit must be above the target range", ShadowToast.getTextOfLatestToast());
        assertEquals("80 - 129", GlucoScreens.text(goals, R.id.txt_premeal_value));
    }
}

package fr.sybenex.bewellconnect.mygluco;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoLogBookActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;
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
}

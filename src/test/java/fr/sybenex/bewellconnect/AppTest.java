package fr.sybenex.bewellconnect;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tests that drive the program: run by Robolectric, with the local server started for the class and
 * the screens that a test opened closed after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void closeScreens() {
        AppDriver.closeScreens();
    }
}

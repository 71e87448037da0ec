package fr.sybenex.bewellconnect.mytensio;

import android.app.Activity;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** T6: the info page shows the default blood-pressure and pulse classification from the server, the pulse danger row from its high red range. */
public class TensioInfoTest extends AppTest {

    @Test
    public void infoPageShowsTheDefaultClassification() throws Exception {
        TensioMainActivity main = TensioScreens.openMain("info@example.org");
        TensioScreens.header(main, 3);
        Activity info = AppDriver.next(main);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(info).contains("Sys: 90 to 138 mmHg")));
        String page = AppDriver.screenText(info);
        assertTrue(page, page.contains("Dia: 60 to 88 mmHg") && page.contains("60 to 99 bpm") && page.contains("> 120 bpm"));
    }
}

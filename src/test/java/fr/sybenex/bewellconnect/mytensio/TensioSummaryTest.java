package fr.sybenex.bewellconnect.mytensio;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** T5: the summary page shows the last, lowest, highest and average readings, and counts irregular heartbeats. */
public class TensioSummaryTest extends AppTest {

    @Test
    public void summaryShowsLastLowestHighestAndAverage() throws Exception {
        TensioMainActivity main = TensioScreens.openMain("summary@example.org");
        TensioScreens.enter(main, 150, 95, 80);
        // From 150/95/80 and 110/70/60, the last and lowest are 110/70 and the highest is 150/95.
        // The averages are (150+110)/2 = 130, (95+70)/2 = 82.5 shown as 83, and (80+60)/2 = 70
        // bpm.
        TensioScreens.enter(main, 110, 70, 60);
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(0);
        // each part of the page comes with its own answer from the server
        assertTrue(AppDriver.screenText(main), AppDriver.shows(main, "110/70 mmHg\n" + main.getString(R.string.general_last_measure),
                "110/70 mmHg\n" + main.getString(R.string.myscale_measure_minimum),
                "150/95 mmHg\n" + main.getString(R.string.myscale_measure_maximum), "130/83 mmHg", "70 bpm"));
    }

    @Test
    public void withoutReadingsTheAverageShowsNoValue() throws Exception {
        TensioMainActivity main = TensioScreens.openMain("noaverage@example.org");
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(0);
        View average = main.findViewById(R.id.lay_blood_pressure_avg);
        // The average is read only once its loading spinner is gone, so an unfinished load does
        // not pass for an empty result.
        assertTrue(AppDriver.waitFor(() -> average.findViewById(R.id.pb_loading_avg).getVisibility() == View.GONE));
        assertEquals("", ((TextView) average.findViewById(R.id.txt_avg_value)).getText().toString());
    }

    @Test
    public void irregularHeartbeatFromTheCuffIsCounted() throws Exception {
        TensioMainActivity main = TensioResultTest.assigned("ihb@example.org", 128, 82, 90, 1);
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(0);
        TextView count = main.findViewById(R.id.txt_ihb_value);
        // The wait's result is ignored so that the assertion below reports the text actually
        // shown.
        AppDriver.waitFor(() -> "1".equals(count.getText().toString()));
        assertEquals("1", count.getText().toString());
    }
}

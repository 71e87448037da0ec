package fr.sybenex.bewellconnect.mytensio;

import android.app.Activity;

import android.os.Looper;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import devices.DeviceStandIns;

import fr.sybenex.bewellconnect.AppDriver;
import fr.sybenex.bewellconnect.AppTest;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;
import fr.sybenex.bewellconnect.mytensio.ble.TensioBleService;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import prideno.fr.bleframework.common.BLEContext;
import prideno.fr.bleframework.event.common.BLEDeviceStateEvent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T1: a measurement with the connected cuff, from the module's measure page. */
public class TensioMeasureTest extends AppTest {

    /**
     * The phone's side, as the system gives it: Bluetooth on, the location and Bluetooth permissions granted, and the
     * blood-pressure service bound when the measure page asks for it.
     */
    static void phone() {
        AppDriver.bluetoothOn();
        AppDriver.bound(TensioBleService.class);
    }

    /** Signs in, picks one reading or three (MAM) in the settings, opens the measure page with the phone ready, turns the cuff on. */
    static TensioMainActivity cuffOn(String email, TensioMode mode, double... readings) throws Exception {
        HomeActivity home = AppDriver.signedIn(email);
        Dao.settings().localDao().setTensioMode(mode.code);
        phone();
        TensioMainActivity main = (TensioMainActivity) TensioScreens.tapTensio(home, true);
        List<Integer> states = new CopyOnWriteArrayList<>();
        BLEContext.getBLECenter(main).getBus().register(new Object() {
            @Subscribe
            public void on(BLEDeviceStateEvent event) {
                states.add(event.getConnectionState());
            }
        });
        DeviceStandIns.attach("BW-BA1", readings);
        assertTrue("the cuff is not ready", AppDriver.waitFor(() -> states.contains(5)));
        return main;
    }

    /** Taps Start and lets the cuff take its readings (the clock runs through the pauses) until the page offers Next. */
    static void measure(TensioMainActivity main) throws InterruptedException {
        AppDriver.click(main, R.id.btn_start);
        String next = main.getString(R.string.tensio_next_lbl);
        for (int i = 0; i < 600 && !AppDriver.screenText(main).contains(next); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(5);
        }
    }

    @Test
    public void threeReadingsWithTheCuffGiveTheirAverage() throws Exception {
        TensioMainActivity main = cuffOn("cuff@example.org", TensioMode.MAM, 130, 85, 70, 0, 136, 88, 72, 0, 138, 89, 76, 1);
        assertFalse("no error when the cuff is ready", AppDriver.dialogText().contains(main.getString(R.string.tensio_error_taking_measurement)));
        measure(main);
        String page = AppDriver.screenText(main);
        assertTrue(page, page.contains("SYS/DIA 130/85") && page.contains("SYS/DIA 138/89"));
        AppDriver.click(main, R.id.btn_start);
        Activity result = AppDriver.next(main);
        String shown = AppDriver.screenText(result);
        // 404 / 3, 262 / 3 and 218 / 3, whole numbers
        assertTrue(shown, shown.contains("134") && shown.contains("87") && shown.contains("72"));
        // given to the profile, the history lists the average shown
        AppDriver.assignToFirstProfile(result);
        ListView list = AppDriver.next(result).findViewById(R.id.listView);
        AppDriver.waitFor(() -> TensioScreens.rows(list).contains("/87"));
        assertTrue(TensioScreens.rows(list), TensioScreens.rows(list).contains("134/87") && TensioScreens.rows(list).contains("72 bpm"));
    }

    @Test
    public void withNoCuffInRangeTheScanEndsWithAMessage() throws Exception {
        HomeActivity home = AppDriver.signedIn("nocuff@example.org");
        phone();
        TensioMainActivity main = (TensioMainActivity) TensioScreens.tapTensio(home, true);
        String message = main.getString(R.string.general_no_devices_found);
        assertTrue(AppDriver.screenText(main), AppDriver.waitFor(() -> AppDriver.screenText(main).contains(message)));
        assertFalse(TensioScreens.shown(main, R.id.btn_start).isEnabled());
    }
}

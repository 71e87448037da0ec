/*
 * Builds a pedometer from a remote device named ID107, registers a callback that records each day
 * it hands on, connects it through GattHarness and notifies two packets on characteristic 0AF2.
 * The callback has to be in place before the packets are sent, because GattHarness.notify runs
 * what they post straight away. The assertions then check that the two packets produced exactly
 * one callback, flagged last, and that the header fields and both items were decoded. Two-byte
 * values are big-endian, so 0x27, 0x10 gives the asserted 10000 steps and 0x13, 0x88 gives 5000.
 */
package prideno.fr.bleframework.device.pedometer.pedometerVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import prideno.fr.bleframework.GattHarness;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEContext;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportItem;
import prideno.fr.bleframework.device.DeviceFactory;

/**
 * The band sends a day of activity as a header packet and item packets; the day is handed on once,
 * with its final packet, marked last: the app saves it and asks for the next day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PedometerVFDataReceiverTest {

    private final List<PedometerSportData> days = new ArrayList<>();
    /**
     * Filled in step with days, so each flag sits at the same index as its day.
     */
    private final List<Boolean> lastFlags = new ArrayList<>();

    @Test
    public void dayOfActivityIsAssembledFromItsPackets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).setName("ID107");
        BLECenter center = BLEContext.getBLECenter(context);
        // The cast throws ClassCastException unless the factory builds a PedometerVF for this
        // device, which is why the name is set on the shadow first.
        PedometerVF band = (PedometerVF) DeviceFactory.deviceWithBLEDevice(context, center, device);
        band.setPedometerVFGATTCallback(new PedometerVFGATTCallback() {
            @Override
            public void onGetTodayActivityData(PedometerSportData data, boolean isLast) {
                days.add(data);
                lastFlags.add(isLast);
            }
        });

        // Returns once the GATT is open and reported connected; otherwise it fails with
        // AssertionError after 500 tries about 10 ms apart.
        GattHarness harness = GattHarness.connect(band);
        // Packet 1 of 2: 2024-03-15 from slot 38 (09:30), 2 items, 10000 steps, 300 kcal, 8000 m, 90 min.
        harness.notify("0AF2", 0x08, 0x03, 1, 2, 24, 3, 15, 38, 2, 0x00, 0x27, 0x10, 0x01, 0x2C, 0x1F, 0x40, 0x00, 0x5A);
        // Packet 2 of 2: an active item of 5000 steps, then a slight one of 4000 steps.
        harness.notify("0AF2", 0x08, 0x03, 2, 2, 2, 0x13, 0x88, 45, 150, 0x0F, 0xA0,
                1, 0x0F, 0xA0, 30, 100, 0x0C, 0x80);

        // Two packets give one callback: the first packet on its own hands nothing on.
        assertEquals(1, days.size());
        assertTrue(lastFlags.get(0));
        PedometerSportData day = days.get(0);
        assertEquals(2024, day.getYear());
        assertEquals(3, day.getMonth());
        assertEquals(15, day.getDay());
        assertEquals(38, day.getTimeSpan());
        assertEquals(10000, day.getStep());
        assertEquals(2, day.getSportItems().size());
        assertEquals(5000, day.getSportItems().get(0).getStep());
        assertEquals(PedometerSportItem.PedoSportItemMode.PedoSportItemModeActive, day.getSportItems().get(0).getMode());
        assertEquals(4000, day.getSportItems().get(1).getStep());
    }
}

package prideno.fr.bleframework.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.squareup.otto.Subscribe;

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
import prideno.fr.bleframework.data.bpm.BPMData;
import prideno.fr.bleframework.event.bpm.BPMMeasurementEvent;
import prideno.fr.bleframework.event.common.BLEDeviceStateEvent;

/**
 * A reading notified by a blood-pressure cuff travels through the connection and the monitor's
 * parser, and comes out on the BLE center's bus as the event the app reads. The layer is tested on
 * its own, without the app's Application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BloodPressureMonitorTest {

    private static final String MAC = "00:11:22:33:44:55";

    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onState(BLEDeviceStateEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onMeasurement(BPMMeasurementEvent event) {
        events.add(event);
    }

    @Test
    public void measurementNotificationIsPostedAsBpmData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName("Techtion");
        BLECenter center = BLEContext.getBLECenter(context);
        center.getBus().register(this);

        GattHarness cuff = GattHarness.connect(DeviceFactory.deviceWithBLEDevice(context, center, device));
        // Finished measurement: length byte 0x0A, systolic 0x0078, diastolic 0x50, pulse 0x48,
        // irregular flag set.
        cuff.notify("2A19", 0x5A, 0x00, 0x0A, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x78, 0x50, 0x48, 0x01);
        center.getBus().unregister(this);

        assertEquals(2, events.size());
        assertEquals(2, ((BLEDeviceStateEvent) events.get(0)).getConnectionState());
        BPMMeasurementEvent measurement = (BPMMeasurementEvent) events.get(1);
        BPMData data = measurement.getBpmData();
        assertEquals(MAC, measurement.getMac());
        assertEquals(120, data.getSystolic());
        assertEquals(80, data.getDiastolic());
        assertEquals(72, data.getPulse());
        assertTrue(data.isIrregularPulse());
    }
}

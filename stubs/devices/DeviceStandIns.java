/*
 * Stand-in for the Bluetooth LE devices (no device can be had here): the entry point that puts a
 * device stand-in in range under Robolectric. attach("BW-CX10", 37.2) makes a thermometer named
 * BW-CX10 that measures 37.2 °C; each family's class says what its values mean. The name picks the
 * family with the names the app scans for. Attaching also makes the phone side ready for Bluetooth
 * LE (the feature is reported and the adapter enabled), which the BLE layer checks once, on its
 * first use. The devices advertise once a second until connected; attachAll reads a run's setting
 * (the start command's -Ddevices).
 */
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public final class DeviceStandIns {

    /** Name patterns, as the app matches them, and the stand-in that plays the device. */
    private static final String[][] FAMILIES = {
            {"CVTE|BW-CX10|BW-MTX1|AOJ-20(.*)", "devices.ThermometerStandIn"},
            {"Techtion|BW-BW1|BW-BA(.*)|BW-BT1", "devices.CuffStandIn"},
            {"iChoice|VTM 20(.*)", "devices.OximeterStandIn"},
            {"Samico Scales", "devices.ScaleStandIn"},
            {"Healthcare|BW.SC[2346][WB]", "devices.ScaleV2StandIn"},
            {"BW-SCF5|MyBabyScale", "devices.WeighingScaleStandIn"},
            {"Bwell MyGluco", "devices.GlucometerStandIn"},
            {"P10-B (.*)|BW-HR1 (.*)", "devices.EcgStandIn"},
            {"ID(.*)|BW-HB16|BW-M16", "devices.BandStandIn"},
            {"C[0-9]*", "devices.PedometerStandIn"},
    };

    private static final List<StandIn> attached = new ArrayList<>();
    /**
     * Every adapter the phone had in this JVM. The app's BLE layer keeps the one of its first use for
     * the process, so under a test runner later tests (new applications, new adapters) still scan
     * on an older one: the devices are advertised to the scans running on all of them.
     */
    private static final Set<BluetoothAdapter> adapters = new LinkedHashSet<>();
    /** The application the devices were attached under; a new one (a new test) starts with none. */
    private static Context host;
    /**
     * Addresses are never reused in a JVM: the app's BLE layer keeps the devices it connected for
     * the process, and would not report a new device under an address it still holds.
     */
    private static int addresses;
    /** Advertises the devices once a second, on the main thread, as devices do until connected. */
    private static Timer beacon;

    private DeviceStandIns() {
    }

    /**
     * Puts the device named name in range, with the values its family measures, and advertises it
     * once to the scans running now; scans started later find it at its next advertisement (a
     * device switched off is not found again). Returns the stand-in.
     */
    public static synchronized StandIn attach(String name, double... values) {
        for (String[] family : FAMILIES) {
            if (name.matches(family[0])) {
                BluetoothDevice device = adapter().getRemoteDevice(String.format(Locale.ROOT, "5A:4E:00:00:%02X:%02X", ++addresses >> 8 & 0xFF, addresses & 0xFF));
                shadowOf(device).setName(name);
                try {
                    Constructor<?> constructor = Class.forName(family[1]).getDeclaredConstructor(BluetoothDevice.class, double[].class);
                    StandIn standIn = (StandIn) constructor.newInstance(device, values);
                    shadowOf(device).setGattConnectionInterceptor(standIn);
                    attached().add(standIn);
                    advertise();
                    if (beacon == null) {
                        beacon = new Timer("device stand-ins", true);
                        beacon.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                new Handler(Looper.getMainLooper()).post(DeviceStandIns::advertise);
                            }
                        }, 1000, 1000);
                    }
                    return standIn;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no device stand-in for the name " + name);
    }

    /** The attached stand-in that plays this device, or null. */
    public static synchronized StandIn of(BluetoothDevice device) {
        for (StandIn standIn : attached()) {
            if (standIn.getDevice().equals(device)) {
                return standIn;
            }
        }
        return null;
    }

    /**
     * Attaches the devices of a run's setting, e.g. -Ddevices="BW-CX10:37.2;BW-BA 2:131,84,66,0;jack:142":
     * entries split by ';', each a device name, then ':' and its values split by ','. The name "jack"
     * plugs in the audio-jack glucose meter with its value. A null or empty setting attaches none.
     */
    public static void attachAll(String setting) {
        if (setting == null || setting.trim().isEmpty()) {
            return;
        }
        bluetoothOn();
        for (String entry : setting.split(";")) {
            String[] parts = entry.split(":", 2);
            String[] texts = parts.length > 1 && !parts[1].trim().isEmpty() ? parts[1].split(",") : new String[0];
            double[] values = new double[texts.length];
            for (int i = 0; i < texts.length; i++) {
                values[i] = Double.parseDouble(texts[i].trim());
            }
            if (parts[0].trim().equals("jack")) {
                AudioMeterStandIn.plugIn(values.length > 0 ? values[0] : 105);
            } else {
                attach(parts[0].trim(), values);
            }
        }
    }

    /**
     * Every attached device that is not connected advertises once to the scans running now (new
     * and old scan API).
     */
    public static synchronized void advertise() {
        List<StandIn> inRange = attached();
        for (BluetoothAdapter adapter : new ArrayList<>(adapters)) {
            if (!adapter.isEnabled()) {
                continue;
            }
            for (StandIn standIn : inRange) {
                if (standIn.isConnected()) {
                    continue;
                }
                for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()) {
                    ScanCallback callback = scan.scanCallback();
                    if (callback != null) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult(standIn.getDevice()));
                    }
                }
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    callback.onLeScan(standIn.getDevice(), -50, new byte[0]);
                }
            }
        }
    }

    /** The device last attached under this name for this application (to press its button), or null. */
    public static synchronized StandIn attached(String name) {
        StandIn found = null;
        for (StandIn standIn : attached()) {
            found = name.equals(standIn.getDevice().getName()) ? standIn : found;
        }
        return found;
    }

    /**
     * Switches off the devices attached for this application, and says whether one was connected.
     * The app's BLE layer lives on for the process: a test runner calls this at the end of a test,
     * so that the app hears these disconnections before the next test scans.
     */
    public static synchronized boolean switchOff() {
        boolean connected = false;
        for (StandIn standIn : attached()) {
            connected |= standIn.isConnected();
            standIn.powerOff();
        }
        attached.clear();
        return connected;
    }

    private static List<StandIn> attached() {
        if (host != RuntimeEnvironment.getApplication()) {
            // a new application (a new test): the devices of the last one are switched off, which
            // frees the app's connections to them
            host = RuntimeEnvironment.getApplication();
            for (StandIn standIn : attached) {
                standIn.powerOff();
            }
            attached.clear();
        }
        return attached;
    }

    /**
     * Makes the phone side ready: Bluetooth LE reported and the adapter on. The app's BLE layer
     * checks both once, at its first use, so a run that starts the app before attaching a device
     * calls this first.
     */
    public static void bluetoothOn() {
        adapter();
    }

    /** The phone's adapter, once Bluetooth LE is reported and the adapter is on. */
    static BluetoothAdapter adapter() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        adapters.add(adapter);
        return adapter;
    }

    private static ScanResult scanResult(BluetoothDevice device) {
        return new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
    }
}

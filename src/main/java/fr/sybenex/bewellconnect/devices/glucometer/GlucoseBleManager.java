/*
 * Finds the first MYGLUCO-type glucometer by BLE scan, connects to it, and turns a pair of device
 * callbacks into one reading for a GlucoseMeasurementListener. The constructor wires both callback
 * objects and starts a chain that enables Bluetooth, then asks for permission, then scans. The
 * device listener connects once. The GATT callback builds the reading and delivers it on the main
 * thread. On any state other than a successful connect, it closes the GATT and scans again.
 * release ends the cycle by dropping bleCenter, after which startScan does nothing.
 */
package fr.sybenex.bewellconnect.devices.glucometer;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.zbase.ble.BLECenterOld;
import fr.sybenex.bewellconnect.zbase.ble.BleGattCallback;
import fr.sybenex.bewellconnect.zbase.ble.BluetoothStateMonitor;
import fr.sybenex.bewellconnect.zbase.ble.GooglePlayServicesChecker;
import fr.sybenex.bewellconnect.zbase.ble.PermissionRequester;
import fr.sybenex.bewellconnect.zbase.permissions.MPermissions;

import prideno.fr.bleframework.data.glucometer.GlucometerMeasurementData;

public class GlucoseBleManager {

    private static final String TAG = "GlucoBleManager";
    private Activity activity;
    /**
     * The last GATT passed to the connection callback, kept so release can disconnect and close
     * it.
     */
    private BluetoothGatt gatt;
    private BluetoothDevice device;
    private BLECenterOld bleCenter;
    private BleGattCallback bleListener;
    /**
     * Prevents connecting twice. It is set when the first matching device is seen and cleared only
     * when the connection drops.
     */
    private boolean deviceFound;
    private BluetoothStateMonitor permissionHelper;
    private Handler handler;
    private GlucoseMeasurementListener listener;
    /**
     * The reading being built. It is created by the glucose value, finished and cleared by the
     * timestamp, and discarded on every connection state change.
     */
    private GlucometerMeasurementData measurement;

    /**
     * initCallbacks must run before start, because the scan uses deviceListener and the connect
     * uses bleListener, and initCallbacks creates both.
     */
    public GlucoseBleManager(Activity activity) {
        this.activity = activity;
        this.bleCenter = BLECenterOld.getBleCenter(BWCApp.getAppContext());
        this.handler = new Handler(Looper.getMainLooper());

        permissionHelper = new BluetoothStateMonitor(activity);
        initCallbacks();
        start();
    }

    /**
     * Only onGranted is overridden here, so if permission is refused no scan starts from this
     * path.
     */
    private void requestPermissionAndScan() {

        GooglePlayServicesChecker.newPermissionRequester()
                .requestPermission(activity, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startScan();
                    }
                });
    }

    private void initCallbacks() {

        this.bleListener = new BleGattCallback() {
            @Override
            public void onIntPairReceived(BluetoothGatt gatt, int status, int newState) {
                super.onIntPairReceived(gatt, status, newState);
                Logs.d(TAG, "onConnectionStateChange,  status= " + status);

                GlucoseBleManager.this.gatt = gatt;
                // A half-built reading is dropped on each state change, so a glucose value never
                // pairs with a timestamp from another connection.
                measurement = null;

                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                    Logs.i(TAG, "Connected");

                } else {
                    // The loss is posted so the listener always hears about it on the main thread,
                    // after the GATT below is already closed.
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onConnectionLost();
                        }
                    });

                    // Reset before rescanning so onDeviceFoundWithData may connect again, to this
                    // device or another MYGLUCO device.
                    deviceFound = false;
                    gatt.disconnect();
                    gatt.close();

                    // A failed or lost connection goes straight back to scanning, which forms a
                    // reconnect loop until release.
                    startScan();
                }
            }

            @Override
            public void onLongIntReceived(BluetoothGatt gatt, long value1, int value2) {
                // This completes the reading created in onIntPairWritten, with value1 as its
                // timestamp. The field is cleared now but the runnable runs later, so the object
                // is held in a local.
                final GlucometerMeasurementData data = measurement;
                measurement = null;
                data.setTimestamp(value1);
                handler.post(() -> {
                    if (listener != null) {
                        listener.onMeasurement(data);
                    }
                });
            }

            @Override
            public void onIntPairWritten(BluetoothGatt gatt, int value1, int value2) {
                // value1 carries the glucose value. A reading with timestamp 0 is created only
                // when none is pending, so a second value before a timestamp overwrites the
                // glucose of the same object.
                Logs.i(TAG, "Glucose get: " + value1);

                if (measurement == null) {
                    measurement = new GlucometerMeasurementData(device.getAddress(), 0L);
                }

                measurement.setGlucose(value1);
                bleCenter.setGlucoseUnit(device, 0);
            }

            @Override
            public void onDeviceError(BluetoothGatt gatt) {
                super.onDeviceError(gatt);

                // On a device error, the current wall-clock time in milliseconds is sent to the
                // device through bleCenter.
                bleCenter.setGlucoseTime(device, System.currentTimeMillis());
            }

            @Override
            public void onDeviceClosed(BluetoothGatt gatt) {
                super.onDeviceClosed(gatt);
                bleCenter.setGlucoseMode(device, 0);
            }
        };

        // Only onDeviceFoundWithData acts; the plain found and lost callbacks are left empty.
        deviceListener = new BLECenterOld.DeviceListener() {
            @Override
            public void onDeviceFound(BluetoothDevice device, int rssi) {

            }

            @Override
            public void onDeviceFoundWithData(BluetoothDevice device, int rssi, byte[] scanRecord) {

                // getDeviceType filters each result again. The first match wins, and later ones
                // are ignored until deviceFound is reset.
                if (!deviceFound && bleCenter.getDeviceType(device) == BLECenterOld.DeviceType.MYGLUCO) {
                    deviceFound = true;
                    GlucoseBleManager.this.device = device;

                    bleCenter.connectToDevice(device, true, GlucoseBleManager.this.bleListener);
                }
            }

            @Override
            public void onDeviceLost(String deviceAAddress) {

            }
        };
    }

    private BLECenterOld.DeviceListener deviceListener;

    /**
     * Both routes, Bluetooth already on or enabled on request, end in requestPermissionAndScan.
     */
    public void start() {

        if (permissionHelper.isBluetoothEnabled()) {
            requestPermissionAndScan();
        } else {
            permissionHelper.requestEnable(new BluetoothStateMonitor.BluetoothStateListener() {
                @Override
                public void onEnabled() {
                    requestPermissionAndScan();
                }
            });
        }
    }

    public void setListener(GlucoseMeasurementListener listener) {
        this.listener = listener;
    }

    /**
     * bleCenter is told of the disconnect and the GATT is closed before bleCenter itself is
     * released. Nulling bleCenter makes startScan, stopScan and a pending delayed restart do
     * nothing. Nulling listener turns posted callbacks into no-ops.
     */
    public void release() {

        if (device != null && bleCenter != null) {
            bleCenter.onDisconnected(device);
        }

        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }

        if (bleCenter != null) {
            bleCenter.release();
        }

        if (permissionHelper != null) {
            permissionHelper.release();
        }

        bleListener = null;
        permissionHelper = null;
        listener = null;
        bleCenter = null;
    }

    /**
     * Returns address then name. Both are null until a device is found, and the last device is
     * still reported after its connection is lost.
     */
    public String[] getDeviceAddressAndName() {
        if (device != null) {
            return new String[]{device.getAddress(), device.getName()};
        }
        return new String[]{null, null};
    }

    public void startScan() {

        // Without location permission the call returns silently, so a caller sees no error.
        if (!MPermissions.hasLocationPermission(activity)) {
            return;
        }

        if (bleCenter == null) {
            return;
        }

        // bleCenter is checked again inside the post, because release may run before the post
        // executes.
        handler.post(() -> {
            if (bleCenter != null && bleCenter.isAdapterAvailable()) {
                if (bleCenter.isScanning()) {
                    // a scan is already running: stop it and restart after a pause
                    bleCenter.stopScan();

                    // This Handler binds to the main looper because the code runs inside a
                    // main-looper post. The restart 3000 ms later rechecks bleCenter, since
                    // release can happen in between.
                    new Handler().postDelayed(() -> {
                        if (bleCenter != null) {
                            bleCenter.startScanning(BLECenterOld.DeviceType.MYGLUCO, deviceListener);
                        }
                    }, 3000);


                } else {
                    bleCenter.startScanning(BLECenterOld.DeviceType.MYGLUCO, deviceListener);
                }
            }
        });
    }

    public void stopScan() {
        if (bleCenter != null) {
            bleCenter.stopScan();
        }
    }

    /**
     * Both methods are called on the main thread through the handler.
     */
    public interface GlucoseMeasurementListener {
        void onMeasurement(GlucometerMeasurementData data);

        void onConnectionLost();
    }
}

/*
 * Finds a baby scale over Bluetooth Low Energy, connects to it, and passes weight readings and
 * connection changes to a listener on the main thread. The constructor builds the GATT and scan
 * callbacks and then starts the Bluetooth-enable and location-permission flow. A scan hit calls
 * connectToDevice, which opens at most one connection at a time. GATT state changes either stop
 * scanning once connected or close the link and scan again. Readings arrive through the GATT
 * callback and become BabyScaleData. release tears down the device, the GATT link, the BLE centre
 * and the state monitor.
 */
package fr.sybenex.bewellconnect.babyscale.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleData;
import fr.sybenex.bewellconnect.zbase.ble.BLECenterOld;
import fr.sybenex.bewellconnect.zbase.ble.BleGattCallback;
import fr.sybenex.bewellconnect.zbase.ble.BluetoothStateMonitor;
import fr.sybenex.bewellconnect.zbase.ble.GooglePlayServicesChecker;
import fr.sybenex.bewellconnect.zbase.ble.PermissionRequester;
import fr.sybenex.bewellconnect.zbase.permissions.MPermissions;

public class BabyScaleBleManager
{
    private static final String TAG = "MyBabyScaleBleManager";

    /**
     * Bound to the main looper; all listener calls and scan starts are posted through it.
     */
    private Handler handler;

    private Activity activity;
    private BabyScaleListener listener;

    private BluetoothGatt gatt;
    private BluetoothDevice device;
    private BabyScaleData data;
    /**
     * Set when a connection attempt begins and cleared only when a state change is not a
     * successful connect. While it is set, further scan hits are ignored.
     */
    private boolean connecting;
    private BleGattCallback gattCallback;
    private BLECenterOld.DeviceListener scanCallback;
    BluetoothStateMonitor bTStateMonitor;

    private BLECenterOld bleCenter;

    /**
     * Every method is invoked on the main thread via handler.
     */
    public interface BabyScaleListener {
        void onDataReceived(BabyScaleData data);

        void onConnected();

        void onDisconnected();
    }

    /**
     * createCallbacks must run before startScan, because scanning later hands scanCallback to the
     * BLE centre. bTStateMonitor must also exist first, because startScan queries it.
     */
    public BabyScaleBleManager(Activity activity) {
        this.activity = activity;
        bleCenter = BLECenterOld.getBleCenter(BWCApp.getAppContext());
        handler = new Handler(Looper.getMainLooper());

        bTStateMonitor = new BluetoothStateMonitor(activity);
        createCallbacks();
        startScan();
    }

    /**
     * The raw weight is in hundredths, so 350 becomes 3.5f. One BabyScaleData is reused for
     * successive readings until the next state change clears it. Relies on device having been set
     * by connectToDevice.
     */
    private void publishMeasurement(int weight, boolean isFinal) {
        if (data == null) { data = new BabyScaleData(); }

        data.setBodyWeight(weight / 100f);
        data.setDeviceMacAndModel(device.getAddress(), device.getName());
        data.setFinal(isFinal);

        // The listener is read when the runnable runs, so after release() nulls it, readings
        // already posted are dropped. The reading itself is taken now: a state change clears data.
        final BabyScaleData reading = data;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDataReceived(reading);
            }
        });
    }

    /**
     * Only devices the BLE centre classifies as BABY_SCALE are accepted, and only when no attempt
     * is in progress. The device is stored so that readings can carry its MAC and name, and so
     * that release can report it.
     */
    private void connectToDevice(BluetoothDevice device) {
        if (!connecting && bleCenter.getDeviceType(device) == BLECenterOld.DeviceType.BABY_SCALE) {
            connecting = true;
            Logs.d(TAG, "connecting to device " + device.getAddress());
            this.device = device;

            bleCenter.connectToDevice(device, true, gattCallback);
        }
    }

    /**
     * gatt is kept so release can close it. data is reset so the next reading starts from a fresh
     * object. Only GATT_SUCCESS together with STATE_CONNECTED counts as connected; scanning then
     * stops so no other scale is picked up. Any other pair, such as success with
     * STATE_DISCONNECTED or an error status, is treated as a disconnect.
     */
    private void onGattStatusChanged(BluetoothGatt gatt, int status, int newState) {
        this.gatt = gatt;
        data = null;

        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onConnected();
                }
            });
            stopBleCenter();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onDisconnected();
                }
            });
            // Cleared before rescanning so the next found scale can be connected.
            connecting = false;
            gatt.disconnect();
            gatt.close();
            startScanning();
        }
    }

    private void requestLocationPermission() {
        GooglePlayServicesChecker.newPermissionRequester().requestPermission(activity, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
            }
        });
    }

    /**
     * The GATT callback routes weight readings to publishMeasurement and status/state pairs to
     * onGattStatusChanged. The scan listener ignores hits that have no scan record, connects on
     * hits that have one, and restarts scanning when a device is lost.
     */
    private void createCallbacks() {
        gattCallback = new BleGattCallback() {
            @Override
            public void onBoolReceived(BluetoothGatt gatt, int weight, boolean isFinal) {
                Logs.d(TAG, "is final: " + isFinal);
                publishMeasurement(weight, isFinal);
            }

            @Override
            public void onIntPairReceived(BluetoothGatt gatt, int status, int newState) {
                super.onIntPairReceived(gatt, status, newState);

                onGattStatusChanged(gatt, status, newState);
            }
        };
        scanCallback = new BLECenterOld.DeviceListener() {
            @Override
            public void onDeviceFound(BluetoothDevice device, int rssi) {
            }

            @Override
            public void onDeviceFoundWithData(BluetoothDevice device, int rssi, byte[] scanRecord) {
                connectToDevice(device);
            }

            @Override
            public void onDeviceLost(String deviceName) {
                startScanning();
            }
        };
    }

    /**
     * If Bluetooth is off, the permission request is deferred until the monitor reports that it
     * has been enabled.
     */
    public void startScan() {
        if (bTStateMonitor.isBluetoothEnabled()) {
            requestLocationPermission();
        } else {
            bTStateMonitor.requestEnable(new BluetoothStateMonitor.BluetoothStateListener() {
                @Override
                public void onEnabled() {
                    requestLocationPermission();
                }
            });
        }
    }

    public void setListener(BabyScaleListener listener) {
        this.listener = listener;
    }

    /**
     * Order matters: the BLE centre is told about the device first, then the GATT link is closed,
     * then the centre and the monitor are released. Nulling listener last turns runnables that are
     * already posted into no-ops.
     */
    public void release() {
        if (device != null) {
            bleCenter.onDisconnected(device);
        }

        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }

        if (bleCenter != null) {
            bleCenter.release();
        }

        bTStateMonitor.release();

        listener = null;
        activity = null;
    }

    /**
     * Does nothing without location permission. The work is posted to the main looper.
     */
    public void startScanning() {
        if (! MPermissions.hasLocationPermission(activity)) return;

        if (bleCenter == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bleCenter.isAdapterAvailable()) {
                    if (bleCenter.isScanning()) {
                        // a scan is already running: stop it and restart after a delay
                        bleCenter.stopScan();
                        // new Handler() binds to the current thread's looper, which is the main
                        // one here because this runnable runs on handler. The restart comes 3000
                        // ms after the stop.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bleCenter.startScanning(BLECenterOld.DeviceType.BABY_SCALE, scanCallback);
                            }
                        }, 3000);
                    } else {
                        bleCenter.startScanning(BLECenterOld.DeviceType.BABY_SCALE, scanCallback);
                    }
                }
            }
        });
    }

    /**
     * Stops scanning only; an open GATT connection is left alone.
     */
    public void stopBleCenter() {
        if(bleCenter!=null) {
            bleCenter.stopScan();
        }
    }

}

/*
 * Drives BLE discovery of thermometers for a fragment. It asks the user to turn Bluetooth on,
 * scans for the THERMOMETER and AOJ20 device types, connects to the first reachable device and
 * stops scanning. Scanning resumes when that device disconnects or fails. A Handler loop restarts
 * the scan every five seconds until stopScan clears it from outside the loop. Device events arrive
 * on the BLE center's Otto bus: onResume registers both this controller and the fragment, and
 * onPause unregisters them, so the two calls must follow the fragment's lifecycle in pairs.
 */
package fr.sybenex.bewellconnect.mythermo.bluetooth;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.squareup.otto.Subscribe;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.zbase.ble.GooglePlayServicesChecker;
import fr.sybenex.bewellconnect.zbase.ble.PermissionRequester;
import fr.sybenex.bewellconnect.zbase.permissions.MPermissions;

import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEContext;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.event.common.BLEDeviceReachabilityEvent;
import prideno.fr.bleframework.event.common.BLEDeviceStateEvent;

public class BluetoothScanController {
    /**
     * Request code for the system prompt that asks to enable Bluetooth; the fragment can match it
     * in its activity result.
     */
    public final static int REQUEST_ENABLE_BT = 1919;
    private static String TAG = "b";
    private boolean legacyScanRequired;
    private Handler handler;
    private GenericDevice device;
    private BLECenter bleCenter;
    private Fragment fragment;

    public BluetoothScanController(Fragment fragment) {
        this.fragment = fragment;

        // True only on API 21 and 22, the only levels on which restartScanIfNeeded starts a scan.
        legacyScanRequired = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;

        handler = new Handler();
        bleCenter = BLEContext.getBLECenter(BWCApp.getAppContext());
        ensureBluetoothEnabled();
        // The first scan round starts five seconds after construction.
        scheduleScanLoop();
    }

    private void ensureBluetoothEnabled() {
        final BluetoothManager bluetoothManager = (BluetoothManager) fragment.getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        // A missing adapter also triggers the prompt.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            fragment.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    private void scheduleScanLoop() {
        // Each round stops and starts the scan, then posts itself again. A stopScan called from
        // outside, on pause or on connection, removes the pending round and ends the loop. After
        // that, scans start only through direct startScan calls.
        handler.postDelayed(
                () -> {
                    stopScan();
                    startScan();
                    scheduleScanLoop();
                },
                5000
        );
    }

    private void startScan() {
        if (bleCenter == null) return;

        // Without location permission the scan is skipped without notice;
        // requestPermissionsAndScan is the path that asks for the permission.
        if (MPermissions.hasLocationPermission(fragment.getActivity())) {
            // The scan options are bit flags, OR-ed together so that one scan covers both device
            // types.
            bleCenter.startBLEScan(DeviceFactory.Device.THERMOMETER.getScanOption() | DeviceFactory.Device.AOJ20.getScanOption());
        }
    }

    private void stopScan() {
        if (bleCenter != null) bleCenter.stopBLEScan();
        if (handler != null) {
            // Removes every pending message on this handler, including the next scan-loop round.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void requestPermissionsAndScan() {
        GooglePlayServicesChecker.newPermissionRequester().requestPermission(fragment.getActivity(), new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                startScan();
            }
        });
    }

    /**
     * Disconnects any held device and clears the fields; afterwards startScan, onPause and
     * onResume return early because the BLE center is null.
     */
    public void release() {
        if (device != null) {
            device.disconnect();
        }
        bleCenter = null;
        fragment = null;
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    public String getDeviceName() {
        return device != null ? device.getBleDevice().getName() : null;
    }

    public void restartScanIfNeeded() {
        if (legacyScanRequired) {
            startScan();
        }
    }

    public void onPause() {
        Logs.d("BLEz", "on pause controller");
        if (bleCenter == null) return;
        try {
            // Otto throws when unregistering an object that is not registered; the exception is
            // only logged, so the scan still stops.
            bleCenter.getBus().unregister(fragment);
            bleCenter.getBus().unregister(this);
        } catch (Exception e) {
            Logs.e(e);
        }

        stopScan();
    }

    public void onResume() {
        Logs.d("BLEz", "on resume controller");
        if (bleCenter == null) return;
        try {
            bleCenter.getBus().register(fragment);
            bleCenter.getBus().register(this);
        } catch (Exception e) {
            Logs.e(e);
        }

        startScan();
    }

    @Subscribe
    public void onBLEDeviceReachabilityEvent(final BLEDeviceReachabilityEvent event) {
        String msg = "onBLEDeviceReachabilityEvent,  mac=" + event.getMac();
        boolean connected = false;
        if (null != device) {
            // The event is ignored only when the device reports state 2 and hasConnection is true.
            connected = device.getConnectionState() == 2;

            msg = "onBLEDeviceReachabilityEvent,  connected=" + connected;
        }

        if (device != null && device.hasConnection() && connected) {
            return;
        }

        // Only the first reachable device is taken; while one is held, later reachability events
        // do not switch to another device.
        if (device == null && event.isReachable()) {
            this.device = bleCenter.getDevice(event.getMac());
            device.connect();

            msg = "onBLEDeviceReachabilityEvent,  mac=" + event.getMac() + " - connect";
            // Stopping the scan also cancels the five-second loop, so no scan rounds run while a
            // device is held.
            stopScan();
        }
    }

    @Subscribe
    public void onBLEDeviceStateEvent(final BLEDeviceStateEvent event) {
        final String msg = event.getMac() + "&" + event.getConnectionState();
        Logs.d(TAG, "onBLEDeviceStateEvent() " + msg);

        switch (event.getConnectionState()) {
            case 5:
                Logs.d(TAG, "onBLEDeviceStateEvent() CONNECTION_STATE_READY_FOR_COMMAND");
                break;
            // In these states the device is dropped and scanning resumes, so a later reachability
            // event can pick a device again.
            case 0:
            case 3:
            case 4:
                Logs.d(TAG, "onBLEDeviceStateEvent() CONNECTION_STATE_DISCONNECTING|CONNECTION_STATE_DISCONNECTED|CONNECTION_STATE_GATT_FAILED");
                this.device = null;
                startScan();
                break;
            default:
                break;
        }
    }
}

/*
 * Finds and drives an ECG device over Bluetooth Low Energy through the shared BLECenterOld
 * instance. setScanListener stores the listener and the autoConnect flag, then asks for
 * permissions. When permission is granted, startScan runs. The first device found with scan data
 * is wrapped in a BleEcgDevice, handed to the pending listener, and the scan stops. The
 * package-private methods forward per-device commands (connect, stream, sync, glucose values,
 * disconnect) to bleCenter, and close releases it.
 */
package fr.sybenex.bewellconnect.ecg.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.ecg.mock.MockEcgDevice;
import fr.sybenex.bewellconnect.zbase.ble.BLECenterOld;
import fr.sybenex.bewellconnect.zbase.ble.BleGattCallback;
import fr.sybenex.bewellconnect.zbase.ble.GooglePlayServicesChecker;
import fr.sybenex.bewellconnect.zbase.ble.PermissionRequester;

public class BleController implements BLECenterOld.DeviceListener {
    private static final String TAG = "BleController";
    private final BLECenterOld bleCenter;
    private Activity activity;
    private PermissionRequester permissionRequester;
    private PermissionRequester.PermissionCallback permissionCallback;
    /**
     * Set by setScanListener and cleared after the first delivered device or by stopScanning, so
     * each scan reports at most one device.
     */
    private ScanListener pendingScanListener;
    /**
     * When true, startScan skips the radio and delivers a MockEcgDevice at once.
     */
    private boolean autoConnect;
    private EcgDataListener dataListener;
    private ConnectionListener connectionListener;

    public BleController(Activity activity) {
        this.activity = activity;
        permissionRequester = GooglePlayServicesChecker.newPermissionRequester();
        bleCenter = BLECenterOld.getBleCenter(BWCApp.getAppContext());
        createPermissionCallback();
    }

    /**
     * Returns true when a scan was started or is already running, or when the mock path was taken.
     * Returns false only when Bluetooth is off. The permission callback ignores the result.
     */
    private boolean startScan() {
        if (autoConnect) {
            // Needs pendingScanListener to be non-null, which setScanListener guarantees before
            // permission is requested.
            pendingScanListener.onScanComplete(new MockEcgDevice());
            return true;
        }
        // Avoids asking bleCenter for a second concurrent scan. The earlier scan keeps this object
        // as its DeviceListener.
        if (bleCenter.isScanning()) {
            return true;
        }
        if (isBluetoothEnabled()) {
            bleCenter.startScanning(BLECenterOld.DeviceType.ECG, this);
            Logs.e(TAG, "start scanning");
            return true;
        } else {
            Logs.d(TAG, "bluetooth is disabled");
            return false;
        }
    }

    /**
     * Built once in the constructor, so a scan only begins after the requester reports that
     * permission was granted.
     */
    private void createPermissionCallback() {
        permissionCallback = new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                startScan();
            }
        };
    }

    private void requestPermissions() {
        permissionRequester.requestPermission(activity, permissionCallback);
    }

    /**
     * Drops every held reference so the Activity and listeners can be collected. bleCenter is
     * final and cannot be nulled, so it is released instead. setScanListener would fail afterwards
     * because permissionRequester is null.
     */
    public void close() {
        permissionCallback = null;
        activity = null;
        pendingScanListener = null;
        connectionListener = null;
        dataListener = null;
        permissionRequester = null;
        if (bleCenter != null) {
            bleCenter.release();
        }
    }

    void disconnectDevice(BluetoothDevice device) {
        bleCenter.onDisconnected(device);
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {
        Logs.e(TAG, "onUpdateRSSI");
    }

    @Override
    public void onDeviceFoundWithData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Logs.e(TAG, "onBleScan");
        // Only the first result of a scan reaches the listener. Clearing it makes later callbacks
        // deliver nothing.
        if (pendingScanListener != null) {
            // The device receives this controller plus the connection and data listeners held at
            // this moment.
            pendingScanListener.onScanComplete(new BleEcgDevice(device, this, connectionListener, dataListener));
            pendingScanListener = null;
        }
        // Stops the radio after any result, even when no listener was waiting.
        stopScanning();
    }

    void connectDevice(BluetoothDevice device, BleGattCallback gattCallback) {
        Logs.e(TAG, "connect");
        if (bleCenter == null) {
            return;
        }
        // The false argument is passed through to BLECenterOld.connectToDevice.
        bleCenter.connectToDevice(device, false, gattCallback);
    }

    public void setScanListener(ScanListener listener, boolean autoConnect) {
        // Both fields are stored before the permission request because the granted callback reads
        // them through startScan.
        this.autoConnect = autoConnect;
        pendingScanListener = listener;
        requestPermissions();
    }

    @Override
    public void onDeviceLost(String macAddress) {
        Logs.e(TAG, "onDeviceDisappeared");
    }


    public void stopScanning() {
        if (bleCenter == null) {
            return;
        }
        // Clears the listener even when no scan is running, so a late scan result cannot reach an
        // old listener.
        pendingScanListener = null;
        if (bleCenter.isScanning()) {
            bleCenter.stopScan();
            Logs.e(TAG, "stop scanning");
        }
    }

    void startEcgStream(BluetoothDevice device) {
        bleCenter.startMeasurement(device);
    }

    void setGlucoseValue(BluetoothDevice device, int newVal) {
        bleCenter.setGlucoseValue(device, newVal);
    }

    void stopMeasurement(BluetoothDevice device) {
        bleCenter.stopMeasurement(device);
    }

    void setGlucoseFlag(BluetoothDevice device, int flag) {
        bleCenter.setGlucoseFlag(device, flag);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter counts as disabled.
        if (mBluetoothAdapter == null) return false;
        if (mBluetoothAdapter.isEnabled()) {
            return true;
        }
        return false;
    }

    void fetchData(BluetoothDevice device) {
        bleCenter.fetchData(device);
    }

    void syncDevice(BluetoothDevice device) {
        bleCenter.syncDevice(device);
    }
}

/*
 * Singleton that takes the app from Bluetooth activation through scanning and connection to
 * handing the ECG device to subscribers. init creates it, and the constructor starts a chain:
 * enable Bluetooth if needed, request permission, create a BleController that scans with this
 * manager as listener, then connect the found device with this manager as ConnectionListener.
 * onDeviceConnected stores the device and notifies every subscriber. onConnectionError rescans
 * after a disconnect and notifies subscribers on the main thread. The context must be an Activity,
 * because it is cast to one in several places.
 */
package fr.sybenex.bewellconnect.ecg.device;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.zbase.ble.BluetoothStateMonitor;
import fr.sybenex.bewellconnect.zbase.ble.GooglePlayServicesChecker;
import fr.sybenex.bewellconnect.zbase.ble.PermissionRequester;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EcgManager implements ScanListener, ConnectionListener, DeviceProducerListener, EcgSubscriptions {
    private static final boolean USE_MOCK = false;
    private static final String TAG = "EcgManager";
    /**
     * Created by init and cleared by onDestroy, so getEcgManager returns null before init and
     * after destruction.
     */
    private static EcgManager instance;
    EcgSubscriptions subscriptions;
    BluetoothStateMonitor bleState;
    private Context context;
    private ScanListener scanListener;
    private DeviceProducerListener producerListener;
    private ConnectionListener connectionListener;
    /**
     * Created on the first subscribe and keyed by client class name, so the same name subscribing
     * again replaces the earlier listener.
     */
    private Map<String, DeviceProducerListener> subscribers;
    private BleController bleController;
    private EcgDevice connectedDevice;
    /**
     * Set by startBle and cleared on the first permission grant, so a repeated grant callback does
     * not create a second controller.
     */
    private boolean locationPending = false;
    /**
     * Records that the enable dialog was shown, so a later checkBle starts the controller directly
     * instead of asking again.
     */
    private boolean activationRequested = false;
    /**
     * Created only in startBleController. runOnMainThread therefore needs the controller to have
     * been started.
     */
    private Handler handler;

    /**
     * Construction immediately starts the Bluetooth and permission sequence, not just field setup.
     */
    public EcgManager(Context context) {
        this.context = context;
        initBle();
    }

    private void runOnMainThread(Runnable action) {
        handler.post(action);
    }

    private void log(String info) {
        Logs.d("ECG" + TAG, info);
    }

    private void startBle() {
        locationPending = true;
        checkBle();
    }

    public static EcgManager getEcgManager() {
        return instance;
    }

    private void requestLocationPermission() {
        if (context == null) {
            return;
        }
        PermissionRequester requester = GooglePlayServicesChecker.newPermissionRequester();
        requester.requestPermission((Activity) context, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                // Only the first grant after startBle starts the controller. Both flags are then
                // reset for a later checkBle.
                if (locationPending) {
                    Logs.d(TAG, "BLE onPermissionGranted for location");
                    startBleController();
                    locationPending = false;
                    activationRequested = false;
                }
            }
        });
    }

    /**
     * Each call creates a new Handler and a new BleController and starts a scan without the mock
     * path.
     */
    private void startBleController() {
        if (context != null) {
            handler = new Handler(context.getMainLooper());
            bleController = new BleController((Activity) context);
            bleController.setScanListener(this, false);
        }
    }

    /**
     * Calls after the first are ignored until onDestroy clears the instance.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new EcgManager(context);
        }
    }

    @Override
    public EcgDevice getEcgDevice() {
        log("getEcgDevice, ecgDeviceProducerListener!=null =" + (producerListener != null));
        // The producer listener is only notified. The device returned is the one recorded by
        // onDeviceConnected, or null.
        if (producerListener != null) producerListener.getEcgDevice();
        return connectedDevice;
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }


    public void setProducerListener(DeviceProducerListener producerListener) {
        log("setEcgDeviceProducerListener=>   !=null= " + (producerListener != null));
        this.producerListener = producerListener;
    }

    @Override
    public void onHaveEcgDevice(EcgDevice ecgDevice) {
        log("onHaveEcgDevice,   ecgDeviceProducerListener!=null=" + (producerListener != null));
        if (producerListener != null) producerListener.onHaveEcgDevice(ecgDevice);
    }

    @Override
    public void onError(Exception e) {
        log("onError, e=" + e.getMessage());
        if (producerListener != null) producerListener.onError(e);
    }

    @Override
    public void unsubscribe(String clientClassName) {
        log("unSubcribe");
        // Forwards to subscriptions when it is set, then removes the key from the local map if
        // present.
        if (subscriptions != null) subscriptions.unsubscribe(clientClassName);
        if (subscribers == null) return;
        if (subscribers.containsKey(clientClassName)) {
            subscribers.remove(clientClassName);
        }
    }

    @Override
    public void subscribe(String clientClassName, DeviceProducerListener ecgDeviceProducerListener) {
        log("subcribe");
        // Forwards to subscriptions when it is set, then adds or replaces the local entry.
        if (subscriptions != null) subscriptions.subscribe(clientClassName, ecgDeviceProducerListener);
        if (subscribers == null) {
            subscribers = new ConcurrentHashMap<>();
        }
        subscribers.put(clientClassName, ecgDeviceProducerListener);
    }


    public void checkBle() {
        // If Bluetooth is on, permission is requested next. If it is off, the enable request is
        // shown once, and its onEnabled continues with the permission request.
        if (bleState.isBluetoothEnabled()) {
            Logs.d(TAG, "BLE active");
            requestLocationPermission();
        } else {
            if (!activationRequested) {
                bleState.requestEnable(new BluetoothStateMonitor.BluetoothStateListener() {
                    @Override
                    public void onEnabled() {
                        Logs.d(TAG, "BLE was activated");
                        requestLocationPermission();
                    }
                });
                activationRequested = true;
            } else {
                // Reached on a call after enabling was already requested: the controller is
                // started without going through the permission callback.
                startBleController();
            }
        }
    }

    @Override
    public void onScanComplete(EcgDevice device) {
        log("onScanComplete,   scanListener!=null = " + (scanListener != null) + ",   device!=null=" + (device != null));
        // The outer listener is told first. Then the device is connected with this manager as
        // listener, so the connect and error results come back here. device must not be null.
        if (scanListener != null) scanListener.onScanComplete(device);
        device.connect(this);
    }

    @Override
    public void onConnectionError(final Exception e) {
        log("onConnectionError,  e=" + e.getMessage() + ",  bleController != null-" + (bleController != null) + ",  scanListener != null-" + (scanListener != null));
        if (connectionListener != null) connectionListener.onConnectionError(e);
        Logs.e(e);

        // Posted to the main looper so the rescan and the subscriber callbacks run on the UI
        // thread.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only an error carrying the ERR_DISCONNECT text starts a new scan, and only while
                // the controller exists.
                if (e.getMessage().contains(BleEcgDevice.ERR_DISCONNECT)) {
                    if (bleController != null) {
                        bleController.setScanListener(EcgManager.this, false);
                    }
                }
                if (subscribers != null) {
                    // A ConcurrentHashMap iterator does not throw when subscribe or unsubscribe
                    // run during the loop.
                    for (String key : subscribers.keySet()) {
                        subscribers.get(key).onError(e);
                    }
                }
            }
        });
    }

    public DeviceProducerListener getProducerListener() {
        return producerListener;
    }

    @Override
    public void onDeviceConnected(EcgDevice device) {
        log("onDeviceConnected,  ecgDeviceConnectionListener!=" + (connectionListener != null));
        // The outer listener is told before the device is stored. Each subscriber then receives
        // the new device.
        if (connectionListener != null) connectionListener.onDeviceConnected(device);
        if (connectedDevice != null) {
            connectedDevice = null;
        }
        connectedDevice = device;
        if (subscribers != null) {
            for (String key : subscribers.keySet()) {
                subscribers.get(key).onHaveEcgDevice(connectedDevice);
            }
        }
    }

    public EcgSubscriptions getSubscriptions() {
        return subscriptions;
    }

    /**
     * Must run before checkBle, which reads bleState.
     */
    public void initBle() {
        bleState = new BluetoothStateMonitor((Activity) context);
        startBle();
    }

    /**
     * The scan is stopped before close releases bleCenter, and the device is disconnected while
     * its controller reference still exists. Clearing instance lets init build a fresh manager.
     */
    public void onDestroy() {
        log("onDestroy");
        if (bleController != null) {
            bleController.stopScanning();
            bleController.close();
            bleController = null;
        }
        if (connectedDevice != null) {
            connectedDevice.disconnect();
        }
        if (bleState != null) {
            bleState.release();
        }
        context = null;
        scanListener = null;
        producerListener = null;
        connectionListener = null;
        subscriptions = null;
        bleState = null;
        if (subscribers != null) subscribers.clear();
        subscribers = null;
        connectedDevice = null;
        instance = null;
    }
}

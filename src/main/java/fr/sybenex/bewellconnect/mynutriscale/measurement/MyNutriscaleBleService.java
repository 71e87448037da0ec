/*
 * Bound service that finds a kitchen scale over BLE, connects to it and forwards what happens to a
 * single MeasurementCallback. onCreate registers with the BLE framework's event bus and starts
 * scanning at once, and the bus then delivers reachability, connection-state and measurement
 * events to the @Subscribe methods. The first reachable KitchenScale is stored with its address,
 * which filters later state events, and a disconnect clears them again. A 10-second timeout task
 * posted on the main looper ends the scan and reports a timeout only if no scale was found.
 * Clients bind through startService and drive the service through LocalBinder.
 */
package fr.sybenex.bewellconnect.mynutriscale.measurement;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.util2.MainThreadUtils;
import fr.sybenex.bewellconnect.mynutriscale.data.DisplayQuantityUnit;

import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEContext;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.device.scale.KitchenScale;
import prideno.fr.bleframework.event.common.BLEDeviceReachabilityEvent;
import prideno.fr.bleframework.event.common.BLEDeviceStateEvent;
import prideno.fr.bleframework.event.scale.ScaleMeasurementEvent;

/**
 * Local service to take care of the scale: find it, measure, handle response
 */
public class MyNutriscaleBleService extends Service {

    private static final String TAG = MyNutriscaleBleService.class.getSimpleName();

    /**
     * Length of the scan window; when it ends, scanTimeoutTask stops the scan.
     */
    private static final int SCAN_DURATION_MILLIS = 10000;

    private final IBinder binder = new LocalBinder();

    private BLECenter bleCenter;

    private KitchenScale kitchenScale;

    private String deviceLabel;
    private String deviceAddress;

    private DisplayQuantityUnit unit;

    private MeasurementCallback callback;

    /**
     * Bound to the main looper, so the timeout task runs on the main thread, which the event
     * handlers also require.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // A stored scale means the scan already succeeded, so no timeout is reported, but the
            // scan is stopped in either case.
            if (kitchenScale == null && callback != null) {
                callback.onScanTimeout();
            }
            stopScan();
        }
    };


    /**
     * It throws instead of returning false, so the result is always true; event handlers call it
     * to fail fast when the bus delivers off the main thread.
     */
    private boolean checkMainThread() {
        if (!MainThreadUtils.isMainThread()) {
            throw new RuntimeException("This should be runned on UI/Main thread");
        }
        return true;
    }

    /**
     * Binds only when BLE is on and location permission is held; otherwise it returns silently and
     * serviceConnection is never called. BIND_AUTO_CREATE creates the service, and its onCreate
     * starts scanning.
     */
    public static void startService(Activity activity, ServiceConnection serviceConnection) {
        if (!BlePermissions.hasAllRequiredPermissions(activity)) {
            return;
        }
        Intent intent = new Intent(activity, MyNutriscaleBleService.class);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returned by onBind. Actions re-check permissions because Bluetooth can be switched off or
     * permission revoked after binding.
     */
    public final class LocalBinder extends Binder {

        public void startScan() {
            if (!BlePermissions.hasAllRequiredPermissions(MyNutriscaleBleService.this)) {
                return;
            }
            MyNutriscaleBleService.this.startScan();
        }

        public void setUnit(DisplayQuantityUnit unit) {
            if (!BlePermissions.hasAllRequiredPermissions(MyNutriscaleBleService.this)) {
                return;
            }
            MyNutriscaleBleService.this.applyUnit(unit);
        }

        /**
         * No permission check here; a null callback silences every notification, since each call
         * site tests it for null.
         */
        public void setCallback(MeasurementCallback callback) {
            MyNutriscaleBleService.this.callback = callback;
        }
    }

    /**
     * The unit is kept even when no scale is stored, so that measurement events can report it, but
     * it is sent to the scale only when one exists.
     */
    private void applyUnit(DisplayQuantityUnit unit) {
        this.unit = unit;
        if (kitchenScale != null) {
            kitchenScale.setUnit(unit.code);
        }
    }

    /**
     * The callback is told first so the UI can show the scan state. A running scan is restarted,
     * and the pending timeout is removed before posting so that only one timer is ever queued.
     */
    private void startScan() {

        if (callback != null) {
            callback.onScanStarted();
        }
        if (bleCenter.isScanning()) {
            bleCenter.stopBLEScan();
        }
        bleCenter.startBLEScan(DeviceFactory.Device.KITCHEN_SCALE.getScanOption(), null);

        handler.removeCallbacks(scanTimeoutTask);
        handler.postDelayed(scanTimeoutTask, SCAN_DURATION_MILLIS);
    }

    private void stopScan() {
        if (bleCenter.isScanning()) {
            bleCenter.stopBLEScan();
        }
    }

    @Subscribe
    public void onBLEDeviceReachabilityEvent(BLEDeviceReachabilityEvent event) {
        checkMainThread();
        Logs.d(TAG, "onBLEDeviceReachabilityEvent() " + event.getMac() + "&" + event.isReachable());
        // Only devices that bleCenter resolves to a KitchenScale are taken; anything else is
        // ignored and scanning goes on.
        if (event.isReachable()) {
            GenericDevice device = bleCenter.getDevice(event.getMac());
            if (device instanceof KitchenScale) {
                this.kitchenScale = (KitchenScale) device;
                // With display name N and address X, onDeviceConnected receives "N X:X", because
                // the address appears both in the label and after the colon.
                this.deviceLabel = kitchenScale.displayName() + " " + kitchenScale.getBleDevice().getAddress();
                this.deviceAddress = kitchenScale.getBleDevice().getAddress();
                // Scanning and the timeout are stopped before connect, so the device search ends
                // once a scale is chosen.
                stopScan();
                handler.removeCallbacks(scanTimeoutTask);
                if (callback != null) {
                    callback.onDeviceConnected(deviceLabel + ":" + deviceAddress);
                }
                kitchenScale.connect();
            }
        }
    }

    @Subscribe
    public void onBLEDeviceStateEvent(BLEDeviceStateEvent event) {
        checkMainThread();
        Logs.d(TAG, "onBLEDeviceStateEvent() " + event.getMac() + "&" + event.getConnectionState());
        String address = event.getMac();
        // Events from other devices are dropped, and so is every event while no scale is stored,
        // because equalsIgnoreCase(null) is false.
        if (address == null || !address.equalsIgnoreCase(deviceAddress)) {
            return;
        }
        int state = event.getConnectionState();
        // The numeric states follow the log texts: 0 GATT failure, 1 connecting, 2 connected, 3
        // and 4 disconnecting or disconnected, 5 ready for command.
        switch (state) {
            case 0:
                Logs.e(TAG, "onBLEDeviceStateEvent() CONNECTION_STATE_GATT_FAILED");
                // do it before stopScan!
                if (callback != null) {
                    // isScanning is read before stopScan because afterwards it would always be
                    // false, and the callback needs to know whether a new scan had started
                    // meanwhile.
                    callback.onConnectionFailed(bleCenter.isScanning());
                }
                stopScan();
                break;
            case 1:
                Logs.e(TAG, "onBLEDeviceStateEvent() CONNECTION_STATE_CONNECTING");
                break;
            case 2:
                Logs.e(TAG, "onBLEDeviceStateEvent() CONNECTION_STATE_CONNECTED");
                break;
            case 3:
            case 4:
                Logs.e(TAG, "onBLEDeviceStateEvent() CONNECTION_STATE_DISCONNECTING|CONNECTION_STATE_DISCONNECTED");
                // Disconnecting and disconnected both land here. The guard makes onDisconnected
                // fire once: the first event clears deviceAddress, so the second fails the address
                // filter.
                if (kitchenScale != null) {
                    if (callback != null) {
                        callback.onDisconnected();
                    }
                    kitchenScale = null;
                    deviceLabel = null;
                    deviceAddress = null;
                }
                break;
            case 5:
                Logs.e(TAG, "onBLEDeviceStateEvent() CONNECTION_STATE_READY_FOR_COMMAND");
                if (callback != null) {
                    callback.onReadyForCommand();
                }
                break;
        }
    }

    @Subscribe
    public void onScaleMeasurementEvent(ScaleMeasurementEvent event) {
        // getBodyWeight is reported together with the last unit given to setUnit, which is null if
        // none was set; unlike the other handlers, this one neither checks the thread nor filters
        // by address.
        int value = event.getMeasurement().getBodyWeight();
        Logs.e(TAG, "onScaleMeasurementEvent() " + value);
        if (callback != null) {
            callback.onMeasurement(value, unit);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logs.d(TAG, "onBind() hash " + hashCode());
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logs.d(TAG, "onUnbind() hash " + hashCode());
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logs.d(TAG, "onCreate() hash " + hashCode());

        // The shared BLECenter must be fetched before registering on its bus and before startScan,
        // which uses it.
        this.bleCenter = BLEContext.getBLECenter(getApplicationContext());

        // listen to the BLE framework events
        bleCenter.getBus().register(this);

        // Scanning starts as soon as the service is created; a client can set its callback only
        // after binding, so this first onScanStarted has no receiver.
        startScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logs.d(TAG, "onDestroy() hash " + hashCode());

        // The timeout is cancelled first so it cannot fire onScanTimeout after the service is
        // gone.
        handler.removeCallbacks(scanTimeoutTask);
        stopScan();

        if (kitchenScale != null) {
            // Disconnect is requested only when the scale reports state 2, the connected state in
            // onBLEDeviceStateEvent's numbering.
            if (kitchenScale.getConnectionState() == 2) {
                kitchenScale.disconnect();
            }
        }
        // Unregistering stops bus delivery; the fields are cleared after it, so no later event can
        // find a stale scale.
        bleCenter.getBus().unregister(this);
        kitchenScale = null;
        deviceLabel = null;
        deviceAddress = null;
        callback = null;
    }

}

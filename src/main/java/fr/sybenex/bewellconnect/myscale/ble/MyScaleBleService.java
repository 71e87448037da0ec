/*
 * Bound service that scans for both scale generations, connects to the first reachable scale and
 * relays its readings to a single ScaleBleListener. onCreate loads the current profile, registers
 * on the BLE center's event bus and starts a scan; bus events then drive the flow. A reachability
 * event stops the scan and connects. The ready-for-command state resets the weight lock and, for a
 * ScaleV2, starts a delete, bind, choose profile chain that onScaleV2OperationEvent continues.
 * Readings are forwarded until one reports a weight lock; after that they are held back and the
 * measure is tracked once.
 */
package fr.sybenex.bewellconnect.myscale.ble;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import com.dralerio.utils.Logs;
import com.dralerio.utils.MyRuntimeException;

import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.myscale.data.holders.ProfileConverter;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleBleData;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.util2.MainThreadUtils;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.settings.units.UnitTable;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEContext;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.device.scale.Scale;
import prideno.fr.bleframework.device.scale.ScaleV2;
import prideno.fr.bleframework.event.common.BLEDeviceReachabilityEvent;
import prideno.fr.bleframework.event.common.BLEDeviceStateEvent;
import prideno.fr.bleframework.event.scale.ScaleMeasurementEvent;
import prideno.fr.bleframework.event.scale.ScaleV2MeasurementEvent;
import prideno.fr.bleframework.event.scale.ScaleV2ProfileOperationEvent;

public class MyScaleBleService extends Service {

    /**
     * Returned to every client by onBind; its methods act on this service instance's fields.
     */
    private final IBinder binder = new LocalBinder();
    private static final String TAG = MyScaleBleService.class.getSimpleName();
    private BLECenter bleCenter;
    /**
     * Read once in onCreate; converted for ScaleV2 profile commands and passed into V2 reading
     * conversion.
     */
    private ProfileListResponse profile;

    /**
     * Scale picked by a reachability event; cleared by a disconnect state event and in onDestroy.
     */
    private GenericDevice device;

    // device name to display, when scanned, and not finished connecting
    private String deviceName;
    /**
     * Address of the picked scale; state events for any other address, or any event while this is
     * null, are dropped.
     */
    private String deviceMac;
    /**
     * Set when the scale reports state 5; measurement events are ignored while it is false, and a
     * disconnect issued by this service clears it.
     */
    private boolean readyForCommands;

    private ScaleBleListener listener;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final int SCAN_DURATION_MILLIS = 10000;
    /**
     * Runs 10 s after the latest scan start; it reports a timeout only when no scale was picked,
     * and it stops the scan in both cases.
     */
    private final Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (device == null && listener != null){
                listener.onScanTimeout();
            }
            stopScanning();
        }
    };

    /**
     * True once a reading with weightLock has arrived; later readings are no longer sent to the
     * listener. Reset each time the scale becomes ready for commands.
     */
    private boolean weightLocked = false;


    /**
     * Throws unless called on the main thread, and otherwise returns true.
     */
    private boolean assertMainThread() {
        if (!MainThreadUtils.isMainThread()) {
            throw new MyRuntimeException("This should be runned on UI/Main thread");
        }
        return true;
    }

    /**
     * The listener hears about the start before the scan begins, and a scan already running is
     * stopped first so a new one can start.
     */
    private void startScanning() {
        Logs.debugPrintCurrentThreadInfo(" startScanning() " + TAG);
        if (null != listener) {
            listener.onScanStarted();
        }
        if (bleCenter.isScanning()) {
            bleCenter.stopBLEScan();
        }
        // scan for both scale versions at once
        int scanOption = DeviceFactory.Device.SCALE.getScanOption() | DeviceFactory.Device.SCALE_V2.getScanOption();
        bleCenter.startBLEScan(scanOption, null);
        // A timeout is posted on every start, after any pending copy is removed.
        mainHandler.removeCallbacks(scanTimeoutTask);
        mainHandler.postDelayed(scanTimeoutTask, SCAN_DURATION_MILLIS);
    }

    /**
     * Removing the timeout first keeps it from firing after an explicit stop; the scan is stopped
     * only if one is running.
     */
    private void stopScanning() {
        Logs.debugPrintCurrentThreadInfo(" stopScanning() " + TAG);
        mainHandler.removeCallbacks(scanTimeoutTask);
        if (bleCenter.isScanning()) {
            bleCenter.stopBLEScan();
        }
    }

    /**
     * BIND_AUTO_CREATE makes the first bind create the service, so onCreate starts scanning at
     * once. Without BLE, Bluetooth or location permission nothing is bound and the connection gets
     * no callback.
     */
    public static void startService(Activity context, ServiceConnection connection) {
        if (!BleSupportChecker.hasAllRequiredPermissions(context)) {
            return;
        }
        Intent serviceIntent = new Intent(context, MyScaleBleService.class);
        context.bindService(serviceIntent, connection, Service.BIND_AUTO_CREATE);
    }

    /**
     * Only a reachable device that the center resolves to a Scale or ScaleV2 is taken. The
     * listener gets the name, a space and the address, then ':' and the address again, e.g. "Scale
     * X" + " " + A + ":" + A. Connecting starts only after the scan is stopped.
     */
    @Subscribe
    public void onBLEDeviceReachabilityEvent(BLEDeviceReachabilityEvent event) {
        assertMainThread();
        String logText = event.getMac() + "&" + event.isReachable();
        Logs.d(TAG, "onBLEDeviceReachabilityEvent() " + logText);

        if (event.isReachable()) {
            GenericDevice device = bleCenter.getDevice(event.getMac());
            if (device instanceof Scale || device instanceof ScaleV2) {
                this.device = device;
                deviceName = this.device.displayName() + " " + this.device.getBleDevice().getAddress();
                deviceMac = this.device.getBleDevice().getAddress();
                stopScanning();
                mainHandler.removeCallbacks(scanTimeoutTask);

                if (null != listener) {
                    listener.onDeviceReachable(deviceName + ":" +  deviceMac);
                }
                this.device.connect();
            }
        }
    }

    /**
     * Numeric states follow the framework codes named in each case label; unlisted codes fall
     * through the switch with no effect.
     */
    @Subscribe
    public void onBLEDeviceStateEvent(BLEDeviceStateEvent event) {
        assertMainThread();
        String logText = event.getMac() + "&" + event.getConnectionState();
        Logs.d(TAG, "onBLEDeviceStateEvent() " + logText);

        String eventMac = event.getMac();
        if (eventMac == null || !TextUtils.equals(deviceMac, eventMac)) {
            return;
        }
        int connectionState = event.getConnectionState();
        switch (connectionState) {
            case 0: // gatt failed
                Logs.e(TAG, "onBLEDeviceStateEvent() CONNECTION_STATE_GATT_FAILED");
                // The scan flag is read before stopScanning; reading it afterwards would always
                // give false.
                if (null != listener) {
                    listener.onGattFailure(bleCenter.isScanning());
                }
                stopScanning();
                break;
            case 1: // connecting
                Logs.e(TAG, "onBLEDeviceStateEvent() CONNECTION_STATE_CONNECTING");
                break;
            case 2: // connected
                Logs.e(TAG, "onBLEDeviceStateEvent() CONNECTION_STATE_CONNECTED");
                break;
            // The lock is reset so the new session's readings reach the listener. For ScaleV2 the
            // profile chain starts with a delete, and its completion event continues in
            // onScaleV2OperationEvent.
            case 5: // ready for command
                Logs.e(TAG, "onBLEDeviceStateEvent() CONNECTION_STATE_READY_FOR_COMMAND");
                weightLocked = false;
                readyForCommands = true;
                if(device instanceof ScaleV2){
                        ((ScaleV2) device).deleteProfile(ProfileConverter.convert(profile));

                }
                if (null != listener) {
                    listener.onReadyForCommand();
                }
                break;
            // Either code clears the picked scale and tells the listener once; a later event for
            // the same address is dropped because deviceMac is then null.
            case 3: // disconnecting or disconnected
            case 4:
                Logs.e(TAG, "onBLEDeviceStateEvent() CONNECTION_STATE_DISCONNECTING|CONNECTION_STATE_DISCONNECTED");
                if (null != device) {
                    if (null != listener) {
                        listener.onDeviceDisconnected();
                    }
                    this.device = null;
                    deviceName = null;
                    deviceMac = null;
                }
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logs.d(TAG, "onBind() hash " + hashCode());
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logs.d(TAG, "onCreate() hash " + hashCode());
        // The profile is loaded before anything can raise a ready event that converts it.
        profile = Dao.profile().getCurrentProfile();

        bleCenter = BLEContext.getBLECenter(getApplicationContext());
        // Registering before the scan starts ensures the first reachability events reach this
        // instance.
        bleCenter.getBus().register(this);

        startScanning();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logs.d(TAG, "onDestroy() hash " + hashCode());
        // Cleanup order: the scan and pending timeout stop, a device in state 2 is disconnected,
        // the bus unregisters so no further events arrive, and then all references are dropped.
        stopScanning();

        // 2: connected
        if (device != null && device.getConnectionState() == 2) {
            device.disconnect();
            readyForCommands = false;
        }
        bleCenter.getBus().unregister(this);

        device = null;
        deviceName = null;
        deviceMac = null;
        listener = null;
    }

    /**
     * Each accepted reading is converted with the device type, address and name. The first locked
     * reading is still delivered, because weightLocked is tested before it is set. For example,
     * readings unlocked, unlocked, locked, locked give the listener three readings and the tracker
     * one call.
     */
    @Subscribe
    public void onScaleMeasurementEvent(ScaleMeasurementEvent event) {
        Logs.d(TAG, " onScaleMeasurementEvent() " + event.toString());
        if (!readyForCommands) {
            return;
        }
        final ScaleBleData scaleMeasurement = ScaleBleData.fromLibraryScaleData(event.getMeasurement(),device.getType() , device.getBleDevice().getAddress(), device.getBleDevice().getName());
        if (null != listener && !weightLocked) {
            listener.onScaleData(scaleMeasurement);
        }
        if (scaleMeasurement.weightLock) {
            if (!weightLocked) {
                MixpanelTracker.getInstance().trackScaleMeasure(device);
            }
            weightLocked = true;
        }
    }

    /**
     * Same as the V1 handler, except that the conversion also receives the current profile.
     */
    @Subscribe
    public void onScaleV2MeasurementEvent(ScaleV2MeasurementEvent event) {
        Logs.d(TAG, " onScaleV2MeasurementEvent()" + event.getMeasurement().toString());
        if (!readyForCommands) {
            return;
        }
        final ScaleBleData scaleMeasurement = ScaleBleData.fromLibraryV2ScaleData(event.getMeasurement(),device.getType(), profile, device.getBleDevice().getAddress(), device.getBleDevice().getName());

        if (null != listener && !weightLocked) {
            listener.onScaleData(scaleMeasurement);
        }
        if (scaleMeasurement.weightLock) {
            if (!weightLocked) {
                MixpanelTracker.getInstance().trackScaleMeasure(device);
            }
            weightLocked = true;
        }
    }

    /**
     * After a delete completes, the profile is bound. After a bind, it is chosen with code 1 when
     * the stored "weight" unit setting (default from UnitTable) equals 1, and with code 2
     * otherwise. Other commands are ignored.
     */
    @Subscribe
    public void onScaleV2OperationEvent(ScaleV2ProfileOperationEvent event) {
        if(event.getCommand() == CommandFactory.BLECommand.SCALE_V2_DELETE_PROFILE) {
            ((ScaleV2) device).bindProfile(ProfileConverter.convert(profile));
        }
        else if(event.getCommand() == CommandFactory.BLECommand.SCALE_V2_BIND_PROFILE){

             if (1 == Dao.settings().localDao().getInt("weight", UnitTable.getDefaultUnit("weight"))) {
                 ((ScaleV2) device).chooseProfile(ProfileConverter.convert(profile),1);
             }
             else {
                 ((ScaleV2) device).chooseProfile(ProfileConverter.convert(profile),2);
             }

        }
    }

    /**
     * The default result is returned, so the platform will not call onRebind for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Logs.d(TAG, "onUnbind() hash " + hashCode());
        return super.onUnbind(intent);
    }

    /**
     * startScanning and disconnectAndStop do nothing when BLE support or location permission is
     * missing; setListener always applies.
     */
    public final class LocalBinder extends Binder {
        public void startScanning() {
            if (!BleSupportChecker.hasAllRequiredPermissions(MyScaleBleService.this)) {
                return;
            }
            MyScaleBleService.this.startScanning();
        }

        /**
         * Only one listener is held; null silences callbacks because every call site checks for
         * it.
         */
        public void setListener(ScaleBleListener listener) {
            MyScaleBleService.this.listener = listener;
        }

        /**
         * Only a device in state 2 is disconnected; the device field stays set until the
         * disconnect state event clears it.
         */
        public void disconnectAndStop() {
            if (!BleSupportChecker.hasAllRequiredPermissions(MyScaleBleService.this)) {
                return;
            }

            // 2: connected
            if (device != null && device.getConnectionState() == 2) {
                device.disconnect();
                readyForCommands = false;
            }
            MyScaleBleService.this.stopScanning();
        }
    }
}

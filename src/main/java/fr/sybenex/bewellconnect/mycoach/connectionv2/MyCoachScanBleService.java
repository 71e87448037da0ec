/*
 * Bound service that scans for pedometers over BLE, reports what it finds to a ScanningListener
 * and connects the device the caller picks. Creating it starts a scan of SCAN_DURATION_MILLIS;
 * reachability events from the BLECenter bus either end the scan early when they match targetMac
 * or collect devices for a report at timeout. connectDevice starts a connection guarded by
 * connectTimer, a ready state triggers the bind, and success stores the device in
 * PedometerDeviceHolder. Outcomes that arrive with no listener attached are kept in flags and
 * replayed by setScanListener.
 */
package fr.sybenex.bewellconnect.mycoach.connectionv2;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.permissions.PermissionChecker;
import fr.sybenex.bewellconnect.connection.PedometerDeviceHolder;
import fr.sybenex.bewellconnect.util2.MainThreadUtils;

import java.util.ArrayList;
import java.util.List;

import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEContext;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFBindInfo;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.device.pedometer.pedometer.Pedometer;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;
import prideno.fr.bleframework.event.common.BLEDeviceReachabilityEvent;
import prideno.fr.bleframework.event.common.BLEDeviceStateEvent;

public class MyCoachScanBleService extends Service {

    private static final String TAG = MyCoachScanBleService.class.getSimpleName();

    public static final int SCAN_DURATION_MILLIS = 10000;

    private static final String KEY_FIND_DEVICE_BY_MAC = "KEY_FIND_DEVICE_BY_MAC";

    private final IBinder binder = new ScanServiceBinder();

    /**
     * Null until the binder's setScanListener runs and again after onDestroy; outcomes that find
     * it null are kept for flushMissedEvents.
     */
    private ScanningListener scanListener;

    private BLECenter bleCenter;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Filled by non-target reachability events during a scan and emptied when a scan starts.
     */
    private List<GenericDevice> foundDevices = new ArrayList<>();
    private GenericDevice connectedDevice;
    /**
     * True only after a successful bind; onDestroy leaves the device connected in that case.
     */
    private boolean connected = false;
    /**
     * Null for a generic scan; set from the bind intent's extra in onBind, which for the first
     * binding runs after onCreate has already started the scan.
     */
    private String targetMac;
    private String connectedMac; //used to match BLEDeviceStateEvents

    private CountDownTimer scanTimer = createScanTimer();
    private CountDownTimer connectTimer = createConnectTimer();

    /**
     * Set when a timer finishes; flushMissedEvents reports that outcome once to the next listener
     * and clears the flag.
     */
    private boolean connectTimedOut = false;
    private boolean scanTimedOut = false;

    /**
     * Target device found by a targeted scan while no listener was attached, replayed through
     * flushMissedEvents.
     */
    private GenericDevice missedTargetDevice;

    /**
     * @param targetMac pass null if you want generic scanning
     * @return false when nothing was bound, for lack of the permissions
     */
    public static boolean startService(Activity activity, ServiceConnection connection, String targetMac) {
        // Without the permissions nothing is bound and the connection callback never fires, so the
        // caller must handle the false result.
        if (!PermissionChecker.hasAllRequiredPermissions(activity)) return false;

        Intent intent = new Intent(activity, MyCoachScanBleService.class);

        // A null targetMac is stored as a null extra, which makes onBind treat the scan as
        // generic.
        intent.putExtra(KEY_FIND_DEVICE_BY_MAC, targetMac);

        activity.bindService(intent, connection, Service.BIND_AUTO_CREATE);
        return true;
    }

    /**
     * The bus handlers touch the same fields as the timers and handler posts, which all run on the
     * main looper; this check throws otherwise and only ever returns true.
     */
    private boolean checkMainThread() {
        Logs.debugPrintCurrentThreadInfo("checkCurrentThreadIsMain()");

        if (!MainThreadUtils.isMainThread()) {
            throw new RuntimeException("This should be runned on UI/Main thread");
        }

        return true;
    }

    @Subscribe
    public void onBLEDeviceReachabilityEvent(BLEDeviceReachabilityEvent event) {
        checkMainThread();

        Logs.d(TAG, "onBLEDeviceReachabilityEvent() " + event.getMac() + "&" + event.isReachable());

        if (event.isReachable()) {
            GenericDevice device = bleCenter.getDevice(event.getMac());

            // Only pedometer types count; a target match stops the scan and its timer at once and
            // reports the single device, or keeps it for replay when no listener is attached.
            if (device instanceof Pedometer || device instanceof PedometerVF) {
                if (targetMac != null && TextUtils.equals(targetMac, event.getMac())) {
                    stopScanning();
                    handler.removeCallbacks(null);
                    handler.removeCallbacksAndMessages(null);

                    scanTimer.cancel();

                    if (scanListener != null) {
                        scanListener.onSingleDeviceFound(device);
                    } else {
                        missedTargetDevice = device;
                    }
                } else {
                    // In a targeted scan other pedometers are still collected, but
                    // reportScanResults gives no list for them.
                    foundDevices.add(device);
                }
            }
        }
    }

    @Subscribe
    public void onBLEDeviceStateEvent(BLEDeviceStateEvent event) {
        checkMainThread();

        Logs.d(TAG, "onBLEDeviceStateEvent() " + event.getMac() + "&" + event.getConnectionState());

        String mac = event.getMac();

        // Only events for connectedMac drive the connection; disconnect states of any device still
        // stop a running scan.
        switch (event.getConnectionState()) {
            case 5: // ready for command
                Logs.d(TAG, "onBLEDeviceStateEvent() CONNECTION_STATE_READY_FOR_COMMAND");

                // Readiness is ignored while no listener is attached, so no bind is attempted
                // then.
                if (TextUtils.equals(connectedMac, mac) && scanListener != null) {
                    tryBind();
                }
                break;
            case 0:
            case 3:
            case 4:
                Logs.d(TAG, "onBLEDeviceStateEvent() CONNECTION_STATE_DISCONNECTING|CONNECTION_STATE_DISCONNECTED|CONNECTION_STATE_GATT_FAILED");

                if (TextUtils.equals(connectedMac, mac)) {
                    // With a listener attached, a drop of the chosen device ends the attempt: the
                    // listener hears an error, both timers stop and the device is released.
                    if (scanListener != null) {
                        scanListener.onScanError();
                        connectTimer.cancel();
                        scanTimer.cancel();

                        tryDisconnect();
                    }
                }
                stopScanning();
                break;
        }
    }

    /**
     * connectedMac is recorded before connecting so the state events that follow can be matched to
     * this device; the timer bounds the whole connect-and-bind sequence by SCAN_DURATION_MILLIS.
     */
    private void connect(GenericDevice device) {
        Logs.d(TAG, "connect() ");

        connectedDevice = device;
        connectedMac = device.getBleDevice().getAddress();

        connectedDevice.connect(true);
        connectTimer.start();
    }

    private void tryBind() {
        Logs.d(TAG, "afterReadyForCommandTryBind() ");

        // A PedometerVF needs a bind command before it counts as connected; a plain Pedometer is
        // accepted as soon as it is ready for commands.
        if (connectedDevice instanceof PedometerVF) {
            final PedometerVF pedometer = ((PedometerVF) connectedDevice);

            PedometerVFBindInfo bindInfo = new PedometerVFBindInfo();
            bindInfo.setBindSystem(PedometerVFBindInfo.PedoVFBindSystem.PedoVFBindSystemAndroid);
            bindInfo.setBindSystemVersion(9);

            pedometer.setPedometerVFGATTCallback(new FindPhoneGattCallback() {
                @Override
                public void onBindDevice(boolean success) {
                    super.onBindDevice(success);

                    Logs.d(TAG, "afterReadyForCommandTryBind().onBindDevice() " + success);
                    
                    // The bind reply is posted to the main-looper handler so the shared state
                    // below changes on the main thread like the rest of the service.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pedometer.setPedometerVFGATTCallback(null);

                            if (success) {
                                connected = true;
                                connectTimer.cancel();

                                PedometerDeviceHolder.getInstance().setDevice(connectedDevice);

                                if (scanListener != null && connectedDevice != null) {
                                    scanListener.onDeviceConnected(connectedDevice);
                                }
                            } else {
                                connected = false;
                                connectTimer.cancel();
                                scanListener.onScanError();
                                tryDisconnect();
                            }
                        }
                    });
                }
            });
            pedometer.getCommandProvider().bind(bindInfo);
        } else if (connectedDevice instanceof Pedometer) {
            connected = true;
            connectTimer.cancel();
            PedometerDeviceHolder.getInstance().setDevice(connectedDevice);
            scanListener.onDeviceConnected(connectedDevice);
        }
    }
    
    /**
     * Progress is pinned to 100 first; an empty list reports no device, and only a generic scan
     * reports one device as single or several as a list, so a targeted scan that saw only other
     * pedometers reports nothing more.
     */
    private void reportScanResults() {
        Logs.d(TAG, "onScanTimeout() found " + foundDevices.size());

        if (scanListener != null) scanListener.updateProgress(100);

        if (foundDevices.isEmpty() && scanListener != null) {
            scanListener.onNoDeviceFound();
        }

        if (!foundDevices.isEmpty() && scanListener != null && targetMac == null) {
            if (foundDevices.size() == 1) {
                scanListener.onSingleDeviceFound(foundDevices.get(0));
            } else {
                scanListener.onMultipleDevicesFound(foundDevices);
            }
        }
    }

    private void startScanning() {
        Logs.d(TAG, "startScanning()");

        // A scan already running is stopped first so the timer and the found list start fresh with
        // the new scan.
        if (bleCenter.isScanning()) {
            bleCenter.stopBLEScan();
        }

        connected = false;
        foundDevices.clear();

        // The scan options of both pedometer types are OR-ed so one scan finds either kind.
        bleCenter.startBLEScan(DeviceFactory.Device.PEDOMETER.getScanOption()
                | DeviceFactory.Device.PEDOMETER_VF.getScanOption(), null);
        scanTimer.start();
    }

    private void stopScanning() {
        if (bleCenter.isScanning()) {
            bleCenter.stopBLEScan();
        }
    }

    private void tryDisconnect() {
        Logs.d(TAG, "tryDisconnect() ");

        // Releases only a device with a live BLE connection; otherwise connectedDevice stays set.
        if (connectedDevice != null && connectedDevice.getBleConnection() != null) {
            connectedDevice.disconnect();
            connectedDevice = null;
        }
    }

    // replays timeouts that happened before a listener was attached
    private void flushMissedEvents() {
        // Nothing is replayed while a scan is still running, and at most one outcome per call, in
        // this priority: connect timeout, then a found target, then scan timeout.
        if (bleCenter.isScanning()) {
            return;
        }

        Logs.d(TAG, "updateForMissedEvents() ");

        if (connectTimedOut && scanListener != null) {
            scanListener.onScanError();
            connectTimedOut = false;
            return;
        }

        if (missedTargetDevice != null && scanListener != null) {
            scanListener.onSingleDeviceFound(missedTargetDevice);
            missedTargetDevice = null;
            return;
        }

        if (scanTimedOut) {
            reportScanResults();
            scanTimedOut = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logs.d(TAG, "onBind() hash " + hashCode());

        targetMac = intent.getStringExtra(KEY_FIND_DEVICE_BY_MAC);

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

        bleCenter = BLEContext.getBLECenter(getApplicationContext());
        bleCenter.getBus().register(this);

        startScanning();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logs.d(TAG, "onDestroy() hash " + hashCode());

        // Bus delivery, both timers and any posted bind result are stopped before the listener is
        // dropped.
        stopScanning();
        bleCenter.getBus().unregister(this);

        connectTimer.cancel();
        scanTimer.cancel();

        handler.removeCallbacks(null);
        handler.removeCallbacksAndMessages(null);

        // A bound device stays connected for PedometerDeviceHolder; any half-finished connection
        // is released.
        if (!connected) {
            Logs.d(TAG, "onDestroy() tryDisconnect() leftover" + connectedMac);

            tryDisconnect();                    
        }

        scanListener = null;
    }

    private CountDownTimer createScanTimer() {
        return new CountDownTimer(SCAN_DURATION_MILLIS, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (scanListener != null) {
                    // Elapsed share of the scan in percent: with 7500 ms left, (10000 - 7500) *
                    // 100 / 10000 gives 25.
                    float progress = ((SCAN_DURATION_MILLIS - millisUntilFinished) * 100) / (float) SCAN_DURATION_MILLIS;
                    scanListener.updateProgress((int) progress);
                }

                // Losing a permission mid-scan ends it with an error; the timer is cancelled, so
                // onFinish never reports results.
                if (!PermissionChecker.hasAllRequiredPermissions(MyCoachScanBleService.this)) {
                    if (scanListener != null) scanListener.onScanError();
                    cancel();
                    stopScanning();
                }
            }

            @Override
            public void onFinish() {
                Logs.d(TAG, "scanCountDownTimer.onFinish()");
                reportScanResults();
                stopScanning();
                // Set even when the results were just delivered, so a listener attached later gets
                // them once more.
                scanTimedOut = true;
            }
        };
    }

    private CountDownTimer createConnectTimer() {
        // Ticks every 5 seconds only to recheck permissions; the timeout itself is
        // SCAN_DURATION_MILLIS.
        return new CountDownTimer(SCAN_DURATION_MILLIS, 5 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!PermissionChecker.hasAllRequiredPermissions(MyCoachScanBleService.this)) {
                    if (scanListener != null) scanListener.onScanError();
                    cancel();
                    tryDisconnect();
                }
            }

            @Override
            public void onFinish() {
                Logs.d(TAG, "connectCountDownTimer.onFinish()");

                connected = false;

                if (scanListener != null) scanListener.onScanError();

                tryDisconnect();

                connectTimedOut = true;
            }
        };
    }

    public final class ScanServiceBinder extends Binder {

        /**
         * Attaching a listener immediately replays at most one outcome missed while none was
         * attached.
         */
        public void setScanListener(ScanningListener scanListener) {
            MyCoachScanBleService.this.scanListener = scanListener;

            flushMissedEvents();
        }

        public void connectDevice(GenericDevice device) {
            // Without the permissions the request is dropped and the listener is not told.
            if (!PermissionChecker.hasAllRequiredPermissions(MyCoachScanBleService.this)) return;

            connect(device);
        }
    }
}

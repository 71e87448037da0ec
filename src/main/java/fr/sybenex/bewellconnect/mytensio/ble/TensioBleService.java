/*
 * Bound Android service that scans for a blood-pressure monitor over BLE, connects to the first
 * reachable one and collects its readings, reporting progress to a single BpmListener. On creation
 * it registers on the BLE framework's event bus and starts a scan that a main-thread timeout stops
 * after ten seconds. A reachability event stores the device and its MAC, ends the scan and
 * connects; state events are then filtered by that MAC. The measuring flag, set by
 * launchMeasurement and cleared after each reading, gates measurement and state events. Readings
 * collect in one list: single mode stops after the first, otherwise the third reading is averaged
 * and reported, and the cuff is turned off.
 */
package fr.sybenex.bewellconnect.mytensio.ble;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.AppConfig;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.mynutriscale.measurement.BlePermissions;
import fr.sybenex.bewellconnect.mytensio.TensioMode;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;
import java.util.List;

import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEContext;
import prideno.fr.bleframework.data.bpm.BPMData;
import prideno.fr.bleframework.device.BloodPressureMonitor;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.event.bpm.BPMMeasurementEvent;
import prideno.fr.bleframework.event.bpm.BPMStateEvent;
import prideno.fr.bleframework.event.common.BLEDeviceReachabilityEvent;
import prideno.fr.bleframework.event.common.BLEDeviceStateEvent;

public class TensioBleService extends Service {

    private static final String TAG = "##" + TensioBleService.class.getSimpleName();

    /**
     * After this delay the scan is stopped and, if no device was found, a scan timeout is
     * reported.
     */
    private static final int SCAN_DURATION_MILLIS = 10000;
    /**
     * Number of readings averaged into one result outside single mode; the list size must reach
     * exactly this value.
     */
    private static final int MEASUREMENTS_PER_SET = 3;

    /**
     * The same binder instance is returned to every client.
     */
    private final IBinder binder = new LocalBinder();
    private BLECenter bleCenter;
    /**
     * One listener at a time; setListener replaces it and onDestroy clears it.
     */
    private BpmListener listener;
    /**
     * Main-looper handler, so the scan timeout runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from launchMeasurement until a reading arrives, or until state code 0, 3 or 4 is
     * handled; measurement and state events are ignored while false.
     */
    private boolean measuring = false;
    /**
     * MAC of the held device, used to discard state events from other devices; null until a device
     * is found.
     */
    private String mac;
    private BloodPressureMonitor device;
    /**
     * Readings accumulate across launches until clearMeasurements; the list size decides when a
     * set ends.
     */
    private final List<Bpm> measurements = new ArrayList<>();

    /**
     * Always stops the scan, but reports a timeout only when no device was found in time.
     */
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            if(device==null) {
                notifyScanTimeout();
            }
            stopScan();
        }
    };

    /**
     * Each notify method forwards to the listener only when one is set, so events raised before
     * setListener are lost.
     */
    private void notifyMeasurementCount(int size) {
        if(listener!=null) {
            listener.onMeasurementCount(size);
        }
    }

    private void notifyMeasurement(Bpm averageMeasurement) {
        if(listener!=null) {
            listener.onMeasurement(averageMeasurement);
        }
    }

    private void notifyMeasurementAdded(Bpm bpm, int index) {
        if(listener!=null) {
            listener.onMeasurementAdded(bpm,index);
        }
    }


    private void notifyDeviceConnected(String mac, String name) {
        if(listener!=null) {
            listener.onDeviceConnected( mac,name);
        }
    }

    private void notifyScanningChanged(boolean scanning) {
        if(listener!=null) {
            listener.onScanningChanged(scanning);
        }
    }

    private void notifyDeviceTurnedOff() {
        if(listener!=null) {
            listener.onDeviceTurnedOff();
        }
    }

    /**
     * Forwards to onMeasurementNotStarted.
     */
    private void notifyDeviceReady() {
        if(listener!=null) {
            listener.onMeasurementNotStarted();
        }
    }
    private void notifyDeviceDisconnected() {
        if(listener!=null) {
            listener.onDeviceDisconnected();
        }
    }

    private void notifyMeasurementStopped() {
        if(listener!=null) {
            listener.onMeasurementStopped();
        }
    }

    private void notifyScanTimeout() {
        if(listener!=null) {
            listener.onScanTimeout();
        }
    }

    private void notifyMeasurementFailed() {
        if(listener!=null) {
            listener.onMeasurementFailed();
        }
    }

    private void notifyScanStarted() {
        if(listener!=null) {
            listener.onScanStarted();
        }
    }

    /**
     * In-process handle handed to bound clients; its methods act directly on the service's state.
     */
    public final class LocalBinder extends Binder {
        public BloodPressureMonitor getDevice() {
            return TensioBleService.this.device;
        }

        public void setListener(BpmListener listener) {
            TensioBleService.this.listener = listener;
        }

        /**
         * Checks only the held device's advertised name, ignoring case, not its connection state.
         */
        public boolean isBw1Connected() {
            return device != null &&
                    device.getBleDevice() != null &&
                    device.getBleDevice().getName() != null &&
                    device.getBleDevice().getName().equalsIgnoreCase("BW-BT1");
        }

        /**
         * Starting a new set: besides emptying the readings this also stops any scan.
         */
        public void clearMeasurements() {
            TensioBleService.this.clearMeasurements();
        }

        /**
         * Without the required permissions this returns silently, with no callback.
         */
        public void startScan() {
            if (!BlePermissions.hasAllRequiredPermissions(TensioBleService.this)) {
                return;
            }
            TensioBleService.this.startScan();
        }

        /**
         * The device is not null-checked here, so a device must already be held.
         */
        public void setMamMode() {
            device.setMAMMode();
        }

        public void setSingleMode() {
            device.setSingleMode();
        }

        /**
         * Missing permissions return silently; launchMeasurement's own checks report a failure
         * instead.
         */
        public void startMeasurement() {
            if (!BlePermissions.hasAllRequiredPermissions(TensioBleService.this)) {
                return;
            }
            launchMeasurement();
        }
    }

    private void clearMeasurements() {
        measurements.clear();
        stopScan();
    }

    private void launchMeasurement() {
        // Reports failure instead of launching unless a device is held, has a connection and is
        // connected.
        if(device==null||!device.hasConnection()||device.getConnectionState()!= BluetoothProfile.STATE_CONNECTED){
            Logs.d(TAG, "startMeasurement() something is wrong...");
            notifyMeasurementFailed();
            return;
        }
        // Set before launch so the readings and state events that follow are accepted.
        measuring = true;
        device.launch();
    }

    private void startScan() {
        // The listener is told before the scan starts; a scan already running is restarted.
        notifyScanStarted();
        if (bleCenter.isScanning()) {
            bleCenter.stopBLEScan();
        }
        bleCenter.startBLEScan(DeviceFactory.Device.BLOOD_PRESSURE_MONITOR.getScanOption(), null);
        // A timeout is posted on every start, after any pending copy is removed.
        handler.removeCallbacks(scanTimeout);
        handler.postDelayed(scanTimeout, SCAN_DURATION_MILLIS);
    }

    private void stopScan() {
        if (bleCenter.isScanning()) {
            bleCenter.stopBLEScan();
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service on first bind, which runs onCreate and starts a scan;
     * without permissions nothing is bound.
     */
    public static void startService(Activity activity, ServiceConnection serviceConnection) {
        if (!BlePermissions.hasAllRequiredPermissions(activity)) {
            return;
        }
        Intent intent = new Intent(activity, TensioBleService.class);
        activity.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Integer average that truncates: systolic values 120, 121 and 123 sum to 364, giving 121. The
     * list must not be empty, or the division throws ArithmeticException.
     */
    public Bpm averageMeasurement() {
        int systolic = 0;
        int diastolic = 0;
        int pulse = 0;
        boolean irregular = false;
        for (Bpm m : measurements) {
            systolic += m.systolic;
            diastolic += m.diastolic;
            pulse += m.pulse;
            // Irregular if any reading in the set was irregular.
            if (m.irregular && !irregular) {
                irregular = true;
            }
        }

        int size = measurements.size();
        return new Bpm(systolic / size, diastolic / size, pulse / size, irregular);
    }

    @Subscribe
    public void onBLEDeviceReachabilityEvent(BLEDeviceReachabilityEvent event) {
        Logs.d(TAG, "onBLEDeviceReachabilityEvent() " + event.getMac() + "&" + event.isReachable());
        // Unreachable events are ignored; a reachable monitor replaces any device held before.
        if (event.isReachable()) {
            GenericDevice d = bleCenter.getDevice(event.getMac());
            if (d instanceof BloodPressureMonitor) {
                device = (BloodPressureMonitor) d;
                mac = device.getBleDevice().getAddress();

                // Ending the scan and cancelling the timeout keeps a later timeout from being
                // reported for a found device.
                stopScan();
                handler.removeCallbacks(scanTimeout);
                notifyDeviceConnected(mac, device.getBleDevice().getName());

                // Connection is requested after the listener has the MAC and name.
                device.connect();
            }
        }
    }

    @Subscribe
    public void onBLEDeviceStateEvent(BLEDeviceStateEvent event) {
        Logs.d(TAG, "onBLEDeviceStateEvent() " + event.getMac() + "&" + event.getConnectionState());
        String eventMac = event.getMac();
        // Drops events from other devices and all events before a device is held.
        if(eventMac==null || mac==null || !mac.equalsIgnoreCase(eventMac)) return;

        // raw connection state codes reported by the BLE framework
        switch (event.getConnectionState()) {
            case 0: {
                measuring = false;
                // The scanning state is read before stopScan, so it reports whether a scan was
                // still running.
                notifyScanningChanged(bleCenter.isScanning());
                stopScan();

                break;
            }
            case 5: {
                // The cuff is ready for commands: that means a measurement was not started only while
                // one is expected; outside a measurement it is the normal end of the connection.
                if (measuring) notifyDeviceReady();
                break;
            }
            // Only acts during a measurement; dropping device and MAC makes later state events
            // ignored until a new device is found.
            case 3:
            case 4: {
                if(device==null || !measuring) return;
                measuring = false;

                notifyDeviceDisconnected();

                device = null;
                mac = null;
                break;
            }
        }
    }

    @Subscribe
    public void onBPMMeasurementEvent(BPMMeasurementEvent event) {
        // Readings that arrive without a launched measurement are discarded.
        if(!measuring) return;
        BPMData bpmData = event.getBpmData();
        Logs.debugPrintCurrentThreadInfo("onBPMMeasurementEvent() " + bpmData.getSystolic() + "/" + bpmData.getDiastolic() +
                "&" + bpmData.getPulse());
        Bpm bpm = new Bpm(bpmData.getSystolic(), bpmData.getDiastolic(), bpmData.getPulse(), bpmData.isIrregularPulse());
        measurements.add(bpm);
        // The index is 1-based: the first stored reading is reported as 1.
        notifyMeasurementAdded(bpm, measurements.size());

        // The mode is read from settings on every reading; in single mode the first reading turns
        // the cuff off with no average, otherwise the third triggers tracking, an averaged report
        // and turn-off.
        if(Dao.settings().localDao().getTensioMode(AppConfig.getDefaultTensioModeCode())==TensioMode.SINGLE.code && measurements.size()==1){
            if(device!=null){
                device.turnOff();
            }
        }else if (measurements.size() == MEASUREMENTS_PER_SET) {
            MixpanelTracker.getInstance().trackBloodPressureMeasure(device);
            notifyMeasurement(averageMeasurement());

            if(device!=null){
                device.turnOff();
            }

        }

        // Cleared after every accepted reading, so each further reading needs another
        // startMeasurement.
        measuring=false;
    }

    @Subscribe
    public void onBPMStateEvent(BPMStateEvent event) {
        if(!measuring) return;
        // Cases are ordinals of the state enum; other values are ignored.
        if(event==null || event.getState()==null) return;

        // cases are BPMState ordinals
        switch (event.getState().ordinal()) {
            case 0:
                // Reports the number of the reading about to be taken: with two stored, this is 3.
                notifyMeasurementCount(measurements.size()+1);
                break;

            case 2:
                notifyMeasurementFailed();
                break;

            case 5:
            case 6:
            case 7:
                notifyMeasurementStopped();
                break;

            case 8:
                notifyDeviceTurnedOff();
                break;

            default:
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Registering on the bus before scanning ensures the reachability event of a found device
        // is delivered.
        bleCenter = BLEContext.getBLECenter(getApplicationContext());
        bleCenter.getBus().register(this);
        startScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the timeout keeps it from running after the service is destroyed.
        handler.removeCallbacks(scanTimeout);
        stopScan();

        // Disconnects only a device that is still connected.
        if(device!=null && device.getConnectionState()==BluetoothProfile.STATE_CONNECTED) {
            device.disconnect();
        }

        // Unregistering stops the bus from delivering events to the destroyed service.
        bleCenter.getBus().unregister(this);
        device = null;
        mac = null;
        listener = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}

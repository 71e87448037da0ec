/*
 * Runs one process-wide BLE scanner as the single enum constant. It turns scan results into a
 * table of GenericDevice objects keyed by MAC address and reports changes as events on an Otto bus
 * bound to the main thread. initBLEConfiguration must run first: it stores the context, creates
 * the connection pool and fetches the adapter, and without the adapter scans return at once.
 * startBLEScan clears unconnected devices, starts the API 21 scanner or the legacy one, and starts
 * a timer that drops devices not seen lately; stopBLEScan undoes both. The timer thread and the
 * scan callbacks both read and write the device and timestamp tables, hence the concurrent maps.
 */
package prideno.fr.bleframework.common;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.event.common.BLEDeviceRSSIEvent;
import prideno.fr.bleframework.event.common.BLEDeviceReachabilityEvent;
import prideno.fr.bleframework.event.common.BLEErrorEvent;
import prideno.fr.bleframework.event.common.BLEEvent;

public enum BLECenter {
    INSTANCE;

    public static boolean DEBUG_LOG_ON;
    public static int DEBUG_LOG_LEVEL;
    public static String DEBUG_LOG_TAG;

    /**
     * ThreadEnforcer.MAIN makes Otto reject posts from any thread but the main one, which is why
     * every post here goes through a main-looper Handler.
     */
    private static Bus bus = new Bus(ThreadEnforcer.MAIN);
    private WeakReference<Context> contextRef;
    private BluetoothAdapter bluetoothAdapter;
    private Timer beaconTimer;
    private boolean lowerScanAPI;
    private boolean scanning = false;
    /**
     * A bit mask of accepted device kinds. onFindDevice admits a device only when every bit of its
     * own scan option is also set here.
     */
    private int currentScanOptions = DeviceFactory.Device.Unknown.getScanOption();
    private ExecutorService connectionThreadPool;
    private int maxConnectionCount;

    /**
     * Discovered devices by address. Entries that are connecting or connected survive both the
     * timeout sweep and the clearing at scan start.
     */
    private ConcurrentHashMap<String, GenericDevice> devices = new ConcurrentHashMap<String, GenericDevice>();
    /**
     * The last time the scanner saw each address. It is written for every result, including
     * devices that the scan options filter out.
     */
    private ConcurrentHashMap<String, Long> deviceTimeStampTable = new ConcurrentHashMap<String, Long>();

    private static final int BEACON_LOOP_TIME = 2000;
    /**
     * 2000 * 4 + 1000 = 9000 ms. With a sweep every 2000 ms, a device that stops advertising is
     * dropped roughly 9 to 11 seconds after its last sighting.
     */
    private static final int BEACON_TIME_LIMIT = BEACON_LOOP_TIME * 4 + 1000;

    // LE SCAN CALLBACKS -----------------------------------------------------------------------------------------------------------------------------------------------------------
    private final BluetoothAdapter.LeScanCallback api18LeCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            onFindDevice(device, rssi, scanRecord);
        }
    };

    /**
     * ScanCallback exists only from API 21, so the callback is created lazily, and only on the API
     * 21 path. volatile lets the double-checked creation below publish a fully built object.
     */
    private volatile ScanCallback api21LeCallback;
    @TargetApi(21)
    private ScanCallback getApi21LeCallback(){
        if (api21LeCallback == null){
            // The final legacy callback serves as the lock object. The second null check stops two
            // threads that both passed the first check from creating two callbacks.
            synchronized (api18LeCallback) {
                if (api21LeCallback == null){
                    api21LeCallback = new ScanCallback() {
                        @Override
                        public void onBatchScanResults(List<ScanResult> results) {
                            // Batch results and scan failures only reach the base class; single
                            // results are the only ones passed on to onFindDevice.
                            super.onBatchScanResults(results);
                        }

                        @Override
                        public void onScanFailed(int errorCode) {
                            super.onScanFailed(errorCode);
                        }

                        @Override
                        public void onScanResult(int callbackType, ScanResult result) {
                            super.onScanResult(callbackType, result);

                            BluetoothDevice device = result.getDevice();
                            int rssi = result.getRssi();
                            // A result without a scan record reaches onFindDevice with a null
                            // record.
                            byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();

                            onFindDevice(device, rssi, scanRecord);
                        }
                    };
                }
            }
        }

        return  api21LeCallback;
    }

    public static Bus bus(){
        return bus;
    }

    /**
     * Same main-thread hop as postBLEEvent, but for any object. The post runs later on the main
     * loop, not before this method returns.
     */
    public void postOnMainThread(final Object o){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bus.post(o);
            }
        });
    }

    /**
     * Handles every scan result from either API. The timestamp is refreshed first for each
     * address, known or not, so the sweep sees every sighting. A known device yields an RSSI
     * event. A first sighting that passes the option filter is built through DeviceFactory, stored
     * and announced as reachable.
     */
    private void onFindDevice(BluetoothDevice device, int rssi, byte[] scanRecord){
        String address = device.getAddress();
        deviceTimeStampTable.put(address, System.currentTimeMillis());

        if (devices.containsKey(address)){
            BLEDeviceRSSIEvent event = new BLEDeviceRSSIEvent(device.getAddress(), rssi);
            postBLEEvent(event);
        }

        DeviceFactory.Device currentDevice = DeviceFactory.Device.valueOfType(DeviceFactory.typeForDevice(device));
        // For example, with options 0b0110 a device whose option is 0b0010 passes, since 0b0110 &
        // 0b0010 = 0b0010, but one with 0b1000 does not. A device option of 0 passes any scan.
        if ((currentScanOptions & currentDevice.getScanOption()) == currentDevice.getScanOption()){
            // 将扫描到的设备添加到device table中

            if (!devices.containsKey(device.getAddress())){
                DebugLog.log(this, DebugLog.LEVEL_INFO, (device.getName() == null ? "N/A" : device.getName() )+" found");
                // When DeviceFactory fails, the stack trace is printed and nothing is stored, so
                // the next sighting of the same address tries again.
                try {
                    GenericDevice genericDevice = DeviceFactory.deviceWithBLEDevice(contextRef.get(), this, device);
                    devices.put(device.getAddress(), genericDevice);
                    DebugLog.log(this, DebugLog.LEVEL_DEBUG, "on find device, add to devices table "+device.getName());
                    postDeviceReachabilityEvent(genericDevice, true);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void postDeviceReachabilityEvent(GenericDevice device, boolean reachable){
        BLEDeviceReachabilityEvent reachabilityEvent = new BLEDeviceReachabilityEvent(device.getBleDevice().getAddress(), reachable);
        postBLEEvent(reachabilityEvent);
    }

    @TargetApi(21)
    private void LeScanAPI21(){

        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
        // No filters are passed, so every advertiser is reported and filtering is left to
        // onFindDevice.
        bluetoothLeScanner.startScan(null, settings, getApi21LeCallback());
    }

    @TargetApi(21)
    private void LeStopScanAPI21(){
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        // stopScan needs the same callback object that startScan received, and the lazy getter
        // returns the single stored instance.
        bluetoothLeScanner.stopScan(getApi21LeCallback());
    }

    /**
     * At most one timer exists at a time; a call while one is running does nothing. The first
     * sweep runs at once, then every BEACON_LOOP_TIME ms on the Timer's own thread.
     */
    private void startBeaconTimer(){
        if (beaconTimer == null){
            beaconTimer = new Timer();
            beaconTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // 遍历 device HashMap 去除超时的设备 要注意已经连接和正在连接的设备不要移除
                    Iterator<Map.Entry<String, GenericDevice>> iterator = devices.entrySet().iterator();

                    // The concurrent map's iterator tolerates the removals made inside this loop
                    // without throwing.
                    while (iterator.hasNext()){
                        Map.Entry<String, GenericDevice> entry = iterator.next();
                        GenericDevice device = entry.getValue();
                        // Connecting or connected devices are never evicted here.
                        if (device.getConnectionState() != BluetoothProfile.STATE_CONNECTING &&
                                device.getConnectionState() != BluetoothProfile.STATE_CONNECTED){
                            String address = device.getBleDevice().getAddress();
                            Long lastSeen = deviceTimeStampTable.get(address);
                            Long currentTime = System.currentTimeMillis();

                            // A missing timestamp means the device is not timed out on this pass.
                            // registerBLEConnection removes the timestamp, so a device handed to a
                            // connection stays until the scanner sees it again.
                            if (lastSeen != null && currentTime - lastSeen > BEACON_TIME_LIMIT){
                                deviceTimeStampTable.remove(address);
                                devices.remove(address);
                                DebugLog.log(this, DebugLog.LEVEL_DEBUG, "beacon timeout, remove device "+device.getBleDevice().getName());
                                String disappearMessage = (device.getBleDevice().getName() == null ? "N/A" : device.getBleDevice().getName()) + " disappeared";
                                DebugLog.log(this, DebugLog.LEVEL_INFO, disappearMessage);
                                postDeviceReachabilityEvent(device, false);
                            }
                        }
                    }
                }
            }, 0, BEACON_LOOP_TIME);
        }
    }

    /**
     * A cancelled Timer cannot be rescheduled, so the field is reset and the next start builds a
     * new timer. Clearing the timestamps keeps old sightings from counting toward the next scan.
     */
    private void stopBeaconTimer(){
        if (beaconTimer != null){
            beaconTimer.cancel();
            beaconTimer = null;
        }
        deviceTimeStampTable.clear();
    }

    public interface BLEScanCallback {
        void onBLEScan(GenericDevice device, int rssi, byte[] scanRecord);
        void onUpdateRSSI(GenericDevice device, int rssi);
    }
    // PUBLIC FUNCTIONS-----------------------------------------------------------------------------------------------------------------------------------------------------------

    public BluetoothAdapter getBluetoothAdapter(){
        return bluetoothAdapter;
    }

    public Bus getBus(){
        return bus;
    }

    public GenericDevice getDevice(String address){
        return devices.get(address);
    }

    /**
     * Returns a snapshot copy; later additions to or removals from the table do not change the
     * returned list.
     */
    public ArrayList<GenericDevice> getDevices(){
        ArrayList<GenericDevice> deviceList = new ArrayList<GenericDevice>();

        Iterator<Map.Entry<String, GenericDevice>> iterator = devices.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, GenericDevice> entry = iterator.next();
            deviceList.add(entry.getValue());
        }

        return deviceList;
    }

    protected void initBLEConfiguration(Context context){
        // Defaults to nine pool threads, which caps how many connections run at once.
        initBLEConfiguration(context, 9);
    }

    /**
     * The pool is created before the capability checks, so connections can be queued even when
     * Bluetooth is missing. When LE is unsupported, the method returns before fetching the
     * adapter, leaving bluetoothAdapter null, so every startBLEScan returns at once. A disabled
     * adapter is kept and only reported, so a later scan can run once it is turned on.
     */
    protected void initBLEConfiguration(Context context, int maxConnectionCount){
        contextRef = new WeakReference<Context>(context);
        this.maxConnectionCount = maxConnectionCount;
        this.connectionThreadPool = Executors.newFixedThreadPool(maxConnectionCount, Executors.defaultThreadFactory());

        // 1: 判断设备是否支持蓝牙
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            DebugLog.log(this, DebugLog.LEVEL_INFO, "Bluetooth LE is not supported on this device");
            BLEErrorEvent errorEvent = new BLEErrorEvent(null, 3);
            postBLEEvent(errorEvent);
            return;
        }

        // 2: 判断蓝牙适配器设备是否启用
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager.getAdapter();
        if (bluetoothAdapter != null){
            if (!bluetoothAdapter.isEnabled()){
                DebugLog.log(this, DebugLog.LEVEL_INFO, "Bluetooth is disable on this device");
                BLEErrorEvent errorEvent = new BLEErrorEvent(null, 4);
                postBLEEvent(errorEvent);
            }
        } else {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "Bluetooth is not supported on this device");
            BLEErrorEvent errorEvent = new BLEErrorEvent(null, 2);
            postBLEEvent(errorEvent);
        }
    }

    public boolean isScanning(){
        return scanning;
    }

    /**
     * Posting is deferred to the main looper because the bus rejects posts from other threads.
     * Events therefore arrive after this call returns, in the order they were posted.
     */
    public void postBLEEvent(final BLEEvent event){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bus.post(event);
            }
        });
    }

    public void registerBLEConnection(BLEConnection connection){
        DebugLog.log(this, DebugLog.LEVEL_INFO, "current connection thread pool size: "
                + ((ThreadPoolExecutor)connectionThreadPool).getActiveCount() + "/"
                + ((ThreadPoolExecutor)connectionThreadPool).getPoolSize());
        // Each connection runs on a thread of its own: a pool thread keeps the Looper that an earlier
        // connection quit, and a new connection would post to it in vain. The pool still bounds and
        // queues the connections.
        connectionThreadPool.execute(() -> {
            Thread thread = new Thread(connection);
            thread.start();
            try {
                // The pool thread waits for the connection thread to end, so a slot stays taken
                // for the whole connection. With the default of nine threads, a tenth connection
                // waits until one of the first nine finishes.
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the pool; the connection thread itself keeps
                // running.
                Thread.currentThread().interrupt();
            }
        });
        // Runs right after queueing, not when the connection starts. With no timestamp, the sweep
        // skips this device, so it is not evicted while the connection is being set up.
        deviceTimeStampTable.remove(connection.getDevice().getAddress());
    }

    public void retrieveDeviceWithOptions(int scanOptions){
        bluetoothAdapter.getBondedDevices();
    }

    public void startBLEScan(int options){
        // Uses the API 21 scanner whenever the system provides it.
        startBLEScan(options, false);
    }

    /**
     * Behaves like the two-argument form without legacy mode, except that a missing or disabled
     * adapter leaves the scanning flag as it was.
     */
    @Deprecated
    public void startBLEScan(int scanOptions, BLEScanCallback scanCallback){

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()){
            return;
        }

        String DebugString;

        if (!scanning){
            scanning = true;
            cleanDeviceHashMap();

            currentScanOptions = scanOptions;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // Use API21
                DebugLog.log(this, DebugLog.LEVEL_DEBUG, "start LE scan: new api");
                lowerScanAPI = false;
                LeScanAPI21();
            } else {
                // start legacy scan
                DebugLog.log(this, DebugLog.LEVEL_DEBUG, "start LE scan: old api");
                lowerScanAPI = true;
                bluetoothAdapter.startLeScan(api18LeCallback);
            }
            deviceTimeStampTable.clear();
            startBeaconTimer();

            DebugString = "BLE Scanning...";
        } else {
            DebugString = "BLE scan already started, stop it before a new scan cycle";
        }

        DebugLog.log(this, DebugLog.LEVEL_INFO, DebugString);
    }

    /**
     * A missing or disabled adapter also clears the scanning flag, so isScanning reports false
     * after such a call.
     */
    public void startBLEScan(int scanOptions, boolean legacyScanMode){
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()){
            scanning = false;
            return;
        }
        String DebugString;

        if (scanning){
            DebugString = "BLE scan has already started, stop it before a new scan cycle";
        } else {
            scanning = true;
            // Unconnected devices are dropped first, without reachability events, so any device
            // still in range is rediscovered and announced again by this scan.
            cleanDeviceHashMap();

            // Set before scanning starts, so the first results are already filtered by the new
            // options.
            currentScanOptions = scanOptions;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !legacyScanMode){
                // Use API21
                DebugLog.log(this, DebugLog.LEVEL_DEBUG, "start LE scan: new api");
                lowerScanAPI = false;
                LeScanAPI21();
            } else {
                // start legacy scan
                DebugLog.log(this, DebugLog.LEVEL_DEBUG, "start LE scan: old api");
                // Recorded so that stopBLEScan stops through the same API that started the scan,
                // even when legacy mode was chosen on a newer system.
                lowerScanAPI = true;
                bluetoothAdapter.startLeScan(api18LeCallback);
            }
            // Timestamps from the previous scan are cleared before the sweep starts, so old
            // sightings cannot evict freshly found devices.
            deviceTimeStampTable.clear();
            startBeaconTimer();
            DebugString = "BLE Scanning...";
        }

        DebugLog.log(this, DebugLog.LEVEL_INFO, DebugString);
    }

    /**
     * Removes every device whose state is neither connected nor connecting. Only the table
     * changes; no events are posted.
     */
    private void cleanDeviceHashMap(){
        Iterator<Map.Entry<String, GenericDevice>> iterator = devices.entrySet().iterator();
        String address;
        GenericDevice device;

        while (iterator.hasNext()){
            Map.Entry<String, GenericDevice> deviceEntry = iterator.next();
            device = deviceEntry.getValue();
            int currentDeviceState = device.getConnectionState();

            // keep connected or connecting devices
            switch (currentDeviceState){
                case BluetoothProfile.STATE_CONNECTED:
                case BluetoothProfile.STATE_CONNECTING:
                    break;

                default:
                    address = deviceEntry.getKey();
                    devices.remove(address);
                    DebugLog.log(this, DebugLog.LEVEL_DEBUG, "Start scan and remove unconnected device "+device.getBleDevice().getName());
                    break;
            }
        }
    }

    /**
     * Does nothing unless a scan is running and the adapter is present and enabled. If the adapter
     * has been turned off, the scanning flag and the timeout timer stay as they are.
     */
    public void stopBLEScan(){
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && scanning){
            DebugLog.log(this, DebugLog.LEVEL_INFO,"stop BLE scan");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !lowerScanAPI){
                DebugLog.log(this, DebugLog.LEVEL_DEBUG,"stop LE scan: new API");
                LeStopScanAPI21();
            } else {
                DebugLog.log(this, DebugLog.LEVEL_DEBUG, "stop LE scan: old API");
                bluetoothAdapter.stopLeScan(api18LeCallback);
            }
            stopBeaconTimer();
            scanning = false;
        }
    }
}

/*
 * Wraps Android's legacy BLE scan API in one shared instance. It finds nearby devices, sorts them
 * into DeviceType by their advertised name, filters them against the requested type and reports
 * them to a DeviceListener. A one-second timer drops devices that have stopped advertising. The
 * class also starts one BLEConnectionThread per device on a thread pool and passes later commands
 * to that thread, looked up by MAC address. All per-device state lives in concurrent maps keyed by
 * MAC address. The expected order of calls is getBleCenter, startScanning, connectToDevice, then
 * the command methods, and finally release.
 */
package fr.sybenex.bewellconnect.zbase.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BLECenterOld {

    /**
     * Service and characteristic identifiers are kept as short hex strings. The pedometer and
     * scale service values are the same string, FFF0.
     */
    public static final String TEMPERATURE_SERVICE_UUID = "F5E0";
    public static final String TEMPERATURE_CHARACTERISTIC_UUID = "F5E1";

    public static final String SCALE_SERVICE_UUID = "FFF0";
    public static final String SCALE_CHARACTERISTIC_UUID = "FFF4";

    public static final String ECG_SERVICE_UUID = "FF00";
    public static final String ECG_INFO_CHARACTERISTIC_UUID = "FF01";
    public static final String ECG_CONTROL_CHARACTERISTIC_UUID = "FF02";

    public static final String PEDOMETER_SERVICE_UUID  = "FFF0";
    public static final String PEDOMETER_INFO_CHARACTERISTIC_UUID = "FFF7";
    public static final String PEDOMETER_CONTROL_CHARACTERISTIC_UUID = "FFF6";

    public static final String BPM_INFO_SERVICE_UUID  = "180F";
    public static final String BPM_INFO_CHARACTERISTIC_UUID = "2A19";

    public static final String BPM_CONTROL_SERVICE_UUID  = "1802";
    public static final String BPM_CONTROL_CHARACTERISTIC_UUID = "2A06";
    public static final byte[] BPM_SHUTDOWN = new byte[]{0x02};



    public static final String GLUCOMETER_SERVICE_UUID = "00001523";
    public static final String GLUCOMETER_CHARACTERISTIC_UUID = "00001524";




    /**
     * In getDeviceType, names tested with matches are case-sensitive regexes that must match the
     * whole name. The others are compared with equalsIgnoreCase.
     */
    private static final String NAME_OX100 = "iChoice";

    // Watch
    private static final String NAME_BW_F17 = "^C[0-9]*$";

    // Thermometer
    private static final String NAME_BW_CX10 = "CVTE";

    // Old BPM
    private static final String NAME_BPM_OLD = "Techtion";

    // New BPM
    private static final String NAME_BPM_WRIST = "BW-BW1";
    /**
     * Any name that starts with BW-BA matches this pattern, for example BW-BA2 or BW-BA itself.
     */
    private static final String NAME_BPM_ARM = "BW-BA(.*)";

    // Scale
    private static final String NAME_SCALE = "Samico Scales";

    //Diabetes
    private static final String NAME_GLUCOMETER = "Bwell MyGluco";

    /**
     * getDeviceType compares all six scale names case-insensitively, and each one maps to
     * MYSCALEV2.
     */
    public static final String SCALE_BASIC_BLACK_NAME = "BW-SC3B";
    public static final String SCALE_BASIC_WHITE_NAME = "BW-SC3W";
    public static final String SCALE_ITO_BLACK_NAME = "BW-SC2B";
    public static final String SCALE_ITO_WHITE_NAME = "BW-SC2W";
    public static final String SCALE_XL_BLACK_NAME = "BW-SC4B";
    public static final String SCALE_XL_WHITE_NAME = "BW-SC4W";

    public static final String BABY_SCALE_NAME = "MyBabyScale";


    //ECG
    private static final String NAME_ECG_T = "P10-B (.*)";
    /**
     * Both ECG patterns need a space after the prefix: "BW-HR1 A1" matches, but a bare "BW-HR1"
     * does not.
     */
    private static final String NAME_ECG_F = "BW-HR1 (.*)";


    /**
     * release sets this back to null, so the next getBleCenter call builds a fresh instance.
     */
    private static BLECenterOld instance;  //a private static variable for the singleton instance;

    private BluetoothAdapter.LeScanCallback scanCallback;

    /**
     * isBleSupported sets this on every getBleCenter call, and release clears it. While it is
     * null, starting or stopping a scan does nothing.
     */
    private static BluetoothAdapter bluetoothAdapter;

    /**
     * Created lazily by getDataHandler. It is static, so release does not discard it, and a new
     * instance shares it.
     */
    private static MainThreadSubscriber dataHandler;
    private Timer scanTimer;
    private boolean scanning;
    private static Context context;
    /**
     * While this is null, the scan callback ignores every advert except in temperature mode.
     */
    private DeviceListener listener = null;

    /**
     * The scan callback filters against this type. A startScanning call with a null type keeps the
     * previous value.
     */
    private DeviceType deviceType = DeviceType.UNSPECIFIED;

    public enum DeviceType {
        MYTENSIO, MYOXI, MYCOACH, MYTHERMO, MYSCALE, MYSCALEV2, BABY_SCALE, UNIV_SCALE, MYGLUCO, ECG, UNSPECIFIED
    }

    private boolean debugLogs = false;


    /**
     * Both maps are keyed by MAC address. The scan callback fills them, and the scan timer removes
     * entries that have gone quiet.
     */
    protected ConcurrentHashMap<String, android.bluetooth.BluetoothDevice> scannedDevices;
    protected ConcurrentHashMap<String, java.util.Date> lastSeenTimes;

    /**
     * Holds one thread per address. connectToDevice adds it, onDisconnected removes it, and every
     * command method looks it up here.
     */
    protected ConcurrentHashMap<String, BLEConnectionThread> connectionThreads;
    protected ConcurrentHashMap<String, BluetoothDevice> connectingDevices;
    protected ConcurrentHashMap<String, BluetoothDevice> connectedDevices;

    /**
     * Because this queue has no bound, ThreadPoolExecutor never grows past its core size of 1.
     * Extra connection tasks wait in the queue instead of running in parallel.
     */
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private java.util.concurrent.ThreadPoolExecutor executor;

    /**
     * While set, the callback treats every advert as a thermometer broadcast and skips filtering
     * and listener reporting.
     */
    private boolean temperatureScan = false;

    /**
     * Initializes BLECenter
     * @param context the application context
     */
    private BLECenterOld(Context context)
    {


        this.scanning =false;
        executor = new ThreadPoolExecutor(1,7,1, TimeUnit.SECONDS, taskQueue);
        scannedDevices = new ConcurrentHashMap<>();
        lastSeenTimes = new ConcurrentHashMap<>();
        connectionThreads = new ConcurrentHashMap<>();
        connectingDevices  = new ConcurrentHashMap<>();
        connectedDevices = new ConcurrentHashMap<>();

        // Runs for every advertisement the adapter delivers, so it can be called many times per
        // device.
        scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
            {

                // Offset 3 is the skip that buildTemperature applies to the raw scan record.
                if (temperatureScan)
                {
                    if (debugLogs)
                        Log.e("BLE","BluetoothAdapter.LeScanCallback()-> sendTemperature de la: "+device.getAddress());
                    buildTemperature(device.getAddress(), scanRecord,3);
                    return;
                }
                if (listener == null)
                    return;

                String deviceMac = device.getAddress();
                if (debugLogs)
                    Log.e("BLE","BluetoothAdapter.LeScanCallback()-> "+deviceMac);
                // Every advert refreshes the last-seen time before any type filter runs. This
                // keeps the device from being timed out by the scan timer.
                lastSeenTimes.put(deviceMac, new Date());


                // Each typed branch follows the same rule. A device whose name gives another type
                // is dropped. A first sighting is stored and reported once through
                // onDeviceFoundWithData, then the method returns. A later sighting of the same
                // address falls through to onDeviceFound at the end.
                if (deviceType == DeviceType.MYTENSIO) // tensiometru
                {
                    if (getDeviceType(device) != DeviceType.MYTENSIO)
                        return;
                    if (scannedDevices.containsKey(deviceMac))
                    {

                    }else
                    {
                        scannedDevices.put(deviceMac, device);
                        listener.onDeviceFoundWithData(device, rssi, scanRecord);
                        return;
                    }
                }else
                    if (deviceType == DeviceType.MYOXI) // oximetru
                    {
                        if (debugLogs)
                        Log.e("BLE","scanCallback MYOXY");

                        if (getDeviceType(device) != DeviceType.MYOXI)
                            return;
                        if (scannedDevices.containsKey(deviceMac))
                        {

                        }else
                        {
                            scannedDevices.put(deviceMac, device);
                            listener.onDeviceFoundWithData(device, rssi, scanRecord);
                            return;
                        }
                    }
                    else
                        if (deviceType == DeviceType.MYCOACH) // ceas
                        {
                            if (getDeviceType(device) != DeviceType.MYCOACH)
                                return;
                            if (scannedDevices.containsKey(deviceMac))
                            {

                            }else
                            {
                                scannedDevices.put(deviceMac, device);
                                listener.onDeviceFoundWithData(device, rssi, scanRecord);
                                return;
                            }
                        }
                        else
                            if (deviceType == DeviceType.MYGLUCO)
                            {
                                if (getDeviceType(device) != DeviceType.MYGLUCO)
                                    return;
                                if (scannedDevices.containsKey(deviceMac))
                                {

                                }else
                                {
                                    scannedDevices.put(deviceMac, device);
                                    listener.onDeviceFoundWithData(device, rssi, scanRecord);
                                    return;
                                }
                            }
                            else
                                if (deviceType == DeviceType.MYSCALEV2)
                                {
                                    if (getDeviceType(device) != DeviceType.MYSCALEV2)
                                        return;
                                    if (scannedDevices.containsKey(deviceMac))
                                    {

                                    }else
                                    {
                                        scannedDevices.put(deviceMac, device);
                                        listener.onDeviceFoundWithData(device, rssi, scanRecord);

                                        return;
                                    }
                                }else
                                    if (deviceType == DeviceType.UNIV_SCALE)
                                    {
                                        // The universal scale mode accepts both the MYSCALE and
                                        // MYSCALEV2 names.
                                        if (getDeviceType(device) != DeviceType.MYSCALEV2 &&
                                                getDeviceType(device) != DeviceType.MYSCALE ) {
                                            return;
                                        }
                                        if (scannedDevices.containsKey(deviceMac))
                                        {

                                        }else
                                        {
                                            scannedDevices.put(deviceMac, device);
                                            listener.onDeviceFoundWithData(device, rssi, scanRecord);
                                            return;
                                        }
                                    }
                                    else
                                        if (deviceType == DeviceType.ECG)
                                        {
                                            if (getDeviceType(device) != DeviceType.ECG)
                                                return;
                                            if (scannedDevices.containsKey(deviceMac))
                                            {

                                            }else
                                            {
                                                scannedDevices.put(deviceMac, device);
                                                listener.onDeviceFoundWithData(device, rssi, scanRecord);
                                                return;
                                            }
                                        }
                                        else
                                            if (deviceType == DeviceType.BABY_SCALE)
                                            {
                                                if (getDeviceType(device) != DeviceType.BABY_SCALE)
                                                    return;
                                                if (scannedDevices.containsKey(deviceMac))
                                                {

                                                }else
                                                {
                                                    scannedDevices.put(deviceMac, device);
                                                    listener.onDeviceFoundWithData(device, rssi, scanRecord);
                                                    return;
                                                }
                                            }
                                            else
                                            {

                                                // This branch handles UNSPECIFIED, MYTHERMO and
                                                // MYSCALE and applies no name filter, so any
                                                // advertising device is reported.
                                                if (scannedDevices.containsKey(deviceMac))
                                                {

                                                }else
                                                {
                                                    scannedDevices.put(deviceMac, device);
                                                    if (listener !=null) {
                                                        listener.onDeviceFoundWithData(device, rssi, scanRecord);
                                                        return;
                                                    }
                                                }
                                            }

                if (listener == null)
                    return;

                // This call is reached only for addresses already in scannedDevices, each time
                // they advertise again.
                listener.onDeviceFound(device, rssi);
            }
        };



    }


    /**
     * Returns the shared BLECenterOld, or null when BLE is not supported.
     */
    public static BLECenterOld getBleCenter(Context appContext)
    {
        // The context is stored only the first time a non-null one is passed, and later contexts
        // are ignored.
        if (context == null && appContext !=null)
            context = appContext;

        // The BLE check runs before the instance check, so it also refreshes bluetoothAdapter on
        // every call.
        if (!isBleSupported())
            return null;

        // The instance is built on the first supported call, and later calls return the same
        // object until release.
        if (instance == null)
            instance = new BLECenterOld(appContext);
        return instance;
    }

    /**
     * Returns false when the platform lacks the BLE feature or has no adapter. As a side effect it
     * stores the adapter in the static field.
     */
    private static boolean isBleSupported()
    {
         /* Check if BLE is supported on the device */
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
         bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null;
    }

    public void release()
    {
        // Scanning is stopped first so the callback no longer fires while the state is torn down.
        if (bluetoothAdapter != null)
            bluetoothAdapter.stopLeScan(scanCallback);

        if (connectionThreads != null) {
            for (String deviceKey : connectionThreads.keySet()) {
                connectionThreads.get(deviceKey).release();
            }
        }
        bluetoothAdapter = null;
        instance = null;
        // After shutdown this executor rejects new connection tasks, so a released instance must
        // not be reused. Call getBleCenter again instead.
        executor.shutdown();

        if (scanTimer != null)
        {
            // This is the only place the device-timeout timer is stopped.
            scanTimer.cancel();
        }

        scanTimer = null;
        listener = null;
    }

    public void onDisconnected(BluetoothDevice device) {
        // The thread is looked up before entering the lock. Only its removal from the map and the
        // pool happens under the lock on this object.
        BLEConnectionThread connectionThread = connectionThreads.get(device.getAddress());
        if (debugLogs)
            Log.e("BLE", "disconnectedFromDevice-> "+device.getAddress());
        synchronized (this) {
            if (connectionThread != null) {
                connectionThread.disconnect();

                if (debugLogs)
                    Log.e("BLE", "disconnectedFromDevice-> "+device.getAddress());
                connectionThreads.remove(device.getAddress());

                // ThreadPoolExecutor.remove drops the task from the waiting queue if it has not
                // started yet, so a queued connection for this device never runs.
                executor.remove(connectionThread);
            }
        }
    }

    /**
     * The unit is forwarded only when the device is non-null, listed in connectedDevices and named
     * as a MYGLUCO device. Otherwise the call is silently ignored.
     */
    public void setGlucoseMode(BluetoothDevice currentDevice, int modeGluco)
    {
        if (currentDevice != null) {
            if (connectedDevices.containsKey(currentDevice.getAddress())){
                if (getDeviceType(currentDevice) == DeviceType.MYGLUCO) {
                    BLEConnectionThread  connectionThread = connectionThreads.get(currentDevice.getAddress());
                    connectionThread.setGlucometerUnit(modeGluco);
                }
            }
        }
    }

    /**
     * Applies the same three guards as setGlucoseMode before the time value is forwarded.
     */
    public void setGlucoseTime(BluetoothDevice currentDevice, long time)
    {
        if (currentDevice != null) {
            if (connectedDevices.containsKey(currentDevice.getAddress())){
                if (getDeviceType(currentDevice) == DeviceType.MYGLUCO) {
                    BLEConnectionThread connectionThread = connectionThreads.get(currentDevice.getAddress());
                    connectionThread.setGlucometerClockTime(time);// trimit valoare
                }
            }
        }
    }

    /**
     * Connects to the given bluetooth device. Devices can be found calling
     * method getScannedDevices.
     * @param device the device to connect to.
     */
public  void connectToDevice(final BluetoothDevice device, final boolean diagnosisTest, final BleGattCallback callback) {
    // Duplicate connections are prevented by the connectingDevices and connectedDevices maps,
    // checked and updated under the lock on this object.
    BLEConnectionThread connectThread;


    synchronized (this) {

        if (isConnecting(device.getAddress())) {
            if (debugLogs)
                Log.e("BLE", "connectToDevice->   device is connected");
            return;
        }

        // The address is marked as connecting before the connected check, and it is unmarked again
        // when that check succeeds. If a thread is started, the entry stays, so later calls for
        // the same address return early.
        connectingDevices.put(device.getAddress(), device);

        if (isDeviceConnected(device.getAddress())) {
            if (debugLogs)
                Log.e("BLE", "connectToDevice->   device is already connected");
            if (connectingDevices.containsKey(device.getAddress())) {
                connectingDevices.remove(device.getAddress());
            }
            return;
        }

        DeviceType dtype = getDeviceType(device);

        // The thread receives the static application context and a type derived from the device
        // name. The constant 10 is passed through unchanged.
        connectThread = new BLEConnectionThread(context, device, dtype,callback, diagnosisTest, 10);
        executor.execute(connectThread);
        // The thread is stored after being queued, so command methods can reach it by address.
        connectionThreads.put(device.getAddress(), connectThread);
    }


}
    /**
     * Listener for scan results. onDeviceFoundWithData fires once per address per scan session,
     * onDeviceFound fires on repeat adverts, and the scan timer calls onDeviceLost.
     */
    public interface DeviceListener {
        void onDeviceFound(android.bluetooth.BluetoothDevice device, int rssi);
        void onDeviceFoundWithData(BluetoothDevice device, int rssi, byte[] scanRecord);
        void onDeviceLost(String deviceAddress);
    }


    /**
     * Starts scanning for available bluetooth LE devices.
     * @param deviceListener the listener, to be called when a device is found
     */
    public void startScan(DeviceListener deviceListener)
    {
       // Passing a null type keeps whatever filter was set before, which is UNSPECIFIED on a new
       // instance.
       startScanning(null,deviceListener);
    }

    /**
     * Starts scanning for available bluetooth LE devices.
     * @return true if scanning started successfully, or false if no bluetooth adapter is available
     */

    public boolean startScanning(DeviceType deviceType, DeviceListener listener1)
    {

        // Clearing this map makes every device count as new again, so each one is reported once
        // more through onDeviceFoundWithData.
        scannedDevices.clear();

        // The timeout timer is created only once per instance and keeps ticking every 1000 ms
        // across later scans until release.
        if (scanTimer == null)
        {
            scanTimer = new Timer();
            scanTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    for (android.bluetooth.BluetoothDevice device : getScannedDevices()) {
                        String macAddr = device.getAddress();
                        java.util.Date lastDate = lastSeenTimes.get(macAddr);
                        java.util.Date now = new Date();
                        if (lastDate != null) {
                            long timeDiff = (now.getTime() - lastDate.getTime()) / 1000;
                            // The elapsed seconds are taken modulo 60 before the comparison. A
                            // device unseen for 7 s gives 7 and is removed, while one unseen for
                            // 63 s gives 3 and is kept.
                            long lastSecondsDiff = timeDiff % 60;
                            if (lastSecondsDiff > 5) {
                                lastSeenTimes.remove(macAddr);
                                scannedDevices.remove(macAddr);
                                if (listener != null) {
                                    listener.onDeviceLost(macAddr);
                                }
                                if (debugLogs)
                                    Log.e("BLE", "onDeviceDisappeared: " + macAddr);
                            }
                        }
                    }

                }
            }, 0, 1000);
        }

        // The listener is replaced even when the adapter is missing and the method returns false.
        listener = listener1;

        if (deviceType != null) {
            this.deviceType = deviceType;
        }
        if(bluetoothAdapter!=null) {
            // Stopping first lets a repeated call restart the scan with the same callback instead
            // of starting it a second time.
            bluetoothAdapter.stopLeScan(scanCallback);
            // This flag is set before startLeScan reports its result, so it stays true even if
            // that call returns false.
            scanning = true;
            return bluetoothAdapter.startLeScan(scanCallback);
        }
        return false;
    }

    public boolean isDeviceConnected(String address) {
        return connectedDevices.containsKey(address);
    }


    public MainThreadSubscriber getDataHandler()
    {
        if (dataHandler == null)
        {
            dataHandler = new MainThreadSubscriber();
        }
        return dataHandler;
    }


    /**
     * Decodes a thermometer advert. The bytes are XOR-masked with the inverse of a byte-sum, and
     * the decoded value is posted as a MYTHERMO measurement. Records shorter than skip + 15 bytes,
     * or with a negative skip, are ignored.
     */
    private void buildTemperature(String sender, byte[] record, int skip) {
        if (record == null || skip < 0 || record.length < skip + 15) {
            return;
        }
        byte checkSum = 0;
        int i;
        // With skip 3, this sums bytes 5 to 10 with byte overflow, leaving i at 11.
        for(i = skip + 2; i < skip + 8; i++) {
            checkSum += record[i];
        }

        // Each later byte is unmasked by XOR with this inverted sum. With skip 3 the two header
        // bytes are record[11] and record[12], and i ends at 13.
        byte invCS = (byte)~checkSum;
        byte head1 = (byte)(record[i++] ^ invCS);
        byte head2 = (byte)(record[i++] ^ invCS);

        if (head1 == 0x30 && head2 == 0x01)
        {
            // The value is big-endian from record[i+3] and record[i+4], which are bytes 16 and 17
            // when skip is 3. For example, unmasked bytes 0x0E and 0x10 give 14*256+16 = 3600.
            int temperatureValue = ((record[i + 3] ^ invCS) & 0xFF) * 256;
            temperatureValue += (record[i + 4] ^ invCS) & 0xFF;
            if(debugLogs)
                Log.e("BLE","buildPridenoTemperature-> temperatureValue= "+temperatureValue);

            // The raw integer is posted unscaled through the shared main-thread handler, with an
            // empty string and 0L for the other fields.
            DeviceMeasurement deviceMeasurement = new DeviceMeasurement(sender, DeviceType.MYTHERMO,"", 0L, temperatureValue);
            getDataHandler().post(deviceMeasurement);
        }

    }

    /**
     * Only asks the device's connection thread for device info. A thread must exist for this
     * address, because the result is used without a null check.
     */
    public void startMeasurement(BluetoothDevice currentDevice) {
        BLEConnectionThread connectThread = connectionThreads.get(currentDevice.getAddress());

        connectThread.requestDeviceInfo();
    }

    /**
     * Despite the name, this asks for stored data, passing the unit as the argument. It uses the
     * same three guards as setGlucoseMode.
     */
    public void setGlucoseUnit(BluetoothDevice currentDevice, int unit) {
        if (currentDevice != null) {
            if (connectedDevices.containsKey(currentDevice.getAddress())){
                if (getDeviceType(currentDevice) == DeviceType.MYGLUCO) {
                    BLEConnectionThread connectionThread = connectionThreads.get(currentDevice.getAddress());
                    connectionThread.requestStorageDataWithTime(unit);
                }
            }
        }
    }

    public boolean isConnecting(String address ) {
        return connectingDevices.containsKey(address);
    }

    /**
     * Returns a fresh snapshot list, so callers can change it without touching the map. The order
     * follows the map's iteration order.
     */
    public ArrayList<BluetoothDevice> getConnectedDevices() {
        ArrayList<BluetoothDevice> devs = new ArrayList<>();
        for (Map.Entry<String, BluetoothDevice> entry : connectedDevices.entrySet()) {
            devs.add(entry.getValue());
        }
        return devs;
    }

    /**
     * Asks the connection thread for the record count. As with startMeasurement, a thread must
     * already exist for the address.
     */
    public void stopMeasurement(BluetoothDevice currentDevice) {
        BLEConnectionThread connectionThread = connectionThreads.get(currentDevice.getAddress());
        connectionThread.requestRecordNumber();
    }

    /**
     * Requests the record at the given index. A thread must already exist for the address.
     */
    public void setGlucoseValue(BluetoothDevice currentDevice, int val) {
        BLEConnectionThread connectionThread = connectionThreads.get(currentDevice.getAddress());
        connectionThread.requestRecordAtIndex(val);
    }

    /**
     * Checks are made in a fixed order and the first match wins. A null or empty name gives
     * UNSPECIFIED, as does any name that matches nothing. For example, "C" and "C123" give
     * MYCOACH, "BW-BA2" gives MYTENSIO, and "samico scales" gives MYSCALE.
     */
    public DeviceType getDeviceType(BluetoothDevice device)
    {
        DeviceType deviceType = DeviceType.UNSPECIFIED;
        String devicename = device.getName();

        if (devicename==null || devicename.length() <=0) {
            deviceType = DeviceType.UNSPECIFIED;
        }else {
            if (devicename.matches(NAME_BPM_OLD) || devicename.matches(NAME_BPM_WRIST) || devicename.matches(NAME_BPM_ARM)) {
                deviceType = DeviceType.MYTENSIO;
            } else if (devicename.equalsIgnoreCase(NAME_OX100)) {
                deviceType = DeviceType.MYOXI;
            } else if (devicename.matches(NAME_BW_F17)) {
                deviceType = DeviceType.MYCOACH;
            } else if (devicename.equalsIgnoreCase(NAME_BW_CX10)) {
                deviceType = DeviceType.MYTHERMO;
            } else if (devicename.equalsIgnoreCase(NAME_SCALE)) {
                deviceType = DeviceType.MYSCALE;
            } else
                if (devicename.equalsIgnoreCase(NAME_GLUCOMETER)) {
                    deviceType = DeviceType.MYGLUCO;
                } else
                    if (devicename.equalsIgnoreCase(SCALE_BASIC_BLACK_NAME)||devicename.equalsIgnoreCase(SCALE_BASIC_WHITE_NAME)
                            ||devicename.equalsIgnoreCase(SCALE_ITO_BLACK_NAME)||devicename.equalsIgnoreCase(SCALE_ITO_WHITE_NAME)
                            ||devicename.equalsIgnoreCase(SCALE_XL_BLACK_NAME)||devicename.equalsIgnoreCase(SCALE_XL_WHITE_NAME)) {
                        deviceType = DeviceType.MYSCALEV2;
                    } else
                        if (devicename.matches(NAME_ECG_T)|| devicename.matches(NAME_ECG_F)) {
                            deviceType = DeviceType.ECG;
                        } else if (devicename.equalsIgnoreCase(BABY_SCALE_NAME)) {
                            deviceType = DeviceType.BABY_SCALE;
                        }
        }
        return deviceType;
    }


    /**
     * Gets a list of the discovered devices.
     * @return a list of the discovered devices
     */
    public ArrayList<android.bluetooth.BluetoothDevice> getScannedDevices() {
        ArrayList<android.bluetooth.BluetoothDevice> devs = new ArrayList<>();
        for (Map.Entry<String, BluetoothDevice> entry : scannedDevices.entrySet()) {
            devs.add(entry.getValue());

        }
        return devs;
    }



    /**
     * Requests wave data for the given record index. A thread must already exist for the address.
     */
    public void setGlucoseFlag(BluetoothDevice currentDevice, int recordFlag) {
        BLEConnectionThread connectionThread = connectionThreads.get(currentDevice.getAddress());
        connectionThread.requestRecordWaveDataAtIndex(recordFlag);
    }


    /**
     * This is the only command method that checks for a missing thread, and it logs instead of
     * failing.
     */
    public void fetchData(BluetoothDevice device) {
        BLEConnectionThread connectThread = connectionThreads.get(device.getAddress());
        if (connectThread != null) {
            connectThread.startRealTimeMode();
        }else
            Log.e("BleCenter", " device  with address: " + device.getAddress() + " not found");
    }

    public boolean isAdapterAvailable() {
        return bluetoothAdapter != null;
    }

    /**
     * Stops the real-time mode started by fetchData. A thread must already exist for the address.
     */
    public void syncDevice(BluetoothDevice bluetoothDevice) {
        BLEConnectionThread connectThread = connectionThreads.get(bluetoothDevice.getAddress());

        connectThread.stopRealTimeMode();
    }


    /**
     * Reflects the last startScanning or stopScan call, not the adapter's actual state.
     */
    public boolean isScanning() {
        return scanning;
    }


    /**
     * Only the LE scan stops here. The timeout timer keeps running and can still report lost
     * devices.
     */
    public void stopScan() {

        scanning = false;
        if(bluetoothAdapter!=null)
            bluetoothAdapter.stopLeScan(scanCallback);
    }
}

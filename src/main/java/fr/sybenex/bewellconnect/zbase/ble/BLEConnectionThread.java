/*
 * Manages one Bluetooth Low Energy GATT connection to a health measurement device and turns the
 * device's notification packets into typed listener callbacks. run() opens the connection and arms
 * a connection timeout. From then on the Bluetooth stack drives gattCallback: its connection
 * handler updates the device maps of the BLECenterOld instance under that object's lock and starts
 * service discovery, its discovery handler enables notifications and keeps the write
 * characteristics for the configured device type, and its change handler routes each packet to one
 * per-device parser. The parsers decode fixed byte offsets and report to the BleGattCallback given
 * at construction; the pedometer parser also posts messages to the center's data handler. Public
 * request methods write CommandFactory commands to the stored characteristics, so they depend on
 * discovery having filled them in, and several parsers keep state between packets.
 */
package fr.sybenex.bewellconnect.zbase.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import fr.sybenex.bewellconnect.application.BWCApp;

import java.util.BitSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import prideno.fr.bleframework.data.ecg.ECGExamData;
import prideno.fr.bleframework.data.ecg.ECGRealTimeData;
import prideno.fr.bleframework.data.scale.ScaleMeasurementData;
import prideno.fr.bleframework.data.scale.ScaleV2MeasurementData;

/**
 * run() only issues the connect call and schedules the timeout, then returns; all later work
 * happens in GATT callbacks and timer threads. Each instance serves a single device and device
 * type, and its GATT handle, timers, stored characteristics and parser state belong to that one
 * connection.
 */
public class BLEConnectionThread extends Thread {

    /**
     * BLE service UUID for oximeter
     */
    protected static final String OXIMETER_SERVICE_UUID = "BA11F08C";

    /**
     * BLE service UUID for scale version II
     */
    private static final String SCALEV2_SERVICE_UUID = "FFE0";

    /**
     * characteristic UUID for scale version II, use for receiving data
     */
    private static final String SCALEV2_INFO_CHARACTERISTIC_UUID = "FFE1";

    /**
     * characteristic UUID for scale version II, use for sending data
     */
    private static final String SCALEV2_CONTROL_CHARACTERISTIC_UUID = "FFE3";

    /**
     * service UUID for baby scale
     */
    private static final String BABY_SCALE_SERVICE_UUID = "FFE0";

    /**
     * characteristic UUID for baby scale, use for receiving data
     */
    private static final String BABY_SCALE_INFO_CHARACTERISTIC_UUID = "FFE1";

    /**
     * characteristic UUID for baby scale, use for sending data
     */
    private static final String BABY_SCALE_CONTROL_CHARACTERISTIC_UUID = "FFE3";

    /**
     * tensiometer device return values when measurement started
     */
    protected static final String BPM_OUTPUT_MEASUREMENT_START = "5A000240";

    /**
     * tensiometer device return values when series of measurement failed
     */
    protected static final String BPM_OUTPUT_MEASUREMENT_FAIL = "5A000220";

    /**
     * tensiometer device return values when measurement successed
     */
    protected static final String BPM_OUTPUT_MEASUREMENT_SUCCEED = "5A000A0E";

    /**
     * tensiometer device return values when measurement stopped by physical button
     */
    protected static final String BPM_OUTPUT_MEASUREMENT_STOPPED_BY_PHYSICAL_BUTTON = "5A000250";

    /**
     * tensiometer device return values when measurement start by physical button
     */
    protected static final String BPM_OUTPUT_MEASUREMENT_STARTED_BY_PHYSICAL_BUTTON = "5A000251";

    /**
     * tensiometer device return values when low battery
     */
    protected static final String BPM_OUTPUT_DEVICE_LOW_BATTERY = "5A000230";

    /**
     * tensiometer device return values when device shut down itself
     */
    protected static final String BPM_OUTPUT_DEVICE_SHUT_DOWN_BY_ITSELF = "5A000253";

    /**
     * tensiometer device return values when device shut down by physical button
     */
    protected static final String BPM_OUTPUT_DEVICE_SHUT_DOWN_BY_PHYSICAL_BUTTON = "5A000252";

    /**
     * tensiometer device return values when measurement in-progress
     */
    protected static final String BPM_OUTPUT_MEASUREMENT_IN_PROGRESS = "5A000200";

    /**
     * log start tag
     */
    private static final String BLE_CENTER_OLD = "BLECenterOld";

    /**
     * log tag for ECG commands
     */
    private static final String ECG_TAG = "ECG_TAG";

    /**
     * global context
     */
    private Context context;

    /**
     * remote bluetooth device to be connected
     */
    private BluetoothDevice device;

    /**
     * Gatt callback for ble device events
     */
    private BleGattCallback eventListener;

    /**
     * device type
     */
    private BLECenterOld.DeviceType deviceType;

    /**
     * specify whether or not you want to attempt a connection to the device immediately or not
     */
    private boolean autoConnect;

    /**
     * Bluetooth Gatt profile to build connection
     */
    private BluetoothGatt gatt;

    /**
     * remaining time period of connection if not succeed
     */
    private int timeoutMillis;

    /**
     * connection timeout timer
     */
    private Timer timeoutTimer;

    /**
     * RSSI or msec to read RSSI value
     */
    private static final int RSSI_UPDATE_FREQUENCE = 1000;

    /**
     * RSSI update timer
     */
    private Timer rssiTimer;

    /**
     * characteristic to set tensiometer alarm level
     */
    private BluetoothGattCharacteristic alertLevelCharacteristic;

    /**
     * characteristic to send commands to coach, or other devices
     */
    private BluetoothGattCharacteristic coachWriteCharacteristic;

    /**
     * characteristic to send commands to glucometer
     */
    private BluetoothGattCharacteristic glucoseWriteCharacteristic;

    /**
     * characteristic to send commands to scale version II
     */
    private BluetoothGattCharacteristic scaleV2WriteCharacteristic;

    /**
     * characteristic to send commands to ecg
     */
    private BluetoothGattCharacteristic ecgWriteCharacteristic;

    /**
     * characteristic to send commands to scale for baby
     */
    private BluetoothGattCharacteristic babyScaleWriteCharacteristic;

    /**
     * minimum interval between dispatched events
     */
    private static final long EVENT_DISPATCH_INTERVAL = 1000l;

    /**
     * store all detail records for coach
     */
    private BleCharacteristic[] pedometerDetailRecords;

    /**
     * all ble devices center
     */
    private BLECenterOld bleCenter = null;

    /**
     * debug flag
     */
    private static final boolean DEBUG = false;

    /**
     * main thread subscriber to receive commands feedback
     */
    private MainThreadSubscriber resultListener = null;

    /**
     * specify whether or not to disconnect to the device
     */
    private boolean disconnecting = false;

    /**
     * prefix for scale II activity status
     */
    protected static final byte[] SCALE_V2_STATUS_PREFIX = {(byte) 0x09, (byte) 0x0E, (byte) 7,
            (byte) 0xA0};

    /**
     * prefix for scale II success or failed flags
     */
    protected static final byte[] SCALE_V2_FLAG_PREFIX = {(byte) 0x09, (byte) 0x0B, (byte) 7,
            (byte) 0xA1};

    /**
     * prefix for scale II measurement unit
     */
    protected static final byte[] SCALE_V2_UNIT_PREFIX = {(byte) 0x09, (byte) 0x0F, (byte) 7,
            (byte) 0xA5};

    /**
     * prefix for scale II profile
     */
    protected static final byte[] SCALE_V2_PROFILE_PREFIX = {(byte) 0x08, (byte) 0x11, (byte) 7,
            (byte) 0xB1};

    /**
     * prefix for scale II profile ACK
     */
    protected static final byte[] SCALE_V2_PROFILE_ACK_PREFIX = {(byte) 0x09, (byte) 0x05, (byte) 7,
            (byte) 0xB1};

    /**
     * prefix for scale II measurement
     */
    protected static final byte[] SCALE_V2_MEASUREMENT_PREFIX = {(byte) 0x08, (byte) 0x07, (byte) 7,
            (byte) 0xB0};

    /**
     * prefix for baby scale real time data
     */
    public static final byte[] REAL_TIME_DATA_PREFIX = new byte[]{(byte) 0x08, (byte) 0x07, (byte) 0x07, (byte) 0xB0};

    /**
     * prefix for baby scale real time data ACK prefix
     */
    public static final byte[] REAL_TIME_DATA_PREFIX_ACK = new byte[]{(byte) 0x09, (byte) 0x04, (byte) 7, (byte) 0xB0};

    /**
     * prefix for get baby scale firmware version
     */
    public static final byte[] GET_FIRMWARE_VERSION_PREFIX = new byte[]{(byte) 0x09, (byte) 0x04, (byte) 0x07, (byte) 0xAE};

    /**
     * prefix for get baby scale firmware version, ACK prefix
     */
    public static final byte[] GET_FIRMWARE_VERSION_PREFIX_ACK = new byte[]{(byte) 0x08, (byte) 05, (byte) 0x07, (byte) 0xAE};

    /**
     * prefix for set baby scale unit
     */
    public static final byte[] SET_UNIT_PREFIX = new byte[]{(byte) 0x09, (byte) 0x05, (byte) 0x07, (byte) 0xC5};

    /**
     * prefix for set baby scale unit, ACK prefix
     */
    public static final byte[] SET_UNIT_PREFIX_ACK = new byte[]{(byte) 0x08, (byte) 04, (byte) 0x07, (byte) 0xC5};

    /**
     * unit id, only use in {@link BLEConnectionThread#handleGlucometerPacket(BluetoothGatt, byte[])}
     */
    private int storageUnit;

    /**
     * specify whether or not if waved data is complete for ECG
     */
    private boolean receivingWaveData;

    /**
     * specify if we are in real time mode
     */
    private boolean realTimeMode;

    /**
     * ECG real time data
     */
    private ECGRealTimeData ecgRealTimeData;

    /**
     * ECG exam data
     */
    private ECGExamData ecgExamData;

    /**
     * last scale v2 mesaurement data
     */
    private ScaleV2MeasurementData lastScaleData;

    /**
     * values of the last scale v2 profile packet part 1
     */
    private int lastScaleWeight;
    /**
     * Fat value from bytes 13 and 14 of the first scale II profile packet, read big-endian, kept
     * until the second profile packet arrives and completes the record.
     */
    private int lastScaleFat;
    /**
     * Water value from bytes 15 and 16 of the first profile packet, read big-endian, merged into
     * the record built from the second packet.
     */
    private int lastScaleWater;
    /**
     * True when either fat byte of the first profile packet is non-zero; carried into the merged
     * record. Before any first part arrives it keeps Java's default of false, and the integer
     * fields keep zero.
     */
    private boolean lastScaleBodyCompo;

    /**
     * flag to indicate if we receive first tensiometer packet, this is not 6 byte packet!
     * 6 byte packet is start, finish,...
     * started a new tensiometer measurement
     */
    private boolean waitingForFirstPacket = true;

    /**
     * time tamp of last received packet for baby scale
     */
    private long lastWaveTime;

    /**
     * timeout timer use in {@link BLEConnectionThread#handleScaleV1Packet(BluetoothGatt, byte[])}
     */
    protected Timer scaleTimeoutTimer;

    /**
     * glucometer serial number
     */
    private String serialNumber;

    /**
     * Gatt callback instance
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // Runs on a Bluetooth stack thread for each connection change. The whole body holds the
        // BLECenterOld lock because connectingDevices, scannedDevices and connectedDevices are
        // read and changed here under that lock and must not change while this handler updates
        // them.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            synchronized (bleCenter) {
                // the mac address to use it as global identifier for further communications
                String address = gatt.getDevice().getAddress();
                // the Bluetooth device to use it as global identifier for further communications
                BluetoothDevice device = gatt.getDevice();

                // Any status other than GATT_SUCCESS is handled as a failed link in the else
                // branch, whatever newState says.
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    // Connected: the address leaves the connecting and scanned maps and enters the
                    // connected map. Service discovery must follow before any characteristic can
                    // be used, and the connection timeout is cancelled so its task will not
                    // disconnect and close a GATT that did connect.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        Log.e(BLE_CENTER_OLD, "Gatt connected to : " + address);

                        // remove the ongoing connecting device
                        bleCenter.connectingDevices.remove(address);

                        bleCenter.scannedDevices.remove(address);

                        // add the connected device to the connected device list
                        if (!bleCenter.connectedDevices.containsKey(address)) {
                            // The containsKey check keeps an existing entry for this address
                            // rather than replacing it with the device from this callback.
                            bleCenter.connectedDevices.put(address, device);
                        }

                        // discover device services
                        gatt.discoverServices();

                        // try to cancel as scheduled timeout timer if succeed
                        cancelTimeoutTimer();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Disconnected: both maps drop the address. The GATT is closed here only
                        // when disconnect() has set the disconnecting flag, so a link loss without
                        // that call leaves the GATT object open.
                        Log.e(BLE_CENTER_OLD, "Gatt disconnected from : " + address);

                        // if we disconnected the device, then remove it from the connected device list
                        if (bleCenter.connectingDevices.containsKey(address)) {
                            bleCenter.connectingDevices.remove(address);
                        }

                        if (bleCenter.connectedDevices.containsKey(address)) {
                            bleCenter.connectedDevices.remove(address);
                        }

                        // close
                        if (disconnecting) {
                            // Uses the outer field set in run() rather than the callback
                            // parameter; close() releases the client interface, after which this
                            // GATT object cannot be reconnected.
                            BLEConnectionThread.this.gatt.close();
                        }
                    }
                } else {
                    // Failure branch: the address is removed from both maps, but the GATT is
                    // neither disconnected nor closed here.
                    Log.e(BLE_CENTER_OLD, "GATT failed");

                    // remove the ongoing connecting device
                    if (bleCenter.connectingDevices.containsKey(address)) {
                        bleCenter.connectingDevices.remove(address);
                    }

                    if (bleCenter.connectedDevices.containsKey(address)) {
                        bleCenter.connectedDevices.remove(address);
                    }
                }

                // notify upper layer for BLE connection result through event listener
                if (eventListener != null) {
                    // The listener receives the raw status and new state on every call, success or
                    // failure, so connected, disconnected and failed transitions all reach it
                    // through onIntPairReceived.
                    eventListener.onIntPairReceived(gatt, status, newState);
                }
            }
        }

        // Selects characteristics by device type once discovery succeeds; a failed discovery does
        // nothing. Most branches compare characters 4 to 8 of the UUID string, which in the
        // standard Bluetooth base UUID form hold the 16-bit short identifier. Enabling a
        // notification takes two steps: setCharacteristicNotification registers it locally and
        // writing ENABLE_NOTIFICATION_VALUE to the descriptor tells the device to send.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (deviceType == BLECenterOld.DeviceType.MYTENSIO) {
                    // Tensiometer: the control characteristic is kept in alertLevelCharacteristic
                    // and onDeviceError is called at once when it is found; the info
                    // characteristic gets notifications. Every branch except the oximeter writes
                    // to descriptors.get(0), which throws if a characteristic has no descriptors.
                    for (BluetoothGattService service : gatt.getServices()) {
                        // find tensiometer alert level characteristic
                        if (service.getUuid().toString().substring(4, 8).equalsIgnoreCase(BLECenterOld.BPM_CONTROL_SERVICE_UUID)) {
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                if (characteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(BLECenterOld.BPM_CONTROL_CHARACTERISTIC_UUID)) {
                                    alertLevelCharacteristic = characteristic;
                                    // notify upper layer immediately
                                    eventListener.onDeviceError(gatt);
                                }
                            }
                        } else if (service.getUuid().toString().substring(4, 8).equalsIgnoreCase(BLECenterOld.BPM_INFO_SERVICE_UUID)) {
                            // enable notification for tensiometer battery level
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                if (characteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(BLECenterOld.BPM_INFO_CHARACTERISTIC_UUID)) {
                                    gatt.setCharacteristicNotification(characteristic, true);
                                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                    BluetoothGattDescriptor descriptor = descriptors.get(0);
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                }
                            }
                        }
                    }
                } else if (deviceType == BLECenterOld.DeviceType.MYTHERMO) {
                    // Thermometer: only the temperature characteristic is subscribed, and no write
                    // characteristic is kept for this type, so packets only flow from the device
                    // to handleThermoPacket.
                    for (BluetoothGattService service : gatt.getServices()) {
                        if (service.getUuid().toString().substring(4, 8).equalsIgnoreCase(BLECenterOld.TEMPERATURE_SERVICE_UUID)) {
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                // enable notification for thermometer
                                if (characteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(BLECenterOld.TEMPERATURE_CHARACTERISTIC_UUID)) {
                                    gatt.setCharacteristicNotification(characteristic, true);
                                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                    BluetoothGattDescriptor descriptor = descriptors.get(0);
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                }
                            }
                        }
                    }
                } else if (deviceType == BLECenterOld.DeviceType.MYCOACH) {
                    // Pedometer: the info characteristic is subscribed for response packets and
                    // the control characteristic is stored in coachWriteCharacteristic for
                    // outgoing commands.
                    for (BluetoothGattService service : gatt.getServices()) {
                        // enable real time data notification
                        if (service.getUuid().toString().substring(4, 8).equalsIgnoreCase(BLECenterOld.PEDOMETER_SERVICE_UUID)) {
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                // real time data
                                if (characteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(BLECenterOld.PEDOMETER_INFO_CHARACTERISTIC_UUID)) {
                                    // enable notification
                                    gatt.setCharacteristicNotification(characteristic, true);
                                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                    BluetoothGattDescriptor descriptor = descriptors.get(0);
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                } else if (characteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(BLECenterOld.PEDOMETER_CONTROL_CHARACTERISTIC_UUID)) {
                                    coachWriteCharacteristic = characteristic;
                                }
                            }
                        }
                    }
                } else if (deviceType == BLECenterOld.DeviceType.MYOXI) {
                    // Oximeter: services and characteristics are matched by uppercased UUID
                    // prefix. Only the first characteristic of the chain is subscribed here; the
                    // others and the start command follow one at a time from onDescriptorWrite.
                    for (BluetoothGattService service : gatt.getServices()) {
                        // enable real time data notification
                        if (service.getUuid().toString().toUpperCase().startsWith(OXIMETER_SERVICE_UUID)) {
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                // real time data
                                if (characteristic.getUuid().toString().toUpperCase().startsWith("0000CD01")) {
                                    // enable notification
                                    gatt.setCharacteristicNotification(characteristic, true);
                                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                    // The size check skips the descriptor write when the
                                    // characteristic exposes none, so the chain in
                                    // onDescriptorWrite does not start in that case.
                                    if (descriptors.size() > 0) {
                                        BluetoothGattDescriptor descriptor = descriptors.get(0);
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                        gatt.writeDescriptor(descriptor);
                                    }
                                }
                            }
                        }
                    }
                } else if (deviceType == BLECenterOld.DeviceType.MYSCALE) {
                    // Scale I: one notifying characteristic carries the 16-byte measurement
                    // packets parsed by handleScaleV1Packet; nothing is kept for writing.
                    for (BluetoothGattService service : gatt.getServices()) {
                        if (service.getUuid().toString().substring(4, 8).equalsIgnoreCase(BLECenterOld.SCALE_SERVICE_UUID)) {
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                // enable notification for weight scale
                                if (characteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(BLECenterOld.SCALE_CHARACTERISTIC_UUID)) {
                                    gatt.setCharacteristicNotification(characteristic, true);
                                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                    BluetoothGattDescriptor descriptor = descriptors.get(0);
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                }
                            }
                        }
                    }
                } else if (deviceType == BLECenterOld.DeviceType.MYGLUCO) {
                    // Glucometer: the same characteristic both notifies and takes commands, so it
                    // is subscribed and also stored as glucoseWriteCharacteristic. The match here
                    // is a case-sensitive startsWith on the full UUID string.
                    for (BluetoothGattService service : gatt.getServices()) {
                        if (service.getUuid().toString().startsWith(BLECenterOld.GLUCOMETER_SERVICE_UUID)) {
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                // enable notification
                                if (characteristic.getUuid().toString().startsWith(BLECenterOld.GLUCOMETER_CHARACTERISTIC_UUID)) {
                                    gatt.setCharacteristicNotification(characteristic, true);
                                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                    BluetoothGattDescriptor descriptor = descriptors.get(0);
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                    glucoseWriteCharacteristic = characteristic;
                                }
                            }
                        }
                    }
                } else if (deviceType == BLECenterOld.DeviceType.MYSCALEV2) {
                    // Scale II: FFE1 notifies and FFE3 takes commands, such as the profile
                    // acknowledgements written by handleScaleV2Packet. Finding FFE3 calls
                    // onDeviceError at once.
                    for (BluetoothGattService service : gatt.getServices()) {
                        if (service.getUuid().toString().substring(4, 8).equalsIgnoreCase(SCALEV2_SERVICE_UUID)) {
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                // enable notification for weight scale
                                if (characteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(SCALEV2_INFO_CHARACTERISTIC_UUID)) {
                                    gatt.setCharacteristicNotification(characteristic, true);
                                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                    BluetoothGattDescriptor descriptor = descriptors.get(0);
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                } else if (characteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(SCALEV2_CONTROL_CHARACTERISTIC_UUID)) {
                                    scaleV2WriteCharacteristic = characteristic;

                                    // notify upper layer immediately
                                    eventListener.onDeviceError(gatt);
                                }
                            }
                        }
                    }
                } else if (deviceType == BLECenterOld.DeviceType.ECG) {
                    // ECG: the info characteristic is subscribed; the control characteristic is
                    // stored and the listener call is delayed rather than made at once.
                    for (BluetoothGattService service : gatt.getServices()) {
                        if (service.getUuid().toString().substring(4, 8).equalsIgnoreCase(BLECenterOld.ECG_SERVICE_UUID)) {
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                if (characteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(BLECenterOld.ECG_INFO_CHARACTERISTIC_UUID)) {

                                    // set characteristic notification enable and write data to descriptor
                                    gatt.setCharacteristicNotification(characteristic, true);
                                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                    BluetoothGattDescriptor descriptor = descriptors.get(0);
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);


                                } else if (characteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(BLECenterOld.ECG_CONTROL_CHARACTERISTIC_UUID)) {
                                    ecgWriteCharacteristic = characteristic;
                                    // WRITE_TYPE_NO_RESPONSE makes every later writeCharacteristic
                                    // on this characteristic go out without waiting for a device
                                    // acknowledgement.
                                    ecgWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                    // wait 1000msecs for descriptor to be written
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        // Posted to the main looper after EVENT_DISPATCH_INTERVAL,
                                        // 1000 ms, so the listener hears about the ECG on the main
                                        // thread and after the descriptor write has had that time
                                        // to finish.
                                        @Override
                                        public void run() {
                                            // notify upper layer
                                            eventListener.onDeviceError(gatt);
                                        }
                                    }, EVENT_DISPATCH_INTERVAL);
                                }
                            }
                        }
                    }
                } else if (deviceType == BLECenterOld.DeviceType.BABY_SCALE) {
                    // The baby scale uses the same FFE0, FFE1 and FFE3 identifiers as scale II but
                    // keeps its own control characteristic, and its packets are parsed by
                    // handleRealTimeData instead of handleScaleV2Packet.
                    for (BluetoothGattService service : gatt.getServices()) {
                        if (service.getUuid().toString().substring(4, 8).equalsIgnoreCase(BABY_SCALE_SERVICE_UUID)) {
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                if (characteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(BABY_SCALE_INFO_CHARACTERISTIC_UUID)) {
                                    gatt.setCharacteristicNotification(characteristic, true);
                                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                    BluetoothGattDescriptor descriptor = descriptors.get(0);
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                } else if (characteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(BABY_SCALE_CONTROL_CHARACTERISTIC_UUID)) {
                                    babyScaleWriteCharacteristic = characteristic;

                                    // notify upper layer immediately
                                    eventListener.onDeviceError(gatt);
                                }
                            }
                        }
                    }
                } else if (deviceType == BLECenterOld.DeviceType.UNSPECIFIED) {
                    // An unspecified type subscribes to nothing, so no notifications reach
                    // onCharacteristicChanged for it.
                    Log.e(BLE_CENTER_OLD, "unspecified device");
                }
            }
        }

        // Called for each notification. The packet goes to a parser chosen by deviceType alone,
        // without checking which characteristic sent it, so all subscribed characteristics of one
        // device reach the same parser.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] data = characteristic.getValue();

            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data) {
                stringBuilder.append(String.format("%02X", byteChar));
            }

            if (data != null) {
                if (deviceType == BLECenterOld.DeviceType.MYTENSIO) {
                    handleTensioMeasurement(gatt, data);
                } else if (deviceType == BLECenterOld.DeviceType.MYTHERMO) {
                    handleThermoPacket(gatt, data);
                } else if (deviceType == BLECenterOld.DeviceType.MYCOACH) {
                    handlePedometerPacket(gatt, data);
                } else if (deviceType == BLECenterOld.DeviceType.MYOXI) {
                    handleOximeterPacket(gatt, data);
                } else if (deviceType == BLECenterOld.DeviceType.MYSCALE) {
                    handleScaleV1Packet(gatt, data);
                } else if (deviceType == BLECenterOld.DeviceType.MYGLUCO) {
                    handleGlucometerPacket(gatt, data);
                } else if (deviceType == BLECenterOld.DeviceType.MYSCALEV2) {
                    handleScaleV2Packet(gatt, data);
                } else if (deviceType == BLECenterOld.DeviceType.ECG) {
                    handleEcgPacket(gatt, data);
                } else if (deviceType == BLECenterOld.DeviceType.BABY_SCALE) {
                    // Baby scale packets take this separate path even though their UUIDs match
                    // scale II; the type given at construction decides.
                    handleRealTimeData(gatt, data);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            byte[] data = characteristic.getValue();

            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data) {
                stringBuilder.append(String.format("%02X", byteChar));
            }
        }

        /**
         * for each read RSSI request, this value should be updated
         *
         * @param gatt
         * @param rssi
         * @param status
         */
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Forwards the signal strength of a readRemoteRssi request, in dBm as Android reports
            // it, through onPairedInt; the status argument is not passed on.
            super.onReadRemoteRssi(gatt, rssi, status);
            eventListener.onPairedInt(gatt, rssi);
        }

        /**
         * setCharacteristicNotification in {@link BluetoothGattCallback#onServicesDiscovered(BluetoothGatt, int)}
         * does not actually write the value to the device and it is necessary to also write the GATT_CCC descriptor
         * to the specific characteristic we're reading
         *
         * @param gatt
         * @param descriptor
         * @param status
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Drives the oximeter setup chain: each completed descriptor write for the
            // characteristic starting with 0000CD01, CD02, CD03 or CD04 starts the next one, and
            // the CD04 completion writes the start command to CD20. One write per completion is
            // needed because BluetoothGatt runs a single operation at a time and refuses a new one
            // while another is pending. The status is not checked, so the chain advances after a
            // failed write too.
            super.onDescriptorWrite(gatt, descriptor, status);
            if (descriptor.getCharacteristic().getUuid().toString().toUpperCase().startsWith("0000CD01")) {
                for (BluetoothGattService service : gatt.getServices()) {
                    if (service.getUuid().toString().toUpperCase().startsWith(OXIMETER_SERVICE_UUID)) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (characteristic.getUuid().toString().toUpperCase().startsWith("0000CD02")) {
                                // enable notification
                                gatt.setCharacteristicNotification(characteristic, true);
                                List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                if (descriptors.size() > 0) {
                                    BluetoothGattDescriptor ldescriptor = descriptors.get(0);
                                    ldescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(ldescriptor);
                                }
                            }
                        }
                    }
                }
            } else if (descriptor.getCharacteristic().getUuid().toString().toUpperCase().startsWith("0000CD02")) {
                for (BluetoothGattService service : gatt.getServices()) {
                    if (service.getUuid().toString().toUpperCase().startsWith(OXIMETER_SERVICE_UUID)) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (characteristic.getUuid().toString().toUpperCase().startsWith("0000CD03")) {
                                // enable notification
                                gatt.setCharacteristicNotification(characteristic, true);
                                List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                if (descriptors.size() > 0) {
                                    BluetoothGattDescriptor ldescriptor = descriptors.get(0);
                                    ldescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(ldescriptor);
                                }
                            }
                        }
                    }
                }
            } else if (descriptor.getCharacteristic().getUuid().toString().toUpperCase().startsWith("0000CD03")) {
                for (BluetoothGattService service : gatt.getServices()) {
                    if (service.getUuid().toString().toUpperCase().startsWith(OXIMETER_SERVICE_UUID)) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (characteristic.getUuid().toString().toUpperCase().startsWith("0000CD04")) {
                                // enable notification
                                gatt.setCharacteristicNotification(characteristic, true);
                                List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                if (descriptors.size() > 0) {
                                    BluetoothGattDescriptor ldescriptor = descriptors.get(0);
                                    ldescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(ldescriptor);
                                }
                            }
                        }
                    }
                }
            } else if (descriptor.getCharacteristic().getUuid().toString().toUpperCase().startsWith("0000CD04")) {
                for (BluetoothGattService service : gatt.getServices()) {
                    if (service.getUuid().toString().toUpperCase().startsWith(OXIMETER_SERVICE_UUID)) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (characteristic.getUuid().toString().toUpperCase().startsWith("0000CD20")) {
                                // write the fixed start command to the oximeter
                                byte value[] = new byte[]{(byte) 170, (byte) 85, (byte) 4, (byte) 177, (byte) 0, (byte) 0, (byte) 181};
                                // The fixed seven-byte command replaces the characteristic's value
                                // before writeCharacteristic sends it.
                                characteristic.setValue(value);

                                // This write ends the chain; oximeter measurement packets then
                                // arrive through onCharacteristicChanged and handleOximeterPacket.
                                gatt.writeCharacteristic(characteristic);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Constructor
     *
     * @param context       application context
     * @param device        BLE device to be connected
     * @param deviceType    type of the device
     * @param eventListener main thread event subscriber for connection feedback
     * @param autoConnect   flag to specify whether or not to auto connect to device
     * @param timeoutSecs   time to stop connection process, the unit is seconds
     */
    public BLEConnectionThread(Context context, BluetoothDevice device,
                               BLECenterOld.DeviceType deviceType, BleGattCallback eventListener, boolean autoConnect, int timeoutSecs) {


        // Only stores the connection parameters; no Bluetooth call happens until run(). The center
        // is fetched with the application context, not with the context argument, which is kept
        // for connectGatt.
        this.context = context;

        // handle device data and/or command feedback
        bleCenter = BLECenterOld.getBleCenter(BWCApp.getAppContext());
        // resultListener receives the messages posted by handlePedometerPacket alongside the
        // direct listener calls.
        resultListener = bleCenter.getDataHandler();

        this.device = device;
        this.eventListener = eventListener;
        this.deviceType = deviceType;
        this.autoConnect = autoConnect;
        // Converts seconds to the milliseconds Timer.schedule expects, e.g. 15 becomes 15000. A
        // negative result, from a negative argument or from int overflow above 2147483 seconds,
        // makes schedule throw IllegalArgumentException in run().
        this.timeoutMillis = timeoutSecs * 1000;
        // flag to indicate that we disconnect to the central of Gatt
        this.disconnecting = false;

        // The pedometer detail buffer starts empty and is allocated by the first detail packet.
        pedometerDetailRecords = null;
    }

    /**
     * handle real time response data for baby scale, the weight is bytes 5 and 6 as unsigned int 16
     */
    private void handleRealTimeData(BluetoothGatt gatt, byte[] data) {
        // A baby scale packet must match all four prefix bytes and have at least seven bytes.
        // Reports are throttled: one goes out only when more than EVENT_DISPATCH_INTERVAL, 1000
        // ms, has passed since the last, and packets inside that window are dropped, not queued.
        // lastWaveTime starts at zero, so the first matching packet always passes.
        if (data[0] == REAL_TIME_DATA_PREFIX[0] && //len
                data[1] == REAL_TIME_DATA_PREFIX[1] && //cmd
                data[2] == REAL_TIME_DATA_PREFIX[2] && //key
                data[3] == REAL_TIME_DATA_PREFIX[3]) {
            if (System.currentTimeMillis() - lastWaveTime > EVENT_DISPATCH_INTERVAL) {
                lastWaveTime = System.currentTimeMillis();
                // Weight is bytes 5 and 6 big-endian, e.g. 0x01 and 0x2C give 256 + 44 = 300; the
                // boolean is true when byte 4 is zero.
                eventListener.onBoolReceived(gatt, unsignedIntValue(data[5]) * 256 + unsignedIntValue(data[6]), data[4] == 0x00);
            }
        }
    }

    /**
     * handle tensiometer measurement response packet
     *
     * @param gatt
     * @param data
     */
    private void handleTensioMeasurement(BluetoothGatt gatt, byte[] data) {
        // Only 6-byte status packets and 14-byte measurement packets are handled; other lengths
        // are ignored. The first four bytes become an eight-character hex type, e.g. bytes 5A 00
        // 02 40 give "5A000240", which is compared with the BPM_OUTPUT constants ignoring case.
        if (data == null || data.length == 14 || data.length == 6) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data) {
                stringBuilder.append(String.format("%02X", byteChar));
            }
            String packet = stringBuilder.toString();
            String type = packet.substring(0, 8);


            // short status packets and the long measurement packet "5A000A0E"
            if (data.length == 6) {
                // Each known six-byte code calls exactly one listener method; an unknown code
                // calls none here but still reaches the first-packet check below.
                if (type.equalsIgnoreCase(BPM_OUTPUT_MEASUREMENT_START)) { //started measurement
                    eventListener.onReadStarted(gatt);
                } else if (type.equalsIgnoreCase(BPM_OUTPUT_MEASUREMENT_STARTED_BY_PHYSICAL_BUTTON)) {
                    eventListener.onSyncStarted(gatt);
                } else if (type.equalsIgnoreCase(BPM_OUTPUT_MEASUREMENT_STOPPED_BY_PHYSICAL_BUTTON)) {
                    eventListener.onSyncFinished(gatt);
                } else if (type.equalsIgnoreCase(BPM_OUTPUT_DEVICE_SHUT_DOWN_BY_ITSELF)) {
                    eventListener.onPaired(gatt);
                } else if (type.equalsIgnoreCase(BPM_OUTPUT_DEVICE_SHUT_DOWN_BY_PHYSICAL_BUTTON)) {
                    eventListener.onUnpaired(gatt);
                } else if (type.equalsIgnoreCase(BPM_OUTPUT_MEASUREMENT_IN_PROGRESS)) {
                    eventListener.onNotificationEnabled(gatt);
                } else if (type.equalsIgnoreCase(BPM_OUTPUT_DEVICE_LOW_BATTERY)) {
                    eventListener.onStart(gatt);
                } else if (type.equalsIgnoreCase(BPM_OUTPUT_MEASUREMENT_FAIL)) {
                    eventListener.onServicesDiscovered(gatt);
                }
            } else if (data.length == 14 && type.equalsIgnoreCase(BPM_OUTPUT_MEASUREMENT_SUCCEED)) {
                // notify upper layer measurement data feedback
                eventListener.onIntsAndFlagReceived(gatt, Integer.parseInt(packet.substring(16, 20), 16),
                        Integer.parseInt(packet.substring(20, 22), 16),
                        Integer.parseInt(packet.substring(22, 24), 16),
                        packet.substring(24, 26).equalsIgnoreCase("01"));
            }


            // Every 14-byte packet is also reported through onWriteFlagsDone, whatever its type,
            // so a successful measurement produces two callbacks. Fields are bytes 8 and 9 as one
            // big-endian value, e.g. 00 78 gives 120, then byte 10, byte 11, and byte 12 as a flag
            // that is true for 00 here but for 01 in onIntsAndFlagReceived. The first long packet
            // clears waitingForFirstPacket.
            if (data.length == 14) {
                eventListener.onWriteFlagsDone(gatt, Integer.parseInt(packet.substring(16, 20), 16),
                        Integer.parseInt(packet.substring(20, 22), 16),
                        Integer.parseInt(packet.substring(22, 24), 16),
                        packet.substring(24, 26).equalsIgnoreCase("00"));


                // after we got a long command packet, we need to reset the first packet flag
                waitingForFirstPacket = false;
            } else if (data != null && data.length == 6) {
                // Until a 14-byte packet has arrived, every six-byte packet also triggers
                // onDeviceIdle. Nothing in this class sets waitingForFirstPacket back to true, so
                // after the first long packet this check stays off for the life of the instance.
                if (waitingForFirstPacket) {
                    // for tensiometer, need to check first packet after connected to it
                    eventListener.onDeviceIdle(gatt);
                    System.currentTimeMillis();
                }

            }
        }
    }

    /**
     * handle ECG data in BLE pakets
     *
     * @param gatt
     * @param data
     */
    private void handleEcgPacket(BluetoothGatt gatt, byte[] data) {

        // Single-byte packets are dropped before any index access. Responses are recognised by
        // their first three bytes against CommandFactory prefixes plus an exact length, and order
        // matters: wave-data and real-time handling run only when no fixed response matched.
        if (data.length == 1)
            return;

        if (data[0] == CommandFactory.GET_RECORD_NUMBER_PREFIX[0] &&
                data[1] == CommandFactory.GET_RECORD_NUMBER_PREFIX[1] &&
                data[2] == CommandFactory.GET_RECORD_NUMBER_PREFIX[2] &&
                data.length == 7) {
            // The stored record count is byte 5 read unsigned, reported through onIntNotified.
            eventListener.onIntNotified(gatt, unsignedIntValue(data[5]));
        } else if (data[0] == CommandFactory.GET_RECORD_PREFIX[0] &&
                data[1] == CommandFactory.GET_RECORD_PREFIX[1] &&
                data[2] == CommandFactory.GET_RECORD_PREFIX[2] &&
                data.length == 18) {
            // A record summary replaces ecgExamData. Calendar.getInstance starts from the current
            // time and only six fields are overwritten, so the current millisecond carries into
            // the timestamp. Year is byte 7 plus 2000 and month is byte 6 minus one because
            // Calendar months start at zero, e.g. byte 6 = 3 gives MONTH 2; day is byte 5, hour
            // byte 10, minute byte 9, second byte 8.
            ecgExamData = new ECGExamData();
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 2000 + unsignedIntValue(data[7]));
            calendar.set(Calendar.MONTH, unsignedIntValue(data[6]) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, unsignedIntValue(data[5]));
            calendar.set(Calendar.HOUR_OF_DAY, unsignedIntValue(data[10]));
            calendar.set(Calendar.MINUTE, unsignedIntValue(data[9]));
            calendar.set(Calendar.SECOND, unsignedIntValue(data[8]));
            ecgExamData.setTimestamp(calendar.getTimeInMillis());
            String time = ecgExamData.getTimestamp() + "";
            // The value set as heart rate is little-endian, byte 15 low and byte 16 high, e.g.
            // 0x48 and 0x00 give 72.
            ecgExamData.setHeartRate(unsignedIntValue(data[15]) + unsignedIntValue(data[16]) * 256);
            eventListener.onEcgExamReceived(gatt, ecgExamData);
        } else if (data[0] == CommandFactory.SET_DATE_PREFIX[0] &&
                data[1] == CommandFactory.SET_DATE_PREFIX[1] &&
                data[2] == CommandFactory.SET_DATE_PREFIX[2] &&
                data.length == 10) {
            // For both the date and the time acknowledgement, a zero at byte 8 is reported as
            // true.
            eventListener.onBoolStatusReceived(gatt, data[8] == 0);
        } else if (data[0] == CommandFactory.SET_TIME_PREFIX[0] &&
                data[1] == CommandFactory.SET_TIME_PREFIX[1] &&
                data[2] == CommandFactory.SET_TIME_PREFIX[2] &&
                data.length == 10) {
            eventListener.onBoolWritten(gatt, data[8] == 0);
        } else if (receivingWaveData &&
                data[0] == CommandFactory.GET_RECORD_WAVE_DATA_PREFIX[0] &&
                data[1] == CommandFactory.GET_RECORD_WAVE_DATA_PREFIX[1] &&
                data[2] == CommandFactory.GET_RECORD_WAVE_DATA_PREFIX[2]
                ) {
            // First wave packet: a fresh exam object holds the bytes after the five-byte header,
            // and those bytes are forwarded. A later packet whose first three bytes equal the wave
            // prefix also lands here and restarts the buffer.
            ecgExamData = new ECGExamData();
            byte[] rawData = new byte[data.length - 5];
            System.arraycopy(data, 5, rawData, 0, data.length - 5);
            ecgExamData.setWaveData(rawData);
            eventListener.onBytesReceived(gatt, rawData);
        } else if (receivingWaveData) {
            // if we have not finished receive this packet and if we are receiving normal packet
            if (ecgExamData.getWaveData().length + data.length < 11250) {
                // Continuation packets are appended whole while the total stays below 11250 bytes,
                // and each one is forwarded alone through onBytesReceived, e.g. 11200 stored plus
                // 20 incoming gives 11220 and is appended. A continuation needs ecgExamData to
                // have been set by a first wave packet.
                byte[] newRawData = new byte[data.length + ecgExamData.getWaveData().length];
                System.arraycopy(ecgExamData.getWaveData(), 0, newRawData, 0, ecgExamData.getWaveData().length);
                System.arraycopy(data, 0, newRawData, ecgExamData.getWaveData().length, data.length);
                ecgExamData.setWaveData(newRawData);
                eventListener.onBytesReceived(gatt, data);
            } else {
                // The packet that would bring the total to 11250 or more ends the transfer, and
                // receivingWaveData is cleared so later packets fall through to the real-time
                // branch or are ignored. A 15-byte final packet is kept whole, e.g. 11240 stored
                // plus 15 gives 11255; any other length loses its last byte.
                receivingWaveData = false;
                if (data.length == 15) {
                    // notify upper layer

                    byte[] newRawData = new byte[data.length + ecgExamData.getWaveData().length];
                    System.arraycopy(ecgExamData.getWaveData(), 0, newRawData, 0, ecgExamData.getWaveData().length);
                    System.arraycopy(data, 0, newRawData, ecgExamData.getWaveData().length, data.length);
                    ecgExamData.setWaveData(newRawData);

                    // The finished exam goes to onEcgExamWritten; in this branch onBytesReceived
                    // then gets the whole merged wave rather than just the last packet.
                    eventListener.onEcgExamWritten(gatt, ecgExamData.copy());

                    // return the whole wave data
                    eventListener.onBytesReceived(gatt, newRawData);
                } else {
                    // notify upper layer

                    byte[] newRawData = new byte[data.length + ecgExamData.getWaveData().length];
                    System.arraycopy(ecgExamData.getWaveData(), 0, newRawData, 0, ecgExamData.getWaveData().length);
                    System.arraycopy(data, 0, newRawData, ecgExamData.getWaveData().length, data.length);

                    // cutoff the last byte
                    byte[] waveData = new byte[newRawData.length - 1];
                    // The merged buffer loses its final byte, e.g. 11240 stored plus a 12-byte
                    // packet gives 11252, trimmed to 11251.
                    System.arraycopy(newRawData, 0, waveData, 0, waveData.length);
                    ecgExamData.setWaveData(waveData);
                    eventListener.onEcgExamWritten(gatt, ecgExamData.copy());

                    // return all data except the last byte
                    byte[] realData = new byte[data.length - 1];
                    // The per-packet callback drops the same last byte, so the bytes forwarded
                    // across all packets of a transfer that ends here match the stored wave.
                    System.arraycopy(data, 0, realData, 0, realData.length);
                    eventListener.onBytesReceived(gatt, realData);

                }

            }

        } else if (realTimeMode) {
            // A real-time frame starts with a packet matching the real-time prefix. Its heart rate
            // is bytes 6 and 7 big-endian, with FF FF or 00 00 reported as -1, e.g. 0x00 0x4B
            // gives 75; wave bytes begin at offset 8.
            if (data[0] == CommandFactory.START_REAL_TIME_MODE_PREFIX[0] &&
                    data[1] == CommandFactory.START_REAL_TIME_MODE_PREFIX[1] &&
                    data[2] == CommandFactory.START_REAL_TIME_MODE_PREFIX[2]) {
                ecgRealTimeData = new ECGRealTimeData();
                ecgRealTimeData.setHeartRate(
                        ((data[6] == -1) && (data[7] == -1)) || ((data[6] == 0) && (data[7] == 0)) ? -1 : unsignedIntValue(data[6]) * 256 + unsignedIntValue(data[7]));
                byte[] waveData = new byte[data.length - 8];
                System.arraycopy(data, 8, waveData, 0, data.length - 8);
                ecgRealTimeData.setWaveData(waveData);
            } else {
                // Later packets are appended to the current frame. A continuation before any start
                // packet finds ecgRealTimeData null and throws NullPointerException.
                byte[] waveData = new byte[ecgRealTimeData.getWaveData().length + data.length];
                System.arraycopy(ecgRealTimeData.getWaveData(), 0, waveData, 0, ecgRealTimeData.getWaveData().length);
                System.arraycopy(data, 0, waveData, ecgRealTimeData.getWaveData().length, data.length);
                ecgRealTimeData.setWaveData(waveData);
                // A frame is delivered only when its length equals 52 exactly, after trimming it
                // to 51 bytes. A frame that jumps past 52 is not delivered and keeps growing until
                // the next start packet replaces it.
                if (ecgRealTimeData.getWaveData().length == 52) {
                    byte[] newWaveData = new byte[waveData.length - 1];
                    System.arraycopy(waveData, 0, newWaveData, 0, newWaveData.length);
                    ecgRealTimeData.setWaveData(newWaveData);
                    eventListener.onEcgRealTimeReceived(gatt, ecgRealTimeData.copy());
                }
            }
        }


    }

    /**
     * handle glucometer response packet
     *
     * @param gatt
     * @param data
     */
    private void handleGlucometerPacket(BluetoothGatt gatt, byte[] data) {
        // Two-byte packets only carry the 01 00 error; eight-byte packets hold a command echo in
        // byte 0, an option code in byte 1 and six payload bytes. Other lengths are ignored. Masks
        // with 0xFF keep byte values above 127 positive.
        if (data != null && data.length == 2) {
            // error packet 0x01 0x00
            if (data[0] == 0x01 && data[1] == 0x00) {
                // notify upper layer
                eventListener.onDeviceError(gatt);
            }
        } else if (data != null && data.length == 8) {
            byte cmd = data[0];
            int option1 = 0xFF & data[1];
            int record1 = 0xFF & data[2];
            int record2 = 0xFF & data[3];
            int sugar1 = 0xFF & data[4];
            int sugar2 = 0xFF & data[5];
            byte sugar3 = data[6];
            byte sugar4 = data[7];

            // Option 0x23: year is record2 shifted right once plus 2000, and month joins record2's
            // low bit with record1's top three bits, e.g. record2 0x2B and record1 0x65 give year
            // offset 21 and month 8 + 3 = 11. The six-argument GregorianCalendar takes year,
            // month, day of month, hour, minute and second, so week, day, hour and minute fill
            // those last four slots.
            if (option1 == 0x23) {
                int year = (record2 >> 1) + 2000;
                int month = ((record2 & 0x01) << 3) + ((record1 & 0xE0) >> 5);
                int week = record1 & 0x1F;
                int day = sugar2 & 0x1F;
                int hour = sugar1 & 0x3F;
                int minute = 0;
                GregorianCalendar calendar = new GregorianCalendar(year, month - 1, week, day, hour, minute);
                eventListener.onLongReceived(gatt, calendar.getTimeInMillis());
            } else if (option1 == 0x33) {
                // device closed
                eventListener.onDeviceClosed(gatt);
            } else if (option1 == 0x2B) {
                // notify upper layer
                eventListener.onIntReceived(gatt, record1 + record2 * 256);
            } else if (option1 == 0x25) {
                // date packed as 7 bits year, 4 bits month, 5 bits day
                int value = record2 * 256 + record1;
                // Option 0x25 packs a little-endian 16-bit date from record1 and record2: day in
                // bits 0-4, month in bits 5-8, year offset in bits 9-15. Example: record2 0x2A and
                // record1 0x6F give 10863, so day 15, month 3 and offset 21.
                int day = value & 0x1F;
                int month = value >> 5 & 0x0F;
                int year = value >> 9 & 0x7F;

                // Hour and minute come from sugar2 and sugar1 with 5- and 6-bit masks, and the
                // five-argument GregorianCalendar leaves seconds at zero. storageUnit is the unit
                // last passed to requestStorageDataWithTime, zero before any such call.
                int hour = sugar2 & 0x1F;
                int minute = sugar1 & 0x3F;
                Log.e("BLE", year + " " + month + " " + day + " " + hour + " " + minute + " ");

                GregorianCalendar calendar = new GregorianCalendar(year + 2000, month - 1, day, hour, minute);
                // notify upper layer
                eventListener.onLongIntReceived(gatt, calendar.getTimeInMillis(), storageUnit);
            } else if (option1 == 0x26) {
                // notify upper layer
                eventListener.onIntPairWritten(gatt, record1 + record2 * 256, storageUnit);
            } else if (option1 == 0x24) {
                // notify upper layer
                String id = String.format(Locale.getDefault(), "%02X%02X", record2, record1);
                // The identifier prints record2 before record1 as four hex digits, e.g. record1
                // 0x12 and record2 0x34 give "3412".
                eventListener.onStringReceived(gatt, id);
            } else if (option1 == 0x27) {
                //init serial number
                serialNumber = String.format(Locale.getDefault(), "%02X%02X%02X%02X", sugar2, sugar1, record2, record1);
                //write command to get last part of the serial number
                if (glucoseWriteCharacteristic != null) {
                    // Option 0x27 carries the first serial part, printed from sugar2 down to
                    // record1; the tail is requested at once on the same characteristic and
                    // arrives as option 0x28.
                    glucoseWriteCharacteristic.setValue(CommandFactory.getCommand(BLECenterOld.DeviceType.MYGLUCO,
                            CommandFactory.Command.GLUCOMETER_GET_SERIAL_NUMBER_TAIL, null));

                    // When option 0x28 arrives, its eight hex digits go in front of the stored
                    // ones, so the reported serial is the 0x28 part followed by the 0x27 part.
                    this.gatt.writeCharacteristic(glucoseWriteCharacteristic);
                }
            } else if (option1 == 0x28) {
                //set last part of serial number
                serialNumber = String.format(Locale.getDefault(), "%02X%02X%02X%02X", sugar2, sugar1, record2, record1) + serialNumber;
                //notify upper layer
                eventListener.onStringWritten(gatt, serialNumber);
            } else if (option1 == 0x50) {
                // device busy
                eventListener.onDeviceBusy(gatt);
            } else if (option1 == 0x52) {
                // device ready
                eventListener.onDeviceReady(gatt);
            }
        }
    }

    /**
     * handle oximeter response packet
     *
     * @param gatt
     * @param data
     */
    private void handleOximeterPacket(BluetoothGatt gatt, byte[] data) {

        // Only six-byte packets are used. Packets with byte 2 equal to 3 and byte 3 equal to 177
        // (0xB1) are skipped; every other six-byte packet reports bytes 3 and 4 unsigned through
        // onIntPairNotified.
        if (data.length == 6) {

            if (data[2] == (byte) 3 && data[3] == (byte) 177) {
                // Do nothing
            } else {
                eventListener.onIntPairNotified(gatt, unsignedIntValue(data[3]), unsignedIntValue(data[4]));
            }

        }
    }

    /**
     * handle pedometer BLE response packet
     *
     * @param gatt
     * @param data
     */
    private void handlePedometerPacket(BluetoothGatt gatt, byte[] data) {
        // Pedometer packets must be exactly 16 bytes. The first byte, as two hex characters,
        // selects the branch. Each error branch calls onCommandResult with the failed command and,
        // for all but the vibrate command, also posts a CommandMessage with a fixed text and
        // numeric code to resultListener.
        if (data.length != 16)
            return;
        final StringBuilder stringBuilder = new StringBuilder(data.length);
        for (byte byteChar : data) {
            stringBuilder.append(String.format("%02X", byteChar));
        }
        // Several branches below read two hex characters with Integer.parseInt and no radix, which
        // reads a byte such as 0x23 as decimal 23. A byte containing A to F, e.g. 0x1A, then
        // throws NumberFormatException, so those fields accept only bytes holding two decimal
        // digits.
        String packet = stringBuilder.toString();
        String type = packet.substring(0, 2);
        // The address identifies the device in every message posted to resultListener from this
        // method.
        String address = gatt.getDevice().getAddress();
        if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_SET_TIME_ERROR_PREFIX)) { //failed to set coach time
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_SET_TIME);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to set pedometer time",
                    System.currentTimeMillis(), 1, CommandFactory.Command.PEDOMETER_SET_TIME));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_TIME_ERROR_PREFIX)) { //failed to get coach time
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_GET_TIME);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to get pedometer time",
                    System.currentTimeMillis(), 2, CommandFactory.Command.PEDOMETER_GET_TIME));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_SET_PROFILE_ERROR_PREFIX)) { //failed to set coach profile
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_SET_PROFILE);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to set pedometer profile",
                    System.currentTimeMillis(), 3, CommandFactory.Command.PEDOMETER_SET_PROFILE));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_PROFILE_ERROR_PREFIX)) { //failed to get coach profile

            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_GET_PROFILE);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to get pedometer profile",
                    System.currentTimeMillis(), 4, CommandFactory.Command.PEDOMETER_GET_PROFILE));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_DAILY_ACTIVITY_DETAIL_INFO_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_GET_DAILY_ACTIVITY_DETAIL_INFO);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to get pedometer activity detail information",
                    System.currentTimeMillis(), 5, CommandFactory.Command.PEDOMETER_GET_DAILY_ACTIVITY_DETAIL_INFO));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_DELETE_DAILY_ACTIVITY_INFO_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_DELETE_DAILY_ACTIVITY_INFO);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to delete pedometer activity information",
                    System.currentTimeMillis(), 6, CommandFactory.Command.PEDOMETER_DELETE_DAILY_ACTIVITY_INFO));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_ACTIVITY_DISTRIBUTION_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_GET_ACTIVITY_DISTRIBUTION);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to get pedometer activity distribution",
                    System.currentTimeMillis(), 8, CommandFactory.Command.PEDOMETER_GET_ACTIVITY_DISTRIBUTION));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_DAILY_ACTIVITY_GENERAL_INFO_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_GET_DAILY_ACTIVITY_GENERAL_INFO);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to get pedometer general acitivity information",
                    System.currentTimeMillis(), 9, CommandFactory.Command.PEDOMETER_GET_DAILY_ACTIVITY_GENERAL_INFO));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_DAILY_ACHIEVEMENT_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_GET_DAILY_ACHIEVEMENT);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to get pedometer achievement",
                    System.currentTimeMillis(), 10, CommandFactory.Command.PEDOMETER_GET_DAILY_ACHIEVEMENT));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_START_REAL_TIME_MODE_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_START_REAL_TIME_MODE);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to start pedometer real time mode",
                    System.currentTimeMillis(), 11, CommandFactory.Command.PEDOMETER_START_REAL_TIME_MODE));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_STOP_REAL_TIME_MODE_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_STOP_REAL_TIME_MODE);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to stop pedometer real time mode",
                    System.currentTimeMillis(), 12, CommandFactory.Command.PEDOMETER_STOP_REAL_TIME_MODE));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_SET_GOAL_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_SET_GOAL);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to set pedometer goal",
                    System.currentTimeMillis(), 13, CommandFactory.Command.PEDOMETER_SET_GOAL));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_GOAL_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_GET_GOAL);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to get pedometer goal",
                    System.currentTimeMillis(), 14, CommandFactory.Command.PEDOMETER_GET_GOAL));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_BATTERY_INFO_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_GET_BATTERY_INFO);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to get pedometer battery level",
                    System.currentTimeMillis(), 16, CommandFactory.Command.PEDOMETER_GET_BATTERY_INFO));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_SET_SPORT_REMINDER_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_SET_SPORT_REMINDER);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to set pedometer sport reminder",
                    System.currentTimeMillis(), 20, CommandFactory.Command.PEDOMETER_SET_SPORT_REMINDER));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_SPORT_REMINDER_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_GET_SPORT_REMINDER);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to get pedometer sport reminder",
                    System.currentTimeMillis(), 21, CommandFactory.Command.PEDOMETER_GET_SPORT_REMINDER));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_VIBRATE_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_VIBRATE);
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_CURRENT_SPORT_INFO_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_GET_CURRENT_SPORT_INFO);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to get pedometer current sport information",
                    System.currentTimeMillis(), 28, CommandFactory.Command.PEDOMETER_GET_CURRENT_SPORT_INFO));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_SET_DRINKING_REMINDER_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_SET_DRINKING_REMINDER);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to set pedometer drinking reminder",
                    System.currentTimeMillis(), 29, CommandFactory.Command.PEDOMETER_SET_DRINKING_REMINDER));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_DRINKING_REMINDER_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_GET_DRINKING_REMINDER);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to get pedometer drinking reminder",
                    System.currentTimeMillis(), 30, CommandFactory.Command.PEDOMETER_GET_DRINKING_REMINDER));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_SET_RISING_REMINDER_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_SET_RISING_REMINDER);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to set pedometer rising reminder",
                    System.currentTimeMillis(), 31, CommandFactory.Command.PEDOMETER_SET_RISING_REMINDER));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_RISING_REMINDER_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_GET_RISING_REMINDER);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to get pedometer rising reminder",
                    System.currentTimeMillis(), 32, CommandFactory.Command.PEDOMETER_GET_RISING_REMINDER));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_SET_SLEEPING_REMINDER_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_SET_SLEEPING_REMINDER);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to set pedometer sleeping reminder",
                    System.currentTimeMillis(), 33, CommandFactory.Command.PEDOMETER_SET_SLEEPING_REMINDER));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_SLEEPING_REMINDER_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_GET_SLEEPING_REMINDER);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to get pedometer sleeping reminder",
                    System.currentTimeMillis(), 34, CommandFactory.Command.PEDOMETER_GET_SLEEPING_REMINDER));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_SET_EATING_REMINDER_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_SET_EATING_REMINDER);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to set pedometer eating reminder",
                    System.currentTimeMillis(), 35, CommandFactory.Command.PEDOMETER_SET_EATING_REMINDER));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_EATING_REMINDER_ERROR_PREFIX)) {
            // notify UI
            eventListener.onCommandResult(gatt, CommandFactory.Command.PEDOMETER_GET_EATING_REMINDER);

            // notify
            resultListener.post(new CommandMessage(address, BLECenterOld.DeviceType.MYCOACH, "failed to get pedometer eating reminder ",
                    System.currentTimeMillis(), 36, CommandFactory.Command.PEDOMETER_GET_EATING_REMINDER));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_TIME_PREFIX)) {
            // notify UI thread
            eventListener.onSixIntsReceived(gatt,
                    Integer.parseInt(packet.substring(2, 4)), Integer.parseInt(packet.substring(4, 6)),
                    Integer.parseInt(packet.substring(6, 8)), Integer.parseInt(packet.substring(8, 10)),
                    Integer.parseInt(packet.substring(10, 12)), Integer.parseInt(packet.substring(12, 14)));

            // notify result listener
            resultListener.post(new ExerciseMessage(address, BLECenterOld.DeviceType.MYCOACH, "get pedometer time",
                    System.currentTimeMillis(), Integer.parseInt(packet.substring(2, 4)), Integer.parseInt(packet.substring(4, 6)),
                    Integer.parseInt(packet.substring(6, 8)), Integer.parseInt(packet.substring(8, 10)),
                    Integer.parseInt(packet.substring(10, 12)), Integer.parseInt(packet.substring(12, 14))));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_PROFILE_PREFIX)) {
            // The time reply in the previous branch reads bytes 1 to 6 as decimal digits, while
            // these five profile fields are bytes 1 to 5 read as hex, e.g. 0xAF gives 175.
            eventListener.onFiveIntsReceived(gatt, Integer.parseInt(packet.substring(2, 4), 16),
                    Integer.parseInt(packet.substring(4, 6), 16),
                    Integer.parseInt(packet.substring(6, 8), 16),
                    Integer.parseInt(packet.substring(8, 10), 16),
                    Integer.parseInt(packet.substring(10, 12), 16));

            // notify result listener
            resultListener.post(new ExamMessage(address, BLECenterOld.DeviceType.MYCOACH, "get pedometer profile",
                    System.currentTimeMillis(), Integer.parseInt(packet.substring(2, 4), 16), Integer.parseInt(packet.substring(4, 6), 16),
                    Integer.parseInt(packet.substring(6, 8), 16), Integer.parseInt(packet.substring(8, 10), 16),
                    Integer.parseInt(packet.substring(10, 12), 16)));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_DAILY_ACTIVITY_DETAIL_INFO_PREFIX)) {
            // receives detail activity info
            String kind = packet.substring(12, 14);
            // Detail records fill a 96-slot buffer kept across packets; the first detail packet
            // after a reset allocates it.
            if (pedometerDetailRecords == null) {
                pedometerDetailRecords = new BleCharacteristic[96];
            }
            // get record index in catalogue which has totally 96 records
            int index = Integer.parseInt(packet.substring(10, 12), 16);
            // Byte 5 selects the slot. A two-hex-digit value is never negative, so the guard only
            // drops indexes 96 to 255, and such a packet is not reported at all.
            if (index < 0 || index >= pedometerDetailRecords.length) {
                return;
            }
            BleCharacteristic bleCharacteristic = new BleCharacteristic();
            // Kind 00 carries four little-endian 16-bit totals in bytes 7-8, 9-10, 11-12 and
            // 13-14, e.g. bytes 2C 01 give 44 + 256 = 300 steps. Year, month and day come from
            // bytes 2 to 4 as decimal digits.
            if (kind.equalsIgnoreCase("00")) {
                int year = Integer.parseInt(packet.substring(4, 6));
                int month = Integer.parseInt(packet.substring(6, 8));
                int day = Integer.parseInt(packet.substring(8, 10));
                int recordIndex = Integer.parseInt(packet.substring(10, 12), 16);
                int totalStepsPer4min = Integer.parseInt(packet.substring(14, 16), 16) + Integer.parseInt(packet.substring(16, 18), 16) * 256;
                int totalCaloriesPer4min = Integer.parseInt(packet.substring(18, 20), 16) + Integer.parseInt(packet.substring(20, 22), 16) * 256;
                int totalFatBurningPer4min = Integer.parseInt(packet.substring(22, 24), 16) + Integer.parseInt(packet.substring(24, 26), 16) * 256;
                int totalDistancePer4min = Integer.parseInt(packet.substring(26, 28), 16) + Integer.parseInt(packet.substring(28, 30), 16) * 256;

                // notify UI thread
                eventListener.onIntsArrayReceived(gatt, 0,
                        year, month, day, recordIndex,
                        totalStepsPer4min, totalCaloriesPer4min, totalFatBurningPer4min, totalDistancePer4min,
                        null);
            } else if (kind.equalsIgnoreCase("FF")) {
                // Kind FF carries eight single-byte step counts in bytes 7 to 14. The four totals
                // are passed as zero, and the first argument is 1 instead of 0 so the listener can
                // tell the kinds apart.
                int year = Integer.parseInt(packet.substring(4, 6));
                int month = Integer.parseInt(packet.substring(6, 8));
                int day = Integer.parseInt(packet.substring(8, 10));
                int recordIndex = Integer.parseInt(packet.substring(10, 12), 16);
                int[] stepCount = new int[]{
                        Integer.parseInt(packet.substring(14, 16), 16),
                        Integer.parseInt(packet.substring(16, 18), 16),
                        Integer.parseInt(packet.substring(18, 20), 16),
                        Integer.parseInt(packet.substring(20, 22), 16),
                        Integer.parseInt(packet.substring(22, 24), 16),
                        Integer.parseInt(packet.substring(24, 26), 16),
                        Integer.parseInt(packet.substring(26, 28), 16),
                        Integer.parseInt(packet.substring(28, 30), 16)
                };

                // notify UI thread
                eventListener.onIntsArrayReceived(gatt, 1, year, month, day, recordIndex,
                        0, 0, 0, 0, stepCount);

            }
            // store current record
            pedometerDetailRecords[index] = bleCharacteristic;
            // Slot 95 completes the set: the array is reported and posted, then the field is
            // cleared so the next detail packet starts a new array. Slots whose packets never
            // arrived stay null.
            if (index == 95) {
                // all records are received, notify upper layer and reset the list
                eventListener.onCharacteristicsReceived(gatt, pedometerDetailRecords);

                // notify result listener
                resultListener.post(new ProgramMessage(address, BLECenterOld.DeviceType.MYCOACH, "get pedometer detail activity information",
                        System.currentTimeMillis(), pedometerDetailRecords));
                // After the reset, this class no longer writes to the array now held by the
                // listener and the posted message.
                pedometerDetailRecords = null;
            }
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_ACTIVITY_DISTRIBUTION_PREFIX)) {
            // notify UI thread
            BitSet set = new BitSet(30);
            // Builds a 30-bit set from bytes 4 down to 1: bits 0-7 come from byte 4, 8-15 from
            // byte 3, 16-23 from byte 2 and 24-29 from byte 1, with the position inside each byte
            // given by i % 8 through BitUtils.bitValue. Math.floor changes nothing because i / 8
            // is already integer division.
            for (int i = 0; i < 30; i++) {
                int group = (int) Math.floor(i / 8);
                int index = i % 8;
                boolean flag = BitUtils.bitValue(data[4 - group], index);
                set.set(i, flag);
            }
            eventListener.onBitSetReceived(set);

            // notify result listener
            resultListener.post(new AlarmFlagsMessage(address, BLECenterOld.DeviceType.MYCOACH, "get pedometer activity distribution",
                    System.currentTimeMillis(), set));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_DAILY_ACTIVITY_GENERAL_INFO_PREFIX)) {
            // notify upper layer activity feedback
            int completePer4min = data[1] & 0xFF;
            // Byte 1 chooses the layout. Value 0 gives 24-bit big-endian steps, calories and
            // distance in bytes 6-8, 9-11 and 12-14, e.g. 00 01 2C gives 300. Value 1 gives a
            // 24-bit time length and a 16-bit parameter. Any other value leaves all five at zero.
            // The date digits sit at bytes 3 to 5 here, not 2 to 4 as in the other replies.
            int year = Integer.parseInt(packet.substring(6, 8));
            int month = Integer.parseInt(packet.substring(8, 10));
            int day = Integer.parseInt(packet.substring(10, 12));
            int mode = data[2] & 0xFF;
            int stepCount = 0;
            int calorieCount = 0;
            int distance = 0;
            int timeLength = 0;
            int parameter = 0;
            if ((data[1] & 0xFF) == 0) {
                // step-calorie-distance-time
                stepCount = (data[6] & 0xFF) * 256 * 256 + (data[7] & 0xFF) * 256 + (data[8] & 0xFF);
                calorieCount = (data[9] & 0xFF) * 256 * 256 + (data[10] & 0xFF) * 256 + (data[11] & 0xFF);
                distance = (data[12] & 0xFF) * 256 * 256 + (data[13] & 0xFF) * 256 + (data[14] & 0xFF);

            } else if ((data[1] & 0xFF) == 1) {
                // sleeping
                timeLength = (data[6] & 0xFF) * 256 * 256 + (data[7] & 0xFF) * 256 + (data[8] & 0xFF);
                parameter = (data[9] & 0xFF) * 256 + (data[10] & 0xFF);
            }
            // notify UI thread
            eventListener.onMultiIntsReceived(gatt, completePer4min, mode,
                    year, month, day,
                    stepCount, calorieCount, distance,
                    timeLength, parameter);
            // notify result listener
            resultListener.post(new GeneralActivityMessage(address, BLECenterOld.DeviceType.MYCOACH, "get pedometer general activity information",
                    System.currentTimeMillis(), completePer4min, mode, year, month, day,
                    stepCount, calorieCount, distance,
                    timeLength, parameter));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_DAILY_ACHIEVEMENT_PREFIX)) {
            // achievement of step and calorie
            int year = Integer.parseInt(packet.substring(4, 6));
            int month = Integer.parseInt(packet.substring(6, 8));
            int day = Integer.parseInt(packet.substring(8, 10));
            // Achievement steps and fat burning are 16-bit big-endian in bytes 6-7 and 11-12,
            // while calories are 24-bit in bytes 8-10; byte 1 is passed first, unscaled.
            int stepCount = (data[6] & 0xFF) * 256 + (data[7] & 0xFF);
            int calorieCount = (data[8] & 0xFF) * 256 * 256 + (data[9] & 0xFF) * 256 + (data[10] & 0xFF);
            int fatBurningCount = (data[11] & 0xFF) * 256 + (data[12] & 0xFF);

            // notify UI thread
            eventListener.onSevenIntsReceived(gatt, data[1] & 0xFF, year, month, day,
                    stepCount, calorieCount, fatBurningCount);

            // notify result listener
            resultListener.post(new DeviceInfoMessage(address, BLECenterOld.DeviceType.MYCOACH, "get pedometer achievement",
                    System.currentTimeMillis(), data[1] & 0xFF, year, month, day,
                    stepCount, calorieCount, fatBurningCount));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_START_REAL_TIME_MODE_PREFIX)) {
            // the realtime data
            long caloriesInHex = Long.valueOf(packet.substring(2, 8), 16);
            // Real-time counters are fixed-width big-endian hex fields: calories bytes 1-3, steps
            // 4-6, app steps 7-9, distance 10-12 and sport time 13-14. Parsing into long keeps the
            // 24-bit values positive, e.g. FF FF FF gives 16777215.
            long stepsInHex = Long.valueOf(packet.substring(8, 14), 16);
            long appStepsInHex = Long.valueOf(packet.substring(14, 20), 16);
            long distanceInHex = Long.valueOf(packet.substring(20, 26), 16);
            long sportTimeInHex = Long.valueOf(packet.substring(26, 30), 16);

            // UI thread
            eventListener.onLongsReceived(gatt, caloriesInHex, stepsInHex, appStepsInHex, distanceInHex, sportTimeInHex);

            // notify result listener
            resultListener.post(new SummaryMessage(address, BLECenterOld.DeviceType.MYCOACH, "get pedometer real time information",
                    System.currentTimeMillis(), caloriesInHex, stepsInHex, appStepsInHex, distanceInHex, sportTimeInHex));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_GOAL_PREFIX)) {
            // notify UI thread
            eventListener.onLongWritten(gatt, (data[1] & 0xFF) * 256 * 256 +
                    (data[2] & 0xFF) * 256 + (data[3] & 0xFF));

            // notify result listener
            resultListener.post(new TimestampMessage(address, BLECenterOld.DeviceType.MYCOACH, "get pedometer goal",
                    System.currentTimeMillis(), (data[1] & 0xFF) * 256 * 256 + (data[2] & 0xFF) * 256 + (data[3] & 0xFF)));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_BATTERY_INFO_PREFIX)) {
            // notify UI thread
            eventListener.onIntWritten(gatt, data[1] & 0xFF);

            // notify result listener
            resultListener.post(new StatusMessage(address, BLECenterOld.DeviceType.MYCOACH, "get pedometer battery level",
                    System.currentTimeMillis(), data[1] & 0xFF));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_SPORT_REMINDER_PREFIX)) {
            // notify UI thread
            FrameworkReminder sportReminder = new FrameworkReminder();
            // Sport reminder: start and end hour and minute in bytes 1 to 4 as decimal digits,
            // repeat period in byte 6 as hex, and a weekday mask in byte 5 where bit 0 is Sunday
            // through bit 6 Saturday, e.g. 0x41 enables Sunday and Saturday only.
            sportReminder.startHour = Integer.parseInt(packet.substring(2, 4));
            sportReminder.startMinute = Integer.parseInt(packet.substring(4, 6));
            sportReminder.endHour = Integer.parseInt(packet.substring(6, 8));
            sportReminder.endMinute = Integer.parseInt(packet.substring(8, 10));
            sportReminder.repeatPeriod = Integer.parseInt(packet.substring(12, 14), 16);
            int value = (Integer.parseInt(packet.substring(10, 12), 16));
            sportReminder.sundayEnable = (value & 0x01) == 0x01;
            sportReminder.mondayEnable = (value & 0x02) == 0x02;
            sportReminder.tuesdayEnable = (value & 0x04) == 0x04;
            sportReminder.wednesdayEnable = (value & 0x08) == 0x08;
            sportReminder.thursdayEnable = (value & 0x10) == 0x10;
            sportReminder.fridayEnable = (value & 0x20) == 0x20;
            sportReminder.saturdayEnable = (value & 0x40) == 0x40;
            eventListener.onReminderSaved(gatt, sportReminder);

            // notify result listener
            resultListener.post(new ReminderMessage(address, BLECenterOld.DeviceType.MYCOACH, "get pedometer sport reminder",
                    System.currentTimeMillis(), sportReminder, FrameworkReminder.ReminderType.Sport));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_CURRENT_SPORT_INFO_PREFIX)) { //read

            // notify UI thread
            int stepCount = 1;
            // Current sport info: four 24-bit big-endian fields in bytes 1-3, 4-6, 7-9 and 10-12
            // and a 16-bit field in bytes 13-14. Multiplying by 1 leaves the parsed values
            // unchanged.
            int hits = Integer.parseInt(packet.substring(2, 8), 16);
            stepCount = stepCount * hits;
            int calorieCount = 1;
            calorieCount = calorieCount * Integer.parseInt(packet.substring(8, 14), 16);
            int fatBurningTime = Integer.parseInt(packet.substring(14, 20), 16);
            int hitsOnce = Integer.parseInt(packet.substring(20, 26), 16);
            int param = Integer.parseInt(packet.substring(26, 30), 16);
            eventListener.onParams(stepCount, calorieCount,
                    fatBurningTime, hitsOnce, param);

            // notify result listener
            resultListener.post(new MeasurementMessage(address, BLECenterOld.DeviceType.MYCOACH, "get pedometer current sport information",
                    System.currentTimeMillis(), stepCount, calorieCount,
                    fatBurningTime, hitsOnce, param));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_DRINKING_REMINDER_PREFIX)) {
            // notify UI thread
            FrameworkReminder drinkReminder = new FrameworkReminder();
            // The drinking reminder uses the same byte layout and weekday mask as the sport
            // reminder, but is reported through onReminderReceived and tagged Drinking.
            drinkReminder.startHour = Integer.parseInt(packet.substring(2, 4));
            drinkReminder.startMinute = Integer.parseInt(packet.substring(4, 6));
            drinkReminder.endHour = Integer.parseInt(packet.substring(6, 8));
            drinkReminder.endMinute = Integer.parseInt(packet.substring(8, 10));
            drinkReminder.repeatPeriod = Integer.parseInt(packet.substring(12, 14), 16);
            int value = (Integer.parseInt(packet.substring(10, 12), 16));
            drinkReminder.sundayEnable = (value & 0x01) == 0x01;
            drinkReminder.mondayEnable = (value & 0x02) == 0x02;
            drinkReminder.tuesdayEnable = (value & 0x04) == 0x04;
            drinkReminder.wednesdayEnable = (value & 0x08) == 0x08;
            drinkReminder.thursdayEnable = (value & 0x10) == 0x10;
            drinkReminder.fridayEnable = (value & 0x20) == 0x20;
            drinkReminder.saturdayEnable = (value & 0x40) == 0x40;
            eventListener.onReminderReceived(gatt, drinkReminder);

            // notify result listener
            resultListener.post(new ReminderMessage(address, BLECenterOld.DeviceType.MYCOACH, "get pedometer drinking reminder",
                    System.currentTimeMillis(), drinkReminder, FrameworkReminder.ReminderType.Drinking));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_RISING_REMINDER_PREFIX)) {
            // notify UI thread
            FrameworkReminder risingReminder = new FrameworkReminder();
            // Rising reminder: byte 1 index and byte 2 status as decimal digits, where 01 enables
            // the reminder; start hour and minute in bytes 3 and 4; then one byte per weekday from
            // Sunday at byte 5 to Saturday at byte 11, each enabled only when it reads 1.
            int index = Integer.parseInt(packet.substring(2, 4));
            int status = Integer.parseInt(packet.substring(4, 6));
            risingReminder.generalEnable = status == 0x01;
            risingReminder.startHour = Integer.parseInt(packet.substring(6, 8));
            risingReminder.startMinute = Integer.parseInt(packet.substring(8, 10));
            risingReminder.sundayEnable = Integer.parseInt(packet.substring(10, 12)) == 1;
            risingReminder.mondayEnable = Integer.parseInt(packet.substring(12, 14)) == 1;
            risingReminder.tuesdayEnable = Integer.parseInt(packet.substring(14, 16)) == 1;
            risingReminder.wednesdayEnable = Integer.parseInt(packet.substring(16, 18)) == 1;
            risingReminder.thursdayEnable = Integer.parseInt(packet.substring(18, 20)) == 1;
            risingReminder.fridayEnable = Integer.parseInt(packet.substring(20, 22)) == 1;
            risingReminder.saturdayEnable = Integer.parseInt(packet.substring(22, 24)) == 1;
            risingReminder.repeatPeriod = Integer.parseInt(packet.substring(12, 14), 16);
            eventListener.onReminderWritten(gatt, index, risingReminder);

            // notify result listener
            resultListener.post(new ReminderMessage(address, BLECenterOld.DeviceType.MYCOACH, "get pedometer rising reminder",
                    System.currentTimeMillis(), risingReminder, FrameworkReminder.ReminderType.Rising));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_SLEEPING_REMINDER_PREFIX)) { // INDEX + ENABLE + TIMESTAMP[HH:mm] + 7 DAYS ENABLE FLAGS
            // notify UI thread
            FrameworkReminder sleepingReminder = new FrameworkReminder();
            // The sleeping reminder shares the rising layout of index, status, start time and
            // seven day bytes, without a repeat period, and is reported through
            // onReminderNotified.
            int index = Integer.parseInt(packet.substring(2, 4));
            int status = Integer.parseInt(packet.substring(4, 6));
            sleepingReminder.generalEnable = status == 0x01;
            sleepingReminder.startHour = Integer.parseInt(packet.substring(6, 8));
            sleepingReminder.startMinute = Integer.parseInt(packet.substring(8, 10));
            sleepingReminder.sundayEnable = Integer.parseInt(packet.substring(10, 12)) == 1;
            sleepingReminder.mondayEnable = Integer.parseInt(packet.substring(12, 14)) == 1;
            sleepingReminder.tuesdayEnable = Integer.parseInt(packet.substring(14, 16)) == 1;
            sleepingReminder.wednesdayEnable = Integer.parseInt(packet.substring(16, 18)) == 1;
            sleepingReminder.thursdayEnable = Integer.parseInt(packet.substring(18, 20)) == 1;
            sleepingReminder.fridayEnable = Integer.parseInt(packet.substring(20, 22)) == 1;
            sleepingReminder.saturdayEnable = Integer.parseInt(packet.substring(22, 24)) == 1;

            eventListener.onReminderNotified(gatt, index, sleepingReminder);

            // notify result listener
            resultListener.post(new ReminderMessage(address, BLECenterOld.DeviceType.MYCOACH, "get pedometer sleeping reminder",
                    System.currentTimeMillis(), sleepingReminder, FrameworkReminder.ReminderType.Sleeping));
        } else if (type.equalsIgnoreCase(CommandFactory.PEDOMETER_GET_EATING_REMINDER_PREFIX)) {
            // notify UI thread
            FrameworkReminder eatingReminder = new FrameworkReminder();
            // The eating reminder uses the same layout as the sleeping one and is reported through
            // onReminderAtReceived with its index.
            int index = Integer.parseInt(packet.substring(2, 4));
            int status = Integer.parseInt(packet.substring(4, 6));
            eatingReminder.generalEnable = status == 0x01;
            eatingReminder.startHour = Integer.parseInt(packet.substring(6, 8));
            eatingReminder.startMinute = Integer.parseInt(packet.substring(8, 10));
            eatingReminder.sundayEnable = Integer.parseInt(packet.substring(10, 12)) == 1;
            eatingReminder.mondayEnable = Integer.parseInt(packet.substring(12, 14)) == 1;
            eatingReminder.tuesdayEnable = Integer.parseInt(packet.substring(14, 16)) == 1;
            eatingReminder.wednesdayEnable = Integer.parseInt(packet.substring(16, 18)) == 1;
            eatingReminder.thursdayEnable = Integer.parseInt(packet.substring(18, 20)) == 1;
            eatingReminder.fridayEnable = Integer.parseInt(packet.substring(20, 22)) == 1;
            eatingReminder.saturdayEnable = Integer.parseInt(packet.substring(22, 24)) == 1;
            eventListener.onReminderAtReceived(gatt, index, eatingReminder);

            // notify result listener
            resultListener.post(new ReminderMessage(address, BLECenterOld.DeviceType.MYCOACH, "get pedometer eating reminder",
                    System.currentTimeMillis(), eatingReminder, FrameworkReminder.ReminderType.Eating));
        }
    }

    /**
     * try to cancel rssi update timer
     */
    private void cancelRssiTimer() {
        // cancel() stops the timer's background thread; clearing the field makes a second call do
        // nothing.
        if (rssiTimer != null) {
            rssiTimer.cancel();
            rssiTimer = null;
        }
    }

    /**
     * handle scale version I response packet
     *
     * @param gatt
     * @param data
     */
    private void handleScaleV1Packet(BluetoothGatt gatt, byte[] data) {
        // Only 16-byte packets are decoded. Fields by byte, big-endian hex: 0 scale type, 2 gender
        // and age, 3 height, 4-5 weight, 6-7 fat, 8 bone, 9-10 muscle, 11 visceral fat, 12-13
        // water, 14-15 calorie; byte 1 is not read.
        if (data.length != 16)
            return;

        final StringBuilder stringBuilder = new StringBuilder(data.length);
        for (byte byteChar : data) {
            stringBuilder.append(String.format("%02X", byteChar));
        }
        String packet = stringBuilder.toString();
        String scaleType = packet.substring(0, 2);
        String sex_age = packet.substring(4, 6);
        String height = packet.substring(6, 8);
        String weight = packet.substring(8, 12);
        String fatWeight = packet.substring(12, 16);
        String boneWeight = packet.substring(16, 18);
        String muscleWeight = packet.substring(18, 22);
        String visceralWeight = packet.substring(22, 24);
        String hydratePercent = packet.substring(24, 28);
        String bmraTDee = packet.substring(28, 32);

        int sex_age_ = Integer.parseInt(sex_age, 16);
        // Gender is the top bit and age the low seven bits, e.g. 0x9E = 158 gives gender 1 and age
        // 30.
        int sex = sex_age_ >> 7;
        int age = sex_age_ & 0x7F;
        ScaleMeasurementData scaleData = new ScaleMeasurementData.Builder(null, 0l)
                .gender(sex)
                .age(age)
                .bodyHeight(Integer.parseInt(height, 16))
                .bodyWeight(Integer.parseInt(weight, 16))
                .fatPercentage(Integer.parseInt(fatWeight, 16))
                .boneWeight(Integer.parseInt(boneWeight, 16))
                .muscle(Integer.parseInt(muscleWeight, 16))
                .visceraFatPercentage(Integer.parseInt(visceralWeight, 16))
                .waterPercentage(Integer.parseInt(hydratePercent, 16))
                .calorie(Integer.parseInt(bmraTDee, 16)).build();
        BWCScaleMeasurementData bwcData = new BWCScaleMeasurementData(scaleData);

        // scale type from the first byte
        if (scaleType.toUpperCase().equalsIgnoreCase("CA")) {
            // The type is set only for CA, CF, CE and CB; any other first byte leaves scaleType as
            // the constructor produced it.
            bwcData.scaleType = BWCScaleMeasurementData.ScaleType.INTERMEDIATE_MEASUREMENT_VALUE_SCALE_TYPE;
        } else if (scaleType.toUpperCase().equalsIgnoreCase("CF")) {
            bwcData.scaleType = BWCScaleMeasurementData.ScaleType.FAT_SCALE_TYPE;
        } else if (scaleType.toUpperCase().equalsIgnoreCase("CE")) {
            bwcData.scaleType = BWCScaleMeasurementData.ScaleType.BODY_SCALE_TYPE;
        } else if (scaleType.toUpperCase().equalsIgnoreCase("CB")) {
            bwcData.scaleType = BWCScaleMeasurementData.ScaleType.BABY_SCALE_TYPE;
        }
        // A gender and age byte of exactly 0x80 means no user profile. Body composition counts as
        // present unless bytes 6 to 15, the last 20 hex characters, are all zero, and fat overflow
        // is a first fat byte of 0xFF.
        bwcData.hasUserProfile = data[2] != (byte) 0x80;
        bwcData.hasBodyComposition = !packet.endsWith("00000000000000000000");
        bwcData.fatOverflow = data[6] == (byte) 0xFF;

        // notify upper layer immediately
        eventListener.onScaleMeasurement(gatt, bwcData);

        // cancel measurement timeout timer
        if (scaleTimeoutTimer != null)
            scaleTimeoutTimer.cancel();
        // The scale timeout timer is cancelled on every decoded packet and the field cleared, so a
        // later cancelScaleTimeoutTimer call does nothing.
        scaleTimeoutTimer = null;
    }

    /**
     * try to cancel connection timeout timer
     */
    private void cancelTimeoutTimer() {
        // Called on connect, on disconnect, on release and from inside the timeout task itself;
        // clearing the field makes repeated calls do nothing.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * try to cancel scale measurement timeout timer
     */
    private void cancelScaleTimeoutTimer() {
        // Same pattern as the other cancel helpers; used by disconnect and release.
        if (scaleTimeoutTimer != null) {
            scaleTimeoutTimer.cancel();
            scaleTimeoutTimer = null;
        }
    }

    /**
     * handle scale version II response packet
     *
     * @param gatt
     * @param data
     */
    private void handleScaleV2Packet(BluetoothGatt gatt, byte[] data) {

        // Packets need at least five bytes. Each type is recognised by byte 3 alone against the
        // last byte of one prefix constant, so bytes 0 to 2 are not compared. Profile packets read
        // up to byte 16 and so need 17 bytes.
        if (data.length < 5) {
            return;
        }

        // A status byte 4 of 0x09, 0x0A or 0x0B reports 0; any other value reports 1.
        if (data[3] == SCALE_V2_STATUS_PREFIX[3]) {
            if (data[4] == 0x09 || data[4] == 0x0A || data[4] == 0x0B)
                eventListener.onIntRead(gatt, 0);
            else
                eventListener.onIntRead(gatt, 1);
        } else if (data[3] == SCALE_V2_FLAG_PREFIX[3]) {
            // The flag reply and, below, the unit reply both report 1 when byte 4 is 0x01 and 0
            // otherwise.
            if (data[4] == 0x01) {
                eventListener.onSyncIntFinished(gatt, 1);
            } else {
                eventListener.onSyncIntFinished(gatt, 0);
            }
        } else if (data[3] == SCALE_V2_UNIT_PREFIX[3]) {
            if (data[4] == 0x01) {
                eventListener.onSyncIntDone(gatt, 1);
            } else {
                eventListener.onSyncIntDone(gatt, 0);
            }
        } else if (data[3] == SCALE_V2_PROFILE_PREFIX[3]) {
            // Profile part 1, byte 5 = 1, is acknowledged at once with the four ACK prefix bytes
            // followed by 1, which needs scaleV2WriteCharacteristic from discovery. Weight is
            // bytes 11-12 big-endian divided by 20 and rounded up, e.g. 1500 gives 75.0 and 75
            // while 1501 gives 75.05 and 76. This part only fills the lastScale fields and calls
            // no listener.
            if (data[5] == 0x01) {
                byte[] newData = new byte[5];
                newData[0] = SCALE_V2_PROFILE_ACK_PREFIX[0];
                newData[1] = SCALE_V2_PROFILE_ACK_PREFIX[1];
                newData[2] = SCALE_V2_PROFILE_ACK_PREFIX[2];
                newData[3] = SCALE_V2_PROFILE_ACK_PREFIX[3];
                newData[4] = 1;
                // write data to Gatt
                scaleV2WriteCharacteristic.setValue(newData);
                this.gatt.writeCharacteristic(scaleV2WriteCharacteristic);

                int weightByte1 = unsignedIntValue(data[11]);
                int weightByte2 = unsignedIntValue(data[12]);
                double weight = (weightByte1 * 256 + weightByte2) / 20.0;
                boolean bodyCompositions = (data[13] != 0 || data[14] != 0);
                lastScaleData = new ScaleV2MeasurementData.Builder(null, 0l)
                        .weight((int) Math.ceil(weight))
                        .bodyFatPercentage(unsignedIntValue(data[13]) * 256 + unsignedIntValue(data[14]))
                        .waterPercentage(unsignedIntValue(data[15]) * 256 + unsignedIntValue(data[16]))
                        .bodyCompoFlag(bodyCompositions)
                        .build();
                lastScaleWeight = (int) Math.ceil(weight);
                lastScaleFat = unsignedIntValue(data[13]) * 256 + unsignedIntValue(data[14]);
                lastScaleWater = unsignedIntValue(data[15]) * 256 + unsignedIntValue(data[16]);
                lastScaleBodyCompo = bodyCompositions;
            } else if (data[5] == 2) {
                // Part 2, byte 5 = 2, is acknowledged with 2 and merged with the stored part-1
                // values, adding muscle from bytes 7-8, bone from byte 9 and BMR from bytes 10-11.
                // Without a prior part 1 the stored fields are still zero and false.
                byte[] newData = new byte[5];
                newData[0] = SCALE_V2_PROFILE_ACK_PREFIX[0];
                newData[1] = SCALE_V2_PROFILE_ACK_PREFIX[1];
                newData[2] = SCALE_V2_PROFILE_ACK_PREFIX[2];
                newData[3] = SCALE_V2_PROFILE_ACK_PREFIX[3];
                newData[4] = 2;
                // write data to Gatt
                scaleV2WriteCharacteristic.setValue(newData);
                this.gatt.writeCharacteristic(scaleV2WriteCharacteristic);

                lastScaleData = new ScaleV2MeasurementData.Builder(null, 0l)
                        .weight(lastScaleWeight)
                        .bodyFatPercentage(lastScaleFat)
                        .waterPercentage(lastScaleWater)
                        .bodyCompoFlag(lastScaleBodyCompo)
                        .musclePercentage(unsignedIntValue(data[7]) * 256 + unsignedIntValue(data[8]))
                        .boneWeight(unsignedIntValue(data[9]))
                        .BMR(unsignedIntValue(data[10]) * 256 + unsignedIntValue(data[11]))
                        .profileFlag(true).build();
                Log.e("BLE", lastScaleData.toString());
                // Only the completed profile record, marked with profileFlag true, reaches the
                // listener.
                eventListener.onScaleV2Received(gatt, lastScaleData);
            }
        } else if (data[3] == SCALE_V2_MEASUREMENT_PREFIX[3]) {
            // Measurement packets: byte 4 equal to zero sets isMeasuring and reports through
            // onScaleV2Received; any other value reports through onScaleV2Written. Weight uses
            // bytes 5-6 with the same divide-by-20 and round-up rule as the profile.
            boolean isMeasuring = true;
            if (data[4] != 0x00)
                isMeasuring = false;
            int weightByte1 = unsignedIntValue(data[5]);
            int weightByte2 = unsignedIntValue(data[6]);
            double weight = (weightByte1 * 256 + weightByte2) / 20.0;
            ScaleV2MeasurementData scaleData = new ScaleV2MeasurementData.Builder(null, 0l)
                    .weight((int) Math.ceil(weight))
                    .profileFlag(false)
                    .bodyCompoFlag(false).build();
            lastScaleData = scaleData;
            if (isMeasuring)
                eventListener.onScaleV2Received(gatt, scaleData);
            else
                eventListener.onScaleV2Written(gatt, scaleData);
            Log.e("BLE", lastScaleData.toString());
        }
    }

    /**
     * handle thermometer response packet
     *
     * @param gatt
     * @param data
     */
    private void handleThermoPacket(BluetoothGatt gatt, byte[] data) {
        // Only 8-byte packets are decoded. The value is bytes 5-6 big-endian, e.g. 0x01 0x6E gives
        // 366, reported unscaled through onUnpairedInt.
        if (data.length != 8)
            return;

        final StringBuilder stringBuilder = new StringBuilder(data.length);
        for (byte byteChar : data) {
            stringBuilder.append(String.format("%02X", byteChar));
        }
        String packet = stringBuilder.toString();
        // notify main thread
        eventListener.onUnpairedInt(gatt, Integer.parseInt(packet.substring(10, 14), 16));
    }

    /**
     * helper utility to get corresponding unsigned integer value
     *
     * @param value input byte value
     * @return unsigned int
     */
    public static int unsignedIntValue(byte value) {
        // Widens a byte to 0 to 255: non-negative bytes pass unchanged and negative ones are
        // masked, e.g. (byte) 0xB0 is -80 and becomes 176. The result equals value & 0xFF for
        // every input.
        int unsignedValue = value;

        if (value < 0) unsignedValue = value & 0xFF;

        return unsignedValue;
    }

    /**
     * release BLE resource
     */
    public void release() {
        // Cancels the connection and scale timers and closes the GATT without calling disconnect
        // first; the RSSI timer and the disconnecting flag are left as they are. Called before
        // run() has set gatt, it only cancels timers.
        cancelTimeoutTimer();
        cancelScaleTimeoutTimer();
        if (gatt != null) {
            gatt.close();
        }
    }

    /**
     * request stored glucometer data with the given unit
     *
     * @param mode unit passed to the command
     */
    public void setGlucometerUnit(int mode) {
        // Does nothing until discovery has found the glucometer characteristic. Sends the
        // storage-data command with the unit but, unlike requestStorageDataWithTime, leaves
        // storageUnit unchanged, so later 0x25 and 0x26 replies keep the earlier unit.
        if (glucoseWriteCharacteristic != null) {
            HashMap<String, Object> args = new HashMap<>();
            args.put(CommandFactory.COMMAND_PARAMETER_UNIT, mode);
            glucoseWriteCharacteristic.setValue(
                    CommandFactory.getCommand(BLECenterOld.DeviceType.MYGLUCO,
                            CommandFactory.Command.GLUCOMETER_GET_STORAGE_DATA, args));

            this.gatt.writeCharacteristic(glucoseWriteCharacteristic);
        }
    }

    /**
     * set glucometer clock time so glucometer device could have time stamp when it store measurement data
     *
     * @param time timestamp, IN milliseconds !
     */
    public void setGlucometerClockTime(long time) {
        // The millisecond timestamp goes to CommandFactory under the timestamp key, which builds
        // the command bytes; nothing is written before discovery has found the characteristic.
        if (glucoseWriteCharacteristic != null) {
            HashMap<String, Object> args = new HashMap<>();
            args.put(CommandFactory.COMMAND_PARAMETER_TIMESTAMP, time);
            glucoseWriteCharacteristic.setValue(
                    CommandFactory.getCommand(BLECenterOld.DeviceType.MYGLUCO,
                            CommandFactory.Command.GLUCOMETER_SET_CLOCK_TIME, args));
            this.gatt.writeCharacteristic(glucoseWriteCharacteristic);
        }
    }

    /**
     * return ECG device information
     */
    public void requestDeviceInfo() {
        // Requires discovery to have set ecgWriteCharacteristic; called earlier, this and the
        // other ECG request methods throw NullPointerException.
        Log.e(ECG_TAG, "getDeviceInfo(). - ECG");
        ecgWriteCharacteristic.setValue(CommandFactory.getCommand(BLECenterOld.DeviceType.ECG,
                CommandFactory.Command.ECG_GET_DEVICE_INFO, null));
        this.gatt.writeCharacteristic(ecgWriteCharacteristic);
    }

    /**
     * request all stored data for glucometer
     *
     * @param mode data formal for request
     */
    public void requestStorageDataWithTime(int mode) {
        // storageUnit is set before the write so the 0x25 and 0x26 replies decoded in
        // handleGlucometerPacket carry the unit used for this request.
        if (glucoseWriteCharacteristic != null) {
            this.storageUnit = mode;
            HashMap<String, Object> args = new HashMap<>();
            args.put(CommandFactory.COMMAND_PARAMETER_UNIT, mode);
            glucoseWriteCharacteristic.setValue(
                    CommandFactory.getCommand(BLECenterOld.DeviceType.MYGLUCO,
                            CommandFactory.Command.GLUCOMETER_GET_STORAGE_DATA_TIME, args));
            this.gatt.writeCharacteristic(glucoseWriteCharacteristic);
        }
    }

    /**
     * return record numbers(int) in ECG memory
     */
    public void requestRecordNumber() {
        // The reply is the 7-byte packet decoded in handleEcgPacket and reported through
        // onIntNotified.
        Log.e(ECG_TAG, "getRecordNumber(). - ECG");
        ecgWriteCharacteristic.setValue(CommandFactory.getCommand(BLECenterOld.DeviceType.ECG,
                CommandFactory.Command.ECG_GET_RECORD_NUMBER, null));
        this.gatt.writeCharacteristic(ecgWriteCharacteristic);
    }

    /**
     * return a single record at given index
     *
     * @param index index in memory
     */
    public void requestRecordAtIndex(int index) {
        // The index travels under the unit parameter key; the 18-byte reply replaces ecgExamData
        // and is reported through onEcgExamReceived.
        Log.e(ECG_TAG, "getRecordAtIndex(" + index + "). - ECG");
        HashMap<String, Object> args = new HashMap<>();
        args.put(CommandFactory.COMMAND_PARAMETER_UNIT, index);
        ecgWriteCharacteristic.setValue(CommandFactory.getCommand(BLECenterOld.DeviceType.ECG,
                CommandFactory.Command.ECG_GET_RECORD, args));
        this.gatt.writeCharacteristic(ecgWriteCharacteristic);
    }

    /**
     * disconnect from gatt; the gatt is closed once the disconnection is reported
     * in {@link BluetoothGattCallback#onConnectionStateChange(BluetoothGatt, int, int)}
     */
    public void disconnect() {
        // The flag is set before disconnect() so that onConnectionStateChange closes the GATT when
        // the disconnected state arrives. The timers are cancelled first so the connection timeout
        // task cannot also disconnect and close it.
        this.disconnecting = true;
        cancelRssiTimer();
        cancelTimeoutTimer();
        cancelScaleTimeoutTimer();
        if (gatt != null) {
            this.gatt.disconnect();
        }
    }

    /**
     * request waved data at given index
     *
     * @param index index instance
     */
    public void requestRecordWaveDataAtIndex(int index) {
        // we need to receive record wave data packet subsequently
        Log.e(ECG_TAG, "getRecordWaveDataAtIndex(" + index + "). - ECG");
        // Both flags are set before the write so the first reply packet already takes the
        // wave-data path in handleEcgPacket rather than the real-time one.
        this.receivingWaveData = true;
        // leave real time mode
        this.realTimeMode = false;
        HashMap<String, Object> args = new HashMap<>();
        args.put(CommandFactory.COMMAND_PARAMETER_UNIT, index);
        ecgWriteCharacteristic.setValue(CommandFactory.getCommand(BLECenterOld.DeviceType.ECG,
                CommandFactory.Command.ECG_GET_RECORD_WAVE_DATA, args));
        this.gatt.writeCharacteristic(ecgWriteCharacteristic);
    }

    /**
     * enter real time mode
     */
    public void startRealTimeMode() {
        Log.e(ECG_TAG, "star real time");
        // Real-time mode clears wave-data mode because handleEcgPacket tests receivingWaveData
        // before realTimeMode and would otherwise append real-time frames to an exam.
        this.realTimeMode = true;
        this.receivingWaveData = false;

        ecgWriteCharacteristic.setValue(CommandFactory.getCommand(BLECenterOld.DeviceType.ECG,
                CommandFactory.Command.ECG_START_REAL_TIME_MODE, null));
        this.gatt.writeCharacteristic(ecgWriteCharacteristic);
    }

    /**
     * stop real time mode
     */
    public void stopRealTimeMode() {
        Log.e(ECG_TAG, "stopRealTimeMode(). - ECG");
        // The flag is cleared before the stop command so frames still arriving afterwards are
        // ignored by handleEcgPacket.
        this.realTimeMode = false;
        ecgWriteCharacteristic.setValue(CommandFactory.getCommand(BLECenterOld.DeviceType.ECG,
                CommandFactory.Command.ECG_STOP_REAL_TIME_MODE, null));
        this.gatt.writeCharacteristic(ecgWriteCharacteristic);
    }

    /**
     * thread starter
     */
    @Override
    public void run() {
        // This Thread was built without a Runnable, so Thread.run has nothing to call here.
        super.run();


        // connect to the gatt server
        gatt = device.connectGatt(context, false, gattCallback);

        // connect to the gatt server for subsequent connection
        if (autoConnect) {
            // connectGatt is always called with autoConnect false. When the autoConnect field is
            // set, connect() and discoverServices() are also called at once, before any connected
            // state has been reported.
            if (gatt != null) {
                gatt.connect();
                gatt.discoverServices();
            }
        }

        // schedule timeout timer for connect command to spend seconds
        timeoutTimer = new Timer();
        // The task runs on the Timer's own thread after timeoutMillis unless
        // onConnectionStateChange has cancelled the timer on connect. When it fires it disconnects
        // and closes the GATT and removes the address from the connecting and connected maps.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (gatt != null) {
                    Log.e(BLE_CENTER_OLD, "time out, cancel connection");
                    gatt.discoverServices();
                    gatt.disconnect();
                    gatt.close();

                    // remove the ongoing connecting device
                    bleCenter.connectingDevices.remove(device.getAddress());
                    bleCenter.connectedDevices.remove(device.getAddress());
                }
                // Cancelling the timer from inside its own task ends the Timer thread after this
                // run completes.
                cancelTimeoutTimer();
            }
        }, timeoutMillis);

        // A fresh scale timer is created with no task scheduled. Its thread keeps running until
        // handleScaleV1Packet, disconnect or release cancels it, and run() returns right after
        // this line.
        scaleTimeoutTimer = new Timer();
    }
}

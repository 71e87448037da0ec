/*
 * Drives one Bluetooth Low Energy blood pressure monitor. The connect methods build a connection
 * that writes to one control characteristic and subscribes to one notify characteristic. The
 * command methods write byte commands from BPMCommand to that control characteristic. Replies and
 * reports the device sends on its own arrive as notifications in the shared callback, which picks
 * a frame kind from the byte at index 2, matches status codes against the byte-array constants,
 * and turns each recognised frame into state, measurement, device-info or command-state events
 * posted through the BLE center. Commands go out only after a connect method has stored and
 * registered a connection and both readiness checks pass.
 */
package prideno.fr.bleframework.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import prideno.fr.bleframework.command.BPMCommand;
import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.SerialNumber;
import prideno.fr.bleframework.data.bpm.BPMData;
import prideno.fr.bleframework.data.bpm.BPMDeviceInfo;
import prideno.fr.bleframework.event.bpm.BPMCommandStateEvent;
import prideno.fr.bleframework.event.bpm.BPMDeviceInfoEvent;
import prideno.fr.bleframework.event.bpm.BPMMeasurementEvent;
import prideno.fr.bleframework.event.bpm.BPMStateEvent;
import prideno.fr.bleframework.tool.Tool;

/**
 * The device, context, center and connection accessors called throughout are inherited from
 * GenericDevice; this class adds the device-specific characteristic identifiers, frame parsing and
 * commands.
 */
public class BloodPressureMonitor extends GenericDevice {

    /**
     * Holds the center passed to the constructor; the notification callback posts every event
     * through this field, while the connect methods register through getBleCenter().
     */
    private BLECenter bleCenter;
    /**
     * Short UUID strings for the write side; every command method passes
     * BPM_CONTROL_CHARACTERISTIC_UUID to sendCommand so the bytes land on this characteristic.
     */
    private static final String BPM_CONTROL_SERVICE_UUID = "1802";
    private static final String BPM_CONTROL_CHARACTERISTIC_UUID = "2A06";
    /**
     * Service and characteristic the connection subscribes to for notifications; all frames parsed
     * by the callback arrive from this pair.
     */
    private static final String BPM_INFO_SERVICE_UUID = "180F";
    private static final String BPM_INFO_CHARACTERISTIC_UUID = "2A19";

    private static final byte BPM_DATA_HEADER = 0x5A;

    /**
     * Values of the length byte at index 2 of a frame: A marks short status frames, B marks
     * measurement or serial-number frames, and C marks the clock reply.
     */
    private static final byte BPM_DATA_LENGTH_A = 0x02;
    private static final byte BPM_DATA_LENGTH_B = 0x0A;
    private static final byte BPM_DATA_LENGTH_C = 0x07;

    private static final byte BPM_DEVICE_TYPE = 0x00;
    /**
     * In a B frame a zero at index 3 selects the serial-number path; any other value there means a
     * finished measurement.
     */
    private static final byte BPM_REAL_TIME_PRESSURE = 0x00;
    /**
     * Index-3 value that, together with a C length byte, identifies the clock reply.
     */
    private static final byte BPM_GET_TIME = 0x40;

    /**
     * Status codes compared against bytes 3 and 4, and byte 5 for the three-byte codes, of A
     * frames; the callback only compares them and never sends them.
     */
    private static final byte[] BPM_BT_LAUNCH = {0x40, 0x01};
    private static final byte[] BPM_BT_STOP_OR_TURN_OFF = {0x40, 0x02};
    private static final byte[] BPM_BTN_LAUNCH = {0x51, 0x00};
    private static final byte[] BPM_BTN_STOP = {0x50, 0x00};
    private static final byte[] BPM_FAIL = {0x20, 0x00};
    private static final byte[] BPM_BTN_TURN_OFF = {0x52, 0x00};
    private static final byte[] BPM_AUTO_TURN_OFF = {0x53, 0x00};
    private static final byte[] BPM_LOW_BATTERY = {0x30, 0x00};
    private static final byte[] BPM_SET_MAM_MODE = {0x40, 0x10, 0x52};
    private static final byte[] BPM_SET_SINGLE_MODE = {0x40, 0x11, 0x53};
    private static final byte[] BPM_GET_MODE_MAM = {0x40, 0x12, 0x50};
    private static final byte[] BPM_GET_MODE_SINGLE = {0x40, 0x13, 0x51};
    private static final byte[] BPM_BTN_SWITCH_MODE_MAM = {0x54, 0x00, 0x56};
    private static final byte[] BPM_BTN_SWITCH_MODE_SINGLE = {0x54, 0x01, 0x57};
    private static final byte[] BPM_DISPLAY_INITIALIZATION = {0x55, 0x00, 0x57};

    /**
     * Written with negative literals because Java bytes are signed; the notification bytes are
     * compared as the same signed bytes, so no conversion is needed for the match.
     */
    private static final byte[] BPM_SET_TIME = {0x40, -127, -61};



    /**
     * This one callback instance is handed to all three connect variants; only
     * onCharacteristicChanged is overridden, and it handles each notification independently with
     * no state kept between frames.
     */
    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] value) {

            // The address is read once so every event from this frame carries the same value; the
            // timestamp is the phone's arrival time used for measurement data, not a time read
            // from the device.
            String address = getBleDevice().getAddress();
            long timestamp = System.currentTimeMillis();

            // Frames shorter than three bytes lack the length byte and are dropped; frames that
            // match no branch below are also ignored without posting any event.
            if (value == null || value.length < 3) {
                return;
            }

            // value[2] holds the payload length, which selects the frame kind
            if (value[2] == BPM_DATA_LENGTH_B && value.length > 12) {
                if (value[3] != BPM_REAL_TIME_PRESSURE) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") state -> measurement succeeded");
                    // Systolic spans two bytes, high at index 8 and low at index 9: uint values 0
                    // and 120 give 0*256+120 = 120, and 1 and 4 give 260. Diastolic and average
                    // pressure come from one byte each.
                    int systolic = Tool.uint(value[8]) * 256 + Tool.uint(value[9]);
                    int diastolic = Tool.uint(value[10]);
                    int averagePressure = Tool.uint(value[11]);
                    // Only exactly 0x01 at index 12 flags an irregular reading; any other value is
                    // treated as regular.
                    boolean irRegular = value[12] == 0x01;
                    // The success state event is posted before the measurement event, so listeners
                    // learn of success before they receive the values.
                    BPMStateEvent bleEvent = new BPMStateEvent(address, BPMStateEvent.BPMState.MEASUREMENT_SUCCEEDED, BPMState.BPMStateSuccess);
                    bleCenter.postBLEEvent(bleEvent);
                    BPMData bpmData = new BPMData(address, timestamp, systolic, diastolic, averagePressure, irRegular);
                    BPMMeasurementEvent bpmMeasurementEvent = new BPMMeasurementEvent(bpmData);
                    bleCenter.postBLEEvent(bpmMeasurementEvent);
                }
                else {
                    // Seven bytes, indexes 6 through 12, each rendered as two uppercase hex
                    // digits, give a 14-character string.
                    String serialNumber = String.format(Locale.getDefault(), "%02X%02X%02X%02X%02X%02X%02X", Tool.uint(value[6]), Tool.uint(value[7]), Tool.uint(value[8]), Tool.uint(value[9]), Tool.uint(value[10]), Tool.uint(value[11]), Tool.uint(value[12]));
                    // The last hex digit is dropped, leaving 13 characters; for example a final
                    // byte of 0x4A contributes only its 4. The device-info event and the
                    // SerialNumber below both use this trimmed string.
                    BPMDeviceInfo bpmDeviceInfo = new BPMDeviceInfo(address, System.currentTimeMillis(), serialNumber.substring(0, serialNumber.length()-1));
                    BPMDeviceInfoEvent bpmDeviceInfoEvent = new BPMDeviceInfoEvent(address, bpmDeviceInfo);
                    bleCenter.postBLEEvent(bpmDeviceInfoEvent);
                    SerialNumber sn = new SerialNumber(serialNumber.substring(0, serialNumber.length()-1));
                    // Command-state events carry results in a string-keyed map; the serial number
                    // goes under KEY_SERIAL_NUMBER with status 0, after the device-info event.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("KEY_SERIAL_NUMBER", sn);
                    BPMCommandStateEvent bpmCommandStateEvent = new BPMCommandStateEvent(address, CommandFactory.BLECommand.BPM_GET_SERIAL_NUMBER, 0, map);
                    bleCenter.postBLEEvent(bpmCommandStateEvent);
                }
            }
            else if(value[2] == BPM_DATA_LENGTH_A && value.length > 4) {
                // A launch acknowledgement yields both a MEASUREMENT_STARTED state event and a
                // command-state result for BPM_LAUNCH.
                if(value[3] == BPM_BT_LAUNCH[0] && value[4] == BPM_BT_LAUNCH[1]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") state -> measurement started");
                    BPMStateEvent bleEvent = new BPMStateEvent(address, BPMStateEvent.BPMState.MEASUREMENT_STARTED, BPMState.BPMStateStart);
                    bleCenter.postBLEEvent(bleEvent);
                    BPMCommandStateEvent event = new BPMCommandStateEvent(address, CommandFactory.BLECommand.BPM_LAUNCH, 0);
                    bleCenter.postBLEEvent(event);
                }
                else if(value[3] == BPM_BTN_LAUNCH[0] && value[4] == BPM_BTN_LAUNCH[1]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") state -> measurement started by physical button");
                    BPMStateEvent event = new BPMStateEvent(address, BPMStateEvent.BPMState.MEASUREMENT_STARTED_BY_PHYSICAL_BUTTON, BPMState.BPMStateOnButtonStart);
                    bleCenter.postBLEEvent(event);
                }
                else if(value[3] == BPM_BT_STOP_OR_TURN_OFF[0] && value[4] == BPM_BT_STOP_OR_TURN_OFF[1]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") state -> measurement stopped by physical button");
                    BPMStateEvent bleEvent = new BPMStateEvent(address, BPMStateEvent.BPMState.MEASUREMENT_STOPPED_BY_PHYSICAL_BUTTON, BPMState.BPMStateOnBTStopOrTurnOff);
                    bleCenter.postBLEEvent(bleEvent);
                    BPMCommandStateEvent event = new BPMCommandStateEvent(address, CommandFactory.BLECommand.BPM_STOP_OR_TURN_OFF, 0);
                    bleCenter.postBLEEvent(event);
                }
                else if((value[3] & 0xF0) == 0x00 && value.length > 5) {
                    // real-time cuff pressure while measuring
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") state -> measurement in progress");
                    HashMap<String, Object> map = new HashMap<>();
                    // The pressure travels in the state event's map under KEY_PRESSURE, taken from
                    // a single byte.
                    map.put("KEY_PRESSURE", Tool.uint(value[5]));
                    BPMStateEvent bpmStateEvent = new BPMStateEvent(address, BPMStateEvent.BPMState.MEASUREMENT_IN_PROGRESS, BPMState.BPMStateInProgress, map);
                    bleCenter.postBLEEvent(bpmStateEvent);
                }
                else if(value[3] == BPM_BTN_STOP[0] && value[4] == BPM_BTN_STOP[1]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") state -> measurement stopped by physical button");
                    BPMStateEvent event = new BPMStateEvent(address, BPMStateEvent.BPMState.MEASUREMENT_STOPPED_BY_PHYSICAL_BUTTON, BPMState.BPMStateOnButtonStop);
                    bleCenter.postBLEEvent(event);
                }
                else if(value[3] == BPM_FAIL[0] && value[4] == BPM_FAIL[1]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") state -> measurement failed");
                    BPMStateEvent event = new BPMStateEvent(address, BPMStateEvent.BPMState.MEASUREMENT_FAILED, BPMState.BPMStateFailure);
                    bleCenter.postBLEEvent(event);
                }
                else if(value[3] == BPM_BTN_TURN_OFF[0] && value[4] == BPM_BTN_TURN_OFF[1]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") state -> device turned off by physical button");
                    BPMStateEvent event = new BPMStateEvent(address, BPMStateEvent.BPMState.DEVICE_TURNED_OFF_BY_PHYSICAL_BUTTON, BPMState.BPMStateOnButtonTurnOff);
                    bleCenter.postBLEEvent(event);
                }
                else if(value[3] == BPM_AUTO_TURN_OFF[0] && value[4] == BPM_AUTO_TURN_OFF[1]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") state -> device turned off itself");
                    BPMStateEvent event = new BPMStateEvent(address, BPMStateEvent.BPMState.DEVICE_TURNED_OFF_ITSELF, BPMState.BPMStateAutoTurnOff);
                    bleCenter.postBLEEvent(event);
                }
                else if(value[3] == BPM_LOW_BATTERY[0] && value[4] == BPM_LOW_BATTERY[1]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") state -> device low battery level");
                    BPMStateEvent event = new BPMStateEvent(address, BPMStateEvent.BPMState.DEVICE_LOW_BATTERY_LEVEL, BPMState.BPMStateLowBatteryLevel);
                    bleCenter.postBLEEvent(event);
                }
                else if(value[3] == BPM_LOW_BATTERY[0] && value[4] != BPM_LOW_BATTERY[1]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") received battery level");
                    // The index-4 byte is posted twice, as device info and as the
                    // BPM_GET_BATTERY_LEVEL result under KEY_BATTERY_LEVEL.
                    BPMDeviceInfo bpmDeviceInfo = new BPMDeviceInfo(getBleDevice().getAddress(), System.currentTimeMillis(), Tool.uint(value[4]));
                    bleCenter.postBLEEvent(new BPMDeviceInfoEvent(getBleDevice().getAddress(), bpmDeviceInfo));
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("KEY_BATTERY_LEVEL", Tool.uint(value[4]));
                    BPMCommandStateEvent bpmCommandStateEvent = new BPMCommandStateEvent(address, CommandFactory.BLECommand.BPM_GET_BATTERY_LEVEL, 0, map);
                    bleCenter.postBLEEvent(bpmCommandStateEvent);
                }
                else if(value[3] == BPM_SET_MAM_MODE[0] && value[4] == BPM_SET_MAM_MODE[1] && value.length > 5 && value[5] == BPM_SET_MAM_MODE[2]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") set mode: MAM");
                    BPMCommandStateEvent bpmCommandStateEvent = new BPMCommandStateEvent(address, CommandFactory.BLECommand.BPM_SET_MODE_MAM, 0);
                    bleCenter.postBLEEvent(bpmCommandStateEvent);
                    BPMStateEvent bleEvent = new BPMStateEvent(address, BPMState.BPMStateOnBTSwitchModeMAM);
                    bleCenter.postBLEEvent(bleEvent);
                }
                else if(value[3] == BPM_SET_SINGLE_MODE[0] && value[4] == BPM_SET_SINGLE_MODE[1] && value.length > 5 && value[5] == BPM_SET_SINGLE_MODE[2]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") set mode: single");
                    BPMCommandStateEvent bpmCommandStateEvent = new BPMCommandStateEvent(address, CommandFactory.BLECommand.BPM_SET_MODE_SINGLE, 0);
                    bleCenter.postBLEEvent(bpmCommandStateEvent);
                    BPMStateEvent bleEvent = new BPMStateEvent(address, BPMState.BPMStateOnBTSwitchModeSingle);
                    bleCenter.postBLEEvent(bleEvent);
                }
                else if(value[3] == BPM_GET_MODE_MAM[0] && value[4] == BPM_GET_MODE_MAM[1] && value.length > 5 && value[5] == BPM_GET_MODE_MAM[2]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get mode: MAM");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("KEY_BPM_MODE", "MAM");
                    BPMCommandStateEvent bpmCommandStateEvent = new BPMCommandStateEvent(address, CommandFactory.BLECommand.BPM_GET_MODE, 0, map);
                    bleCenter.postBLEEvent(bpmCommandStateEvent);
                }
                else if(value[3] == BPM_GET_MODE_SINGLE[0] && value[4] == BPM_GET_MODE_SINGLE[1] && value.length > 5 && value[5] == BPM_GET_MODE_SINGLE[2]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get mode: single");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("KEY_BPM_MODE", "SINGLE");
                    BPMCommandStateEvent bpmCommandStateEvent = new BPMCommandStateEvent(address, CommandFactory.BLECommand.BPM_GET_MODE, 0, map);
                    bleCenter.postBLEEvent(bpmCommandStateEvent);
                }
                else if(value[3] == BPM_BTN_SWITCH_MODE_MAM[0] && value[4] == BPM_BTN_SWITCH_MODE_MAM[1] && value.length > 5 && value[5] == BPM_BTN_SWITCH_MODE_MAM[2]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") switch mode: MAM");
                    BPMStateEvent event = new BPMStateEvent(address, BPMState.BPMStateOnButtonSwitchModeMAM);
                    bleCenter.postBLEEvent(event);
                }
                else if(value[3] == BPM_BTN_SWITCH_MODE_SINGLE[0] && value[4] == BPM_BTN_SWITCH_MODE_SINGLE[1] && value.length > 5 && value[5] == BPM_BTN_SWITCH_MODE_SINGLE[2]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") switch mode: single");
                    BPMStateEvent event = new BPMStateEvent(address, BPMState.BPMStateOnButtonSwitchModeSingle);
                    bleCenter.postBLEEvent(event);
                }
                else if(value[3] == BPM_DISPLAY_INITIALIZATION[0] && value[4] == BPM_DISPLAY_INITIALIZATION[1] && value.length > 5 && value[5] == BPM_DISPLAY_INITIALIZATION[2]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") display initialization");
                    BPMStateEvent event = new BPMStateEvent(address, BPMState.BPMStateDisplayInitialization);
                    bleCenter.postBLEEvent(event);
                }
                else if(value[3] == BPM_SET_TIME[0] && value[4] == BPM_SET_TIME[1] && value.length > 5 && value[5] == BPM_SET_TIME[2]) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") set system clock");
                    BPMCommandStateEvent event = new BPMCommandStateEvent(address, CommandFactory.BLECommand.BPM_SET_SYSTEM_CLOCK, 0);
                    bleCenter.postBLEEvent(event);
                }
            }
            else if(value[2] == BPM_DATA_LENGTH_C && value.length > 9 && value[3] == BPM_GET_TIME){
                DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get system clock");
                // The year byte is an offset, so a value n gives 2000+n; Calendar months are
                // zero-based, so a month byte of 1 becomes index 0.
                int year = 2000 + Tool.uint(value[4]);
                int month = Tool.uint(value[5]) - 1;
                int day = Tool.uint(value[6]);
                int hour = Tool.uint(value[7]);
                int minute = Tool.uint(value[8]);
                int second = Tool.uint(value[9]);
                // getInstance uses the default time zone and starts at the current instant; set()
                // leaves the milliseconds untouched, so they are cleared to keep the result on a
                // whole second.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day, hour, minute, second);
                calendar.set(Calendar.MILLISECOND, 0);
                HashMap<String, Object> map = new HashMap<>();
                // The epoch-millisecond value is autoboxed to a Long under KEY_TIMESTAMP.
                map.put("KEY_TIMESTAMP", calendar.getTimeInMillis());
                BPMCommandStateEvent event = new BPMCommandStateEvent(address, CommandFactory.BLECommand.BPM_GET_SYSTEM_CLOCK, 0, map);
                bleCenter.postBLEEvent(event);
            }
        }

    };

    /**
     * Keeps its own reference to the center for the callback, besides handing it to the
     * superclass.
     */
    public BloodPressureMonitor(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        super(context, bleCenter, bleDevice);
        this.bleCenter = bleCenter;
    }

    @Override
    public void connect() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(BPM_CONTROL_SERVICE_UUID, BPM_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(BPM_INFO_SERVICE_UUID, BPM_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .build());
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean autoConnect) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(BPM_CONTROL_SERVICE_UUID, BPM_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(BPM_INFO_SERVICE_UUID, BPM_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .autoConnect(autoConnect)
                .build());
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean mainThread, boolean autoConnect) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(BPM_CONTROL_SERVICE_UUID, BPM_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(BPM_INFO_SERVICE_UUID, BPM_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .runOnUIThread(mainThread)
                .autoConnect(autoConnect)
                .build());
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public String displayName() {
        if (getBleDevice().getName() != null && (getBleDevice().getName().matches("Techtion") || getBleDevice().getName().matches("BW-BA(.*)"))) {
            return "BPM (arm)";
        }
        else if (getBleDevice().getName() != null && getBleDevice().getName().matches("BW-BW1")) {
            return "BPM (wrist)";
        }
        else {
            return "";
        }
    }

    @Override
    public int getType() {
        return DeviceFactory.Device.BLOOD_PRESSURE_MONITOR.getType();
    }

    /**
     * Each command method logs first, then sends only when both readiness checks pass; otherwise
     * it returns without error or event. Devices named BW-BT1 in any letter case get their own
     * command and all others the generic one; the reply is handled by the battery branch of the
     * callback.
     */
    public void getBatteryLevel() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get battery level");
        if(isDeviceReady()) {
            if(isConnectionReady()) {
                if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1")) {
                    getBleConnection().sendCommand(BPMCommand.getBatteryLevelCommand_BW_BT1(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, BPM_CONTROL_CHARACTERISTIC_UUID);
                }
                else {
                    getBleConnection().sendCommand(BPMCommand.getBatteryLevelCommand(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, BPM_CONTROL_CHARACTERISTIC_UUID);
                }
            }
        }
    }

    /**
     * Sent regardless of device name, with no name-specific variant.
     */
    public void getHistoryData() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get history data");
        if(isDeviceReady()) {
            if (isConnectionReady()) {
                getBleConnection().sendCommand(BPMCommand.getHistoryDataCommand(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, BPM_CONTROL_CHARACTERISTIC_UUID);
            }
        }
    }

    /**
     * Only BW-BT1 devices are sent anything; for any other name the call only logs. The reply
     * becomes a BPM_GET_MODE result.
     */
    public void getMode() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get mode");
        if(isDeviceReady()) {
            if (isConnectionReady()) {
                if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1")) {
                    getBleConnection().sendCommand(BPMCommand.getModeCommand_BW_BT1(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, BPM_CONTROL_CHARACTERISTIC_UUID);
                }
            }
        }
    }

    /**
     * The reply comes back as a B frame with zero at index 3 and is turned into serial-number
     * events.
     */
    public void getSerialNumber() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get serial number");
        if(isDeviceReady()) {
            if(isConnectionReady()) {
                if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1")) {
                    getBleConnection().sendCommand(BPMCommand.getSerialNumberCommand_BW_BT1(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, BPM_CONTROL_CHARACTERISTIC_UUID);
                }
                else {
                    getBleConnection().sendCommand(BPMCommand.getSerialNumberCommand(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, BPM_CONTROL_CHARACTERISTIC_UUID);
                }
            }
        }
    }

    /**
     * Only BW-BT1 devices are queried; their reply is a C frame that the callback turns into an
     * epoch timestamp.
     */
    public void getSystemClock() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get system clock");
        if(isDeviceReady()) {
            if(isConnectionReady()) {
                if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1")) {
                    getBleConnection().sendCommand(BPMCommand.getSystemClockCommand_BW_BT1(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, BPM_CONTROL_CHARACTERISTIC_UUID);
                }
            }
        }
    }

    /**
     * The device's acknowledgement carries the launch code, which posts MEASUREMENT_STARTED and
     * the BPM_LAUNCH result.
     */
    public void launch() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") launch");
        if(isDeviceReady()) {
            if(isConnectionReady()) {
                if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1")) {
                    getBleConnection().sendCommand(BPMCommand.launchCommand_BW_BT1(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, BPM_CONTROL_CHARACTERISTIC_UUID);
                }
                else {
                    getBleConnection().sendCommand(BPMCommand.launchCommand(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, BPM_CONTROL_CHARACTERISTIC_UUID);
                }
            }
        }
    }

    /**
     * Sends the response command to any device name once both checks pass.
     */
    public void response() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") response");
        if(isDeviceReady()) {
            if(isConnectionReady()) {
                getBleConnection().sendCommand(BPMCommand.responseCommand(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, BPM_CONTROL_CHARACTERISTIC_UUID);
            }
        }
    }

    /**
     * Only BW-BT1 devices receive it; their acknowledgement produces the BPM_SET_MODE_MAM result.
     */
    public void setMAMMode() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") set MAM mode");
        if(isDeviceReady()) {
            if(isConnectionReady()) {
                if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1")) {
                    getBleConnection().sendCommand(BPMCommand.setMAMModeCommand_BW_BT1(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, BPM_CONTROL_CHARACTERISTIC_UUID);
                }
            }
        }
    }

    /**
     * Only BW-BT1 devices receive it; their acknowledgement produces the BPM_SET_MODE_SINGLE
     * result.
     */
    public void setSingleMode() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") set single mode");
        if(isDeviceReady()) {
            if(isConnectionReady()) {
                if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1")) {
                    getBleConnection().sendCommand(BPMCommand.setSingleModeCommand_BW_BT1(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, BPM_CONTROL_CHARACTERISTIC_UUID);
                }
            }
        }
    }

    /**
     * The timestamp is in epoch milliseconds; here it is only logged as a Date, and it is handed
     * to BPMCommand to build the command. Only BW-BT1 devices receive it.
     */
    public void setSystemClock(long timestamp) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") set system clock " + new Date(timestamp).toString());
        if(isDeviceReady()) {
            if(isConnectionReady()) {
                if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1")) {
                    getBleConnection().sendCommand(BPMCommand.setSystemClockCommand_BW_BT1(timestamp), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, BPM_CONTROL_CHARACTERISTIC_UUID);
                }
            }
        }
    }

    /**
     * BW-BT1 devices get their own turn-off command, and every other name the generic one.
     */
    public void turnOff() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[BPM:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") turn off");
        if(isDeviceReady()) {
            if(isConnectionReady()) {
                if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1")) {
                    getBleConnection().sendCommand(BPMCommand.turnOffCommand_BW_BT1(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, BPM_CONTROL_CHARACTERISTIC_UUID);
                }
                else {
                    getBleConnection().sendCommand(BPMCommand.turnOffCommand(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, BPM_CONTROL_CHARACTERISTIC_UUID);
                }
            }
        }
    }

    /**
     * States attached to BPMStateEvent. Each has a fixed identifier from 1 to 15, set in its
     * constructor call, so identifiers do not depend on declaration order.
     */
    public enum BPMState {
        BPMStateStart(1),
        BPMStateSuccess(2),
        BPMStateFailure(3),
        BPMStateInProgress(4),
        BPMStateOnButtonStart(5),
        BPMStateOnButtonStop(6),
        BPMStateOnButtonTurnOff(7),
        BPMStateAutoTurnOff(8),
        BPMStateLowBatteryLevel(9),
        BPMStateOnBTStopOrTurnOff(10),
        BPMStateOnButtonSwitchModeMAM(11),
        BPMStateOnButtonSwitchModeSingle(12),
        BPMStateOnBTSwitchModeMAM(13),
        BPMStateOnBTSwitchModeSingle(14),
        BPMStateDisplayInitialization(15);

        private int identifier;

        BPMState(int identifier) {
            this.identifier = identifier;
        }

        /**
         * Returns the fixed number, for example 9 for BPMStateLowBatteryLevel.
         */
        public int getIdentifier() {
            return identifier;
        }
    }
}

/*
 * Drives a TENS device over BLE. Public methods encode commands through CommandFactory and write
 * them to one control characteristic. A single notification callback decodes replies from one info
 * characteristic into events posted on the BLECenter, with byte 0 choosing the kind: treatment
 * record, device state, overload report, or a command acknowledgement whose byte 1
 * commandStateForValue maps to a state. Treatment records are fetched one unit at a time through
 * the shared measurements list. Strength and duration set through their setters are remembered so
 * stopTreatment can send them back.
 */
package prideno.fr.bleframework.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.tens.TENSDeviceStateData;
import prideno.fr.bleframework.data.tens.TENSTreatmentData;
import prideno.fr.bleframework.event.tens.TENSCommandStateEvent;
import prideno.fr.bleframework.event.tens.TENSDeviceStateEvent;
import prideno.fr.bleframework.event.tens.TENSGetTreatmentRecordsEvent;
import prideno.fr.bleframework.event.tens.TENSOverloadEvent;
import prideno.fr.bleframework.tool.Tool;

/**
 * Physiotherapy system
 */

public class TENS extends GenericDevice {

    private static final String TENS_SERVICE_UUID = "FFF0";
    private static final String TENS_CONTROL_CHARACTERISTIC_UUID = "FFFC";
    private static final String TENS_INFO_CHARACTERISTIC_UUID = "FFFB";

    /**
     * Records gathered during one fetch. getTreatmentRecord creates the list fresh, the 0x42
     * branch of the callback appends to it, and the same list is passed to the completion event.
     */
    private ArrayList<TENSTreatmentData> measurements;

    /**
     * These hold the last values passed to setTreatmentDuration and setTreatmentStrength and stay
     * zero until those are called. stopTreatment sends them as its parameters.
     */
    private int currentTreatmentDuration, currentTreatmentStrength; // To stop treatment


    public TENS(Context context, BLECenter bleCenter, BluetoothDevice bluetoothDevice) {
        super(context, bleCenter, bluetoothDevice);
    }


    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {

            // Every event posted from this callback is tagged with this address.
            String deviceId = getBleDevice().getAddress();

            // Treatment record
            if (value[0] == 66 /*0x42*/) {

                // Command state
                int commandState = commandStateForValue(value[1]);
                // State 0 means the device reported neither a checksum nor a format error. Any
                // other state ends the fetch with an event carrying that state and no list.
                if (commandState == 0) {

                    // Has records
                    if (value[3] != 0) {

                        // Date
                        int year = Tool.uint(value[5]);
                        // Byte 5 and bytes 6 to 9 give the record's date and time. Bytes 10 to 15
                        // are six counts, passed to TENSTreatmentData in byte order.
                        int month = Tool.uint(value[6]);
                        int day = Tool.uint(value[7]);
                        int hour = Tool.uint(value[8]);
                        int minute = Tool.uint(value[9]);

                        // Esthesia
                        int totalEsthesia = Tool.uint(value[10]);
                        int highFrequencyEsthesia = Tool.uint(value[11]);
                        int bandFrequencyEsthesia = Tool.uint(value[12]);

                        // Movable electrode stimulation
                        int highFrequencyMovableElectrodeStimulation = Tool.uint(value[13]);
                        int bandMovableElectrodeStimulation = Tool.uint(value[14]);

                        // Fixed electrode stimulation
                        int fixedElectrodeStimulation = Tool.uint(value[15]);

                        // Convert to date
                        Calendar calendar = Calendar.getInstance();
                        // clear() resets every field, so the milliseconds stay 0 instead of taking
                        // the current time's value, and the seconds are set to 0 below.
                        calendar.clear();
                        // The year byte is an offset added to 2000. The month is reduced by one
                        // because Calendar months start at 0, so a month byte of 1 gives January.
                        // The time is read in the phone's default time zone.
                        calendar.set(2000 + year, month - 1, day, hour, minute, 0);

                        // Treatment data
                        TENSTreatmentData treatmentData = new TENSTreatmentData(getBleDevice().getAddress(), calendar.getTimeInMillis(), totalEsthesia, highFrequencyEsthesia, bandFrequencyEsthesia,
                                                                              highFrequencyMovableElectrodeStimulation, bandMovableElectrodeStimulation, fixedElectrodeStimulation);
                        // Appends to the list created by getTreatmentRecord, so a fetch has to be
                        // started through that method.
                        measurements.add(treatmentData);

                        // Completed?
                        if (value[3] == value[4]) {
                            // Byte 4 equal to byte 3 marks the last unit. With three records,
                            // units 1, 2 and 3 are requested in turn, and the reply whose byte 4
                            // is 3 posts all three together with state 0.
                            TENSGetTreatmentRecordsEvent getTreatmentRecordsEvent = new TENSGetTreatmentRecordsEvent(deviceId, CommandFactory.BLECommand.TENS_GET_TREATMENT_RECORD, 0, measurements);
                            getBleCenter().postBLEEvent(getTreatmentRecordsEvent);
                        }
                        // Not completed, request next part
                        else {
                            HashMap<String, Object> params = new HashMap<>();
                            // The next unit is one past the unit in byte 4, so the chain continues
                            // until the equality above holds.
                            params.put("UNIT", Tool.uint(value[4]) + 1);

                            BLEConnection bleConnection = getBleConnection();
                            // The request is sent from inside the notification callback, so units
                            // are fetched back to back without the caller taking part.
                            bleConnection.sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_GET_TREATMENT_RECORD, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        }
                    }
                    // Has no records
                    else {

                        // A byte 3 of zero means nothing is stored. The event then carries state 0
                        // and a null list, not an empty one.
                        TENSGetTreatmentRecordsEvent bleEvent = new TENSGetTreatmentRecordsEvent(deviceId, CommandFactory.BLECommand.TENS_GET_TREATMENT_RECORD, 0, null);
                        getBleCenter().postBLEEvent(bleEvent);
                    }
                }
                // The command has an error
                else {

                    // The event carries the error state and a null list. Records already appended
                    // during this fetch stay in measurements.
                    TENSGetTreatmentRecordsEvent bleEvent = new TENSGetTreatmentRecordsEvent(deviceId, CommandFactory.BLECommand.TENS_GET_TREATMENT_RECORD, commandState, null);
                    getBleCenter().postBLEEvent(bleEvent);
                }
            }
            // Device state / finished
            else if (value[0] == 67 /*0x43*/) {

                // Any byte 3 outside 1 to 3 leaves mode at 2, so unknown states are reported as
                // treatment.
                int mode = 2; // treatment

                if (Tool.uint(value[3]) == 1) {
                    mode = 1; // standby
                }
                else if (Tool.uint(value[3]) == 2) {
                    mode = 2; // treatment
                }
                else if (Tool.uint(value[3]) == 3) {
                    mode = 3; // finished
                }

                // The two booleans are true when bytes 7 and 8 are zero. Byte 6 goes in the last
                // argument position, after bytes 4 and 5, so the arguments do not follow byte
                // order.
                TENSDeviceStateData deviceState = new TENSDeviceStateData(deviceId, mode, Tool.uint(value[4]), Tool.uint(value[5]), (Tool.uint(value[7]) == 0), (Tool.uint(value[8]) == 0), Tool.uint(value[6]));

                TENSDeviceStateEvent bleEvent = new TENSDeviceStateEvent(deviceState);
                getBleCenter().postBLEEvent(bleEvent);
            }
            // Set treatment strength
            else if (value[0] == 49 /*0x31*/) {

                // Acknowledgement frames 0x31 to 0x3C each map to one command, with byte 1
                // converted by commandStateForValue. A state event is posted for each of them
                // except 0x39, which is ignored.
                TENSCommandStateEvent bleEvent = new TENSCommandStateEvent(deviceId, CommandFactory.BLECommand.TENS_SET_TREATMENT_STRENGTH, commandStateForValue(value[1]));
                getBleCenter().postBLEEvent(bleEvent);
            }
            // Set treatment duration
            else if (value[0] == 50 /*0x32*/) {

                TENSCommandStateEvent bleEvent = new TENSCommandStateEvent(deviceId, CommandFactory.BLECommand.TENS_SET_TREATMENT_DURATION, commandStateForValue(value[1]));
                getBleCenter().postBLEEvent(bleEvent);
            }
            // Set treatment position
            else if (value[0] == 51 /*0x33*/) {

                TENSCommandStateEvent bleEvent = new TENSCommandStateEvent(deviceId, CommandFactory.BLECommand.TENS_SET_TREATMENT_POSITION, commandStateForValue(value[1]));
                getBleCenter().postBLEEvent(bleEvent);
            }
            // Set treatment program
            else if (value[0] == 52 /*0x34*/) {

                TENSCommandStateEvent bleEvent = new TENSCommandStateEvent(deviceId, CommandFactory.BLECommand.TENS_SET_TREATMENT_PROGRAM, commandStateForValue(value[1]));
                getBleCenter().postBLEEvent(bleEvent);
            }
            // Set treatment pain level
            else if (value[0] == 53 /*0x35*/) {

                TENSCommandStateEvent bleEvent = new TENSCommandStateEvent(deviceId, CommandFactory.BLECommand.TENS_SET_TREATMENT_PAIN_LEVEL, commandStateForValue(value[1]));
                getBleCenter().postBLEEvent(bleEvent);
            }
            // Set treatment suspension
            else if (value[0] == 54 /*0x36*/) {

                TENSCommandStateEvent bleEvent = new TENSCommandStateEvent(deviceId, CommandFactory.BLECommand.TENS_SET_TREATMENT_SUSPENSION, commandStateForValue(value[1]));
                getBleCenter().postBLEEvent(bleEvent);
            }
            // Treatment review
            else if (value[0] == 55 /*0x37*/) {

                TENSCommandStateEvent bleEvent = new TENSCommandStateEvent(deviceId, CommandFactory.BLECommand.TENS_SET_TREATMENT_REVIEW, commandStateForValue(value[1]));
                getBleCenter().postBLEEvent(bleEvent);
            }
            // Clear treatment record
            else if (value[0] == 56 /*0x38*/) {

                TENSCommandStateEvent bleEvent = new TENSCommandStateEvent(deviceId, CommandFactory.BLECommand.TENS_CLEAN_TREATMENT_RECORD, commandStateForValue(value[1]));
                getBleCenter().postBLEEvent(bleEvent);
            }
            // Ignored
            else if (value[0] == 57 /*0x39*/) {

            }
            // Config treatment
            else if (value[0] == 58 /*0x3A*/) {

                TENSCommandStateEvent bleEvent = new TENSCommandStateEvent(deviceId, CommandFactory.BLECommand.TENS_CONFIG_TREATMENT, commandStateForValue(value[1]));
                getBleCenter().postBLEEvent(bleEvent);
            }
            // Stop treatment
            else if (value[0] == 59 /*0x3B*/) {

                TENSCommandStateEvent bleEvent = new TENSCommandStateEvent(deviceId, CommandFactory.BLECommand.TENS_STOP_TREATMENT, commandStateForValue(value[1]));
                getBleCenter().postBLEEvent(bleEvent);
            }
            // Synchrony wave
            else if (value[0] == 60 /*0x3C*/) {

                TENSCommandStateEvent bleEvent = new TENSCommandStateEvent(deviceId, CommandFactory.BLECommand.TENS_SYNCHRONY_WAVE, commandStateForValue(value[1]));
                getBleCenter().postBLEEvent(bleEvent);
            }
            // Overload
            else if (value[0] == 85 /*0x55*/) {

                // A byte 1 of -128 is dropped with neither an acknowledgement nor an event.
                if (value[1] == -128) return;

                // Only the value 2 counts as an overload; any other value is acknowledged with
                // false.
                boolean hasOverload = (value[1] == 2);

                HashMap<String, Object> params = new HashMap<>();
                params.put("BOOL", hasOverload);

                BLEConnection bleConnection = getBleConnection();
                // Every report that gets past the check above is acknowledged, with BOOL echoing
                // whether it was an overload, before any event is posted.
                bleConnection.sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_OVERLOAD_ACK, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                if (hasOverload) {

                    // Listeners only hear about actual overloads; other reports end after the
                    // acknowledgement.
                    getBleCenter().postBLEEvent(new TENSOverloadEvent(getBleDevice().getAddress(), hasOverload));
                }
            }
        }
    };


    /**
     * Turns an acknowledgement status byte into the state used in events. It returns 0 for
     * anything except the two error codes checked below.
     */
    private int commandStateForValue(int value) {

        // Raw bytes arrive sign-extended, compare them as unsigned
        int unsignedValue = value & 0xFF;

        // For example, byte -127 becomes 129 after masking and yields the checksum error state.
        // Byte 0 or any value not listed leaves 0.
        int status = 0;

        // Checksum error
        if (unsignedValue == 129) {
            status = TENSCommandStateEvent.TENS_COMMAND_STATE_CHECKSUM_ERROR;
        }
        // Format error
        else if (unsignedValue == 130) {
            status = TENSCommandStateEvent.TENS_COMMAND_STATE_FORMAT_ERROR;
        }

        return status;
    }

    @Override
    public int getType() {
        // The type comes from the TENS entry of DeviceFactory.Device.
        return DeviceFactory.Device.TENS.getType();
    }

    @Override
    public void connect() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        // No preparation command is queued here. The three connect overloads build the same single
        // write pair and single notify pair and differ only in autoConnect and runOnUIThread, so
        // edits must go into all three.
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                            .gattPairsWrite(Collections.singletonList(new GattPair(TENS_SERVICE_UUID, TENS_CONTROL_CHARACTERISTIC_UUID)))
                            .gattPairsNotify(Collections.singletonList(new GattPair(TENS_SERVICE_UUID, TENS_INFO_CHARACTERISTIC_UUID)))
                            .bleConnectionCallback(bleConnectionCallback)
                            .build());

        // Registration reads back the connection just stored, so it must follow setBleConnection.
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean autoConnect) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(TENS_SERVICE_UUID, TENS_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(TENS_SERVICE_UUID, TENS_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .autoConnect(autoConnect)
                .build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean runOnUIThread, boolean autoConnect) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(TENS_SERVICE_UUID, TENS_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(TENS_SERVICE_UUID, TENS_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .runOnUIThread(runOnUIThread)
                .autoConnect(autoConnect)
                .build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    public String getLabel() {

        String label = "A";
        // matches needs the whole name to fit the pattern, so only names ending in B give "B". A
        // name ending in "B1" still yields "A".
        if (this.getBleDevice().getName().matches("(.*)B")) {
            label = "B";
        }
        return label;
    }

    /**
     * Get device state
     */
    public void getDeviceState() {

        // Only sends the request and returns at once. The callback's 0x43 branch is what turns
        // device state frames into events.
        BLEConnection bleConnection = getBleConnection();
        bleConnection.sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_GET_DEVICE_STATE, null), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Get treatment record
     */
    public void getTreatmentRecord() {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "[TENS] get treatment record");

        // Init
        if (this.measurements != null) {
            // Discards records from any earlier fetch so the new fetch starts with an empty list.
            this.measurements.clear();
            this.measurements = null;
        }
        this.measurements = new ArrayList<>();

        // Fetch
        HashMap<String, Object> params = new HashMap<>();
        // Unit 1 starts the chain; the callback then requests each following unit itself.
        params.put("UNIT", 1);

        BLEConnection bleConnection = getBleConnection();
        bleConnection.sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_GET_TREATMENT_RECORD, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Start treatment
     */
    public void startTreatment() {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "[TENS" + getBleDevice().getName() + "] start treatment");

        BLEConnection bleConnection = getBleConnection();
        bleConnection.sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_START_TREATMENT, null), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        // This event is posted right after the write, always with state 0, and does not reflect a
        // device reply. The callback has no branch that reports this command.
        TENSCommandStateEvent getTreatmentRecordsEvent = new TENSCommandStateEvent(getBleDevice().getAddress(), CommandFactory.BLECommand.TENS_START_TREATMENT, 0);
        getBleCenter().postBLEEvent(getTreatmentRecordsEvent);
    }

    /**
     * Set treatment strength
     * @param unit strength
     */
    public void setTreatmentStrength(int unit) {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "[TENS" + getBleDevice().getName() + "] set treatment strength: " + unit);

        // Stored for stopTreatment before the write, whatever the device later answers.
        this.currentTreatmentStrength = unit;

        HashMap<String, Object> params = new HashMap<>();
        params.put("UNIT", unit);

        BLEConnection bleConnection = getBleConnection();
        // The device's answer arrives as a 0x31 frame, which the callback reports as this
        // command's state.
        bleConnection.sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_SET_TREATMENT_STRENGTH, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Set treatment duration
     * @param unit duration
     */
    public void setTreatmentDuration(int unit) {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "[TENS" + getBleDevice().getName() + "] set treatment duration: " + unit);

        // Stored for stopTreatment before the write; the answer arrives as a 0x32 frame.
        this.currentTreatmentDuration = unit;

        HashMap<String, Object> params = new HashMap<>();
        params.put("UNIT", unit);

        BLEConnection bleConnection = getBleConnection();
        bleConnection.sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_SET_TREATMENT_DURATION, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Set treatment position
     * @param unit position
     */
    public void setTreatmentPosition(int unit) {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "[TENS" + getBleDevice().getName() + "] set treatment position: " + unit);

        HashMap<String, Object> params = new HashMap<>();
        params.put("UNIT", unit);

        BLEConnection bleConnection = getBleConnection();
        // The callback reports 0x33 frames as this command's state.
        bleConnection.sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_SET_TREATMENT_POSITION, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Set treatment review
     * @param unit review
     */
    public void setTreatmentReview(int unit) {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "[TENS" + getBleDevice().getName() + "] set treatment review: " + unit);

        HashMap<String, Object> params = new HashMap<>();
        params.put("UNIT", unit);

        BLEConnection bleConnection = getBleConnection();
        // The callback reports 0x37 frames as this command's state.
        bleConnection.sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_SET_TREATMENT_REVIEW, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Set treatment program
     * @param unit program
     */
    public void setTreatmentProgram(int unit) {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "[TENS" + getBleDevice().getName() + "] set treatment program: " + unit);

        HashMap<String, Object> params = new HashMap<>();
        params.put("UNIT", unit);

        BLEConnection bleConnection = getBleConnection();
        // The callback reports 0x34 frames as this command's state.
        bleConnection.sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_SET_TREATMENT_PROGRAM, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Set treatment pain level
     * @param unit pain level
     */
    public void setTreatmentPainLevel(int unit) {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "[TENS" + getBleDevice().getName() + "] set treatment painLevel: " + unit);

        HashMap<String, Object> params = new HashMap<>();
        params.put("UNIT", unit);

        BLEConnection bleConnection = getBleConnection();
        // The callback reports 0x35 frames as this command's state.
        bleConnection.sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_SET_TREATMENT_PAIN_LEVEL, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Set treatment suspension
     * @param flag suspension flag
     */
    public void setTreatmentSuspension(boolean flag) {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "[TENS" + getBleDevice().getName() + "] set treatment suspension: " + flag);

        HashMap<String, Object> params = new HashMap<>();
        // Sent under the BOOL key, whereas the numeric setters use UNIT. The callback reports 0x36
        // frames as this command's state.
        params.put("BOOL", flag);

        BLEConnection bleConnection = getBleConnection();
        bleConnection.sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_SET_TREATMENT_SUSPENSION, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Clear treatment record
     */
    public void clearTreatmentRecord() {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "[TENS" + getBleDevice().getName() + "] clear treatment record");

        // An empty map is passed instead of null. The callback reports 0x38 frames as this
        // command's state.
        HashMap<String, Object> params = new HashMap<>();

        BLEConnection bleConnection = getBleConnection();
        bleConnection.sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_CLEAN_TREATMENT_RECORD, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Config treatment
     */
    public void configTreatment(int position, int program, int painLevel, int duration, int strength) {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "[TENS" + getBleDevice().getName() + "] config treatment position: " + position + " program: " + program + " pain level: " + painLevel + " duration: " + duration + " strength: " + strength);

        HashMap<String, Object> params = new HashMap<>();
        // Each of the five values goes under its own key. Only setTreatmentDuration and
        // setTreatmentStrength change the fields that stopTreatment sends.
        params.put("POSITION", position);
        params.put("PROGRAM", program);
        params.put("PAIN_LEVEL", painLevel);
        params.put("DURATION", duration);
        params.put("STRENGTH", strength);

        BLEConnection bleConnection = getBleConnection();
        bleConnection.sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_CONFIG_TREATMENT, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Stop treatment
     */
    public void stopTreatment() {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "[TENS" + getBleDevice().getName() + "] stop treatment");

        HashMap<String, Object> params = new HashMap<>();
        // Sends the last strength and duration set through their setters, or 0 for either one
        // never set on this instance.
        params.put("DURATION", this.currentTreatmentDuration);
        params.put("STRENGTH", this.currentTreatmentStrength);

        BLEConnection bleConnection = getBleConnection();
        bleConnection.sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_STOP_TREATMENT, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Synchrony wave
     */
    public void synchronyWave() {

        BLEConnection bleConnection = getBleConnection();
        // Sent without parameters. The callback reports 0x3C frames as this command's state.
        bleConnection.sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_SYNCHRONY_WAVE, null), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

}

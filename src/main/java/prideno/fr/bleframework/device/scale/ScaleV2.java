/*
 * Drives one model family of body scale over a notify-and-write link. The public command methods
 * record the profile being acted on, then send a command built by the command classes. The shared
 * callback reads each notified packet by its leading bytes, sends any acknowledgement the scale
 * expects, and turns replies into events posted through the central hub. Profile lists,
 * measurement builders and the start-of-measurement time are kept in fields, so a reply is read
 * against whatever the last command set. Profile replies therefore depend on the matching command
 * having been sent first.
 */
package prideno.fr.bleframework.device.scale;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.command.ScaleV2Command;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.SerialNumber;
import prideno.fr.bleframework.data.scale.ScaleV2MeasurementData;
import prideno.fr.bleframework.data.scale.ScaleV2ProfileData;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.event.common.BLECommandStateEvent;
import prideno.fr.bleframework.event.common.SerialNumberEvent;
import prideno.fr.bleframework.event.scale.ScaleV2MeasurementEvent;
import prideno.fr.bleframework.event.scale.ScaleV2MeasurementsEvent;
import prideno.fr.bleframework.event.scale.ScaleV2ProfileOperationEvent;
import prideno.fr.bleframework.event.scale.ScaleV2ProfilesEvent;
import prideno.fr.bleframework.tool.Tool;

public class ScaleV2 extends GenericDevice {

    /**
     * Unit codes passed to chooseProfile, which puts them in the command parameters under "UNIT".
     */
    public static final int SCALE_V2_MEASUREMENT_UNIT_KG = 1;
    public static final int SCALE_V2_MEASUREMENT_UNIT_LB = 2;

    private final static String SCALE_V2_SERVICE_UUID = "FFE0";
    private final static String SCALE_V2_CONTROL_CHARACTERISTIC_UUID = "FFE3";
    private final static String SCALE_V2_INFO_CHARACTERISTIC_UUID = "FFE1";

    /**
     * Seconds after a successful profile choice during which locked weight packets from
     * command-capable models are held back; compared in milliseconds as 15 * 1000 = 15000.
     */
    private final static int TOLERANCE_WAITING_TIME = 15; // s

    /**
     * Set by a weight-result packet and cleared by the next body-composition packet. This limits
     * each weight result to one delayed measurement event.
     */
    private boolean measurementResultSeed;

    /**
     * Filled slot by slot while the get-profiles packets arrive, then reported whole. getProfiles
     * resets it to null and saveProfile creates it again on first use.
     */
    private ArrayList<ScaleV2ProfileData> currentOperatedProfiles;
    /**
     * The profile named in the last bind, choose, delete or update call. Replies carry no profile
     * of their own, so it is echoed back in their events, and the bind reply copies its height,
     * age and gender.
     */
    private ScaleV2ProfileData currentOperatedProfile;
    /**
     * Measurement being assembled across packets; replaced on each weight packet and read later by
     * the delayed post.
     */
    private ScaleV2MeasurementData.Builder currentOperatedMeasurementDataBuilder;

    /**
     * Stays 0 until a choose-profile reply reports success, so before any choice the elapsed-time
     * test in the basic measurement branch is always past its limit.
     */
    private long timestampStartMeasurement;

    /**
     * Every reply from the scale passes through this callback. Packets whose first byte is 8 are
     * matched on byte 3 against the prefix of each command. The first branch that matches wins.
     * Branches that post their own event, or none, return early; the rest fall through to the
     * shared post at the end.
     */
    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] values) {

            BLECommandStateEvent bleCommandStateEvent = null;
            // State code 0 means success. The branches below change it only for the failure bytes
            // they know, so an unlisted status byte is also reported as 0.
            String mac = getBleDevice().getAddress();
            int stateCode = 0;
            ScaleV2ProfileData profile;

            // A bind reply puts its status in byte 4: 0x09, 0x0A and 0x0B are failures. Any other
            // value is read as the slot number the scale gave the new profile.
            if (values[0] == 8 && values[3] == ScaleV2Command.BIND_PROFILE_PREFIX[3]) {
                // bind profile

                profile = null;

                if (values[4] == (byte) 0x09) {
                    // already bound
                    stateCode = 501;
                } else if (values[4] == (byte) 0x0A) {
                    // try the max quantity
                    stateCode = 502;
                } else if (values[4] == (byte) 0x0B) {
                    // priority profile
                    stateCode = 503;
                } else {
                    // On success a fresh profile is built from the returned slot, with height, age
                    // and gender copied from the profile passed to bindProfile. For example, byte
                    // 4 = 0x05 gives slot 5. The event then carries this new profile; on failure
                    // it carries null.
                    profile = new ScaleV2ProfileData(mac, System.currentTimeMillis(), Tool.uint(values[4]), true, currentOperatedProfile.getHeight(), currentOperatedProfile.getAge(), currentOperatedProfile.getGender());
                }

                bleCommandStateEvent = new ScaleV2ProfileOperationEvent(mac, CommandFactory.BLECommand.SCALE_V2_BIND_PROFILE, stateCode, profile);

            } else if (values[0] == 8 && values[3] == ScaleV2Command.DELETE_PROFILE_PREFIX[3]) {
                // delete profile

                if (values[4] == (byte) 0x02) {
                    // already delete
                    stateCode = 501;
                } else if (values[4] == (byte) 0x03) {
                    // not found
                    stateCode = 504;
                }

                // Delete maps 0x02 to 501 and 0x03 to 504; every other byte, success included,
                // leaves code 0.
                bleCommandStateEvent = new ScaleV2ProfileOperationEvent(mac, CommandFactory.BLECommand.SCALE_V2_DELETE_PROFILE, stateCode, currentOperatedProfile);

            } else if (values[0] == 8 && values[3] == ScaleV2Command.UPDATE_PROFILE_PREFIX[3]) {
                // update profile

                if (values[4] == (byte) 0x01) {
                    // success
                } else if (values[4] == (byte) 0x02) {
                    // already delete
                    stateCode = 501;
                } else if (values[4] == (byte) 0x03) {
                    // wrong parameter
                    stateCode = 505;
                } else if (values[4] == (byte) 0x04) {
                    // not found
                    stateCode = 504;
                }

                // Update maps 0x02 to 501, 0x03 to 505 and 0x04 to 504. Choose below swaps the
                // last two, with 0x03 giving 504 and 0x04 giving 505.
                bleCommandStateEvent = new ScaleV2ProfileOperationEvent(mac, CommandFactory.BLECommand.SCALE_V2_UPDATE_PROFILE, stateCode, currentOperatedProfile);
            } else if (values[0] == 8 && values[3] == ScaleV2Command.CHOOSE_PROFILE_PREFIX[3]) {
                // choose profile

                if (values[4] == (byte) 0x01) {
                    // success
                    timestampStartMeasurement = System.currentTimeMillis();
                } else if (values[4] == (byte) 0x02) {
                    // already delete
                    stateCode = 501;
                } else if (values[4] == (byte) 0x03) {
                    // not found
                    stateCode = 504;
                } else if (values[4] == (byte) 0x04) {
                    // wrong parameter
                    stateCode = 505;
                }

                bleCommandStateEvent = new ScaleV2ProfileOperationEvent(mac, CommandFactory.BLECommand.SCALE_V2_CHOOSE_PROFILE, stateCode, currentOperatedProfile);

            } else if (values[0] == 8 && values[3] == ScaleV2Command.GET_PROFILES_ACK_PREFIX[3]) {
                // get profiles ack
                byte[] ack = {ScaleV2Command.GET_PROFILES_ACK_PREFIX[0], ScaleV2Command.GET_PROFILES_ACK_PREFIX[1], ScaleV2Command.GET_PROFILES_ACK_PREFIX[2], ScaleV2Command.GET_PROFILES_ACK_PREFIX[3], values[4]};
                // Every profile packet is acknowledged by echoing the prefix plus its index byte,
                // even an index the branches below do not handle.
                getBleConnection().sendCommand(ack, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                // Byte 4 is the packet index. Each slot uses four bytes after it, in the order
                // state, height, age, gender. Index 1 fills slots 1 to 3 from bytes 5 to 16, index
                // 2 fills slots 4 to 6, and index 3 fills slots 7 and 8 from bytes 5 to 12.
                if (values[4] == (byte) 0x01) {
                    // profiles 1 to 3
                    saveProfile(1, Tool.uint(values[5]), Tool.uint(values[6]), Tool.uint(values[7]), Tool.uint(values[8]));
                    saveProfile(2, Tool.uint(values[9]), Tool.uint(values[10]), Tool.uint(values[11]), Tool.uint(values[12]));
                    saveProfile(3, Tool.uint(values[13]), Tool.uint(values[14]), Tool.uint(values[15]), Tool.uint(values[16]));
                } else if (values[4] == (byte) 0x02) {
                    // profiles 4 to 6
                    saveProfile(4, Tool.uint(values[5]), Tool.uint(values[6]), Tool.uint(values[7]), Tool.uint(values[8]));
                    saveProfile(5, Tool.uint(values[9]), Tool.uint(values[10]), Tool.uint(values[11]), Tool.uint(values[12]));
                    saveProfile(6, Tool.uint(values[13]), Tool.uint(values[14]), Tool.uint(values[15]), Tool.uint(values[16]));
                } else if (values[4] == (byte) 0x03) {
                    // profiles 7 and 8, last packet
                    saveProfile(7, Tool.uint(values[5]), Tool.uint(values[6]), Tool.uint(values[7]), Tool.uint(values[8]));
                    saveProfile(8, Tool.uint(values[9]), Tool.uint(values[10]), Tool.uint(values[11]), Tool.uint(values[12]));
                    // Only the third packet produces an event, so the list reported holds whatever
                    // the earlier packets added since the last getProfiles call.
                    bleCommandStateEvent = new ScaleV2ProfilesEvent(mac, CommandFactory.BLECommand.SCALE_V2_GET_PROFILES, 0, currentOperatedProfiles);
                }

            } else if (values[0] == 8 && (values[3] == ScaleV2Command.GET_MEASUREMENT_RECORD_PREFIX[3] || values[3] == ScaleV2Command.GET_MEASUREMENT_RECORD_ACK_PREFIX[3])) {
                // get measurement record

                if (values[3] == ScaleV2Command.GET_MEASUREMENT_RECORD_PREFIX[3]) {
                    // This reply's events carry the chosen profile and a null record list. Success
                    // needs byte 4 = 0x01 and byte 5 = 0x00; 0x02 gives 501 and 0x03 gives 504.
                    if (values[4] == (byte) 0x01 && values[5] == (byte) 0x00) {
                        // success
                        bleCommandStateEvent = new ScaleV2MeasurementsEvent(mac, CommandFactory.BLECommand.SCALE_V2_GET_MEASUREMENT_RECORD, 0, currentOperatedProfile, null);
                    } else if (values[4] == (byte) 0x02) {
                        // failed
                        bleCommandStateEvent = new ScaleV2MeasurementsEvent(mac, CommandFactory.BLECommand.SCALE_V2_GET_MEASUREMENT_RECORD, 501, currentOperatedProfile, null);
                    } else if (values[4] == (byte) 0x03) {
                        // data record not found
                        bleCommandStateEvent = new ScaleV2MeasurementsEvent(mac, CommandFactory.BLECommand.SCALE_V2_GET_MEASUREMENT_RECORD, 504, currentOperatedProfile, null);
                    }

                    // Any other status combination is dropped without an event.
                    if (bleCommandStateEvent == null) {
                        return;
                    }

                    getBleCenter().postBLEEvent(bleCommandStateEvent);
                    return;
                }

                // This test holds for every odd packet index in values[5]. Those packets are
                // acknowledged by echoing bytes 4 and 5; even packets get no reply.
                if (values[3] == ScaleV2Command.GET_MEASUREMENT_RECORD_ACK_PREFIX[3] && (values[5] & 0x01) == 0x01) {
                    // odd packet: acknowledge it
                    byte[] ack = {ScaleV2Command.GET_MEASUREMENT_RECORD_ACK_PREFIX[0],
                            ScaleV2Command.GET_MEASUREMENT_RECORD_ACK_PREFIX[1],
                            ScaleV2Command.GET_MEASUREMENT_RECORD_ACK_PREFIX[2],
                            ScaleV2Command.GET_MEASUREMENT_RECORD_ACK_PREFIX[3],
                            values[4],
                            values[5]};

                    getBleConnection().sendCommand(ack, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                    Tool.uint(values[7]);
                    Tool.uint(values[8]);
                    Tool.uint(values[9]);
                    Tool.uint(values[10]);
                }

            } else if (values[0] == 8 && values[3] == ScaleV2Command.MEASUREMENT_P_PREFIX[3]) {
                // single measurement with supported mode

                if (values[5] == (byte) 0x01) {
                    // weight result
                    measurementResultSeed = true;

                    // Weight-result packets (byte 5 = 0x01) are acknowledged with that same result
                    // byte before parsing.
                    byte[] ack = {ScaleV2Command.MEASUREMENT_P_ACK_PREFIX[0],
                            ScaleV2Command.MEASUREMENT_P_ACK_PREFIX[1],
                            ScaleV2Command.MEASUREMENT_P_ACK_PREFIX[2],
                            ScaleV2Command.MEASUREMENT_P_ACK_PREFIX[3],
                            0x01};

                    self.getBleConnection().sendCommand(ack, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                    // A new builder is started for each weight result, dropping any earlier
                    // unfinished measurement.
                    currentOperatedMeasurementDataBuilder = new ScaleV2MeasurementData.Builder(mac, System.currentTimeMillis());

                    // Weight is a big-endian 16-bit value in bytes 11 and 12, divided by 20 and
                    // rounded up. For example, 0x1B, 0x58 gives 27 * 256 + 88 = 7000, then 7000 /
                    // 20 = 350.
                    double weight = Tool.uint(values[11]) * 256.0 + Tool.uint(values[12]);

                    currentOperatedMeasurementDataBuilder.weight((int) Math.ceil(weight / 20));
                    // Fat and water are big-endian 16-bit values in bytes 13-14 and 15-16, stored
                    // without scaling.
                    currentOperatedMeasurementDataBuilder.bodyFatPercentage(Tool.uint(values[13]) * 256 + Tool.uint(values[14]));
                    currentOperatedMeasurementDataBuilder.waterPercentage(Tool.uint(values[15]) * 256 + Tool.uint(values[16]));

                    // Body composition is flagged present unless both fat bytes are zero.
                    currentOperatedMeasurementDataBuilder.bodyCompoFlag(!(values[13] == 0x00 && values[14] == 0x00));


                } else if (values[5] == (byte) 0x02) {
                    // body composition result
                    byte[] ack = {ScaleV2Command.MEASUREMENT_P_ACK_PREFIX[0],
                            ScaleV2Command.MEASUREMENT_P_ACK_PREFIX[1],
                            ScaleV2Command.MEASUREMENT_P_ACK_PREFIX[2],
                            ScaleV2Command.MEASUREMENT_P_ACK_PREFIX[3],
                            0x02};

                    self.getBleConnection().sendCommand(ack, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                    // A body-composition packet adds muscle (bytes 7-8), bone (byte 9, one byte)
                    // and BMR (bytes 10-11) to the builder the weight packet created, so it must
                    // arrive after one.
                    currentOperatedMeasurementDataBuilder.musclePercentage(Tool.uint(values[7]) * 256 + Tool.uint(values[8]));
                    currentOperatedMeasurementDataBuilder.boneWeight(Tool.uint(values[9]));
                    currentOperatedMeasurementDataBuilder.BMR(Tool.uint(values[10]) * 256 + Tool.uint(values[11]));

                    currentOperatedMeasurementDataBuilder.profileFlag(true);
                    currentOperatedMeasurementDataBuilder.lockFlag(true);

                    // The seed test lets only the first composition packet after a weight result
                    // schedule a post; repeats still update the builder and send an ack.
                    if (measurementResultSeed) {
                        measurementResultSeed = false;
                        // Posting happens 2000 ms later on the main looper. The builder is read
                        // when the Runnable runs, not when it is scheduled, so a weight packet
                        // arriving in between replaces what gets built.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ScaleV2MeasurementEvent bleDeviceMeasurementEvent = new ScaleV2MeasurementEvent(self.getBleDevice().getAddress(), currentOperatedMeasurementDataBuilder.build());
                                getBleCenter().postBLEEvent(bleDeviceMeasurementEvent);
                            }
                        }, 2000);
                    }
                }

                // This branch posts its event itself through the delayed Runnable, so it skips the
                // shared post below.
                return;

            } else if (values[0] == 8 && values[3] == ScaleV2Command.MEASUREMENT_PREFIX[3]) {
                // single measurement, not support body composition

                currentOperatedMeasurementDataBuilder = new ScaleV2MeasurementData.Builder(mac, System.currentTimeMillis());

                // Basic packets put the weight in bytes 5 and 6, with the same divide-by-20,
                // round-up scaling as above.
                double weight = Tool.uint(values[5]) * 256.0 + Tool.uint(values[6]);
                // Byte 4 equal to 0x00 marks a locked (final) reading.
                boolean flag = values[4] == (byte) 0x00;

                currentOperatedMeasurementDataBuilder.weight((int) Math.ceil(weight / 20));
                currentOperatedMeasurementDataBuilder.profileFlag(false);
                currentOperatedMeasurementDataBuilder.lockFlag(flag);

                // The basic reading is posted if the model lacks command support, if the reading
                // is not locked, or if more than 15000 ms have passed since the last successful
                // profile choice. For example, a locked packet on a command-capable model 5000 ms
                // after a choice is not posted.
                if (!isCommandAvailable() || !flag || (System.currentTimeMillis() - timestampStartMeasurement) > TOLERANCE_WAITING_TIME * 1000) {
                    ScaleV2MeasurementEvent bleDeviceMeasurementEvent = new ScaleV2MeasurementEvent(self.getBleDevice().getAddress(), currentOperatedMeasurementDataBuilder.build());
                    getBleCenter().postBLEEvent(bleDeviceMeasurementEvent);
                }

                return;

            } else if (values[0] == ScaleV2Command.GET_SN_ACK_PREFIX[0] && values[1] == ScaleV2Command.GET_SN_ACK_PREFIX[1] && values[3] == ScaleV2Command.GET_SN_ACK_PREFIX[3]) {
                // get SN

                SerialNumber.Builder builder = new SerialNumber.Builder();

                // Each byte holds one decimal digit. Bytes 4 to 7 valued 1, 2, 3, 4 give 1*1000 +
                // 2*100 + 3*10 + 4 = 1234, and month and day take two digits each.
                builder.year(Tool.uint(values[4]) * 1000 + Tool.uint(values[5]) * 100 + Tool.uint(values[6]) * 10 + Tool.uint(values[7]));
                builder.month(Tool.uint(values[8]) * 10 + Tool.uint(values[9]));
                builder.day(Tool.uint(values[10]) * 10 + Tool.uint(values[11]));
                // The device number takes five digits from bytes 12 to 16, most significant first.
                builder.deviceNumber(Tool.uint(values[12]) * 10000 + Tool.uint(values[13]) * 1000 + Tool.uint(values[14]) * 100 + Tool.uint(values[15]) * 10 + Tool.uint(values[16]));

                bleCommandStateEvent = new SerialNumberEvent(mac, CommandFactory.BLECommand.SCALE_V2_GET_SN, 0, builder.build());

                getBleCenter().postBLEEvent(bleCommandStateEvent);

                return;

            } else if (values[0] == ScaleV2Command.SET_SN_ACK_PREFIX[0] && values[1] == ScaleV2Command.SET_SN_ACK_PREFIX[1] && values[3] == ScaleV2Command.SET_SN_ACK_PREFIX[3]) {
                // set SN
                bleCommandStateEvent = new SerialNumberEvent(mac, CommandFactory.BLECommand.SCALE_V2_SET_SN, 0, null);
            }

            // nothing to report for intermediate or unknown packets
            if (bleCommandStateEvent == null) {
                return;
            }

            // Shared post for the profile, set-serial and completed get-profiles branches.
            getBleCenter().postBLEEvent(bleCommandStateEvent);
        }
    };

    /**
     * The same instance as this, used from inside the callback and the delayed Runnable.
     */
    private ScaleV2 self = this;

    public ScaleV2(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        super(context, bleCenter, bleDevice);
    }

    /**
     * The state byte counts as active when non-zero. Each call appends, so slots arrive in packet
     * order and the list is never cleared here.
     */
    private void saveProfile(int slot, int state, int height, int age, int gender) {
        if (currentOperatedProfiles == null) {
            currentOperatedProfiles = new ArrayList<>();
        }

        ScaleV2ProfileData profileData = new ScaleV2ProfileData(getBleDevice().getAddress(), System.currentTimeMillis(), slot, state != 0, height, age, gender);
        currentOperatedProfiles.add(profileData);
    }

    /**
     * Stores the profile first, because the bind reply copies its height, age and gender into the
     * profile it reports.
     */
    public void bindProfile(ScaleV2ProfileData profile) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[SCALE V2" + getBleDevice().getName() + "] bind profile: " + profile.toString());
        currentOperatedProfile = profile;
        HashMap<String, Object> params = new HashMap<>();
        params.put("PROFILE", profile);
        params.put("MAC", getBleDevice().getAddress());
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.SCALE_V2_BIND_PROFILE, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Stores the profile so the reply event can echo it. A success reply also starts the
     * measurement tolerance window.
     */
    public void chooseProfile(ScaleV2ProfileData profile, @ScaleMeasurementUnit int unit) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[SCALE V2" + getBleDevice().getName() + "] choose profile: " + profile.toString() + " unit: " + unit);
        this.currentOperatedProfile = profile;
        HashMap<String, Object> params = new HashMap<>();
        params.put("MAC", getBleDevice().getAddress());
        params.put("UNIT", unit);
        params.put("PROFILE", profile);
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.SCALE_V2_CHOOSE_PROFILE, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Writes go to characteristic FFE3 and notifications come from FFE1, both under service FFE0.
     * The built connection replaces any earlier one and is registered with the hub, which routes
     * its packets to the callback above.
     */
    @Override
    public void connect() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(SCALE_V2_SERVICE_UUID, SCALE_V2_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(SCALE_V2_SERVICE_UUID, SCALE_V2_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback).build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * Same setup as connect(), also passing the auto-connect choice to the builder.
     */
    @Override
    public void connect(boolean autoConnect) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(SCALE_V2_SERVICE_UUID, SCALE_V2_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(SCALE_V2_SERVICE_UUID, SCALE_V2_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .autoConnect(autoConnect).build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * Same setup again, also passing whether callbacks run on the UI thread.
     */
    @Override
    public void connect(boolean runOnUIThread, boolean autoConnect) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(SCALE_V2_SERVICE_UUID, SCALE_V2_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(SCALE_V2_SERVICE_UUID, SCALE_V2_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .runOnUIThread(runOnUIThread)
                .autoConnect(autoConnect).build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * Stores the profile so the delete reply event can report which one was meant.
     */
    public void deleteProfile(ScaleV2ProfileData profile) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[SCALE V2" + getBleDevice().getName() + "] delete profile: " + profile.toString());
        this.currentOperatedProfile = profile;
        HashMap<String, Object> params = new HashMap<>();
        params.put("PROFILE", profile);
        params.put("MAC", getBleDevice().getAddress());
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.SCALE_V2_DELETE_PROFILE, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Picks a label from the advertised device name, with one table for the simplified-Chinese
     * locale and one for any other locale. Each table has a fallback for names it does not list.
     */
    @Override
    public String displayName() {
        String displayName;

        if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
            // chinese display name
            switch (getBleDevice().getName()) {
                case "BW-SC2W":
                    displayName = "智能版体重秤 (白色)";
                    break;
                case "BW_SC2B":
                    displayName = "智能版体重秤 (黑色)";
                    break;
                case "BW-SC3W":
                    displayName = "基本版体重秤 (白色)";
                    break;
                case "BW-SC3B":
                    displayName = "基本版体重秤 (黑色)";
                    break;
                case "BW-SC4W":
                    displayName = "XL版体重秤 (白色)";
                    break;
                case "BW-SC4B":
                    displayName = "XL版体重秤 (黑色)";
                    break;
                case "BW-SC6W":
                    displayName = "XL智能版体重秤 (白色)";
                    break;
                case "BW-SC6B":
                    displayName = "XL智能版体重秤 (黑色)";
                    break;
                default:
                    displayName = "未知体重秤";
                    break;
            }
        } else {
            // english display name
            switch (getBleDevice().getName()) {
                case "BW-SC2W":
                    displayName = "MyScale analyzer (white)";
                    break;
                case "BW_SC2B":
                    displayName = "MyScale analyzer (black)";
                    break;
                case "BW-SC3W":
                    displayName = "MyScale basic (white)";
                    break;
                case "BW-SC3B":
                    displayName = "MyScale basic (black)";
                    break;
                case "BW-SC4W":
                    displayName = "MyScale XL (white)";
                    break;
                case "BW-SC4B":
                    displayName = "MyScale XL (black)";
                    break;
                case "BW-SC6W":
                    displayName = "MyScale analyzer XL (white)";
                    break;
                case "BW-SC6B":
                    displayName = "MyScale analyzer XL (black)";
                    break;
                default:
                    displayName = "MyScale Unknown";
                    break;
            }
        }

        return displayName;
    }

    public void getProfiles() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[SCALE V2" + getBleDevice().getName() + "] get profiles");
        // Clearing the list stops a second read from appending to the profiles of the first.
        currentOperatedProfiles = null;
        HashMap<String, Object> params = new HashMap<>();
        params.put("MAC", getBleDevice().getAddress());
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.SCALE_V2_GET_PROFILES, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Builds the request directly from the command class rather than through the parameter map
     * used for profile commands.
     */
    public void getSN() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[SCALE V2" + getBleDevice().getName() + "] get serial number");
        getBleConnection().sendCommand(ScaleV2Command.getSN(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    @Override
    public int getType() {
        return DeviceFactory.Device.SCALE_V2.getType();
    }

    /**
     * True only for the four types that type() gives for the SC2 and SC6 names; any unlisted name
     * falls back to a basic type and returns false.
     */
    public boolean isCommandAvailable() {
        return (type() == SCALE_V2_TYPE.SCALE_V2_TYPE_ITO_W || type() == SCALE_V2_TYPE.SCALE_V2_TYPE_ITO_B || type() == SCALE_V2_TYPE.SCALE_V2_TYPE_ITO_XL_W || type() == SCALE_V2_TYPE.SCALE_V2_TYPE_ITO_XL_B);
    }

    /**
     * The reply produces an event with no serial number, built in the set-serial branch of the
     * callback.
     */
    public void setSN(SerialNumber serialNumber) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[SCALE V2" + getBleDevice().getName() + "] set serial number: " + serialNumber.toString());
        getBleConnection().sendCommand(ScaleV2Command.setSN(serialNumber), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Maps the advertised device name to a model type. Any name not listed, including a name that
     * differs by one character, falls through to the default.
     */
    public SCALE_V2_TYPE type() {
        SCALE_V2_TYPE type;
        switch (getBleDevice().getName()) {
            case "BW-SC2W":
                type = SCALE_V2_TYPE.SCALE_V2_TYPE_ITO_W;
                break;
            case "BW_SC2B":
                type = SCALE_V2_TYPE.SCALE_V2_TYPE_ITO_B;
                break;
            case "BW-SC3W":
                type = SCALE_V2_TYPE.SCALE_V2_TYPE_BASIC_W;
                break;
            case "BW-SC3B":
                type = SCALE_V2_TYPE.SCALE_V2_TYPE_BASIC_B;
                break;
            case "BW-SC4W":
                type = SCALE_V2_TYPE.SCALE_V2_TYPE_XL_W;
                break;
            case "BW-SC4B":
                type = SCALE_V2_TYPE.SCALE_V2_TYPE_XL_B;
                break;
            case "BW-SC6W":
                type = SCALE_V2_TYPE.SCALE_V2_TYPE_ITO_XL_W;
                break;
            case "BW-SC6B":
                type = SCALE_V2_TYPE.SCALE_V2_TYPE_ITO_XL_B;
                break;
            default:
                type = SCALE_V2_TYPE.SCALE_V2_TYPE_BASIC_W;
                break;
        }

        return type;
    }

    /**
     * Stores the profile so the update reply event can echo it.
     */
    public void updateProfile(ScaleV2ProfileData profile) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[SCALE V2" + getBleDevice().getName() + "] update profile: " + profile.toString());
        this.currentOperatedProfile = profile;
        HashMap<String, Object> params = new HashMap<>();
        params.put("PROFILE", profile);
        params.put("MAC", getBleDevice().getAddress());
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.SCALE_V2_UPDATE_PROFILE, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleMeasurementUnit {
    }

    /**
     * One value per listed model name; the ITO values are the ones isCommandAvailable accepts.
     */
    public enum SCALE_V2_TYPE {
        SCALE_V2_TYPE_ITO_W,
        SCALE_V2_TYPE_ITO_B,
        SCALE_V2_TYPE_BASIC_W,
        SCALE_V2_TYPE_BASIC_B,
        SCALE_V2_TYPE_XL_W,
        SCALE_V2_TYPE_XL_B,
        SCALE_V2_TYPE_ITO_XL_W,
        SCALE_V2_TYPE_ITO_XL_B
    }
}

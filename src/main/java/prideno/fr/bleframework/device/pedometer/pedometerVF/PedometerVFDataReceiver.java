/*
 * Turns raw notification frames from the band into typed objects and callback calls.
 * bleConnectionCallback is the entry point: it checks and logs each frame, then dispatches on the
 * first byte to onGetReply, onSetReply, onSyncReply or inline bind and event handling, each of
 * which routes on the second byte. Get replies are parsed field by field with the big-endian
 * helpers uint16 and uint32, and with bit for weekday masks. Sync frames go through
 * readSportPacket, readSleepPacket or readHRPacket. These keep the day being assembled in
 * currentSportData, currentSleepData or currentHRData between packets, so one day's packets must
 * arrive in order with the header first.
 */
package prideno.fr.bleframework.device.pedometer.pedometerVF;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;

import prideno.fr.bleframework.command.PedometerVFCommand;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.data.pedometer.common.PedometerSleepData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSleepItem;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportItem;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFBatteryInfo;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFDeviceInfo;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRData;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRItem;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRMode;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFMetric;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFRealTimeData;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFSedentaryAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFUserProfile;
import prideno.fr.bleframework.tool.Tool;

/**
 * Decodes what the VF band sends on its two info characteristics (frames described in
 * PedometerVFCommand) and hands it to the PedometerVFGATTCallback. Frames arriving while no
 * callback is set are dropped.
 *
 * Day data of the synchronisation comes as packets [0x08, key, index, count, ...], index 1 to
 * count; count 0 means the band has no such day. Packet 1 holds the day's header, the next ones
 * the items. The callback gets each day once, with its last packet (or the empty answer), as the
 * app asks for the next day on each one it gets.
 */
public class PedometerVFDataReceiver {

    /**
     * Used here only to put the band's address in the log line.
     */
    private PedometerVF pedometerVF;
    /**
     * Replaceable at any time through setPedometerVFGATTCallback; the listener copies it once per
     * frame, so a swap takes effect from the next frame.
     */
    private PedometerVFGATTCallback pedometerVFGATTCallback;

    /**
     * Day being assembled across sync packets, one per data kind. Each is replaced by a header
     * packet or an empty answer, and otherwise stays set after its day is delivered.
     */
    private PedometerSportData currentSportData;
    private PedometerSleepData currentSleepData;
    private PedometerVFHRData currentHRData;

    /**
     * The callback given here may be null; frames are then dropped until the setter supplies one.
     */
    public PedometerVFDataReceiver(PedometerVF pedometerVF, PedometerVFGATTCallback pedometerVFGATTCallback) {
        this.pedometerVF = pedometerVF;
        this.pedometerVFGATTCallback = pedometerVFGATTCallback;
    }

    public void setPedometerVFGATTCallback(PedometerVFGATTCallback pedometerVFGATTCallback) {
        this.pedometerVFGATTCallback = pedometerVFGATTCallback;
    }

    /**
     * Listener to register on the band's connection; onCharacteristicChanged is its only override,
     * so every notified frame enters the receiver through it.
     */
    public BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Read once, as the app may replace or clear the callback from another thread.
            PedometerVFGATTCallback callback = pedometerVFGATTCallback;
            // Every branch below reads the key at value[1], so frames shorter than two bytes are
            // dropped here, before any index can go out of range.
            if (callback == null || value == null || value.length < 2) {
                return;
            }
            // Logged only after the checks, so dropped frames leave no trace in the log.
            DebugLog.log(this, DebugLog.LEVEL_DEBUG, "[PedometerVF:" + pedometerVF.getBleDevice().getAddress() + "] frame " + Tool.bytesToHexString(value, " "));

            // The first byte picks the command family; frames of an unknown family are ignored
            // without any callback.
            switch (value[0]) {
                case PedometerVFCommand.CMD_GET:
                    onGetReply(callback, value);
                    break;
                case PedometerVFCommand.CMD_SET:
                    onSetReply(callback, value);
                    break;
                case PedometerVFCommand.CMD_BIND:
                    // Bind and unbind share the status rule of isSuccess; any other key under this
                    // command is ignored.
                    if (value[1] == PedometerVFCommand.KEY_BIND) {
                        callback.onBindDevice(isSuccess(value));
                    } else if (value[1] == PedometerVFCommand.KEY_UNBIND) {
                        callback.onUnbindDevice(isSuccess(value));
                    }
                    break;
                case PedometerVFCommand.CMD_EVENT:
                    // Real-time frames need 19 bytes: two of header, sixteen for the four counters
                    // at 2, 6, 10 and 14, and the heart-rate byte at 18. Shorter ones are dropped
                    // with no callback.
                    if (value[1] == PedometerVFCommand.KEY_EVENT_FIND_PHONE) {
                        callback.onRequireFindPhone();
                    } else if (value[1] == PedometerVFCommand.KEY_EVENT_REAL_TIME_DATA && value.length >= 19) {
                        // step, calorie, distance and duration take four bytes each, then the heart rate
                        callback.onGetRealTimeData(new PedometerVFRealTimeData(uint32(value, 2), uint32(value, 6), uint32(value, 10), uint32(value, 14), Tool.uint(value[18])));
                    }
                    break;
                case PedometerVFCommand.CMD_SYNC:
                    onSyncReply(callback, value);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A status byte of 0 after the header is a success; a reply without it is a failure.
     */
    private static boolean isSuccess(byte[] value) {
        // Example: [cmd, key, 0x00] gives true, [cmd, key, 0x01] gives false, and a two-byte [cmd,
        // key] gives false.
        return value.length > 2 && value[2] == 0;
    }

    /**
     * Big-endian unsigned 16 bits: bytes 0x01 0x2C give 1 * 256 + 44 = 300. The caller must make
     * sure index + 1 is inside the array.
     */
    private static int uint16(byte[] value, int index) {
        return Tool.uint(value[index]) * 256 + Tool.uint(value[index + 1]);
    }

    /**
     * Joins two big-endian halves; the long cast keeps a high half of 0x8000 or more from turning
     * negative once shifted. Example: 00 01 86 A0 gives 65536 + 34464 = 100000.
     */
    private static long uint32(byte[] value, int index) {
        return ((long) uint16(value, index) << 16) + uint16(value, index + 2);
    }

    /**
     * Reads one bit of a weekday mask, with bit 0 for Monday up to bit 6 for Sunday as used below.
     * A mask of 0x05 sets Monday and Wednesday.
     */
    private static boolean bit(byte value, int position) {
        return ((value >> position) & 1) == 1;
    }

    /**
     * Each key needs a length one past the last byte it reads. A shorter reply returns with no
     * callback, so a caller waiting for that reply hears nothing.
     */
    private void onGetReply(PedometerVFGATTCallback callback, byte[] value) {
        switch (value[1]) {
            case PedometerVFCommand.KEY_GET_BATTERY_INFO:
                // The last field read is the total use duration at bytes 9 and 10.
                if (value.length < 11) return;
                PedometerVFBatteryInfo batteryInfo = new PedometerVFBatteryInfo();
                batteryInfo.setType(PedometerVFBatteryInfo.PedoVFBatteryType.typeOf(value[2]));
                batteryInfo.setLevel(Tool.uint(value[3]));
                batteryInfo.setState(PedometerVFDeviceInfo.PedoVFBatteryState.stateOf(value[4]));
                batteryInfo.setVoltage(uint16(value, 5));
                batteryInfo.setCurrentUseDuration(uint16(value, 7));
                batteryInfo.setTotalUseDuration(uint16(value, 9));
                callback.onGetBatteryInfo(batteryInfo);
                break;
            case PedometerVFCommand.KEY_GET_USER_PROFILE:
                if (value.length < 10) return;
                PedometerVFUserProfile profile = new PedometerVFUserProfile();
                profile.setHeight(Tool.uint(value[2]));
                profile.setWeight(uint16(value, 3));
                profile.setGender(Tool.uint(value[5]));
                profile.setBirthYear(uint16(value, 6));
                profile.setBirthMonth(Tool.uint(value[8]));
                profile.setBirthDay(Tool.uint(value[9]));
                callback.onGetUserProfile(profile);
                break;
            case PedometerVFCommand.KEY_GET_METRIC:
                if (value.length < 8) return;
                PedometerVFMetric metric = new PedometerVFMetric();
                metric.setStride(Tool.uint(value[2]));
                metric.setTimeMode(PedometerVFMetric.PedoVFTimeMode.modeOf(value[3]));
                metric.setDistanceMetric(PedometerVFMetric.PedoVFDistanceMetric.metricOf(value[4]));
                metric.setTemperatureMetric(PedometerVFMetric.PedoVFTemperatureMetric.metricOf(value[5]));
                metric.setWeightMetric(PedometerVFMetric.PedoVFWeightMetric.metricOf(value[6]));
                metric.setLanguage(PedometerVFMetric.PedoVFLanguage.languageOf(value[7]));
                callback.onGetMetric(metric);
                break;
            case PedometerVFCommand.KEY_GET_ALARM:
                if (value.length < 10) return;
                PedometerVFAlarm alarm = new PedometerVFAlarm();
                alarm.setIndex(Tool.uint(value[2]));
                // Only a byte of exactly 1 enables the alarm; any other value reads as disabled.
                alarm.setAlarmEnable(value[3] == 1);
                alarm.setType(PedometerVFAlarm.PedoVFAlarmType.typeOf(value[4]));
                alarm.setHour(Tool.uint(value[5]));
                alarm.setMinute(Tool.uint(value[6]));
                // The day mask is at byte 7, with Monday in bit 0; bit 7 is not read.
                alarm.setMondayRepetition(bit(value[7], 0));
                alarm.setTuesdayRepetition(bit(value[7], 1));
                alarm.setWednesdayRepetition(bit(value[7], 2));
                alarm.setThursdayRepetition(bit(value[7], 3));
                alarm.setFridayRepetition(bit(value[7], 4));
                alarm.setSaturdayRepetition(bit(value[7], 5));
                alarm.setSundayRepetition(bit(value[7], 6));
                alarm.setDuration(Tool.uint(value[8]));
                alarm.setDisplayState(PedometerVFAlarm.PedoVFAlarmDisplayState.stateOf(value[9]));
                callback.onGetAlarm(alarm);
                break;
            case PedometerVFCommand.KEY_GET_SEDENTARY_ALARM:
                if (value.length < 9) return;
                PedometerVFSedentaryAlarm sedentaryAlarm = new PedometerVFSedentaryAlarm();
                sedentaryAlarm.setStartHour(Tool.uint(value[2]));
                sedentaryAlarm.setStartMinute(Tool.uint(value[3]));
                sedentaryAlarm.setEndHour(Tool.uint(value[4]));
                sedentaryAlarm.setEndMinute(Tool.uint(value[5]));
                sedentaryAlarm.setInterval(Tool.uint(value[6]));
                // Here the enable flag sits after the interval, at byte 7, so the day mask moves
                // to byte 8.
                sedentaryAlarm.setAlarmEnable(value[7] == 1);
                sedentaryAlarm.setMondayRepetition(bit(value[8], 0));
                sedentaryAlarm.setTuesdayRepetition(bit(value[8], 1));
                sedentaryAlarm.setWednesdayRepetition(bit(value[8], 2));
                sedentaryAlarm.setThursdayRepetition(bit(value[8], 3));
                sedentaryAlarm.setFridayRepetition(bit(value[8], 4));
                sedentaryAlarm.setSaturdayRepetition(bit(value[8], 5));
                sedentaryAlarm.setSundayRepetition(bit(value[8], 6));
                callback.onGetSedentaryAlarm(sedentaryAlarm);
                break;
            case PedometerVFCommand.KEY_GET_HR_MODE:
                if (value.length < 3) return;
                callback.onGetHRMode(PedometerVFHRMode.modeOf(value[2]));
                break;
            default:
                break;
        }
    }

    /**
     * Every set reply uses the same status byte at index 2, so a two-byte reply counts as a
     * failure. Unknown keys are ignored.
     */
    private void onSetReply(PedometerVFGATTCallback callback, byte[] value) {
        boolean success = isSuccess(value);
        switch (value[1]) {
            case PedometerVFCommand.KEY_SET_SYSTEM_CLOCK:
                callback.onSetSystemClock(success);
                break;
            case PedometerVFCommand.KEY_SET_USER_PROFILE:
                callback.onSetProfile(success);
                break;
            case PedometerVFCommand.KEY_SET_METRIC:
                callback.onSetMetric(success);
                break;
            case PedometerVFCommand.KEY_SET_ALARM:
                callback.onSetAlarm(success);
                break;
            case PedometerVFCommand.KEY_SET_SEDENTARY_ALARM:
                callback.onSetSedentaryAlarm(success);
                break;
            case PedometerVFCommand.KEY_SET_HR_MODE:
                callback.onSetHRMode(success);
                break;
            default:
                break;
        }
    }

    private void onSyncReply(PedometerVFGATTCallback callback, byte[] value) {
        // End markers are handled before the length check, so a two-byte end frame still reaches
        // the callback, with success false.
        byte key = value[1];
        if (key == PedometerVFCommand.KEY_SYNC_HISTORY_ACTIVITY_END) {
            callback.onSetSynchronisationActivityHistoryEnd(isSuccess(value));
            return;
        } else if (key == PedometerVFCommand.KEY_SYNC_HISTORY_SLEEP_END) {
            callback.onSetSynchronisationSleepHistoryEnd(isSuccess(value));
            return;
        } else if (key == PedometerVFCommand.KEY_SYNC_HISTORY_HR_END) {
            callback.onSetSynchronisationHRHistoryEnd(isSuccess(value));
            return;
        }
        // Data packets need the index and count at bytes 2 and 3.
        if (value.length < 4) {
            return;
        }
        int index = Tool.uint(value[2]);
        int count = Tool.uint(value[3]);
        // Index 3 of count 3 is last and index 2 of count 3 is not. With count 0 any index is
        // last, so the empty answer is delivered at once.
        boolean isLast = index >= count;

        if (key == PedometerVFCommand.KEY_SYNC_TODAY_ACTIVITY || key == PedometerVFCommand.KEY_SYNC_HISTORY_ACTIVITY) {
            // Every packet is read so the day's state grows, but only the last one reaches the
            // callback, which therefore always gets isLast true.
            PedometerSportData data = readSportPacket(value, index, count);
            if (data == null || !isLast) return;
            if (key == PedometerVFCommand.KEY_SYNC_TODAY_ACTIVITY) {
                callback.onGetTodayActivityData(data, isLast);
            } else {
                callback.onGetHistoryActivityData(data, isLast);
            }
        } else if (key == PedometerVFCommand.KEY_SYNC_TODAY_SLEEP || key == PedometerVFCommand.KEY_SYNC_HISTORY_SLEEP) {
            PedometerSleepData data = readSleepPacket(value, index, count);
            if (data == null || !isLast) return;
            if (key == PedometerVFCommand.KEY_SYNC_TODAY_SLEEP) {
                callback.onGetTodaySleepData(data, isLast);
            } else {
                callback.onGetHistorySleepData(data, isLast);
            }
        } else if (key == PedometerVFCommand.KEY_SYNC_TODAY_HR || key == PedometerVFCommand.KEY_SYNC_HISTORY_HR) {
            PedometerVFHRData data = readHRPacket(value, index, count);
            if (data == null || !isLast) return;
            if (key == PedometerVFCommand.KEY_SYNC_TODAY_HR) {
                callback.onGetTodayHRData(data, isLast);
            } else {
                callback.onGetHistoryHRData(data, isLast);
            }
        }
    }

    /**
     * Header: year - 2000, month, day, first 15-minute slot, item count, steps (3 bytes), calories,
     * distance and active minutes (2 bytes each). Items, two a packet: mode, steps (2 bytes),
     * active minutes, calories, distance (2 bytes). An item packet without a header before it is
     * dropped.
     */
    private PedometerSportData readSportPacket(byte[] value, int index, int count) {
        // A header (index 1) or an empty answer (count 0) starts a new day and drops any partial
        // one. With count 1 the header is also the last packet, so the day is delivered with no
        // item.
        if (count == 0 || index == 1) {
            currentSportData = new PedometerSportData();
            currentSportData.setSportItems(new ArrayList<PedometerSportItem>());
            currentSportData.setPacketSize(count);
            // Header fields are filled only when the packet reaches byte 17, the last byte of the
            // duration. A shorter header leaves them unset but still starts the day.
            if (count > 0 && value.length >= 18) {
                currentSportData.setYear(2000 + Tool.uint(value[4]));
                currentSportData.setMonth(Tool.uint(value[5]));
                currentSportData.setDay(Tool.uint(value[6]));
                currentSportData.setTimeSpan(Tool.uint(value[7]));
                currentSportData.setSportItemSize(Tool.uint(value[8]));
                // Steps span three bytes: 0x01 0x00 0x10 give 65536 + 16 = 65552.
                currentSportData.setStep(Tool.uint(value[9]) * 65536 + uint16(value, 10));
                currentSportData.setCalorie(uint16(value, 12));
                currentSportData.setDistance(uint16(value, 14));
                currentSportData.setDuration(uint16(value, 16));
            }
            return currentSportData;
        }
        // An item packet that arrives before any day has started gives null, which the caller
        // treats as nothing to deliver.
        if (currentSportData == null) return null;
        // Records the index of the latest item packet read into this day.
        currentSportData.setOffset(index);
        // Takes as many whole 7-byte items as fit after the 4-byte prefix. An 18-byte packet gives
        // items at 4 and 11, a 17-byte one only at 4, and any trailing bytes are ignored.
        for (int i = 4; i + 7 <= value.length; i += 7) {
            PedometerSportItem item = new PedometerSportItem();
            item.setMode(PedometerSportItem.PedoSportItemMode.modeOf(value[i]));
            item.setStep(uint16(value, i + 1));
            item.setActiveTime(Tool.uint(value[i + 3]));
            item.setCalorie(Tool.uint(value[i + 4]));
            item.setDistance(uint16(value, i + 5));
            currentSportData.getSportItems().add(item);
        }
        return currentSportData;
    }

    /**
     * Header: year - 2000, month, day, wake-up hour and minute, item count, total, light and deep
     * sleep minutes (2 bytes each), awake, light and deep counts. Items, eight a packet: state,
     * minutes.
     */
    private PedometerSleepData readSleepPacket(byte[] value, int index, int count) {
        // Same day-start rule as for sport data: a header or an empty answer replaces the partial
        // day.
        if (count == 0 || index == 1) {
            currentSleepData = new PedometerSleepData();
            currentSleepData.setSleepItems(new ArrayList<PedometerSleepItem>());
            currentSleepData.setPacketSize(count);
            // Needs 19 bytes, as the deep-sleep count sits at byte 18.
            if (count > 0 && value.length >= 19) {
                currentSleepData.setYear(2000 + Tool.uint(value[4]));
                currentSleepData.setMonth(Tool.uint(value[5]));
                currentSleepData.setDay(Tool.uint(value[6]));
                currentSleepData.setEndHour(Tool.uint(value[7]));
                currentSleepData.setEndMinute(Tool.uint(value[8]));
                currentSleepData.setSleepItemSize(Tool.uint(value[9]));
                currentSleepData.setDuration(uint16(value, 10));
                currentSleepData.setLightSleepDuration(uint16(value, 12));
                currentSleepData.setDeepSleepDuration(uint16(value, 14));
                currentSleepData.setAwakeCount(Tool.uint(value[16]));
                currentSleepData.setLightSleepCount(Tool.uint(value[17]));
                currentSleepData.setDeepSleepCount(Tool.uint(value[18]));
            }
            return currentSleepData;
        }
        if (currentSleepData == null) return null;
        // Two bytes per item after the prefix: a 20-byte packet gives eight items, at 4 through
        // 18. An odd trailing byte is ignored.
        for (int i = 4; i + 2 <= value.length; i += 2) {
            PedometerSleepItem item = new PedometerSleepItem();
            item.setState(PedometerSleepItem.PedoSleepState.stateOf(value[i]));
            item.setDuration(Tool.uint(value[i + 1]));
            currentSleepData.getSleepItems().add(item);
        }
        return currentSleepData;
    }

    /**
     * Header: year - 2000, month, day, data offset (2 bytes), item count, resting heart rate,
     * fat-burning, aerobic and limit thresholds, then the minutes spent in those three zones (2
     * bytes each). Items, eight a packet: minutes since the previous reading (the first one since
     * midnight), heart rate.
     */
    private PedometerVFHRData readHRPacket(byte[] value, int index, int count) {
        if (count == 0 || index == 1) {
            currentHRData = new PedometerVFHRData();
            currentHRData.setHrItems(new ArrayList<PedometerVFHRItem>());
            currentHRData.setPacketSize(count);
            // Needs 20 bytes, as the last zone duration reads bytes 18 and 19.
            if (count > 0 && value.length >= 20) {
                currentHRData.setYear(2000 + Tool.uint(value[4]));
                currentHRData.setMonth(Tool.uint(value[5]));
                currentHRData.setDay(Tool.uint(value[6]));
                // The day's two-byte offset is separate from the one-byte gaps the items carry.
                currentHRData.setOffset(uint16(value, 7));
                currentHRData.setHrItemSize(Tool.uint(value[9]));
                currentHRData.setSilenceHR(Tool.uint(value[10]));
                currentHRData.setBurnFatThreshold(Tool.uint(value[11]));
                currentHRData.setAerobicThreshold(Tool.uint(value[12]));
                currentHRData.setLimitThreshold(Tool.uint(value[13]));
                currentHRData.setBurnFatDuration(uint16(value, 14));
                currentHRData.setAerobicDuration(uint16(value, 16));
                currentHRData.setLimitDuration(uint16(value, 18));
            }
            return currentHRData;
        }
        if (currentHRData == null) return null;
        // Each item keeps the raw one-byte gap as sent; it is not summed into a time of day here.
        for (int i = 4; i + 2 <= value.length; i += 2) {
            PedometerVFHRItem item = new PedometerVFHRItem();
            item.setOffset(Tool.uint(value[i]));
            item.setHr(Tool.uint(value[i + 1]));
            currentHRData.getHrItems().add(item);
        }
        return currentHRData;
    }
}

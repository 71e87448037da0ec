/*
 * Builds the byte arrays the app writes to the VF band, one static factory per request, with no
 * state kept between calls. Most factories pass a command constant, a key constant and int values
 * to frame, which keeps only the low 8 bits of each value, so multi-byte numbers are split into
 * shifted parts by the caller. Boolean groups such as repeat days or enabled apps are packed into
 * one byte with bit. Notification texts go through textFrame instead, which fills a 20-byte buffer
 * and trims it to the bytes used. History and today synchronisation requests share
 * synchronizeCommand and differ only in their key.
 */
package prideno.fr.bleframework.command;

import java.nio.charset.Charset;
import java.util.Calendar;

import prideno.fr.bleframework.data.MEDIA_RESOURCE;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFBindInfo;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRInterval;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRMode;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFMetric;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFNotificationCenter;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFSedentaryAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFSynchronisationConfig;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFTarget;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFUserProfile;

/**
 * Frames of the VF band, at most 20 bytes: a command byte, a key byte, then the values. Numbers of
 * more than one byte are sent high byte first. The band answers with the same two header bytes
 * (see PedometerVFDataReceiver); a set, bind or control reply carries a status byte, 0 for
 * success.
 */
public class PedometerVFCommand {

    /**
     * First byte of every frame; the key constants below only make sense together with one of
     * these.
     */
    public static final byte CMD_GET = 0x02;
    public static final byte CMD_SET = 0x03;
    public static final byte CMD_BIND = 0x04;
    public static final byte CMD_NOTIFY = 0x05;
    public static final byte CMD_CONTROL = 0x06;
    /** Sent by the band on its own: find my phone and the live counters. */
    public static final byte CMD_EVENT = 0x07;
    /** Written to and answered on the synchronisation characteristics (0AF1 and 0AF2). */
    public static final byte CMD_SYNC = 0x08;

    /**
     * Keys for CMD_GET; their values repeat those of the other key groups, so a frame or reply is
     * identified by command and key together.
     */
    public static final byte KEY_GET_DEVICE_INFO = 0x01;
    public static final byte KEY_GET_SUPPORT_FUNCTION = 0x02;
    public static final byte KEY_GET_MAC = 0x03;
    public static final byte KEY_GET_BATTERY_INFO = 0x04;
    public static final byte KEY_GET_SERIAL_NUMBER = 0x05;
    public static final byte KEY_GET_SYSTEM_CLOCK = 0x06;
    public static final byte KEY_GET_USER_PROFILE = 0x07;
    public static final byte KEY_GET_METRIC = 0x08;
    public static final byte KEY_GET_TARGET = 0x09;
    public static final byte KEY_GET_ALARM = 0x0A;
    public static final byte KEY_GET_SEDENTARY_ALARM = 0x0B;
    public static final byte KEY_GET_NOTIFICATION_CENTER = 0x0C;
    public static final byte KEY_GET_HR_INTERVAL = 0x0D;
    public static final byte KEY_GET_HR_MODE = 0x0E;

    /**
     * Keys for CMD_SET, numbered independently of the get keys, so getting and setting the same
     * setting use different key values.
     */
    public static final byte KEY_SET_SYSTEM_CLOCK = 0x01;
    public static final byte KEY_SET_USER_PROFILE = 0x02;
    public static final byte KEY_SET_METRIC = 0x03;
    public static final byte KEY_SET_TARGET = 0x04;
    public static final byte KEY_SET_ALARM = 0x05;
    public static final byte KEY_SET_SEDENTARY_ALARM = 0x06;
    public static final byte KEY_SET_NOTIFICATION_CENTER = 0x07;
    public static final byte KEY_SET_HR_INTERVAL = 0x08;
    public static final byte KEY_SET_HR_MODE = 0x09;
    public static final byte KEY_SET_FIND_PHONE = 0x0A;
    public static final byte KEY_SET_PHONE_ANTI_LOST = 0x0B;
    public static final byte KEY_SET_WRIST_SENSOR = 0x0C;

    /**
     * Keys for CMD_BIND.
     */
    public static final byte KEY_BIND = 0x01;
    public static final byte KEY_UNBIND = 0x02;

    /**
     * Keys for CMD_NOTIFY, used only through textFrame.
     */
    public static final byte KEY_NOTIFY_CALL = 0x01;
    public static final byte KEY_NOTIFY_MESSAGE = 0x02;

    /**
     * Keys for CMD_CONTROL; these frames carry no payload.
     */
    public static final byte KEY_RESET = 0x01;
    public static final byte KEY_UPDATE_FIRMWARE = 0x02;
    public static final byte KEY_START_REAL_TIME = 0x03;

    /**
     * Keys of CMD_EVENT frames, which the band sends and the app only receives.
     */
    public static final byte KEY_EVENT_FIND_PHONE = 0x01;
    public static final byte KEY_EVENT_REAL_TIME_DATA = 0x02;

    /**
     * Keys for CMD_SYNC.
     */
    public static final byte KEY_SYNC_START = 0x01;
    public static final byte KEY_SYNC_END = 0x02;
    public static final byte KEY_SYNC_TODAY_ACTIVITY = 0x03;
    public static final byte KEY_SYNC_HISTORY_ACTIVITY = 0x04;
    public static final byte KEY_SYNC_TODAY_SLEEP = 0x05;
    public static final byte KEY_SYNC_HISTORY_SLEEP = 0x06;
    public static final byte KEY_SYNC_TODAY_HR = 0x07;
    public static final byte KEY_SYNC_HISTORY_HR = 0x08;
    /** Sent by the band when it has no more history of one kind. */
    public static final byte KEY_SYNC_HISTORY_ACTIVITY_END = 0x09;
    public static final byte KEY_SYNC_HISTORY_SLEEP_END = 0x0A;
    public static final byte KEY_SYNC_HISTORY_HR_END = 0x0B;

    /**
     * Limit applied only in textFrame; frame does not check it, and the longest frames it builds
     * here, from setAlarmCommand and setUserProfileCommand, have 10 bytes.
     */
    private static final int FRAME_SIZE = 20;

    /**
     * The (byte) cast keeps the low 8 bits, so 300 (0x12C) is sent as 0x2C and -1 as 0xFF; with no
     * values the result is a two-byte header-only frame.
     */
    private static byte[] frame(byte command, byte key, int... values) {
        byte[] frame = new byte[values.length + 2];
        frame[0] = command;
        frame[1] = key;
        for (int i = 0; i < values.length; i++) {
            frame[i + 2] = (byte) values[i];
        }
        return frame;
    }

    /**
     * Gives the mask for one flag, e.g. bit(true, 3) is 8 and bit(false, 3) is 0; callers OR the
     * results, and positions 0 to 6 keep the mask within one byte.
     */
    private static int bit(boolean value, int position) {
        return value ? 1 << position : 0;
    }

    /**
     * Payload is the bind system value then its version, one byte each.
     */
    public static byte[] bindCommand(PedometerVFBindInfo bindInfo) {
        return frame(CMD_BIND, KEY_BIND, bindInfo.getBindSystem().getValue(), bindInfo.getBindSystemVersion());
    }

    /**
     * Header-only frame; unbinding carries no payload.
     */
    public static byte[] unbindCommand() {
        return frame(CMD_BIND, KEY_UNBIND);
    }

    /**
     * The index selects which stored alarm the band returns and is sent as one byte.
     */
    public static byte[] getAlarmCommand(int index) {
        return frame(CMD_GET, KEY_GET_ALARM, index);
    }

    /**
     * Like the other get factories without arguments, this builds a two-byte header-only request.
     */
    public static byte[] getBatteryInfoCommand() {
        return frame(CMD_GET, KEY_GET_BATTERY_INFO);
    }

    public static byte[] getDeviceInfoCommand() {
        return frame(CMD_GET, KEY_GET_DEVICE_INFO);
    }

    public static byte[] getHRIntervalCommand() {
        return frame(CMD_GET, KEY_GET_HR_INTERVAL);
    }

    public static byte[] getHRModeCommand() {
        return frame(CMD_GET, KEY_GET_HR_MODE);
    }

    public static byte[] getMACCommand() {
        return frame(CMD_GET, KEY_GET_MAC);
    }

    public static byte[] getMetricCommand() {
        return frame(CMD_GET, KEY_GET_METRIC);
    }

    public static byte[] getNotificationCenterCommand() {
        return frame(CMD_GET, KEY_GET_NOTIFICATION_CENTER);
    }

    public static byte[] getSeDentaryAlarmCommand() {
        return frame(CMD_GET, KEY_GET_SEDENTARY_ALARM);
    }

    public static byte[] getSerialNumberCommand() {
        return frame(CMD_GET, KEY_GET_SERIAL_NUMBER);
    }

    public static byte[] getSupportFunctionCommand() {
        return frame(CMD_GET, KEY_GET_SUPPORT_FUNCTION);
    }

    public static byte[] getSystemClockCommand() {
        return frame(CMD_GET, KEY_GET_SYSTEM_CLOCK);
    }

    public static byte[] getTargetCommand() {
        return frame(CMD_GET, KEY_GET_TARGET);
    }

    public static byte[] getUserProfileCommand() {
        return frame(CMD_GET, KEY_GET_USER_PROFILE);
    }

    /**
     * Control frames differ only in their key; reset, firmware update and real-time start carry no
     * values.
     */
    public static byte[] reset() {
        return frame(CMD_CONTROL, KEY_RESET);
    }

    public static byte[] updateFirmwareCommand() {
        return frame(CMD_CONTROL, KEY_UPDATE_FIRMWARE);
    }

    public static byte[] startRealTimeModeCommand() {
        return frame(CMD_CONTROL, KEY_START_REAL_TIME);
    }

    /**
     * The texts follow as UTF-8, each preceded by its length, cut so the frame keeps to 20 bytes;
     * a null text is sent empty.
     */
    private static byte[] textFrame(byte key, int type, String... texts) {
        // The buffer is allocated at full size and trimmed at the end, so texts can be appended
        // without computing the total first.
        byte[] frame = new byte[FRAME_SIZE];
        frame[0] = CMD_NOTIFY;
        frame[1] = key;
        frame[2] = (byte) type;
        // Bytes 0 to 2 hold command, key and type, so the first length byte goes at index 3.
        int position = 3;
        for (String text : texts) {
            // A null text becomes empty, so its length byte 0 is still written and the following
            // texts keep their order.
            byte[] bytes = text == null ? new byte[0] : text.getBytes(Charset.forName("UTF-8"));
            // Leaves one byte for the length: at position 3 a 30-byte text is cut to min(30, 20 -
            // 3 - 1) = 16, filling the frame to 20; the max(0, ...) stops the result going
            // negative at position 19 or 20.
            int length = Math.max(0, Math.min(bytes.length, FRAME_SIZE - position - 1));
            // Once position reaches 20 the remaining texts are dropped, without even a length
            // byte.
            if (position < FRAME_SIZE) {
                frame[position++] = (byte) length;
                System.arraycopy(bytes, 0, frame, position, length);
                position += length;
            }
        }
        // Copies only the used part, e.g. name "Ann" and number "123" give 3 + (1 + 3) + (1 + 3) =
        // 11 bytes.
        byte[] command = new byte[position];
        System.arraycopy(frame, 0, command, 0, position);
        return command;
    }

    /**
     * The contact name comes first, so it is the part kept when the frame is full.
     */
    public static byte[] sendCallNotificationCommand(String number, String contactName) {
        // Calls use type byte 0; the number comes second and is the first part cut when the name
        // is long.
        return textFrame(KEY_NOTIFY_CALL, 0, contactName, number);
    }

    public static byte[] sendMessageNotificationCommand(MEDIA_RESOURCE app, String address, String text, String contactName) {
        // The app's value fills the type byte; with the order name, text, address, the address is
        // dropped first and the text cut next.
        return textFrame(KEY_NOTIFY_MESSAGE, app.getValue(), contactName, text, address);
    }

    /**
     * Repetition days are bits 0 (Monday) to 6 (Sunday).
     */
    public static byte[] setAlarmCommand(PedometerVFAlarm alarm) {
        // Example: Monday and Friday only gives 1 | 16 = 17.
        int days = bit(alarm.isMondayRepetition(), 0) | bit(alarm.isTuesdayRepetition(), 1) | bit(alarm.isWednesdayRepetition(), 2)
                | bit(alarm.isThursdayRepetition(), 3) | bit(alarm.isFridayRepetition(), 4) | bit(alarm.isSaturdayRepetition(), 5)
                | bit(alarm.isSundayRepetition(), 6);
        // Frame of 10 bytes; the enable flag is sent as 1 or 0 and each value takes one byte.
        return frame(CMD_SET, KEY_SET_ALARM, alarm.getIndex(), alarm.isAlarmEnable() ? 1 : 0, alarm.getType().getValue(),
                alarm.getHour(), alarm.getMinute(), days, alarm.getDuration(), alarm.getDisplayState().getValue());
    }

    public static byte[] setSedentaryAlarmCommand(PedometerVFSedentaryAlarm alarm) {
        // Same day mask as setAlarmCommand, but here it is the last byte, after the enable flag.
        int days = bit(alarm.isMondayRepetition(), 0) | bit(alarm.isTuesdayRepetition(), 1) | bit(alarm.isWednesdayRepetition(), 2)
                | bit(alarm.isThursdayRepetition(), 3) | bit(alarm.isFridayRepetition(), 4) | bit(alarm.isSaturdayRepetition(), 5)
                | bit(alarm.isSundayRepetition(), 6);
        return frame(CMD_SET, KEY_SET_SEDENTARY_ALARM, alarm.getStartHour(), alarm.getStartMinute(), alarm.getEndHour(),
                alarm.getEndMinute(), alarm.getInterval(), alarm.isAlarmEnable() ? 1 : 0, days);
    }

    /**
     * Start and end frames carry the same mode and flag values from the config and differ only in
     * key.
     */
    public static byte[] setStartSynchronisationCommand(PedometerVFSynchronisationConfig config) {
        return frame(CMD_SYNC, KEY_SYNC_START, config.getMode().getValue(), config.getFlag().getValue());
    }

    public static byte[] setEndSynchronisationCommand(PedometerVFSynchronisationConfig config) {
        return frame(CMD_SYNC, KEY_SYNC_END, config.getMode().getValue(), config.getFlag().getValue());
    }

    /**
     * The flag is sent as 1 or 0.
     */
    public static byte[] setFindPhoneCommand(boolean enabled) {
        return frame(CMD_SET, KEY_SET_FIND_PHONE, enabled ? 1 : 0);
    }

    public static byte[] setPhoneAntiLostCommand(boolean enabled) {
        return frame(CMD_SET, KEY_SET_PHONE_ANTI_LOST, enabled ? 1 : 0);
    }

    /**
     * The interval takes two bytes.
     */
    public static byte[] setWristSensorCommand(boolean enabled, long interval) {
        // Only the low 16 bits of the interval are sent, e.g. 600 (0x258) goes as 0x02, 0x58.
        return frame(CMD_SET, KEY_SET_WRIST_SENSOR, enabled ? 1 : 0, (int) (interval >> 8), (int) interval);
    }

    public static byte[] setHRIntervalCommand(PedometerVFHRInterval interval) {
        // Three heart-rate thresholds, one byte each, so a value above 255 keeps only its low 8
        // bits.
        return frame(CMD_SET, KEY_SET_HR_INTERVAL, interval.getFatBurningHR(), interval.getAerobicHR(), interval.getLimitHR());
    }

    public static byte[] setHRModeCommand(PedometerVFHRMode mode) {
        return frame(CMD_SET, KEY_SET_HR_MODE, mode.getValue());
    }

    /**
     * Stride is one byte; the remaining fields are the one-byte values of their enums.
     */
    public static byte[] setMetricCommand(PedometerVFMetric metric) {
        return frame(CMD_SET, KEY_SET_METRIC, metric.getStride(), metric.getTimeMode().getValue(), metric.getDistanceMetric().getValue(),
                metric.getTemperatureMetric().getValue(), metric.getWeightMetric().getValue(), metric.getLanguage().getValue());
    }

    /**
     * Apps are bits 0 (message) to 6 (QQ); the call delay is in seconds.
     */
    public static byte[] setNotificationCenterCommand(PedometerVFNotificationCenter center) {
        // Example: message and WeChat on gives 1 | 32 = 33; the call delay is one byte, so delays
        // above 255 s keep only their low 8 bits.
        int apps = bit(center.isMessageOn(), 0) | bit(center.isEmailOn(), 1) | bit(center.isFacebookOn(), 2) | bit(center.isWeiBoOn(), 3)
                | bit(center.isTwitterOn(), 4) | bit(center.isWeChatOn(), 5) | bit(center.isqQOn(), 6);
        return frame(CMD_SET, KEY_SET_NOTIFICATION_CENTER, center.getState().getValue(), apps, center.getCallState().getValue(), center.getCallDelay());
    }

    /**
     * Local time: year (two bytes), month 1 to 12, day, hour, minute, second.
     */
    public static byte[] setSystemClockCommand(long time) {
        // Calendar.getInstance uses the default time zone, so the band receives the phone's local
        // wall-clock time, not UTC.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the + 1; the year goes high byte first.
        return frame(CMD_SET, KEY_SET_SYSTEM_CLOCK, year >> 8, year, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    /**
     * The step goal takes four bytes.
     */
    public static byte[] setTargetCommand(PedometerVFTarget target) {
        // The goal is split high byte first, e.g. 10000 (0x2710) goes as 0x00, 0x00, 0x27, 0x10.
        long step = target.getStep();
        return frame(CMD_SET, KEY_SET_TARGET, target.getType().getValue(), (int) (step >> 24), (int) (step >> 16), (int) (step >> 8), (int) step,
                target.getSleepHour(), target.getSleepMinute());
    }

    /**
     * Height in cm, weight (two bytes, in 10 g), gender, birth year (two bytes), month, day.
     */
    public static byte[] setUserProfileCommand(PedometerVFUserProfile profile) {
        // Weight and birth year take two bytes, e.g. 7200 (72 kg) goes as 0x1C, 0x20; height,
        // gender, month and day take one byte each.
        return frame(CMD_SET, KEY_SET_USER_PROFILE, profile.getHeight(), profile.getWeight() >> 8, profile.getWeight(), profile.getGender(),
                profile.getBirthYear() >> 8, profile.getBirthYear(), profile.getBirthMonth(), profile.getBirthDay());
    }

    /**
     * type 1 asks for the first day of data, type 2 for the next one; date is the day offset the
     * request starts from (0 for the band's own order).
     */
    private static byte[] synchronizeCommand(byte key, byte type, int date) {
        // Five-byte frame; the date offset goes high byte first, so offset 1 is sent as 0x00,
        // 0x01.
        return frame(CMD_SYNC, key, type, date >> 8, date);
    }

    /**
     * These wrappers only choose the key; type and date pass through unchanged.
     */
    public static byte[] synchronizeHistoryActivityDataCommand(byte type, int date) {
        return synchronizeCommand(KEY_SYNC_HISTORY_ACTIVITY, type, date);
    }

    public static byte[] synchronizeHistoryHRDataCommand(byte type, int date) {
        return synchronizeCommand(KEY_SYNC_HISTORY_HR, type, date);
    }

    public static byte[] synchronizeHistorySleepDataCommand(byte type, int date) {
        return synchronizeCommand(KEY_SYNC_HISTORY_SLEEP, type, date);
    }

    public static byte[] synchronizeTodayActivityDataCommand(byte type, int date) {
        return synchronizeCommand(KEY_SYNC_TODAY_ACTIVITY, type, date);
    }

    public static byte[] synchronizeTodayHRDataCommand(byte type, int date) {
        return synchronizeCommand(KEY_SYNC_TODAY_HR, type, date);
    }

    public static byte[] synchronizeTodaySleepDataCommand(byte type, int date) {
        return synchronizeCommand(KEY_SYNC_TODAY_SLEEP, type, date);
    }
}

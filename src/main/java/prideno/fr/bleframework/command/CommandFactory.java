/*
 * Maps each BLECommand to the bytes to write to the device. getCommand switches on the command and
 * reads any values it needs from the parameter map. It then either calls the builder class of that
 * device family or builds the frame itself: the oximeter gets a copy of a fixed frame, and the
 * TENS commands go through tensCommand, which adds the length and checksum around the values.
 * Nothing is sent and no state is kept, so calls can be made in any order and from any thread.
 */
package prideno.fr.bleframework.command;

import java.util.HashMap;

/**
 * Builds the frame of a command from its name and parameters, through the builder of the device
 * family. Parameters use the keys the builders read ("UNIT", "TIMESTAMP", "PROFILE", "MAC",
 * "ALARM", "YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND", "BOOL", and for TENS "POSITION",
 * "PROGRAM", "PAIN_LEVEL", "DURATION", "STRENGTH"). A command that has no frame of its own, such
 * as the PFE ones (written by PFECommand), gives null.
 */
public class CommandFactory {

    /**
     * Grouped by device family in the same order as the cases of getCommand. A constant added here
     * without a case there falls to the default and yields null.
     */
    public enum BLECommand {
        BABY_SCALE_SET_UNIT,

        BPM_GET_BATTERY_LEVEL,
        BPM_GET_MODE,
        BPM_GET_SERIAL_NUMBER,
        BPM_GET_SYSTEM_CLOCK,
        BPM_LAUNCH,
        BPM_SET_MODE_MAM,
        BPM_SET_MODE_SINGLE,
        BPM_SET_SYSTEM_CLOCK,
        BPM_STOP_OR_TURN_OFF,

        ECG_DELETE_RECORD,
        ECG_EMPTY_OPERATION,
        ECG_GET_DEVICE_INFO,
        ECG_GET_RECORD,
        ECG_GET_RECORD_NUMBER,
        ECG_GET_RECORD_WAVE_DATA,
        ECG_SET_DATE,
        ECG_SET_TIME,
        ECG_START_REAL_TIME_MODE,
        ECG_STOP_REAL_TIME_MODE,

        GLUCOMETER_CLEAN_MEMORY,
        GLUCOMETER_GET_CLOCK_TIME,
        GLUCOMETER_GET_DEVICE_MODEL,
        GLUCOMETER_GET_SERIAL_NUMBER_P1,
        GLUCOMETER_GET_SERIAL_NUMBER_P2,
        GLUCOMETER_GET_STORAGE_DATA,
        GLUCOMETER_GET_STORAGE_DATA_TIME,
        GLUCOMETER_GET_STORAGE_NUMBER,
        GLUCOMETER_SET_CLOCK_TIME,
        GLUCOMETER_TURN_OFF_DEVICE,

        OXIMETER_INITIAL,

        PEDOMETER_DELETE_DAILY_INFO,
        PEDOMETER_GET_ACHIEVEMENT,
        PEDOMETER_GET_ACTIVITY_DISTRIBUTION,
        PEDOMETER_GET_BATTERY_INFO,
        PEDOMETER_GET_CURRENT_SPORT_INFO,
        PEDOMETER_GET_DAILY_INFO,
        PEDOMETER_GET_DAILY_SEGMENTS,
        PEDOMETER_GET_DRINKING_ALARM,
        PEDOMETER_GET_EATING_ALARM,
        PEDOMETER_GET_GOAL,
        PEDOMETER_GET_PROFILE,
        PEDOMETER_GET_RISING_ALARM,
        PEDOMETER_GET_SLEEPING_ALARM,
        PEDOMETER_GET_SPORT_ALARM,
        PEDOMETER_GET_TIME,
        PEDOMETER_RESET,
        PEDOMETER_SET_DRINKING_ALARM,
        PEDOMETER_SET_EATING_ALARM,
        PEDOMETER_SET_GOAL,
        PEDOMETER_SET_PROFILE,
        PEDOMETER_SET_RISING_ALARM,
        PEDOMETER_SET_SLEEPING_ALARM,
        PEDOMETER_SET_SPORT_ALARM,
        PEDOMETER_SET_TIME,
        PEDOMETER_START_REAL_TIME_MODE,
        PEDOMETER_STOP_REAL_TIME_MODE,

        PFE_ES_CLEAN_TREATMENT_INTENSITY,
        PFE_ES_DECREASE_TREATMENT_INTENSITY,
        PFE_ES_INCREASE_TREATMENT_INTENSITY,
        PFE_ES_SET_CUSTOM_PROGRAM,
        PFE_ES_SET_TREATMENT_PROGRAM,
        PFE_ES_SET_TREATMENT_SUSPENSION,
        PFE_GET_SN,
        PFE_SET_CUSTOM_KEGEL_PROGRAM,
        PFE_SET_MASSAGE_PROGRAM,
        PFE_SET_VIBRATION_INTENSITY,

        SCALE_V2_BIND_PROFILE,
        SCALE_V2_CHOOSE_PROFILE,
        SCALE_V2_DELETE_PROFILE,
        SCALE_V2_GET_MEASUREMENT_RECORD,
        SCALE_V2_GET_PROFILES,
        SCALE_V2_GET_SN,
        SCALE_V2_SET_SN,
        SCALE_V2_UPDATE_PROFILE,

        TENS_CLEAN_TREATMENT_RECORD,
        TENS_CONFIG_TREATMENT,
        TENS_GET_DEVICE_STATE,
        TENS_GET_TREATMENT_RECORD,
        TENS_OVERLOAD_ACK,
        TENS_SET_TREATMENT_DURATION,
        TENS_SET_TREATMENT_PAIN_LEVEL,
        TENS_SET_TREATMENT_POSITION,
        TENS_SET_TREATMENT_PROGRAM,
        TENS_SET_TREATMENT_REVIEW,
        TENS_SET_TREATMENT_STRENGTH,
        TENS_SET_TREATMENT_SUSPENSION,
        TENS_START_TREATMENT,
        TENS_STOP_TREATMENT,
        TENS_SYNCHRONY_WAVE,

        THERMOMETER_GET_BATTERY_LEVEL,
        THERMOMETER_GET_SN
    }

    /**
     * The oximeter starts streaming readings once it has received this pairing frame: 0xAA 0x55,
     * the length 4, the command 0xB1, two zero bytes and the sum of the bytes after the length.
     */
    private static final byte[] OXIMETER_INITIAL_COMMAND = {(byte) 0xAA, 0x55, 0x04, (byte) 0xB1, 0x00, 0x00, (byte) 0xB5};

    /**
     * TENS command codes. The device answers on its info characteristic with the same code in byte
     * 0 and a status byte in byte 1 (0x81 checksum error, 0x82 format error).
     */
    private static final byte TENS_SET_STRENGTH = 0x31;
    /**
     * Setters and treatment actions use the consecutive codes 0x31 to 0x3C. The two reads use 0x42
     * and 0x43, and the overload acknowledgement uses 0x55.
     */
    private static final byte TENS_SET_DURATION = 0x32;
    private static final byte TENS_SET_POSITION = 0x33;
    private static final byte TENS_SET_PROGRAM = 0x34;
    private static final byte TENS_SET_PAIN_LEVEL = 0x35;
    private static final byte TENS_SET_SUSPENSION = 0x36;
    private static final byte TENS_SET_REVIEW = 0x37;
    private static final byte TENS_CLEAN_RECORD = 0x38;
    private static final byte TENS_START = 0x39;
    private static final byte TENS_CONFIG = 0x3A;
    private static final byte TENS_STOP = 0x3B;
    private static final byte TENS_SYNCHRONY = 0x3C;
    private static final byte TENS_GET_RECORD = 0x42;
    private static final byte TENS_GET_STATE = 0x43;
    private static final byte TENS_OVERLOAD = 0x55;

    /**
     * parameters is only read by the cases that need values, so null is accepted for commands such
     * as BPM_LAUNCH or TENS_START. For the others, a missing key fails when the value is unboxed
     * (NullPointerException). A value of the wrong boxed type, such as a Long where an int is
     * cast, throws ClassCastException.
     */
    public static byte[] getCommand(BLECommand command, HashMap<String, Object> parameters) {
        switch (command) {
            case BABY_SCALE_SET_UNIT:
                // The value must be stored as an Integer. BabyScaleCommand keeps only its low
                // byte, so 256 is sent as 0.
                return BabyScaleCommand.setUnitCommand((int) parameters.get("UNIT"));

            case BPM_GET_BATTERY_LEVEL:
                return BPMCommand.getBatteryLevelCommand();
            case BPM_GET_MODE:
                return BPMCommand.getModeCommand_BW_BT1();
            case BPM_GET_SERIAL_NUMBER:
                return BPMCommand.getSerialNumberCommand();
            case BPM_GET_SYSTEM_CLOCK:
                return BPMCommand.getSystemClockCommand_BW_BT1();
            case BPM_LAUNCH:
                return BPMCommand.launchCommand();
            case BPM_SET_MODE_MAM:
                return BPMCommand.setMAMModeCommand_BW_BT1();
            case BPM_SET_MODE_SINGLE:
                return BPMCommand.setSingleModeCommand_BW_BT1();
            case BPM_SET_SYSTEM_CLOCK:
                // The cast is to Long, not long, so the value must be stored as a Long. A missing
                // key passes null on to the builder instead of failing here.
                return BPMCommand.setSystemClockCommand_BW_BT1((Long) parameters.get("TIMESTAMP"));
            case BPM_STOP_OR_TURN_OFF:
                return BPMCommand.turnOffCommand();

            case ECG_DELETE_RECORD:
                return ECGCommand.deleteRecordCommandWithParameter(parameters);
            case ECG_EMPTY_OPERATION:
                return ECGCommand.emptyOperationCommand();
            case ECG_GET_DEVICE_INFO:
                return ECGCommand.getDeviceInfoCommand();
            case ECG_GET_RECORD:
                return ECGCommand.getRecordCommandWithParameter(parameters);
            case ECG_GET_RECORD_NUMBER:
                return ECGCommand.getRecordNumberCommand();
            case ECG_GET_RECORD_WAVE_DATA:
                return ECGCommand.getRecordWaveDataCommandWithParameter(parameters);
            case ECG_SET_DATE:
                return ECGCommand.setDateCommandWithParameter(parameters);
            case ECG_SET_TIME:
                return ECGCommand.setTimeCommandWithParameter(parameters);
            case ECG_START_REAL_TIME_MODE:
                return ECGCommand.startRealTimeModeCommand();
            case ECG_STOP_REAL_TIME_MODE:
                return ECGCommand.stopRealTimeModeCommand();

            case GLUCOMETER_CLEAN_MEMORY:
                return GlucometerCommand.cleanMemoryCommand();
            case GLUCOMETER_GET_CLOCK_TIME:
                return GlucometerCommand.getClockTimeCommand();
            case GLUCOMETER_GET_DEVICE_MODEL:
                return GlucometerCommand.getDeviceModelCommand();
            case GLUCOMETER_GET_SERIAL_NUMBER_P1:
                return GlucometerCommand.getSerialNumberCommandP1();
            case GLUCOMETER_GET_SERIAL_NUMBER_P2:
                return GlucometerCommand.getSerialNumberCommandP2();
            case GLUCOMETER_GET_STORAGE_DATA:
                return GlucometerCommand.getStorageDataCommandWithParameter(parameters);
            case GLUCOMETER_GET_STORAGE_DATA_TIME:
                return GlucometerCommand.getStorageDataTimeCommandWithParameter(parameters);
            case GLUCOMETER_GET_STORAGE_NUMBER:
                return GlucometerCommand.getStorageNumberCommand();
            case GLUCOMETER_SET_CLOCK_TIME:
                return GlucometerCommand.setClockTimeCommandWithParameter(parameters);
            case GLUCOMETER_TURN_OFF_DEVICE:
                return GlucometerCommand.turnOffDeviceCommand();

            case OXIMETER_INITIAL:
                // A copy is returned so a caller that changes its array cannot alter the constant
                // used by later calls.
                return OXIMETER_INITIAL_COMMAND.clone();

            case PEDOMETER_DELETE_DAILY_INFO:
                return PedometerCommand.deleteDailyInfoCommandWithParameter(parameters);
            case PEDOMETER_GET_ACHIEVEMENT:
                return PedometerCommand.getAchievementCommandWithParameter(parameters);
            case PEDOMETER_GET_ACTIVITY_DISTRIBUTION:
                return PedometerCommand.getActivityDistributionCommand();
            case PEDOMETER_GET_BATTERY_INFO:
                return PedometerCommand.getBatteryInfoCommand();
            case PEDOMETER_GET_CURRENT_SPORT_INFO:
                return PedometerCommand.getCurrentSportInfoCommand();
            case PEDOMETER_GET_DAILY_INFO:
                return PedometerCommand.getDailyInfoCommandWithParameter(parameters);
            case PEDOMETER_GET_DAILY_SEGMENTS:
                return PedometerCommand.getDailySegmentsCommandWithParameter(parameters);
            case PEDOMETER_GET_DRINKING_ALARM:
                return PedometerCommand.getDrinkingAlarmCommand();
            case PEDOMETER_GET_EATING_ALARM:
                return PedometerCommand.getEatingAlarmCommand(parameters);
            case PEDOMETER_GET_GOAL:
                return PedometerCommand.getGoalCommand();
            case PEDOMETER_GET_PROFILE:
                return PedometerCommand.getProfileCommand();
            case PEDOMETER_GET_RISING_ALARM:
                return PedometerCommand.getRisingAlarmCommand(parameters);
            case PEDOMETER_GET_SLEEPING_ALARM:
                return PedometerCommand.getSleepingAlarmCommand(parameters);
            case PEDOMETER_GET_SPORT_ALARM:
                return PedometerCommand.getSportAlarmCommand();
            case PEDOMETER_GET_TIME:
                return PedometerCommand.getTimeCommand();
            case PEDOMETER_RESET:
                return PedometerCommand.resetCommand();
            case PEDOMETER_SET_DRINKING_ALARM:
                return PedometerCommand.setDrinkingAlarmCommandWithParameter(parameters);
            case PEDOMETER_SET_EATING_ALARM:
                return PedometerCommand.setEatingAlarmCommandWithParameter(parameters);
            case PEDOMETER_SET_GOAL:
                return PedometerCommand.setGoalCommandWithParameter(parameters);
            case PEDOMETER_SET_PROFILE:
                return PedometerCommand.setProfileCommandWithParameter(parameters);
            case PEDOMETER_SET_RISING_ALARM:
                return PedometerCommand.setRisingAlarmCommandWithParameter(parameters);
            case PEDOMETER_SET_SLEEPING_ALARM:
                return PedometerCommand.setSleepingAlarmCommandWithParameter(parameters);
            case PEDOMETER_SET_SPORT_ALARM:
                return PedometerCommand.setSportAlarmCommandWithParameter(parameters);
            case PEDOMETER_SET_TIME:
                return PedometerCommand.setTimeCommandWithParameter(parameters);
            case PEDOMETER_START_REAL_TIME_MODE:
                return PedometerCommand.startRealTimeModeCommand();
            case PEDOMETER_STOP_REAL_TIME_MODE:
                return PedometerCommand.stopRealTimeModeCommand();

            case SCALE_V2_BIND_PROFILE:
                return ScaleV2Command.bindProfileCommandWithParameter(parameters);
            case SCALE_V2_CHOOSE_PROFILE:
                return ScaleV2Command.chooseProfileCommandWithParameter(parameters);
            case SCALE_V2_DELETE_PROFILE:
                return ScaleV2Command.deleteProfileCommandWithParameter(parameters);
            case SCALE_V2_GET_MEASUREMENT_RECORD:
                return ScaleV2Command.getMeasurementRecordCommandWithParameter(parameters);
            case SCALE_V2_GET_PROFILES:
                return ScaleV2Command.getProfilesCommandWithParameter(parameters);
            case SCALE_V2_GET_SN:
                return ScaleV2Command.getSN();
            case SCALE_V2_UPDATE_PROFILE:
                return ScaleV2Command.updateProfileCommandWithParameter(parameters);

            case TENS_CLEAN_TREATMENT_RECORD:
                return tensCommand(TENS_CLEAN_RECORD);
            case TENS_CONFIG_TREATMENT:
                // The five values go into the frame in this order, giving eight bytes: 3A 05, then
                // position, program, pain level, duration and strength, then the checksum.
                return tensCommand(TENS_CONFIG, (int) parameters.get("POSITION"), (int) parameters.get("PROGRAM"),
                        (int) parameters.get("PAIN_LEVEL"), (int) parameters.get("DURATION"), (int) parameters.get("STRENGTH"));
            case TENS_GET_DEVICE_STATE:
                return tensCommand(TENS_GET_STATE);
            case TENS_GET_TREATMENT_RECORD:
                // The record request reads its single value under the "UNIT" key, like the
                // single-value setters below.
                return tensCommand(TENS_GET_RECORD, (int) parameters.get("UNIT"));
            case TENS_OVERLOAD_ACK:
                // The Boolean becomes one data byte, 1 or 0. An acknowledgement of true gives 55
                // 01 01 57.
                return tensCommand(TENS_OVERLOAD, (boolean) parameters.get("BOOL") ? 1 : 0);
            case TENS_SET_TREATMENT_DURATION:
                return tensCommand(TENS_SET_DURATION, (int) parameters.get("UNIT"));
            case TENS_SET_TREATMENT_PAIN_LEVEL:
                return tensCommand(TENS_SET_PAIN_LEVEL, (int) parameters.get("UNIT"));
            case TENS_SET_TREATMENT_POSITION:
                return tensCommand(TENS_SET_POSITION, (int) parameters.get("UNIT"));
            case TENS_SET_TREATMENT_PROGRAM:
                return tensCommand(TENS_SET_PROGRAM, (int) parameters.get("UNIT"));
            case TENS_SET_TREATMENT_REVIEW:
                return tensCommand(TENS_SET_REVIEW, (int) parameters.get("UNIT"));
            case TENS_SET_TREATMENT_STRENGTH:
                return tensCommand(TENS_SET_STRENGTH, (int) parameters.get("UNIT"));
            case TENS_SET_TREATMENT_SUSPENSION:
                return tensCommand(TENS_SET_SUSPENSION, (boolean) parameters.get("BOOL") ? 1 : 0);
            case TENS_START_TREATMENT:
                // Commands without values still get a length byte of 0. Start gives 39 00 39.
                return tensCommand(TENS_START);
            case TENS_STOP_TREATMENT:
                // Stop carries two values, duration and then strength, so its frame is five bytes
                // long.
                return tensCommand(TENS_STOP, (int) parameters.get("DURATION"), (int) parameters.get("STRENGTH"));
            case TENS_SYNCHRONY_WAVE:
                return tensCommand(TENS_SYNCHRONY);

            case THERMOMETER_GET_BATTERY_LEVEL:
                return ThermometerCommand.getBatteryLevelCommand();
            case THERMOMETER_GET_SN:
                return ThermometerCommand.getSNCommand();

            default:
                // Commands without a case here, including the PFE ones and SCALE_V2_SET_SN, give
                // null, so callers must check before writing.
                return null;
        }
    }

    /**
     * TENS frame: the code, the number of data bytes, one byte per value (low 8 bits), then the
     * low byte of the sum of all bytes before it. Setting strength 12 gives 31 01 0C 3E.
     */
    private static byte[] tensCommand(byte code, int... values) {
        // One byte each for the code, the count and the checksum, plus one per value. Five values
        // give eight bytes.
        byte[] command = new byte[values.length + 3];
        command[0] = code;
        // The count is stored as a single byte; getCommand passes at most five values.
        command[1] = (byte) values.length;
        for (int i = 0; i < values.length; i++) {
            // Only the low 8 bits of each value are kept, so 300 is sent as 0x2C.
            command[i + 2] = (byte) values[i];
        }
        int checksum = 0;
        // Each byte is masked with 0xFF because Java bytes are signed. Without the mask, 0xB0
        // would add -80 instead of 176. The loop stops before the last slot, which is still zero
        // and will hold the checksum.
        for (int i = 0; i < command.length - 1; i++) {
            checksum += command[i] & 0xFF;
        }
        // Only the low byte of the sum is kept. For example, a sum of 0x12C is written as 0x2C.
        command[command.length - 1] = (byte) checksum;
        return command;
    }
}

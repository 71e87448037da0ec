/*
 * Builds fixed 16-byte command frames for a pedometer. Byte 0 is an opcode from the constants
 * below, the middle bytes carry parameters, and byte 15 is a checksum. Builders that take
 * parameters read one value from the caller's HashMap under a fixed key ("PROFILE", "TIMESTAMP",
 * "UNIT" or "ALARM"), lay out 15 bytes and pass them to commandWithChecksum. Builders without
 * parameters return literal frames whose last byte repeats the opcode, which equals the checksum
 * because every other byte is zero. Every method is static and the class holds no mutable state,
 * so nothing here depends on the order of calls.
 */
package prideno.fr.bleframework.command;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerProfileData;
import prideno.fr.bleframework.tool.Tool;

public class PedometerCommand
{
    /**
     * Opcodes placed at index 0 of each frame. For profile, time and goal, the read opcode is the
     * write opcode plus 0x40 (2 and 66, 1 and 65, 11 and 75).
     */
    public static final byte SET_PROFILE_PREFIX = 2;
    public static final byte GET_PROFILE_PREFIX = 66;
    public static final byte SET_TIME_PREFIX = 1;
    public static final byte GET_TIME_PREFIX = 65;
    public static final byte DELETE_DAILY_INFO_PREFIX = 4;
    public static final byte PEDO_RESET_PREFIX = 18;
    public static final byte START_REAL_TIME_MODE_PREFIX = 9;
    public static final byte STOP_REAL_TIME_MODE_PREFIX = 10;
    public static final byte GET_BATTERY_INFO_PREFIX = 19;
    public static final byte SET_GOAL_PREFIX = 11;
    public static final byte GET_GOAL_PREFIX = 75;
    public static final byte GET_CURRENT_SPORT_INFO_PREFIX = 72;
    public static final byte GET_ACTIVITY_DISTRIBUTION_PREFIX = 70;
    public static final byte SET_SPORT_ALARM_PREFIX = 37;
    public static final byte GET_SPORT_ALARM_PREFIX = 38;
    public static final byte SET_DRINKING_ALARM_PREFIX = 87;
    public static final byte GET_DRINKING_ALARM_PREFIX = 88;
    public static final byte SET_EATING_ALARM_PREFIX = 93;
    public static final byte GET_EATING_ALARM_PREFIX = 94;
    public static final byte SET_SLEEPING_ALARM_PREFIX = 91;
    public static final byte GET_SLEEPING_ALARM_PREFIX = 92;
    public static final byte SET_RISING_ALARM_PREFIX = 89;
    public static final byte GET_RISING_ALARM_PREFIX = 90;
    public static final byte GET_DAILY_SEGMENTS_PREFIX = 67;
    public static final byte GET_DAILY_INFO_PREFIX = 7;
    public static final byte GET_ACHIEVEMENT_PREFIX = 8;
    /**
     * Each _KO_ constant is its plain counterpart with bit 0x80 set, for example 0x02 | 0x80 =
     * 0x82 and 0x42 | 0x80 = 0xc2.
     */
    public static final byte SET_PROFILE_KO_PREFIX = (byte) 0x82;
    public static final byte GET_PROFILE_KO_PREFIX = (byte) 0xc2;
    public static final byte SET_TIME_KO_PREFIX = (byte) 0x81;
    public static final byte GET_TIME_KO_PREFIX = (byte) 0xc1;
    public static final byte PEDO_RESET_KO_PREFIX = (byte) 0x92;
    public static final byte DELETE_DAILY_INFO_KO_PREFIX = (byte) 0x84;
    public static final byte START_REAL_TIME_MODE_KO_PREFIX = (byte) 0x89;
    public static final byte STOP_REAL_TIME_MODE_KO_PREFIX = (byte) 0x8a;
    public static final byte GET_BATTERY_INFO_KO_PREFIX = (byte) 0x93;
    public static final byte SET_GOAL_KO_PREFIX = (byte) 0x8b;
    public static final byte GET_GOAL_KO_PREFIX = (byte) 0xcb;
    public static final byte GET_CURRENT_SPORT_INFO_KO_PREFIX = (byte) 0xc8;
    public static final byte GET_ACTIVITY_DISTRIBUTION_KO_PREFIX = (byte) 0xc6;
    public static final byte SET_SPORT_ALARM_KO_PREFIX = (byte) 0xa5;
    public static final byte GET_SPORT_ALARM_KO_PREFIX = (byte) 0xa6;
    public static final byte SET_DRINKING_ALARM_KO_PREFIX = (byte) 0xd7;
    public static final byte GET_DRINKING_ALARM_KO_PREFIX = (byte) 0xd8;
    public static final byte SET_EATING_ALARM_KO_PREFIX = (byte) 0xdd;
    public static final byte GET_EATING_ALARM_KO_PREFIX = (byte) 0xde;
    public static final byte SET_SLEEPING_ALARM_KO_PREFIX = (byte) 0xdb;
    public static final byte GET_SLEEPING_ALARM_KO_PREFIX = (byte) 0xdc;
    public static final byte SET_RISING_ALARM_KO_PREFIX = (byte) 0xd9;
    public static final byte GET_RISING_ALARM_KO_PREFIX = (byte) 0xda;
    public static final byte GET_DAILY_SEGMENTS_KO_PREFIX = (byte) 0xc3;
    public static final byte GET_DAILY_INFO_KO_PREFIX = (byte) 0x87;
    public static final byte GET_ACHIEVEMENT_KO_PREFIX = (byte) 0x88;

    // Appends as 16th byte the low byte of the unsigned sum of the 15 command bytes
    private static byte[] commandWithChecksum(byte[] command)
    {
        // Every byte of the input goes through Tool.uint before being added. The int accumulator
        // keeps the full sum, and only its low 8 bits survive the final mask.
        int checksum = 0;
        for(byte aCommand : command)
            checksum += Tool.uint(aCommand);
        // The copy reads indices 0 to 14, so an input shorter than 15 bytes throws
        // ArrayIndexOutOfBoundsException. Each builder in this class passes exactly 15.
        return new byte[] {
            command[0], command[1], command[2], command[3], command[4], command[5], command[6], command[7],
            command[8], command[9], command[10], command[11], command[12], command[13], command[14], (byte)(checksum & 0xff)
        };
    }

    public static byte[] setProfileCommandWithParameter(HashMap<String, Object> parameter)
    {
        // A missing "PROFILE" entry yields null and a NullPointerException at the first getter. An
        // entry of another type throws ClassCastException.
        PedometerProfileData profile = (PedometerProfileData) parameter.get("PROFILE");
        // Gender, age, height, weight and step length take one byte each at indices 1 to 5. The
        // cast keeps only the low 8 bits, so a height of 180 goes out as 0xB4 and values above 255
        // wrap.
        byte[] command = new byte[] {SET_PROFILE_PREFIX, (byte) profile.getGender(), (byte) profile.getAge(),
            (byte)profile.getHeight(), (byte)profile.getWeight(), (byte)profile.getStepLength(), 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return commandWithChecksum(command);
    }

    public static byte[] getProfileCommand()
    {
        // With all other bytes zero, the checksum is the opcode itself: 66 & 0xff = 66, so the
        // literal ends with GET_PROFILE_PREFIX.
        return new byte[] {GET_PROFILE_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, GET_PROFILE_PREFIX};
    }

    public static byte[] setTimeCommandWithParameter(HashMap<String, Object> parameter)
    {
        // Unboxing the Long throws NullPointerException when "TIMESTAMP" is absent. Date reads the
        // value as milliseconds since the epoch.
        long timeStamp = (Long) parameter.get("TIMESTAMP");
        Date date = new Date(timeStamp);
        // Calendar.getInstance uses the default time zone, so the fields sent are local wall-clock
        // values, not UTC.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The year is sent as its offset from 2000. Calendar.MONTH is zero-based, hence the +1 so
        // that January goes out as 1. Each field passes through Tool.bcdToHex before the byte
        // cast, and indices 7 to 14 stay zero.
        byte[] command = new byte[] {SET_TIME_PREFIX,
            (byte) Tool.bcdToHex(calendar.get(Calendar.YEAR) - 2000),
            (byte) Tool.bcdToHex(calendar.get(Calendar.MONTH)+1),
            (byte) Tool.bcdToHex(calendar.get(Calendar.DAY_OF_MONTH)),
            (byte) Tool.bcdToHex(calendar.get(Calendar.HOUR_OF_DAY)),
            (byte) Tool.bcdToHex(calendar.get(Calendar.MINUTE)),
            (byte) Tool.bcdToHex(calendar.get(Calendar.SECOND)),
            0, 0, 0, 0, 0, 0, 0, 0};
        return commandWithChecksum(command);
    }

    public static byte[] getTimeCommand()
    {
        // Literal frame: the trailing 65 is the checksum of the opcode alone.
        return new byte[] {GET_TIME_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, GET_TIME_PREFIX};
    }

    public static byte[] deleteDailyInfoCommandWithParameter(HashMap<String, Object> parameter)
    {
        // The Integer under "UNIT" is unboxed, throwing NullPointerException if it is absent, and
        // then narrowed to its low byte at index 1.
        byte[] command = new byte[] {DELETE_DAILY_INFO_PREFIX, (byte)((int) parameter.get("UNIT")),
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return commandWithChecksum(command);
    }

    public static byte[] resetCommand()
    {
        // Same literal pattern: the opcode at both ends with zeros between.
        return new byte[] {PEDO_RESET_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, PEDO_RESET_PREFIX};
    }

    public static byte[] startRealTimeModeCommand()
    {
        // The start and stop frames differ only in opcode, and each repeats its opcode as the
        // checksum.
        return new byte[] {START_REAL_TIME_MODE_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, START_REAL_TIME_MODE_PREFIX};
    }

    public static byte[] stopRealTimeModeCommand()
    {
        return new byte[] {STOP_REAL_TIME_MODE_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, STOP_REAL_TIME_MODE_PREFIX};
    }

    public static byte[] getBatteryInfoCommand()
    {
        // Literal frame for battery info; the trailing byte is the opcode for the same checksum
        // reason.
        return new byte[] {GET_BATTERY_INFO_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, GET_BATTERY_INFO_PREFIX};
    }

    public static byte[] setGoalCommandWithParameter(HashMap<String, Object> parameter)
    {
        // Unboxing throws NullPointerException if "UNIT" is missing; here that key holds the goal
        // value.
        int goal = (int) parameter.get("UNIT");
        // The goal is split big-endian over indices 1 to 3, so 10000 = 0x002710 gives 0x00, 0x27,
        // 0x10, and the checksum is 11 + 0 + 39 + 16 = 66. Bits above the 24th are dropped, so
        // goals of 16777216 or more wrap.
        byte[] command = new byte[] {
            SET_GOAL_PREFIX,
            (byte)((goal >> 16) & 0xff),
            (byte)((goal >> 8) & 0xff),
            (byte)(goal & 0xff),
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return commandWithChecksum(command);
    }

    public static byte[] getGoalCommand()
    {
        // Literal read frames for goal, current sport info and activity distribution follow the
        // opcode-as-checksum pattern.
        return new byte[] {GET_GOAL_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, GET_GOAL_PREFIX};
    }

    public static byte[] getCurrentSportInfoCommand()
    {
        return new byte[] {GET_CURRENT_SPORT_INFO_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, GET_CURRENT_SPORT_INFO_PREFIX};
    }

    public static byte[] getActivityDistributionCommand()
    {
        return new byte[] {GET_ACTIVITY_DISTRIBUTION_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, GET_ACTIVITY_DISTRIBUTION_PREFIX};
    }

    public static byte[] setSportAlarmCommandWithParameter(HashMap<String, Object> parameter)
    {
        // A missing "ALARM" entry gives a NullPointerException at the first getter.
        PedometerAlarm alarm = (PedometerAlarm) parameter.get("ALARM");
        // Layout: start hour and minute at indices 1 to 2 and end hour and minute at 3 to 4, each
        // through Tool.bcdToHex. The week flag byte sits as given at 5, the low byte of the repeat
        // period at 6, and zeros follow.
        byte[] command = new byte[] {SET_SPORT_ALARM_PREFIX,
            (byte) Tool.bcdToHex(alarm.getStartHour()),
            (byte) Tool.bcdToHex(alarm.getStartMinute()),
            (byte) Tool.bcdToHex(alarm.getEndHour()),
            (byte) Tool.bcdToHex(alarm.getEndMinute()),
            alarm.getWeekFlag(),
            (byte) alarm.getRepeatPeriod(),
            0, 0, 0, 0, 0, 0, 0, 0};
        return commandWithChecksum(command);
    }

    public static byte[] getSportAlarmCommand()
    {
        // The sport alarm read frame takes no index, unlike the eating, sleeping and rising reads
        // below.
        return new byte[] {GET_SPORT_ALARM_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, GET_SPORT_ALARM_PREFIX};
    }

    public static byte[] setDrinkingAlarmCommandWithParameter(HashMap<String, Object> parameter)
    {
        PedometerAlarm alarm = (PedometerAlarm) parameter.get("ALARM");
        // Same layout as the sport alarm frame; only the opcode differs.
        byte[] command = new byte[] {SET_DRINKING_ALARM_PREFIX,
            (byte)Tool.bcdToHex(alarm.getStartHour()),
            (byte)Tool.bcdToHex(alarm.getStartMinute()),
            (byte)Tool.bcdToHex(alarm.getEndHour()),
            (byte)Tool.bcdToHex(alarm.getEndMinute()),
            alarm.getWeekFlag(),
            (byte)alarm.getRepeatPeriod(),
            0, 0, 0, 0, 0, 0, 0, 0};
        return commandWithChecksum(command);
    }

    public static byte[] getDrinkingAlarmCommand()
    {
        return new byte[] {GET_DRINKING_ALARM_PREFIX, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, GET_DRINKING_ALARM_PREFIX};
    }

    public static byte[] setEatingAlarmCommandWithParameter(HashMap<String, Object> parameter)
    {
        PedometerAlarm alarm = (PedometerAlarm) parameter.get("ALARM");
        // Unlike the sport and drinking frames, this one has no end time. It holds the index, a
        // 1/0 general switch and the start hour and minute, then seven 1/0 day flags from Sunday
        // at index 5 to Saturday at index 11, with three zeros filling the 15 bytes.
        byte[] command = new byte[] {
            SET_EATING_ALARM_PREFIX,
            (byte)alarm.getIndex(),
            (byte)(alarm.isGeneralEnable() ? 1 : 0),
            (byte)Tool.bcdToHex(alarm.getStartHour()),
            (byte)Tool.bcdToHex(alarm.getStartMinute()),
            (byte)(alarm.isSundayEnable() ? 1 : 0),
            (byte)(alarm.isMondayEnable() ? 1 : 0),
            (byte)(alarm.isTuesDayEnable() ? 1 : 0),
            (byte)(alarm.isWednesdayEnable() ? 1 : 0),
            (byte)(alarm.isThursdayEnable() ? 1 : 0),
            (byte)(alarm.isFridayEnable() ? 1 : 0),
            (byte)(alarm.isSaturdayEnable() ? 1 : 0),
            0, 0, 0
        };
        return commandWithChecksum(command);
    }

    public static byte[] getEatingAlarmCommand(HashMap<String, Object> parameter)
    {
        // The "UNIT" value goes at index 1 and the rest stays zero, so unit 2 gives checksum 94 +
        // 2 = 96.
        byte[] command = new byte[] {GET_EATING_ALARM_PREFIX, (byte) ((int) parameter.get("UNIT")),
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return commandWithChecksum(command);
    }

    public static byte[] setSleepingAlarmCommandWithParameter(HashMap<String, Object> parameter)
    {
        PedometerAlarm alarm = (PedometerAlarm) parameter.get("ALARM");
        // Byte for byte the eating alarm layout, with the sleeping alarm opcode.
        byte[] command = new byte[] {SET_SLEEPING_ALARM_PREFIX,
            (byte) alarm.getIndex(),
            (byte)(alarm.isGeneralEnable() ? 1 : 0),
            (byte)Tool.bcdToHex(alarm.getStartHour()),
            (byte)Tool.bcdToHex(alarm.getStartMinute()),
            (byte)(alarm.isSundayEnable() ? 1 : 0),
            (byte)(alarm.isMondayEnable() ? 1 : 0),
            (byte)(alarm.isTuesDayEnable() ? 1 : 0),
            (byte)(alarm.isWednesdayEnable() ? 1 : 0),
            (byte)(alarm.isThursdayEnable() ? 1 : 0),
            (byte)(alarm.isFridayEnable() ? 1 : 0),
            (byte)(alarm.isSaturdayEnable() ? 1 : 0),
            0, 0, 0
        };
        return commandWithChecksum(command);
    }

    public static byte[] getSleepingAlarmCommand(HashMap<String, Object> parameter)
    {
        // One-parameter read like getEatingAlarmCommand; unit 1 gives checksum 92 + 1 = 93.
        byte[] command = new byte[] {GET_SLEEPING_ALARM_PREFIX,
            (byte) ((int) parameter.get("UNIT")),
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return commandWithChecksum(command);
    }

    public static byte[] setRisingAlarmCommandWithParameter(HashMap<String, Object> parameter)
    {
        PedometerAlarm alarm = (PedometerAlarm) parameter.get("ALARM");
        // Again the eating alarm layout, with the rising alarm opcode.
        byte[] command = new byte[] {
            SET_RISING_ALARM_PREFIX,
            (byte)alarm.getIndex(),
            (byte)(alarm.isGeneralEnable() ? 1 : 0),
            (byte)Tool.bcdToHex(alarm.getStartHour()),
            (byte)Tool.bcdToHex(alarm.getStartMinute()),
            (byte)(alarm.isSundayEnable() ? 1 : 0),
            (byte)(alarm.isMondayEnable() ? 1 : 0),
            (byte)(alarm.isTuesDayEnable() ? 1 : 0),
            (byte)(alarm.isWednesdayEnable() ? 1 : 0),
            (byte)(alarm.isThursdayEnable() ? 1 : 0),
            (byte)(alarm.isFridayEnable() ? 1 : 0),
            (byte)(alarm.isSaturdayEnable() ? 1 : 0),
            0, 0, 0
        };
        return commandWithChecksum(command);
    }

    public static byte[] getRisingAlarmCommand(HashMap<String, Object> parameter)
    {
        // Same one-parameter read frame; unit 0 reduces to the literal pattern, with checksum 90.
        byte[] command = new byte[] {GET_RISING_ALARM_PREFIX,
            (byte) ((int) parameter.get("UNIT")),
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return commandWithChecksum(command);
    }

    public static byte[] getDailySegmentsCommandWithParameter(HashMap<String, Object> parameter)
    {
        // The "UNIT" byte at index 1 selects what is requested. Its value is narrowed to 8 bits,
        // so 256 would go out as 0.
        byte[] command = new byte[] {GET_DAILY_SEGMENTS_PREFIX, (byte) ((int) parameter.get("UNIT")),
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return commandWithChecksum(command);
    }

    public static byte[] getDailyInfoCommandWithParameter(HashMap<String, Object> parameter)
    {
        // Same one-parameter frame with the daily info opcode; unit 3 gives checksum 7 + 3 = 10.
        byte[] command = new byte[] {GET_DAILY_INFO_PREFIX, (byte) ((int) parameter.get("UNIT")),
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return commandWithChecksum(command);
    }

    public static byte[] getAchievementCommandWithParameter(HashMap<String, Object> parameter)
    {
        // Same one-parameter frame with the achievement opcode; a missing "UNIT" entry throws
        // NullPointerException on unboxing.
        byte[] command = new byte[] {GET_ACHIEVEMENT_PREFIX, (byte) ((int) parameter.get("UNIT")),
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return commandWithChecksum(command);
    }
}

/*
 * Callbacks come in pairs per setting, a set callback reporting only success and a get callback
 * also carrying the decoded value. A subclass overrides just the replies it handles.
 */
package prideno.fr.bleframework.device.pedometer.pedometer;

import prideno.fr.bleframework.data.pedometer.common.PedometerSleepData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportData;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAchievement;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerDailyInfo;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerDailySegment;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerProfileData;

/**
 * Replies of the pedometer, one callback per command, called from the connection thread. success
 * is false when the device answered with the error form of the command; the data is then null or
 * 0. Every callback does nothing until overridden.
 */
public abstract class PedometerGATTCallback {

    public void onSetTime(boolean success) {
    }

    /**
     * The time comes as a long next to the success flag; 0 when success is false.
     */
    public void onGetTime(boolean success, long timestamp) {
    }

    public void onSetProfile(boolean success) {
    }

    public void onGetProfile(boolean success, PedometerProfileData profileData) {
    }

    public void onGetDailySegment(boolean success, PedometerDailySegment dailySegment) {
    }

    /**
     * Sport and sleep data of a reply arrive together in one call.
     */
    public void onGetDailyData(boolean success, PedometerSportData sportData, PedometerSleepData sleepData) {
    }

    /**
     * Boxed Boolean array, one flag per slot of the distribution.
     */
    public void onGetActivityDistribution(boolean success, Boolean[] activityDistribution) {
    }

    public void onGetDailyInfo(boolean success, PedometerDailyInfo dailyInfo) {
    }

    public void onGetAchievement(boolean success, PedometerAchievement achievement) {
    }

    public void onSetGoal(boolean success) {
    }

    public void onGetGoal(boolean success, int goal) {
    }

    /**
     * Five counters of real-time mode arrive in one call; onStopRealTimeMode reports the end of
     * that mode.
     */
    public void onGetPedometerRealTimeInfo(boolean success, long step, long aerobicStep, long calorie, long distance, long totalTime) {
    }

    public void onStopRealTimeMode(boolean success) {
    }

    public void onGetBatteryLevel(boolean success, int level) {
    }

    /**
     * Sport, drinking, rising, sleeping and eating alarms each have a set and get pair and share
     * the PedometerAlarm type.
     */
    public void onSetSportAlarm(boolean success) {
    }

    public void onGetSportAlarm(boolean success, PedometerAlarm alarm) {
    }

    public void onSetDrinkingAlarm(boolean success) {
    }

    public void onGetDrinkingAlarm(boolean success, PedometerAlarm alarm) {
    }

    public void onSetRisingAlarm(boolean success) {
    }

    public void onGetRisingAlarm(boolean success, PedometerAlarm alarm) {
    }

    public void onSetSleepingAlarm(boolean success) {
    }

    public void onGetSleepingAlarm(boolean success, PedometerAlarm alarm) {
    }

    public void onSetEatingAlarm(boolean success) {
    }

    public void onGetEatingAlarm(boolean success, PedometerAlarm alarm) {
    }
}

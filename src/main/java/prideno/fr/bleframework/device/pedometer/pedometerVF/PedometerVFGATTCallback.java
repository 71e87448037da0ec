package prideno.fr.bleframework.device.pedometer.pedometerVF;

import prideno.fr.bleframework.data.pedometer.common.PedometerSleepData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportData;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFBatteryInfo;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRData;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRMode;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFMetric;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFRealTimeData;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFSedentaryAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFUserProfile;

/**
 * Replies and events of the VF band, decoded by PedometerVFDataReceiver and called on the
 * connection thread. Every callback does nothing until overridden.
 */
public abstract class PedometerVFGATTCallback {

    public void onBindDevice(boolean success) {
    }

    public void onUnbindDevice(boolean success) {
    }

    public void onGetBatteryInfo(PedometerVFBatteryInfo batteryInfo) {
    }

    public void onGetMetric(PedometerVFMetric metric) {
    }

    public void onSetMetric(boolean success) {
    }

    public void onGetUserProfile(PedometerVFUserProfile userProfile) {
    }

    public void onSetProfile(boolean success) {
    }

    public void onSetSystemClock(boolean success) {
    }

    public void onGetHRMode(PedometerVFHRMode hrMode) {
    }

    public void onSetHRMode(boolean success) {
    }

    public void onGetAlarm(PedometerVFAlarm alarm) {
    }

    public void onSetAlarm(boolean success) {
    }

    public void onGetSedentaryAlarm(PedometerVFSedentaryAlarm alarm) {
    }

    public void onSetSedentaryAlarm(boolean success) {
    }

    public void onGetRealTimeData(PedometerVFRealTimeData data) {
    }

    /**
     * The band asks the phone to make itself heard.
     */
    public void onRequireFindPhone() {
    }

    /**
     * Called for each packet of a day, with the day as received so far; isLast is true on the
     * day's last packet. A day without data comes with no item.
     */
    public void onGetTodayActivityData(PedometerSportData data, boolean isLast) {
    }

    public void onGetHistoryActivityData(PedometerSportData data, boolean isLast) {
    }

    public void onGetTodaySleepData(PedometerSleepData data, boolean isLast) {
    }

    public void onGetHistorySleepData(PedometerSleepData data, boolean isLast) {
    }

    public void onGetTodayHRData(PedometerVFHRData data, boolean isLast) {
    }

    public void onGetHistoryHRData(PedometerVFHRData data, boolean isLast) {
    }

    /**
     * The band has sent all the history of one kind.
     */
    public void onSetSynchronisationActivityHistoryEnd(boolean success) {
    }

    public void onSetSynchronisationSleepHistoryEnd(boolean success) {
    }

    public void onSetSynchronisationHRHistoryEnd(boolean success) {
    }
}

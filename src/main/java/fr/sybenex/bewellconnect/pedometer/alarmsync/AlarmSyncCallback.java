/*
 * Receives either the converted sedentary alarm and three regular alarms, or the failure.
 */
package fr.sybenex.bewellconnect.pedometer.alarmsync;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;

public interface AlarmSyncCallback {

    void onAlarmsLoaded(PedometerAlarm sedentaryAlarm, PedometerAlarm[] alarms);

    void onFail(Exception e);

}

/*
 * Receives AlarmSyncManager.getAll's result: the sedentary alarm converted to PedometerAlarm plus
 * the kept device alarms, or the failure.
 */
package fr.sybenex.bewellconnect.pedometer.alarmsync2;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;

public interface AlarmSyncCallback {

	void onAlarmsLoaded(PedometerAlarm sedentary, PedometerVFAlarm[] alarms);

	void onFail(Exception e);
}

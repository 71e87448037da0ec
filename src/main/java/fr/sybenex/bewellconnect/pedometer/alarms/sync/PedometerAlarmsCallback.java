package fr.sybenex.bewellconnect.pedometer.alarms.sync;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;

/**
 * Receives the result of PedometerSyncManager.getAll: sport and drinking alarms plus three-slot
 * rising, sleeping and eating arrays, or the failure.
 */
public interface PedometerAlarmsCallback {

  void onAlarmsLoaded(PedometerAlarm sportAlarm, PedometerAlarm drinkingAlarm, PedometerAlarm[] risingAlarms,
                      PedometerAlarm[] sleepingAlarms, PedometerAlarm[] eatingAlarms);

  void onFail(Exception ex);

}

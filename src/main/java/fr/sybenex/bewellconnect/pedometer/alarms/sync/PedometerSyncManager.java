/*
 * Runs the pedometer alarm reads and writes as a queue of actions, one at a time. getAll and
 * saveAll each empty the shared queue, cancel the previous run, build a fresh listener and enqueue
 * their steps. Each step's onSuccess then polls and executes the next. When the queue is empty,
 * the result is posted on the main looper. A step that throws on execute, or a listener failure,
 * ends the run through the callback's onFail without starting further steps.
 */
package fr.sybenex.bewellconnect.pedometer.alarms.sync;

import android.os.Handler;
import android.os.Looper;

import com.dralerio.utils.Logs;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.internal.util.SynchronizedQueue;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;
import prideno.fr.bleframework.device.pedometer.pedometer.Pedometer;

//runs the pedometer alarm requests one after another
public final class PedometerSyncManager {

  private static final String TAG = "c";

  private Pedometer pedometer;
  /**
   * Main-looper handler, so both final callbacks run on the UI thread whatever thread delivered
   * the last answer.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Steps not yet started, taken from the head by poll; a step is removed before it executes.
   */
  private Queue<PedometerAction> pending = new SynchronizedQueue<>();
  /**
   * Set when the stop request is sent and never reset, so later getAll calls on this manager skip
   * the stop step.
   */
  private boolean realTimeStopped = false;
  /**
   * Checked on every success before advancing. getAll and saveAll set the previous run's flag and
   * replace it with a fresh one when they start.
   */
  private AtomicBoolean cancelled = new AtomicBoolean(false);
  /**
   * Listener of the latest run; every command of that run was built with it, and its onSuccess
   * advances the queue unless the run was cancelled.
   */
  private PedometerAction.ActionListener listener;
  private PedometerAlarmsCallback callback;
  private SyncCallback saveCallback;
  /**
   * Rebuilt empty by each getAll; the onAlarmReceived overrides write into whichever holder this
   * field references when the answer arrives.
   */
  private PedometerAlarmCommand.AlarmsHolder alarms;

  public PedometerSyncManager(Pedometer pedometer) {
    this.pedometer = pedometer;
  }

  /**
   * Starts the next step, or, when none remain, posts onAlarmsLoaded with the rising, sleeping and
   * eating alarms packed into three-element arrays in slot order. An exception from execute, such
   * as a disconnected or syncing pedometer, goes straight to the current callback on the calling
   * thread.
   */
  private void continueGetAll() {
    PedometerAction action = pending.poll();
    if(action != null) {
      try {
        action.execute();
      }
      catch(Exception ex) {
        callback.onFail(ex);
      }
    }
    else {
      //done
      handler.post(new Runnable() {
        @Override
        public void run() {
          callback.onAlarmsLoaded(alarms.sportAlarm, alarms.drinkingAlarm, new PedometerAlarm[] {alarms.risingAlarm0, alarms.risingAlarm1, alarms.risingAlarm2},
                  new PedometerAlarm[] {alarms.sleepingAlarm0, alarms.sleepingAlarm1, alarms.sleepingAlarm2}, new PedometerAlarm[] {alarms.eatingAlarm0,
                  alarms.eatingAlarm1, alarms.eatingAlarm2});
        }
      });

    }
  }

  /**
   * Same stepping as continueGetAll, for writes: completion posts onSuccess, while an exception
   * from execute reaches saveCallback.onFail directly.
   */
  private void continueSaveAll() {
    PedometerAction action = pending.poll();
    if(action != null) {
      try {
        action.execute();
      }
      catch(Exception ex) {
        saveCallback.onFail(ex);
      }
    }
    else {
      //done
      handler.post(new Runnable() {
        @Override
        public void run() {
          saveCallback.onSuccess();
        }
      });
    }
  }

  /**
   * Drops the remaining steps and marks the current run cancelled so its next success does not
   * advance; a request already sent can still answer, and failures are still reported.
   */
  public void cancelPendingRequests()
  {
    Logs.d(TAG, "cancelPendingRequests()");
    pending.clear();
    cancelled.set(true);
  }

  public void getAll(final PedometerAlarmsCallback alarmsCallback)
  {
    Logs.d(TAG, "getAll()");

    alarms = new PedometerAlarmCommand.AlarmsHolder();

    // Per-run flag captured by this listener; replacing the field later leaves this run's flag in
    // place, so cancelling affects only the run it belongs to.
    final AtomicBoolean runCancelled = new AtomicBoolean(false);
    listener = new PedometerAction.ActionListener() {
      @Override
      public void onSuccess() {
        if(!runCancelled.get())
          continueGetAll();
      }

      @Override
      public void onFail(Exception ex) {
        alarmsCallback.onFail(ex);
      }
    };

    //reset
    this.callback = alarmsCallback;
    pending.clear();
    // Marks the previous run cancelled before swapping in the new flag; doing it after would set
    // the new run's flag and stop it from advancing.
    cancelled.set(true);
    cancelled = runCancelled;

    // The first getAll on a manager adds a stop-real-time step, giving twelve steps; later calls
    // on the same manager queue only the eleven reads.
    if(!realTimeStopped) {
      pending.add(new PedometerAlarmCommand(pedometer, listener, "stopRealTimeMode") {
        @Override
        public void sendRequest() {
          pedometer.stopRealTimeMode();
          realTimeStopped = true;
        }
      });
    }

    // Read order is sport, drinking, rising 0 to 2, sleeping 0 to 2, then eating 0 to 2.
    pending.add(new PedometerAlarmCommand(pedometer, listener, "getSportAlarm") {
      @Override
      public void sendRequest() {
        pedometer.getSportAlarm();
      }

      @Override
      public void onAlarmReceived(PedometerAlarm alarm) {
        alarms.sportAlarm = alarm;
      }
    });

    pending.add(new PedometerAlarmCommand(pedometer, listener, "getDrinkingAlarm"){
      @Override
      public void sendRequest() {
        pedometer.getDrinkingAlarm();
      }

      @Override
      public void onAlarmReceived(PedometerAlarm alarm) {
        alarms.drinkingAlarm = alarm;
      }
    });

    pending.add(new PedometerAlarmCommand(pedometer, listener, "getRisingAlarm0"){
      @Override
      public void sendRequest() {
        pedometer.getRisingAlarm(0);
      }

      @Override
      public void onAlarmReceived(PedometerAlarm alarm) {
        alarms.risingAlarm0 = alarm;
      }
    });

    pending.add(new PedometerAlarmCommand(pedometer, listener, "getRisingAlarm1"){
      @Override
      public void sendRequest() {
        pedometer.getRisingAlarm(1);
      }

      @Override
      public void onAlarmReceived(PedometerAlarm alarm) {
        alarms.risingAlarm1 = alarm;
      }
    });

    pending.add(new PedometerAlarmCommand(pedometer, listener, "getRisingAlarm2"){
      @Override
      public void sendRequest() {
        pedometer.getRisingAlarm(2);
      }

      @Override
      public void onAlarmReceived(PedometerAlarm alarm) {
        alarms.risingAlarm2 = alarm;
      }
    });

    pending.add(new PedometerAlarmCommand(pedometer, listener, "getSleepingAlarm0"){
      @Override
      public void sendRequest() {
        pedometer.getSleepingAlarm(0);
      }

      @Override
      public void onAlarmReceived(PedometerAlarm alarm) {
        alarms.sleepingAlarm0 = alarm;
      }
    });

    pending.add(new PedometerAlarmCommand(pedometer, listener, "getSleepingAlarm1"){
      @Override
      public void sendRequest() {
        pedometer.getSleepingAlarm(1);
      }

      @Override
      public void onAlarmReceived(PedometerAlarm alarm) {
        alarms.sleepingAlarm1 = alarm;
      }
    });

    pending.add(new PedometerAlarmCommand(pedometer, listener, "getSleepingAlarm2"){
      @Override
      public void sendRequest() {
        pedometer.getSleepingAlarm(2);
      }

      @Override
      public void onAlarmReceived(PedometerAlarm alarm) {
        alarms.sleepingAlarm2 = alarm;
      }
    });

    pending.add(new PedometerAlarmCommand(pedometer, listener, "getEatingAlarm0"){
      @Override
      public void sendRequest() {
        pedometer.getEatingAlarm(0);
      }

      @Override
      public void onAlarmReceived(PedometerAlarm alarm) {
        alarms.eatingAlarm0 = alarm;
      }
    });

    pending.add(new PedometerAlarmCommand(pedometer, listener, "getEatingAlarm1"){
      @Override
      public void sendRequest() {
        pedometer.getEatingAlarm(1);
      }

      @Override
      public void onAlarmReceived(PedometerAlarm alarm) {
        alarms.eatingAlarm1 = alarm;
      }
    });

    pending.add(new PedometerAlarmCommand(pedometer, listener, "getEatingAlarm2"){
      @Override
      public void sendRequest() {
        pedometer.getEatingAlarm(2);
      }

      @Override
      public void onAlarmReceived(PedometerAlarm alarm) {
        alarms.eatingAlarm2 = alarm;
      }
    });

    try {
      // Only the first step starts here; every later one is started from the listener's onSuccess
      // after the previous answer.
      continueGetAll();
    }
    catch(Exception ex) {
      alarmsCallback.onFail(ex);
    }
  }

  /**
   * Writes the eleven alarms in the same order getAll reads them. Array slots 0 to 2 are read
   * only when each step runs, so a short array throws at that step rather than here.
   */
  public void saveAll(final PedometerAlarm sportAlarm, final PedometerAlarm drinkingAlarm, final PedometerAlarm[] risingAlarms,
                       final PedometerAlarm[] sleepingAlarms, final PedometerAlarm[] eatingAlarms, final SyncCallback callback)
  {
    Logs.d(TAG, "saveAll()");

    final AtomicBoolean runCancelled = new AtomicBoolean(false);
    listener = new PedometerAction.ActionListener() {
      @Override
      public void onSuccess() {
        if(!runCancelled.get())
          continueSaveAll();
      }

      @Override
      public void onFail(Exception ex) {
        // A failure ends the run: onFail is passed on and no further write is started.
        callback.onFail(ex);
      }
    };

    //reset
    this.saveCallback = callback;
    // Shares the queue with getAll, so this abandons any read in progress.
    pending.clear();
    // As in getAll, the previous run's flag is set before the swap, so a late success from an
    // interrupted read or write does not restart its stepping.
    cancelled.set(true);
    cancelled = runCancelled;

    pending.add(new PedometerCommand(pedometer, listener, "setSportAlarm") {
      @Override
      public void perform() {
        pedometer.setSportAlarm(sportAlarm);
      }
    });

    pending.add(new PedometerCommand(pedometer, listener, "setDrinkingAlarm") {
      @Override
      public void perform() {
        pedometer.setDrinkingAlarm(drinkingAlarm);
      }
    });

    pending.add(new PedometerCommand(pedometer, listener, "setRisingAlarm0") {
      @Override
      public void perform() {
        pedometer.setRisingAlarm(risingAlarms[0]);
      }
    });

    pending.add(new PedometerCommand(pedometer, listener, "setRisingAlarm1") {
      @Override
      public void perform() {
        pedometer.setRisingAlarm(risingAlarms[1]);
      }
    });

    pending.add(new PedometerCommand(pedometer, listener, "setRisingAlarm2") {
      @Override
      public void perform() {
        pedometer.setRisingAlarm(risingAlarms[2]);
      }
    });

    pending.add(new PedometerCommand(pedometer, listener, "setSleepingAlarm0") {
      @Override
      public void perform() {
        pedometer.setSleepingAlarm(sleepingAlarms[0]);
      }
    });

    pending.add(new PedometerCommand(pedometer, listener, "setSleepingAlarm1") {
      @Override
      public void perform() {
        pedometer.setSleepingAlarm(sleepingAlarms[1]);
      }
    });

    pending.add(new PedometerCommand(pedometer, listener, "setSleepingAlarm2") {
      @Override
      public void perform() {
        pedometer.setSleepingAlarm(sleepingAlarms[2]);
      }
    });

    pending.add(new PedometerCommand(pedometer, listener, "setEatingAlarm0") {
      @Override
      public void perform() {
        pedometer.setEatingAlarm(eatingAlarms[0]);
      }
    });

    pending.add(new PedometerCommand(pedometer, listener, "setEatingAlarm1") {
      @Override
      public void perform() {
        pedometer.setEatingAlarm(eatingAlarms[1]);
      }
    });

    pending.add(new PedometerCommand(pedometer, listener, "setEatingAlarm2") {
      @Override
      public void perform() {
        pedometer.setEatingAlarm(eatingAlarms[2]);
      }
    });

    try {
      // Starts the first write; each later write follows a success.
      continueSaveAll();
    }
    catch(Exception ex) {
      callback.onFail(ex);
    }
  }

}

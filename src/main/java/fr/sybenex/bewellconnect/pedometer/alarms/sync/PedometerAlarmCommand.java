/*
 * Base for one pedometer request guarded by a five-second timeout and a single retry. execute
 * checks the connection and the sync state, starts the timer, installs a GATT callback on the
 * pedometer and then calls the subclass's sendRequest. The first answer or timeout claims the
 * current AtomicBoolean flag, so only one of them acts. A first timeout switches to the second
 * flag and runs execute again; a second timeout reports PedometerTimeoutException.
 */
package fr.sybenex.bewellconnect.pedometer.alarms.sync;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.mycoach.reminders.exceptions.PedometerDisconnectedException;
import fr.sybenex.bewellconnect.mycoach.reminders.exceptions.PedometerIsSyncingException;
import fr.sybenex.bewellconnect.mycoach.reminders.exceptions.PedometerTimeoutException;
import fr.sybenex.bewellconnect.connection.SyncManager;

import java.util.concurrent.atomic.AtomicBoolean;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;
import prideno.fr.bleframework.device.pedometer.pedometer.Pedometer;
import prideno.fr.bleframework.device.pedometer.pedometer.PedometerGATTCallback;

//pedometer request with a timeout and one retry
abstract class PedometerAlarmCommand implements PedometerAction {

  public static final int TIMEOUT_MILLIS = 5000;

  /**
   * Filled by the onAlarmReceived overrides in PedometerSyncManager.getAll, one field per alarm
   * slot; a slot stays null until its read completes.
   */
  public static class AlarmsHolder {
    PedometerAlarm sportAlarm;
    PedometerAlarm drinkingAlarm;
    PedometerAlarm risingAlarm0;
    PedometerAlarm risingAlarm1;
    PedometerAlarm risingAlarm2;
    PedometerAlarm sleepingAlarm0;
    PedometerAlarm sleepingAlarm1;
    PedometerAlarm sleepingAlarm2;
    PedometerAlarm eatingAlarm0;
    PedometerAlarm eatingAlarm1;
    PedometerAlarm eatingAlarm2;
  }

  private Pedometer pedometer;
  private ActionListener listener;
  private String tag;
  /**
   * Each flag is claimed once; currentFlag points at flags[0] until the first timeout moves it to
   * flags[1].
   */
  private AtomicBoolean[] flags = new AtomicBoolean[] {new AtomicBoolean(false), new AtomicBoolean(false)};
  private AtomicBoolean currentFlag = flags[0];
  /**
   * new Handler() binds to the looper of the thread that constructs the command, and the timeout
   * runs there.
   */
  private Handler timeoutHandler = new Handler();

  protected PedometerAlarmCommand(Pedometer pedometer, ActionListener listener, String tag) {
    this.pedometer = pedometer;
    this.listener = listener;
    this.tag = tag;
  }

  private void cancelTimeout() {
    timeoutHandler.removeCallbacksAndMessages(null);
  }

  private void startTimeout() {
    timeoutHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Claims the flag first, so an answer arriving after the timeout is ignored by
        // handleResult.
        currentFlag.set(true);

        if (flags[1] == currentFlag) {
          //timeout twice
          listener.onFail(new PedometerTimeoutException());
        } else {
          Logs.d("##" + tag, "timeout - retry");

          //retry
          currentFlag = flags[1];
          // Clears this handler's pending callbacks before execute posts a fresh timer for the
          // retry.
          cancelTimeout();
          try {
            execute();
          } catch (Exception ex) {
            listener.onFail(ex);
          }
        }

      }
    }, TIMEOUT_MILLIS);
  }

  public abstract void sendRequest();

  public void onAlarmReceived(PedometerAlarm alarm)
  {
    //override this
  }

  @Override
  public final void execute() throws PedometerDisconnectedException, PedometerIsSyncingException
  {
    Logs.d("##" + tag, "execute()");

    // Both checks run before the timer starts, so a refused request leaves no timeout pending and
    // throws to the caller.
    if(!pedometer.hasConnection() || pedometer.getConnectionState() == BluetoothGatt.STATE_DISCONNECTED)
      throw new PedometerDisconnectedException();

    if(SyncManager.getInstance().isSyncing())
      throw new PedometerIsSyncingException();

    startTimeout();

    //listen for response
    pedometer.setPedometerGATTCallback(new PedometerGATTCallback() {
      // The callback built here replaces any set on the pedometer, so one command waits at a time
      // and any of its alarm callbacks completes it; only the first answer for the current flag
      // passes the check.
      private void handleResult(boolean success, PedometerAlarm alarm) {
        if (!currentFlag.compareAndSet(false, true))
          return; //timeout-ed or already answered - do nothing

        if(!success) {
          Logs.d("##" + tag, "onFail() ");

          cancelTimeout();
          // Failure is reported with a null exception.
          listener.onFail(null);
        }
        else {
          Logs.d("##" + tag, "onSuccess() ");

          // Stores the alarm before onSuccess, so the next step and the final result already see
          // it.
          onAlarmReceived(alarm);

          cancelTimeout();
          listener.onSuccess();
        }
      }

      @Override
      public void onGetSportAlarm(boolean success, PedometerAlarm alarm) {
        handleResult(success, alarm);
      }

      @Override
      public void onGetDrinkingAlarm(boolean success, PedometerAlarm alarm) {
        handleResult(success, alarm);
      }

      @Override
      public void onGetRisingAlarm(boolean success, PedometerAlarm alarm) {
        handleResult(success, alarm);
      }

      @Override
      public void onGetSleepingAlarm(boolean success, PedometerAlarm alarm) {
        handleResult(success, alarm);
      }

      @Override
      public void onGetEatingAlarm(boolean success, PedometerAlarm alarm) {
        handleResult(success, alarm);
      }

      @Override
      public void onStopRealTimeMode(boolean success) {
        //result ignored - just continue
        handleResult(true, null);
      }
    });

    //actual request
    sendRequest();
  }

}

/*
 * Runs one pedometer alarm write as a timed attempt with one retry. execute refuses to start when
 * the device is disconnected or a sync is in progress. It then arms a 5-second timeout, installs a
 * GATT callback and calls the subclass's perform to send the request. The callback sends every
 * alarm-set result through handleResult, which reports at most once per attempt to the
 * ActionListener. A timeout on the first attempt marks it finished and calls execute again under
 * the second flag; a timeout on the second attempt reports PedometerTimeoutException.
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

import prideno.fr.bleframework.device.pedometer.pedometer.Pedometer;
import prideno.fr.bleframework.device.pedometer.pedometer.PedometerGATTCallback;

abstract class PedometerCommand implements PedometerAction {

    private Pedometer pedometer;
    private ActionListener callback;
    private String tag;

    /**
     * One flag per attempt. A timeout or the attempt's first result sets its flag, and
     * handleResult drops any result once that flag is set.
     */
    private AtomicBoolean[] flags =
            new AtomicBoolean[]{new AtomicBoolean(false), new AtomicBoolean(false)};
    /**
     * Flag of the attempt in progress; it moves from flags[0] to flags[1] only in the timeout
     * retry, so a second timeout fails the command instead of retrying again.
     */
    private AtomicBoolean currentFlag = flags[0];

    /**
     * Created without a looper argument, so timeouts run on the looper of the thread that
     * constructs the command, and that thread must have a Looper.
     */
    private Handler handler = new Handler();

    protected PedometerCommand(Pedometer pedometer, ActionListener callback, String tag) {
        this.pedometer = pedometer;
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * Removes every pending callback on this command's own handler, which only ever holds its
     * timeout.
     */
    private void cancelTimeout() {
        handler.removeCallbacksAndMessages(null);
    }

    // The first timeout retries the command once, the second one fails it.
    private void scheduleTimeout() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentFlag.set(true);
                if (flags[1] == currentFlag) {
                    callback.onFail(new PedometerTimeoutException());
                } else {
                    Logs.d("##" + tag, "timeout - retry");
                    currentFlag = flags[1];
                    // Clears the handler so that the retry is left with only the timeout that
                    // execute schedules.
                    cancelTimeout();
                    try {
                        execute();
                    } catch (Exception e) {
                        callback.onFail(e);
                    }
                }
            }
        }, 5000L);
    }

    public abstract void perform();

    @Override
    public final void execute() throws PedometerDisconnectedException, PedometerIsSyncingException {
        if (!pedometer.hasConnection() || pedometer.getConnectionState() == BluetoothGatt.STATE_DISCONNECTED) {
            throw new PedometerDisconnectedException();
        }

        if (SyncManager.getInstance().isSyncing()) {
            throw new PedometerIsSyncingException();
        }

        scheduleTimeout();
        // Captured per call, so a late reply to the first attempt that arrives after the retry
        // began still checks the first flag and is dropped.
        final AtomicBoolean attemptFlag = currentFlag;

        pedometer.setPedometerGATTCallback(new PedometerGATTCallback() {

            private void handleResult(boolean result) {
                // getAndSet lets only the first result of this attempt through; a timeout that
                // already fired has set the flag too, so its result is ignored.
                if (attemptFlag.getAndSet(true)) return;
                if (!result) {
                    Logs.d("##" + tag, "onFail() ");
                    cancelTimeout();
                    // A false result is reported with a null exception.
                    callback.onFail(null);
                } else {
                    Logs.d("##" + tag, "onSuccess() ");
                    cancelTimeout();
                    callback.onSuccess();
                }
            }

            @Override
            public void onSetEatingAlarm(boolean success) {
                handleResult(success);
            }

            @Override
            public void onSetDrinkingAlarm(boolean success) {
                handleResult(success);
            }

            @Override
            public void onSetSleepingAlarm(boolean success) {
                handleResult(success);
            }

            @Override
            public void onSetSportAlarm(boolean success) {
                handleResult(success);
            }

            @Override
            public void onSetRisingAlarm(boolean success) {
                handleResult(success);
            }

        });
        // perform runs last, so the timeout and the callback are in place before any reply can
        // arrive.
        perform();
    }

}

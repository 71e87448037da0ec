/*
 * Runs one alarm write on the device as a timed attempt with one retry. execute rejects a
 * disconnected or syncing device, arms a 5-second timeout and installs a GATT callback. The
 * callback's two write-result methods both feed handleResult. execute then calls perform, which
 * the subclass uses to send the write. handleResult reports the first outcome of the current
 * attempt to the ActionListener and drops later ones. The first timeout retries through execute,
 * and the second reports PedometerTimeoutException.
 */
package fr.sybenex.bewellconnect.pedometer.alarmsync;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.mycoach.connectionv2.FindPhoneGattCallback;
import fr.sybenex.bewellconnect.mycoach.reminders.exceptions.PedometerDisconnectedException;
import fr.sybenex.bewellconnect.mycoach.reminders.exceptions.PedometerIsSyncingException;
import fr.sybenex.bewellconnect.mycoach.reminders.exceptions.PedometerTimeoutException;
import fr.sybenex.bewellconnect.pedometer.alarms.sync.PedometerAction;
import fr.sybenex.bewellconnect.connection.SyncManager;

import java.util.concurrent.atomic.AtomicBoolean;

import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;

public abstract class PedometerVFSetCommand implements PedometerAction {

    private PedometerVF pedometer;
    private ActionListener callback;
    private String tag;

    private AtomicBoolean[] flags =
            new AtomicBoolean[] {new AtomicBoolean(false), new AtomicBoolean(false)};
    /**
     * Moves to flags[1] on the first timeout; from then on, a timeout fails the command.
     */
    private AtomicBoolean currentFlag = flags[0];

    /**
     * Runs the timeout on the looper of the thread that constructs the command.
     */
    private Handler handler = new Handler();

    protected PedometerVFSetCommand(PedometerVF pedometer, ActionListener callback, String tag) {
        this.pedometer = pedometer;
        this.callback = callback;
        this.tag = tag;
    }

    private void cancelTimeout() {
        handler.removeCallbacksAndMessages(null);
    }

    // The first timeout retries the command once, the second one fails it.
    private void scheduleTimeout() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentFlag.set(true);
                if(flags[1] == currentFlag) {
                    callback.onFail(new PedometerTimeoutException());
                } else {
                    Logs.d("##" + tag, "timeout - retry");
                    currentFlag = flags[1];
                    // Clears the spent timeout before execute schedules the retry's own timeout.
                    cancelTimeout();
                    try {
                        execute();
                    } catch (Exception e) {
                        callback.onFail(e);
                    }
                }
            }
        }, 5000);
    }

    public abstract void perform();

    @Override
    public final void execute() throws PedometerDisconnectedException, PedometerIsSyncingException {
        if (!pedometer.hasConnection() || pedometer.getConnectionState() == BluetoothGatt.STATE_DISCONNECTED) {
            throw new PedometerDisconnectedException();
        }

        if(SyncManager.getInstance().isSyncing()) {
            throw new PedometerIsSyncingException();
        }

        scheduleTimeout();

        pedometer.setPedometerVFGATTCallback(new FindPhoneGattCallback() {

            private void handleResult(boolean result) {
                // Checks currentFlag at reply time, so once a retry has started, any reply counts
                // for the second attempt.
                if (currentFlag.getAndSet(true)) return;
                if (!result) {
                    Logs.d("##" + tag, "onFail() ");
                    cancelTimeout();
                    // A refused write is reported with a null exception.
                    callback.onFail(null);
                } else {
                    Logs.d("##" + tag, "onSuccess() ");
                    cancelTimeout();
                    callback.onSuccess();
                }
            }

            @Override
            public void onSetSedentaryAlarm(boolean success) {
                handleResult(success);
            }

            @Override
            public void onSetAlarm(boolean success) {
                handleResult(success);
            }

        });

        // perform runs last, so the timeout and the callback exist before the write is sent.
        perform();
    }

}

/*
 * Runs one alarm read on the device as a timed attempt with one retry. execute rejects a
 * disconnected or syncing device, arms a 5-second timeout and installs a GATT callback for alarm
 * and sedentary-alarm replies. It then calls the subclass's perform to send the request. A
 * non-null reply is passed to the matching receive hook before the ActionListener hears of
 * success, so the subclass stores its data first. A null reply counts as a failure. The first
 * timeout retries through execute, and the second reports PedometerTimeoutException.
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

import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFSedentaryAlarm;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;

public abstract class PedometerVFGetCommand implements PedometerAction {

    private PedometerVF pedometer;
    private ActionListener callback;
    private String tag;
    /**
     * Set only by the four-argument constructor; nothing in this class reads it.
     */
    protected int alarmIndex;

    private AtomicBoolean[] flags =
            new AtomicBoolean[] {new AtomicBoolean(false), new AtomicBoolean(false)};
    /**
     * Moves to flags[1] on the first timeout, so the second attempt fails on timeout instead of
     * retrying.
     */
    private AtomicBoolean currentFlag = flags[0];

    /**
     * Delay in milliseconds before each attempt is treated as timed out.
     */
    public static final int TIMEOUT_MILLIS = 5000;
    /**
     * Without a looper argument, the handler uses the looper of the constructing thread.
     */
    private Handler handler = new Handler();

    /**
     * Hooks that do nothing here; a subclass overrides the one that matches its request to keep
     * the received alarm.
     */
    public void onSedentaryAlarmReceived(PedometerVFSedentaryAlarm alarm) {}

    public void onAlarmReceived(PedometerVFAlarm alarm) {}

    protected PedometerVFGetCommand(PedometerVF pedometer, ActionListener callback, String tag) {
        this.pedometer = pedometer;
        this.callback = callback;
        this.tag = tag;
    }

    protected PedometerVFGetCommand(
            PedometerVF pedometer,
            ActionListener callback,
            int alarmIndex,
            String tag) {
        this.pedometer = pedometer;
        this.callback = callback;
        this.alarmIndex = alarmIndex;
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
                    // Clears the spent timeout, so only the timeout that execute schedules for the
                    // retry remains.
                    cancelTimeout();
                    try {
                        execute();
                    } catch (Exception e) {
                        callback.onFail(e);
                    }
                }
            }
        }, TIMEOUT_MILLIS);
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

            private void handleResult(
                    boolean result,
                    PedometerVFSedentaryAlarm sedentaryAlarm,
                    PedometerVFAlarm alarm) {
                // Reads currentFlag when the reply arrives, so after a retry any reply, including
                // a late one to the first request, counts against the second attempt.
                if (currentFlag.getAndSet(true)) return;
                if (!result) {
                    Logs.d("##" + tag, "onFail() ");
                    cancelTimeout();
                    callback.onFail(null);
                } else {
                    Logs.d("##" + tag, "onSuccess() ");
                    // Only one hook fires; the sedentary alarm takes precedence if both are given,
                    // though each caller passes just one.
                    if (sedentaryAlarm != null) {
                        onSedentaryAlarmReceived(sedentaryAlarm);
                    } else if (alarm != null) {
                        onAlarmReceived(alarm);
                    }
                    cancelTimeout();
                    // Success is reported last, after the hook has stored the data and the timeout
                    // is cleared, because the listener starts the next step.
                    callback.onSuccess();
                }
            }

            @Override
            public void onGetAlarm(PedometerVFAlarm alarm) {
                // A null alarm becomes a failed result, reported with a null exception.
                handleResult(alarm != null, null, alarm);
            }

            @Override
            public void onGetSedentaryAlarm(PedometerVFSedentaryAlarm alarm) {
                handleResult(alarm != null, alarm, null);
            }
        });

        // perform runs last, so the timeout and the callback are in place before the reply.
        perform();
    }

}

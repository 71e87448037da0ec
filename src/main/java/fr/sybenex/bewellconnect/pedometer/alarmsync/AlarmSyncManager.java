/*
 * Reads or writes the pedometer's sedentary alarm and three regular alarms as a chain of single
 * commands run one after another. getAllAlarms and saveAllAlarms each fill the shared queue with
 * four commands and start the first. Each command reports to resultCallback, whose onSuccess polls
 * and executes the next command. When the queue is empty, the final result is posted to the main
 * thread. Starting a chain sets the previous chain's cancellation flag and installs a new one, and
 * read results are gathered in the snapshot until the last step converts them.
 */
package fr.sybenex.bewellconnect.pedometer.alarmsync;

import android.os.Handler;
import android.os.Looper;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.mycoach.data.holders.PedometerAlarmData;
import fr.sybenex.bewellconnect.pedometer.alarms.sync.PedometerAction;
import fr.sybenex.bewellconnect.pedometer.alarms.sync.PedometerAction.ActionListener;
import fr.sybenex.bewellconnect.pedometer.alarms.sync.SyncCallback;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.internal.util.SynchronizedQueue;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFSedentaryAlarm;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;

public class AlarmSyncManager {
    private PedometerVF pedometer;
    private Handler handler;
    /**
     * Shared by the read and write chains; each chain clears it before queuing its own four
     * commands.
     */
    private Queue<PedometerAction> queue;
    /**
     * Receives the final read result, plus exceptions that execute throws while a read chain is
     * running.
     */
    private AlarmSyncCallback getCallback;
    /**
     * Receives the final write result, plus exceptions that execute throws while a write chain is
     * running.
     */
    private SyncCallback setCallback;
    /**
     * Listener passed to every command of the current chain; it is replaced whenever a chain
     * starts.
     */
    private ActionListener resultCallback;
    /**
     * Flag of the latest chain; each chain's listener holds its own reference, so replacing this
     * field never clears an older chain's flag.
     */
    private AtomicBoolean cancelled;

    /**
     * Filled by the read commands' receive hooks, each before it reports success, and read once
     * the queue runs out.
     */
    private AlarmSnapshot snapshot;

    public static class AlarmSnapshot {
        PedometerVFSedentaryAlarm sedentaryAlarm;
        PedometerVFAlarm alarm0;
        PedometerVFAlarm alarm1;
        PedometerVFAlarm alarm2;
    }

    private static final String TAG = "b";

    public AlarmSyncManager(PedometerVF pedometer) {
        // Uses the main looper, so final results are delivered on the main thread whatever thread
        // the last reply arrives on.
        handler = new Handler(Looper.getMainLooper());
        queue = new SynchronizedQueue<>();
        cancelled = new AtomicBoolean(false);
        this.pedometer = pedometer;
    }

    public void cancelPendingRequests() {
        Logs.d(TAG, "cancelPendingRequests()");
        queue.clear();
        // Stops the chain at the next success; a command already sent still finishes or times out,
        // and its failure is still forwarded.
        cancelled.set(true);
    }

    public void getAllAlarms(final AlarmSyncCallback callback) {
        Logs.d(TAG, "getAll()");
        snapshot = new AlarmSnapshot();
        // Sets the previous chain's flag so its next success advances nothing, then gives this
        // chain a fresh flag.
        cancelled.set(true);
        final AtomicBoolean chainCancelled = new AtomicBoolean(false);
        cancelled = chainCancelled;

        this.resultCallback = new ActionListener() {
            @Override
            public void onSuccess() {
                if (!chainCancelled.get()) {
                    runNextGetStep();
                }
            }

            @Override
            public void onFail(Exception e) {
                // Failures are passed to the caller without checking the flag.
                callback.onFail(e);
            }

        };
        this.getCallback = callback;

        queue.clear();
        cancelled.set(false);

        // Queued order is the sedentary alarm, then device slots 1, 2 and 3, stored as alarm0 to
        // alarm2.
        queue.add(new PedometerVFGetCommand(pedometer, resultCallback, "getSedentaryAlarm") {
            @Override
            public void perform() {
                pedometer.getCommandProvider().getSedentaryAlarm();
            }

            @Override
            public void onSedentaryAlarmReceived(PedometerVFSedentaryAlarm alarm) {
                snapshot.sedentaryAlarm = alarm;
            }
        });

        queue.add(new PedometerVFGetCommand(pedometer, resultCallback, "getAlarm0") {
            @Override
            public void perform() {
                pedometer.getCommandProvider().getAlarm(1);
            }

            @Override
            public void onAlarmReceived(PedometerVFAlarm alarm) {
                snapshot.alarm0 = alarm;
            }
        });

        queue.add(new PedometerVFGetCommand(pedometer, resultCallback, "getAlarm1") {
            @Override
            public void perform() {
                pedometer.getCommandProvider().getAlarm(2);
            }

            @Override
            public void onAlarmReceived(PedometerVFAlarm alarm) {
                snapshot.alarm1 = alarm;
            }
        });

        queue.add(new PedometerVFGetCommand(pedometer, resultCallback, "getAlarm2") {
            @Override
            public void perform() {
                pedometer.getCommandProvider().getAlarm(3);
            }

            @Override
            public void onAlarmReceived(PedometerVFAlarm alarm) {
                snapshot.alarm2 = alarm;
            }
        });

        try {
            // Starts only the first command; each later command is started from
            // resultCallback.onSuccess.
            runNextGetStep();
        } catch (Exception e) {
            callback.onFail(e);
        }
    }

    public void saveAllAlarms(
            final PedometerAlarm sedentaryAlarm,
            final PedometerAlarm[] alarms,
            final SyncCallback callback) {
        Logs.d(TAG, "saveAll()");
        // Same hand-over as in getAllAlarms: the old chain's flag is set before this chain's flag
        // replaces it.
        cancelled.set(true);
        final AtomicBoolean chainCancelled = new AtomicBoolean(false);
        cancelled = chainCancelled;

        this.resultCallback = new ActionListener() {
            @Override
            public void onSuccess() {
                if (!chainCancelled.get()) {
                    runNextSetStep();
                }
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(e);
            }

        };
        this.setCallback = callback;

        queue.clear();
        cancelled.set(false);

        queue.add(new PedometerVFSetCommand(pedometer, resultCallback, "setSedentaryAlarm") {
            @Override
            public void perform() {
                // Conversion runs inside perform, so it happens when this step is reached and
                // again on a retry.
                PedometerVFSedentaryAlarm port = AlarmConverter.portToV2(sedentaryAlarm);
                pedometer.getCommandProvider().setSedentaryAlarm(port);
            }
        });

        queue.add(new PedometerVFSetCommand(pedometer, resultCallback, "setAlarm0") {
            @Override
            public void perform() {
                // Stores the alarm locally under this device's address before sending it; the read
                // path uses the stored copy for alarms the device reports as disabled.
                DaoFactory.getFactory().getDayInfoDao().saveAlarmData(PedometerAlarmData.createFrom(pedometer.getBleDevice().getAddress(), alarms[0]));

                PedometerVFAlarm port = AlarmConverter.portBackToV2(alarms[0], 1);
                pedometer.getCommandProvider().setAlarm(port);
            }
        });

        queue.add(new PedometerVFSetCommand(pedometer, resultCallback, "setAlarm1") {
            @Override
            public void perform() {
                DaoFactory.getFactory().getDayInfoDao().saveAlarmData(PedometerAlarmData.createFrom(pedometer.getBleDevice().getAddress(), alarms[1]));

                PedometerVFAlarm port = AlarmConverter.portBackToV2(alarms[1], 2);
                pedometer.getCommandProvider().setAlarm(port);
            }
        });

        queue.add(new PedometerVFSetCommand(pedometer, resultCallback, "setAlarm2") {
            @Override
            public void perform() {
                DaoFactory.getFactory().getDayInfoDao().saveAlarmData(PedometerAlarmData.createFrom(pedometer.getBleDevice().getAddress(), alarms[2]));

                PedometerVFAlarm port = AlarmConverter.portBackToV2(alarms[2], 3);
                pedometer.getCommandProvider().setAlarm(port);
            }
        });

        try {
            runNextSetStep();
        } catch (Exception e) {
            callback.onFail(e);
        }
    }

    public void detachCallback() {
        if (pedometer != null) {
            // Removes the device callback, so a reply to a command still in flight reaches no
            // command listener.
            pedometer.setPedometerVFGATTCallback(null);
        }
    }

    private void runNextGetStep() {
        // poll returns null once the queue is empty, which ends the chain.
        PedometerAction nextAction = queue.poll();

        if (nextAction != null) {
            try {
                nextAction.execute();
            } catch (Exception e) {
                // A disconnected or syncing device ends the chain here, because execute throws
                // before anything is sent.
                getCallback.onFail(e);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null sedentary alarm from the snapshot would make portToV1 throw here.
                    PedometerAlarm sedentaryAlarm = AlarmConverter.portToV1(snapshot.sedentaryAlarm);
                    PedometerAlarm[] alarms = AlarmConverter
                            .toV1Alarms(snapshot.alarm0, snapshot.alarm1, snapshot.alarm2);

                    // Disabled alarms take the values stored locally for this device
                    Map<Integer, PedometerAlarmData> persistedAlarms = DaoFactory.getFactory().getDayInfoDao().getAlarms(pedometer.getBleDevice().getAddress());

                    // Persisted keys 1 to 3 are device slots, so key 1 pairs with alarms[0]; for
                    // example, a disabled alarm0 with an entry under key 1 is replaced by
                    // PedometerAlarmData.update of the two.
                    if(!snapshot.alarm0.isAlarmEnable() && persistedAlarms.get(1) != null) {
                        alarms[0] = PedometerAlarmData.update(alarms[0], persistedAlarms.get(1));
                    }

                    if(!snapshot.alarm1.isAlarmEnable() && persistedAlarms.get(2) != null) {
                        alarms[1] = PedometerAlarmData.update(alarms[1], persistedAlarms.get(2));
                    }

                    if(!snapshot.alarm2.isAlarmEnable() && persistedAlarms.get(3) != null) {
                        alarms[2] = PedometerAlarmData.update(alarms[2], persistedAlarms.get(3));
                    }

                    // Runs on the main thread because the step was posted through handler.
                    getCallback.onAlarmsLoaded(sedentaryAlarm, alarms);
                }
            });
        }
    }

    private void runNextSetStep() {
        PedometerAction nextAction = queue.poll();

        if (nextAction != null) {
            try {
                nextAction.execute();
            } catch (Exception e) {
                setCallback.onFail(e);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Reached after the fourth write succeeded while this chain's flag was still
                    // clear.
                    setCallback.onSuccess();
                }
            });
        }
    }

}

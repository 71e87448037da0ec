/*
 * Reads or writes the alarms of a PedometerVF by queuing one command per alarm and running them
 * one at a time: each command's onSuccess polls the next one. The reads also merge the device
 * alarms with alarm data stored through the DAO, and the writes store that data. getAll and
 * saveAll share the same queue, cancel flag and current listener, so starting either one replaces
 * any chain that is still running. A failing command reports onFail and the chain stops there.
 */
package fr.sybenex.bewellconnect.pedometer.alarmsync2;

import android.os.Handler;
import android.os.Looper;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.mycoach.data.holders.PedometerAlarmData;
import fr.sybenex.bewellconnect.pedometer.alarms.sync.PedometerAction;
import fr.sybenex.bewellconnect.pedometer.alarms.sync.SyncCallback;
import fr.sybenex.bewellconnect.pedometer.alarmsync.AlarmConverter;
import fr.sybenex.bewellconnect.pedometer.alarmsync.PedometerVFGetCommand;
import fr.sybenex.bewellconnect.pedometer.alarmsync.PedometerVFSetCommand;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.internal.util.SynchronizedQueue;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFSedentaryAlarm;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;

/**
 * This class is responsible for syncing pedometer alarms.
 * Gets/saves are queued and executed one after another; if one fails, the callback's onFail is called.
 * When the queue is empty, the loaded alarms (or the save success) are delivered on the main thread.
 * Call cancelPendingRequests() to drop pending requests and stop further queue processing
 * once the component that started the sync is gone.
 */
public class AlarmSyncManager {
	private static final String TAG = "a";

	private PedometerVF pedometer;
	private AlarmSyncCallback listener;
	private SyncCallback saveListener;
	/**
	 * Identity of the listener for the current run. An onSuccess from an earlier run's listener no
	 * longer equals this field and is ignored, so that run cannot poll the new queue.
	 */
	private PedometerAction.ActionListener callback;
	/**
	 * Bound to the main looper, so final results are always delivered on the main thread,
	 * whichever thread the command callbacks arrive on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Queue<PedometerAction> requestQueue = new SynchronizedQueue<>();
	private AtomicBoolean cancelled = new AtomicBoolean(false);
	/**
	 * Recreated by every getAll and filled by the command callbacks as the device answers.
	 */
	private AlarmState alarmState;

	public AlarmSyncManager(PedometerVF pedometer) {
		this.pedometer = pedometer;
	}

	public void getAll(final AlarmSyncCallback alarmCallback) {
		Logs.d(TAG, "getAll()");
		alarmState = new AlarmState();

		callback = new PedometerAction.ActionListener() {

			@Override
			public void onFail(Exception e) {
				alarmCallback.onFail(e);
			}

			@Override
			public void onSuccess() {
				if (!cancelled.get() && AlarmSyncManager.this.callback == this) {
					processGetQueue();
				}
			}
		};
		listener = alarmCallback;
		// The queue is cleared and the cancel flag reset, so leftovers or an earlier cancel do not
		// affect this run.
		requestQueue.clear();
		cancelled.set(false);

		requestQueue.add(
				new PedometerVFGetCommand(pedometer, callback, "getSedentaryAlarm") {
					@Override
					public void perform() {
						pedometer.getCommandProvider().getSedentaryAlarm();
					}

					@Override
					public void onSedentaryAlarmReceived(PedometerVFSedentaryAlarm alarm) {
						alarmState.sedentaryAlarm = alarm;
					}
				}
		);

		// Queue order is the sedentary alarm first, then slots 0 to 9. Each command requests
		// device alarm alarmIndex + 1 but stores the answer at the 0-based slot alarmIndex.
		for (int i = 0; i < 10; i++) {
			requestQueue.add(
					new PedometerVFGetCommand(pedometer, callback, i, "getVFAlarm" + (i + 1)) {
						@Override
						public void perform() {
							Logs.d("##V2HR", "executeSpecific() index0Base=" + alarmIndex);
							pedometer.getCommandProvider().getAlarm(alarmIndex + 1);
						}

						@Override
						public void onAlarmReceived(PedometerVFAlarm alarm) {
							alarmState.alarms[alarmIndex] = alarm;
						}
					}
			);
		}

		// Only the first command is started here; every later one is started from the listener's
		// onSuccess.
		try {
			processGetQueue();
		} catch (Exception e) {
			alarmCallback.onFail(e);
		}
	}

	private void processGetQueue() {
		final PedometerAction action = requestQueue.poll();
		if (action != null) {
			try {
				action.execute();
			} catch (Exception e) {
				listener.onFail(e);
			}
		} else {
			//Queue is empty -> success!
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Merge step: a slot the device never answered stays null and is skipped. A
					// disabled alarm with stored data for its 1-based index on this device is
					// updated from that data, and an enabled alarm is marked visible. An alarm is
					// kept if it is visible or enabled, so a disabled alarm with no stored data
					// and no visible state is dropped.
					PedometerAlarm alarm = AlarmConverter.portToV1(alarmState.sedentaryAlarm);

					List<PedometerVFAlarm> alarmList = new ArrayList<>();

					Map<Integer, PedometerAlarmData> alarmMap = DaoFactory.getFactory().getDayInfoDao().getAlarms(pedometer.getBleDevice().getAddress());
					for (int i = 0; i < alarmState.alarms.length; i++) {
						if (alarmState.alarms[i] != null) {
							int index = i + 1;
							if (!alarmState.alarms[i].isAlarmEnable() && alarmMap.get(index) != null) {
								alarmState.alarms[i] = PedometerAlarmData.update(alarmState.alarms[i], alarmMap.get(index));
							} else if (alarmState.alarms[i].isAlarmEnable()) {
								alarmState.alarms[i].setDisplayState(PedometerVFAlarm.PedoVFAlarmDisplayState.PedoVFAlarmDisplayStateVisible);
							}
							if (alarmState.alarms[i].getDisplayState() == PedometerVFAlarm.PedoVFAlarmDisplayState.PedoVFAlarmDisplayStateVisible) {
								alarmList.add(alarmState.alarms[i]);
							} else if (alarmState.alarms[i].isAlarmEnable()) {
								alarmList.add(alarmState.alarms[i]);
							}
						}
					}
					listener.onAlarmsLoaded(alarm, alarmList.toArray(new PedometerVFAlarm[0]));
				}
			});
		}
	}

	/**
	 * Clearing the queue and setting the flag stops the chain at the next onSuccess; a command
	 * that is already executing still completes, but its result is not followed up.
	 */
	public void cancelPendingRequests() {
		Logs.d(TAG, "cancelPendingRequests()");
		requestQueue.clear();
		cancelled.set(true);
	}

	/**
	 * The sedentary alarm, if not null, is queued first in V2 form, followed by each alarm in
	 * array order. The alarms array must not be null. With a null alarm and an empty array, the
	 * queue is empty and success is posted straight away.
	 */
	public void saveAll(final PedometerAlarm alarm, final PedometerVFAlarm[] alarms, final SyncCallback callback) {
		Logs.d(TAG, "saveAll()");
		PedometerAction.ActionListener actionListener = new PedometerAction.ActionListener() {
			@Override
			public void onFail(Exception e) {
				callback.onFail(e);
			}

			@Override
			public void onSuccess() {
				if (!cancelled.get() && AlarmSyncManager.this.callback == this) {
					processSaveQueue();
				}
			}
		};
		// Replacing the shared listener makes any getAll chain still running ignore its remaining
		// successes.
		this.callback = actionListener;
		this.saveListener = callback;
		requestQueue.clear();
		cancelled.set(false);

		if (alarm != null) {
			requestQueue.add(
					new PedometerVFSetCommand(pedometer, this.callback, "setSedentaryAlarm") {
						@Override
						public void perform() {
							PedometerVFSedentaryAlarm alarmV2 = AlarmConverter.portToV2(alarm);
							pedometer.getCommandProvider().setSedentaryAlarm(alarmV2);
						}
					});
		}

		for (int i = 0; i < alarms.length; i++) {
			final PedometerVFAlarm vfAlarm = alarms[i];
			requestQueue.add(
					new PedometerVFSetCommand(pedometer, this.callback, "setVFAlarm" + (i + 1)) {
						@Override
						public void perform() {
							Logs.d("##V2HR", "executeSpecific() index1Base=" + vfAlarm.getIndex());
							// Alarm data is stored locally before the device command is sent, so
							// the stored copy is written even if the device then fails. getAll
							// later reads this data to restore disabled alarms.
							DaoFactory.getFactory().getDayInfoDao().saveAlarmData(PedometerAlarmData.createFrom(pedometer.getBleDevice().getAddress(), vfAlarm));
							pedometer.getCommandProvider().setAlarm(vfAlarm);
						}
					});
		}

		try {
			processSaveQueue();
		} catch (Exception e) {
			callback.onFail(e);
		}
	}

	private void processSaveQueue() {
		PedometerAction action = requestQueue.poll();
		if (action != null) {
			//Process next in queue
			try {
				action.execute();
			} catch (Exception e) {
				saveListener.onFail(e);
			}
		} else {
			//Queue is empty -> success!
			handler.post(new Runnable() {
				@Override
				public void run() {
					saveListener.onSuccess();
				}
			});
		}
	}

	/**
	 * Sets the index on the caller's alarm object, then saves that single alarm without touching
	 * the sedentary alarm.
	 */
	public void saveAlarmAt(final PedometerVFAlarm alarm, final int index, final SyncCallback saveListener) {
		Logs.d(TAG, "saveAll()");
		alarm.setIndex(index);
		saveAll(null, new PedometerVFAlarm[]{alarm}, saveListener);
	}

	/**
	 * Ten slots indexed from 0; slot i corresponds to device alarm i + 1.
	 */
	public static class AlarmState {
		PedometerVFSedentaryAlarm sedentaryAlarm;
		PedometerVFAlarm[] alarms = new PedometerVFAlarm[10];
	}
}

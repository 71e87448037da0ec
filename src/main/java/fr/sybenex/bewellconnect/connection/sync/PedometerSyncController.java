/*
 * Drives a sync with a V1 pedometer as a chain of BLE requests. startSync queues the goal when one
 * was given, then the time, battery and day-history commands. Each device callback calls
 * processNextCommand, which runs the next command on the main thread, so only one request is
 * outstanding at a time. The day-history command walks currentDay down to 0, saving each day, and
 * when the queue is empty the sync ends with onComplete. The listener must be set before
 * startSync.
 */
package fr.sybenex.bewellconnect.connection.sync;

import android.os.Handler;
import android.os.Looper;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.connection.PedometerDeviceHolder;
import fr.sybenex.bewellconnect.connection.SyncManager;
import fr.sybenex.bewellconnect.pedometer.holders.BatteryLevel;
import fr.sybenex.bewellconnect.pedometer.holders.PedometerRealTimeData;
import fr.sybenex.bewellconnect.mycoach.data.holders.DayInfo;
import fr.sybenex.bewellconnect.mycoach.data.holders.PedometerType;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Queue;

import prideno.fr.bleframework.data.pedometer.common.PedometerSleepData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportData;
import prideno.fr.bleframework.device.pedometer.pedometer.Pedometer;
import prideno.fr.bleframework.device.pedometer.pedometer.PedometerGATTCallback;

public class PedometerSyncController implements PedometerController {
    private static final String TAG = PedometerSyncController.class.getSimpleName();
    /**
     * Number of queued commands when a goal is set: goal, time, battery and day history; without a
     * goal there are 3.
     */
    private static final int EXTRA_COMMANDS = 4;
    private Pedometer pedometer;
    private Queue<SyncCommand> commandQueue = new ArrayDeque<>(10);
    /**
     * Index of the next day to fetch; it counts down by one per request, and the history ends when
     * it drops below 0.
     */
    private int currentDay;
    /**
     * Queue steps and bus posts run on the main looper through this handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Integer goal;
    private SyncListener listener;
    private int syncCount = 0;
    /**
     * Static, so it is shared by all instances; only the three-argument constructor creates it,
     * while stop and processNextCommand call cancel on it.
     */
    public static SyncNotification syncNotification;

    public PedometerSyncController(Pedometer pedometer) {
        this.pedometer = pedometer;
        setupGattCallback();
    }

    public PedometerSyncController(Pedometer pedometer, Integer goal, int currentDay) {
        this.pedometer = pedometer;
        this.goal = goal;
        this.currentDay = currentDay;
        // The second SyncNotification argument is the command count: 4 with a goal and 3 without.
        int max = goal != null ? EXTRA_COMMANDS : 3;
        syncNotification = new SyncNotification(currentDay, max);
        setupGattCallback();
    }

    /**
     * Each call reports one step to the listener, then either runs the next command or, when the
     * queue is empty, cancels the notification and reports completion. Nothing happens when
     * SyncManager is not syncing or when no listener is set.
     */
    private void processNextCommand() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!SyncManager.getInstance().isSyncing()) {
                    return;
                }

                if (listener != null) {
                    listener.onStepDone();
                    if (!commandQueue.isEmpty()) {
                        updateSyncProgress();
                        SyncCommand command = commandQueue.poll();
                        command.execute();

                    } else {
                        syncNotification.cancel();
                        listener.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Requests day currentDay and then decrements it; the answer comes back in onGetDailyData,
     * which calls this again. Example: starting at 2, days 2, 1 and 0 are fetched, and the next
     * call, at -1, hands control back to the command queue.
     */
    private void syncNextDay() {
        if (currentDay < 0) {
            processNextCommand();
        } else {
            Logs.d(TAG, "syncing day: " + currentDay);
            if (pedometer != null && listener != null) {
                listener.onStepDone();
            }
            if (pedometer != null && pedometer.getBleConnection() != null) {
                pedometer.getDailySegments(currentDay--);
            }

        }
    }

    /**
     * Counts both the commands run from the queue and the day answers received, and pushes the
     * total to the notification.
     */
    private void updateSyncProgress() {
        syncCount++;
        syncNotification.updateProgress(syncCount);
    }

    private void setupGattCallback() {
        pedometer.setPedometerGATTCallback(new PedometerGATTCallback() {
            @Override
            public void onGetBatteryLevel(boolean success, final int level) {
                PedometerBatteryWarning.showWarningIfLow(level, PedometerType.PEDOMETER_V1);
                Logs.d(TAG, "on get battery level: " + success);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getBus().post(new BatteryLevel(level));
                    }
                });
                processNextCommand();
            }

            @Override
            public void onGetDailyData(boolean success, PedometerSportData sportData, PedometerSleepData sleepData) {
                updateSyncProgress();
                // A day with no data, or with only empty item lists, is skipped and the next day
                // is requested.
                if (sportData == null && sleepData == null) {
                    syncNextDay();
                    return;
                }
                Logs.d(TAG, "onGetDailyData: sportData=" + sportData
                        + ",   sleepData=" + sleepData);

                if ((sleepData == null || ListUtils.isEmpty(sleepData.getSleepItems()))
                        && (sportData == null || ListUtils.isEmpty(sportData.getSportItems()))) {
                    syncNextDay();
                    return;
                }

                // Only a successful answer is converted and saved, tagged with the device's BLE
                // address and name; the history moves on either way.
                if (success) {
                    ActivityDataConverter activityDataConvertor = new ActivityDataConverter();
                    activityDataConvertor.convertData(sportData, sleepData);

                    DayInfo dayInfo = activityDataConvertor.getDayInfo();

                    dayInfo.setDeviceMac(pedometer.getBleDevice().getAddress());
                    dayInfo.setDeviceModel(pedometer.getBleDevice().getName());

                    PedometerDataSaver.savePedometerData("onGetDailyData", dayInfo);
                }
                syncNextDay();
            }

            @Override
            public void onGetPedometerRealTimeInfo(boolean isReceivedData, final long steps, final long calories,
                                                   final long aerobicTime, final long distance, final long anaerobicTime) {
                // The device distance is multiplied by 10, both for the parent call and for the
                // posted real-time event.
                super.onGetPedometerRealTimeInfo(isReceivedData, steps, calories, aerobicTime, distance * 10, anaerobicTime);
                Logs.d(TAG, "onGetPedometerRealTimeInfo= " + steps + ",  " + calories + ",  " + aerobicTime + ",  " + (distance * 10) + ",  " + anaerobicTime);
                // Real-time values are posted only when the device marks them as received; this
                // callback does not touch the command queue.
                if (isReceivedData) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.getBus().post(new PedometerRealTimeData(steps, calories, aerobicTime, distance * 10, anaerobicTime, -1L));
                        }
                    });
                }
            }

            @Override
            public void onSetGoal(boolean b) {
                Logs.d(TAG, "goal set");
                processNextCommand();
            }

            // As with the goal, the queue advances regardless of success.
            @Override
            public void onSetTime(boolean success) {
                Logs.d(TAG, "on time set: " + success);
                processNextCommand();
            }
        });
    }

    /**
     * Debug helper that logs each stored DayInfo of a device in the window around now, with each
     * segment's flag, steps, calories, distance and sleep duration.
     */
    public static void printDBSituation(String methodName, String deviceMac) {
        Logs.d("##" + methodName, "printDBSituation() start ");
        // about 12 days before and after now
        Date startDate = new Date(System.currentTimeMillis() - 1039228928L);
        Date endDate = new Date(System.currentTimeMillis() + 1039228928L);

        List<DayInfo> result = DaoFactory.getFactory().getDayInfoDao().getDayInfos(deviceMac, startDate, endDate);

        StringBuilder sb = new StringBuilder();
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
        sb.append("Size: " + result.size() + " ");
        int idx = 0;
        for (DayInfo dayInfo : result) {
            sb.append("{idx=" + idx++);
            sb.append(", Date: " + sdf.format(dayInfo.getDate()));
            sb.append(", Items: " + dayInfo.getPedometerData().size());
            for (Long key : dayInfo.getPedometerData().keySet()) {
                Segment segment = dayInfo.getPedometerData().get(key);
                sb.append("[Flag: " + segment.getSyncFlag() + ", Steps: " + segment.getSteps() + ", Cals: " + segment.getCalories() + ", Cals: " + segment.getDistance() + ", Sleep: " + segment.getSleepDuration() + "]," );
            }
            sb.append("}");
        }
        Logs.d("##" + methodName, sb.toString());
        Logs.d("##" + methodName, "printDBSituation() end ");
    }

    /**
     * Replaces the GATT callback with the shared dummy, so later device events no longer drive
     * this controller's queue, then cancels the notification.
     */
    @Override
    public void stop() {
        if (pedometer != null) {
            pedometer.setPedometerGATTCallback(PedometerDeviceHolder.dummyCallback);
        }
        syncNotification.cancel();
    }

    @Override
    public void setListener(SyncListener syncListener) {
        listener = syncListener;
    }

    @Override
    public void startSync() {
        // Commands run in the order they are added: goal, time, battery, then day history.
        if (goal != null) {
            commandQueue.add(new SyncCommand() {
                @Override
                public void execute() {
                    if (pedometer != null) {
                        pedometer.setGoal(goal);
                    }
                }
            });
        }

        commandQueue.add(new SyncCommand() {
            @Override
            public void execute() {
                if (pedometer != null) {
                    pedometer.setTime(new GregorianCalendar().getTimeInMillis());
                }
            }
        });

        commandQueue.add(new SyncCommand() {
            @Override
            public void execute() {
                if (pedometer != null) {
                    pedometer.getBatteryInfo();
                }
            }
        });

        commandQueue.add(new SyncCommand() {
            @Override
            public void execute() {
                syncNextDay();
            }
        });

        processNextCommand();
    }
}

/*
 * Runs a step-by-step data sync with a PedometerVF band. startSync fills a FIFO queue of device
 * requests, and each GATT callback that answers one of them stores what arrived and then calls
 * runNextCommand. On the main thread, runNextCommand reports a step to the listener and then
 * executes the next request or signals completion. While history chunks still carry items, the
 * history callbacks re-queue a follow-up request, so history is pulled in several rounds. The
 * queue, the listener and the static notification are shared between the callbacks and the
 * main-thread handler, and setListener must come before startSync because runNextCommand advances
 * nothing while the listener is null.
 */
package fr.sybenex.bewellconnect.connection.sync;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.connection.SyncManager;
import fr.sybenex.bewellconnect.mycoach.connectionv2.FindPhoneGattCallback;
import fr.sybenex.bewellconnect.mycoach.data.DayHRData;
import fr.sybenex.bewellconnect.mycoach.data.holders.DayInfo;
import fr.sybenex.bewellconnect.mycoach.data.holders.PedometerType;
import fr.sybenex.bewellconnect.pedometer.holders.BatteryLevel;
import fr.sybenex.bewellconnect.pedometer.holders.PedometerRealTimeData;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Queue;

import prideno.fr.bleframework.data.pedometer.common.PedometerSleepData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportItem;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFBatteryInfo;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRData;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFMetric;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFRealTimeData;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;

public class PedometerSyncManager implements PedometerController {
    private static final String TAG = "g";

    /**
     * Device this manager drives: the constructor replaces its GATT callback, stop clears it, and
     * its command provider sends every queued request.
     */
    private PedometerVF pedometer;

    private SyncListener listener;

    /**
     * Static, so each new manager replaces it, and stop, runNextCommand and the callbacks of any
     * manager act on the most recently created notification.
     */
    public static SyncNotification syncNotification;
    /**
     * Pending device requests in FIFO order. startSync and the callbacks add to the tail, and only
     * the runnable posted by runNextCommand removes from the head. The 10 is just the starting
     * capacity of ArrayDeque, which grows as needed.
     */
    private Queue<SyncCommand> commandQueue = new ArrayDeque<>(10);
    /**
     * Main-looper handler: commands execute, steps are reported and bus events are posted on the
     * main thread, except for the direct onStepDone calls in the today heart-rate and sleep
     * callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Registers the callback at once, so responses that arrive before startSync are already
     * handled; it also replaces the shared static notification.
     */
    public PedometerSyncManager(PedometerVF pedometer) {
        this.pedometer = pedometer;
        syncNotification = new SyncNotification();
        registerCallbacks();
    }

    /**
     * Debug dump of a sport record: logs the day summary and each item with a non-zero step count,
     * then the step and distance totals. A null record logs only zero totals, and any Exception is
     * printed and swallowed so a logging failure does not leave the callback.
     */
    private void printSportData(String description, PedometerSportData data) {

        try {
            Logs.d("##" + TAG, "print() BEGIN " + description);
            int totalsteps = 0;
            int totaldistance = 0;

            if (data != null) {
                String message = "";
                message = data.getDay() + "/" + data.getMonth() + "/" + data.getYear();
                message += ":" + "step=" + data.getStep();
                message += ";calorie=" + data.getCalorie();
                message += ";distance=" + data.getDistance();
                message += ";duration=" + data.getDuration();
                message += ";timespan=" + data.getTimeSpan();
                message += ";items: " + data.getSportItems().size();
                Logs.d("##" + TAG, "print() " + message);
                Iterator<PedometerSportItem> it = data.getSportItems().iterator();
                while (it.hasNext()) {
                    PedometerSportItem item = it.next();
                    // The totals include every item, even the zero-step ones that are not logged
                    // below.
                    totalsteps += item.getStep();
                    totaldistance += item.getDistance();
                    String log = "";
                    if (item.getStep() != 0) {
                        log += "steps=" + item.getStep();
                        log += "; mode=" + item.getMode();
                        log += "; distance=" + item.getDistance();
                        log += "; calorie=" + item.getCalorie();
                        log += "; activetime=" + item.getActiveTime();
                        Logs.d("##" + TAG, "print() " + log);
                    }
                }
            }
            Logs.d("##" + TAG, "total steps= " + totalsteps + ",   total distance=" + totaldistance);
            Logs.d("##" + TAG, "print() END " + description);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Runs the next queued command on the main thread, or finishes the sync when the queue is empty.
    private void runNextCommand() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                // When SyncManager no longer reports a sync in progress, the chain ends here: the
                // notification is cancelled and the commands still in the queue are left
                // unexecuted.
                if (!SyncManager.getInstance().isSyncing()) {
                    syncNotification.cancel();
                    return;
                }

                // With no listener the runnable does nothing at all, so the queue stalls until a
                // later call finds a listener set.
                if (listener != null) {
                    // Every call reports one step before the next command, including the first
                    // call from startSync, before any command has run.
                    listener.onStepDone();
                    if (!commandQueue.isEmpty()) {
                        SyncCommand command = commandQueue.poll();
                        command.execute();
                    } else {
                        // An empty queue means no request or history follow-up is left to send, so
                        // the notification is cleared before onComplete.
                        syncNotification.cancel();
                        listener.onComplete();
                    }
                }
            }
        });

    }

    private void registerCallbacks() {
        // Each response handler below advances the queue by calling runNextCommand once its data
        // is handled. The exceptions are the real-time handler and the today handlers while a
        // chunk that is not flagged isLast is still arriving.
        pedometer.setPedometerVFGATTCallback(new FindPhoneGattCallback() {

            @Override
            public void onGetBatteryInfo(final PedometerVFBatteryInfo batteryInfo) {
                Logs.d("##" + TAG, "onGetBatteryInfo");
                // The low-battery check runs on the callback's thread, while the bus event goes
                // through the main handler.
                PedometerBatteryWarning.showWarningIfLow(batteryInfo.getLevel(), PedometerType.PEDOMETER_V2);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getBus().post(new BatteryLevel(batteryInfo.getLevel()));
                    }
                });
                runNextCommand();
            }

            @Override
            public void onGetHistoryActivityData(PedometerSportData data, boolean isLast) {
                super.onGetHistoryActivityData(data, isLast);
                Logs.d("##" + TAG, "onGetHistoryActivityData- " + isLast + "-> " + data.toString());
                printSportData("###" + TAG, data);
                // Only a chunk with items stores data and queues a follow-up; an empty chunk just
                // advances the queue, which ends this history round.
                if (data != null && !ListUtils.isEmpty(data.getSportItems())) {
                    // Saving happens only on the chunk flagged isLast.
                    if (isLast) {
                        Calendar c = SyncTimeUtils.createDayCalendar(data.getYear(), data.getMonth(), data.getDay(), data.getTimeSpan());
                        // Both HOUR and HOUR_OF_DAY are zeroed so the quarter-hour time from
                        // createDayCalendar is dropped. For example, timeSpan 40 gives 10:00,
                        // which is reset to 00:00 of the same day and can then equal the
                        // start-of-day value compared below.
                        c.set(Calendar.HOUR, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        // A record for the current day is not saved here; onGetTodayActivityData
                        // stores today's activity instead.
                        if (!c.getTime().equals(DateUtils2.getStartOfCurrentDay(new Date()))) {
                            ActivityDataConverter converter = new ActivityDataConverter();
                            converter.convertSportData(data);
                            DayInfo dayInfo = converter.getDayInfo();
                            dayInfo.setDeviceMac(pedometer.getBleDevice().getAddress());
                            dayInfo.setDeviceModel(pedometer.getBleDevice().getName());
                            Logs.d(DayInfo.TAG, " onGetHistoryActivityData() " + dayInfo.getDate());
                            PedometerDataSaver.savePedometerData("onGetHistoryActivityData", dayInfo);
                        }
                        // This posted onStepDone comes on top of the one that runNextCommand
                        // reports below, so a final chunk counts as two steps.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onStepDone();
                            }
                        });
                    }
                    // The follow-up passes 2 as first argument, unlike the 1 of the initial
                    // request. It joins the tail of the queue, so it runs after the commands
                    // startSync already queued rather than right away.
                    commandQueue.add(new SyncCommand() {
                        @Override
                        public void execute() {
                            pedometer.getCommandProvider().synchronizeHistoryActivityData((byte) 2, 0);
                        }
                    });
                }
                runNextCommand();
            }

            @Override
            public void onGetHistoryHRData(PedometerVFHRData data, boolean isLast) {
                super.onGetHistoryHRData(data, isLast);
                Logs.d("##" + TAG, "onGetHistoryHRData() " + isLast + ",  " + data.getHrItemSize());
                // Same flow as activity history: a chunk with items queues a follow-up, and a
                // chunk flagged isLast also saves and posts an extra step.
                if (data != null && !ListUtils.isEmpty(data.getHrItems())) {

                    if (isLast) {
                        DayHRData dayHRData = DayHRData.from(data);
                        dayHRData.setDeviceMac(pedometer.getBleDevice().getAddress());
                        dayHRData.setDeviceModel(pedometer.getBleDevice().getName());
                        // The day key is DayHRData's beginning-of-day milliseconds. A day equal to
                        // the current start of day is skipped, because onGetTodayHRData saves that
                        // one.
                        Date date = new Date(dayHRData.getBeginningOfDay());
                        if (!date.equals(DateUtils2.getStartOfCurrentDay(new Date()))) {
                            Dao.coach().saveDayHRData(date, dayHRData);
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onStepDone();
                            }
                        });
                    }
                    commandQueue.add(new SyncCommand() {
                        @Override
                        public void execute() {
                            pedometer.getCommandProvider().synchronizeHistoryHRData((byte) 2, 0);
                        }
                    });

                }
                runNextCommand();
            }

            @Override
            public void onGetHistorySleepData(PedometerSleepData data, boolean isLast) {
                Logs.d("##" + TAG, "onGetHistorySleepData- " + isLast + ", ->  " + data.toString());

                // Sleep history follows the same flow, but the day calendar is built with timeSpan
                // 0, so it already starts at midnight before the fields are zeroed again.
                if (data != null && !ListUtils.isEmpty(data.getSleepItems())) {
                    if (isLast) {
                        Calendar c = SyncTimeUtils.createDayCalendar(data.getYear(), data.getMonth(), data.getDay(), 0);
                        c.set(Calendar.HOUR, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        if (!c.getTime().equals(DateUtils2.getStartOfCurrentDay(new Date()))) {
                            ActivityDataConverter converter = new ActivityDataConverter();
                            converter.convertSleepData(data);
                            DayInfo dayInfo = converter.getDayInfo();
                            dayInfo.setDeviceMac(pedometer.getBleDevice().getAddress());
                            dayInfo.setDeviceModel(pedometer.getBleDevice().getName());
                            Logs.d(DayInfo.TAG, " onGetHistorySleepData() " + dayInfo.getDate());
                            PedometerDataSaver.savePedometerData("onGetHistorySleepData", dayInfo);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onStepDone();
                            }
                        });
                    }
                    commandQueue.add(new SyncCommand() {
                        @Override
                        public void execute() {
                            pedometer.getCommandProvider().synchronizeHistorySleepData((byte) 2, 0);
                        }
                    });
                }
                runNextCommand();
            }

            // Real-time pushes only feed the bus and never call runNextCommand, so they do not
            // move the sync forward.
            @Override
            public void onGetRealTimeData(final PedometerVFRealTimeData data) {
                Logs.d("##" + TAG, "onGetRealTimeData- " + data.toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getBus().post(new PedometerRealTimeData(data.getStep(), 0L, data.getCalorie(), data.getDistance(), data.getDuration(), data.getHeartRate()));
                    }
                });
            }

            @Override
            public void onGetTodayActivityData(PedometerSportData data, boolean isLast) {
                Logs.d("##" + TAG, "onGetTodayActivityData - " + data.toString());
                printSportData("###" + TAG, data);
                // Today's activity is saved without a date check. A chunk with items that is not
                // flagged isLast leaves the queue waiting for the next chunk, while an empty chunk
                // advances it at once.
                if (data != null && !ListUtils.isEmpty(data.getSportItems())) {
                    if (isLast) {
                        ActivityDataConverter converter = new ActivityDataConverter();
                        converter.convertSportData(data);
                        DayInfo dayInfo = converter.getDayInfo();
                        dayInfo.setDeviceMac(pedometer.getBleDevice().getAddress());
                        dayInfo.setDeviceModel(pedometer.getBleDevice().getName());
                        Logs.d(DayInfo.TAG, " onGetTodayActivityData() " + dayInfo.getDate());
                        PedometerDataSaver.savePedometerData("onGetTodayActivityData", dayInfo);
                        runNextCommand();
                    }
                } else {
                    runNextCommand();
                }
            }

            @Override
            public void onGetTodayHRData(PedometerVFHRData data, boolean isLast) {
                super.onGetTodayHRData(data, isLast);
                Logs.d("##" + TAG, "onGetTodayHRData() " + isLast + ",  " + data.getHrItemSize());
                if (data != null && !ListUtils.isEmpty(data.getHrItems())) {
                    if (isLast) {
                        // Unlike the history handlers, onStepDone is called directly here on the
                        // callback's thread, and before runNextCommand reports another step.
                        if (listener != null)
                            listener.onStepDone();

                        DayHRData dayHRData = DayHRData.from(data);
                        Date date = new Date(dayHRData.getBeginningOfDay());
                        dayHRData.setDeviceMac(pedometer.getBleDevice().getAddress());
                        dayHRData.setDeviceModel(pedometer.getBleDevice().getName());
                        Dao.coach().saveDayHRData(date, dayHRData);
                        runNextCommand();
                    }
                } else {
                    runNextCommand();
                }

            }

            @Override
            public void onGetTodaySleepData(PedometerSleepData data, boolean isLast) {
                super.onGetTodaySleepData(data, isLast);
                Logs.d("##" + TAG, "onGetTodaySleepData- " + isLast + ",  " + data.toString());
                if (data != null && !ListUtils.isEmpty(data.getSleepItems())) {
                    if (isLast) {
                        // As with today's heart rate: a direct onStepDone, then the sleep record
                        // is converted and saved with the device address and name.
                        if (listener != null)
                            listener.onStepDone();
                        ActivityDataConverter converter = new ActivityDataConverter();
                        converter.convertSleepData(data);
                        DayInfo dayInfo = converter.getDayInfo();
                        dayInfo.setDeviceMac(pedometer.getBleDevice().getAddress());
                        dayInfo.setDeviceModel(pedometer.getBleDevice().getName());
                        Logs.d(DayInfo.TAG, " onGetTodaySleepData() " + dayInfo.getDate());
                        PedometerDataSaver.savePedometerData("onGetTodaySleepData", dayInfo);
                        runNextCommand();
                    }
                } else {
                    runNextCommand();
                }
            }

            @Override
            public void onSetHRMode(boolean isSuccess) {
                super.onSetHRMode(isSuccess);
                Logs.d("##" + TAG, "onSetHRMode() " + isSuccess);

                runNextCommand();
            }

            // The queue advances whether or not the device accepted the settings.
            @Override
            public void onSetMetric(boolean isSuccess) {
                super.onSetMetric(isSuccess);
                runNextCommand();
            }

            @Override
            public void onSetSynchronisationActivityHistoryEnd(boolean isSuccess) {
                Logs.d("##" + TAG, "onSetSynchronisationActivityHistoryEnd- " + isSuccess);
                // On success a new history request with argument 1 is queued, which starts another
                // activity history round; on failure the queue just advances. The heart-rate and
                // sleep handlers below do the same for their data.
                if (isSuccess) {
                    commandQueue.add(new SyncCommand() {
                        @Override
                        public void execute() {
                            pedometer.getCommandProvider().synchronizeHistoryActivityData((byte) 1, 0);
                        }
                    });
                }
                runNextCommand();
            }

            @Override
            public void onSetSynchronisationHRHistoryEnd(boolean isSuccess) {
                Logs.d("##" + TAG, "onSetSynchronisationHRHistoryEnd- " + isSuccess);
                if (isSuccess) {
                    commandQueue.add(new SyncCommand() {
                        @Override
                        public void execute() {
                            pedometer.getCommandProvider().synchronizeHistoryHRData((byte) 1, 0);
                        }
                    });
                }
                runNextCommand();
            }

            @Override
            public void onSetSynchronisationSleepHistoryEnd(boolean isSuccess) {
                Logs.d("##" + TAG, "onSetSynchronisationActivityHistoryEnd- " + isSuccess);
                if (isSuccess) {
                    commandQueue.add(new SyncCommand() {
                        @Override
                        public void execute() {
                            pedometer.getCommandProvider().synchronizeHistorySleepData((byte) 1, 0);
                        }
                    });
                }
                runNextCommand();
            }

            @Override
            public void onSetSystemClock(boolean isSuccess) {
                Logs.d("##" + TAG, "onSetSystemClock- " + isSuccess);
                // The clock request is the first command startSync queues, so its reply switches
                // the notification to the indeterminate syncing state, whatever isSuccess says.
                syncNotification.showSyncing();
                runNextCommand();
            }
        });
    }

    @Override
    public void stop() {
        // Once the callback is detached, later device responses no longer reach these handlers, so
        // none of them can run another command.
        pedometer.setPedometerVFGATTCallback(null);
        syncNotification.cancel();
    }

    @Override
    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    /**
     * Queues the requests in the order they go out: clock, units, battery, today and history
     * activity, today and history sleep, and then today and history heart rate only for the
     * heart-rate model. That makes seven commands, or nine for that model, plus any follow-ups the
     * history callbacks add.
     */
    @Override
    public void startSync() {
        commandQueue.add(new SyncCommand() {
            @Override
            public void execute() {
                Logs.d("##" + TAG, "setSystemClock");
                pedometer.getCommandProvider().setSystemClock(new GregorianCalendar().getTimeInMillis());
            }
        });
        commandQueue.add(new SyncCommand() {
            @Override
            public void execute() {
                Logs.d("##" + TAG, "setmetric");
                setMetric();
            }

        });
        // The model is looked up by BLE device name, so any name that PedometerType.getByName does
        // not map to PEDOMETER_V2_HR skips the heart-rate commands.
        PedometerType deviceType = PedometerType.getByName(pedometer.getBleDevice().getName());


        commandQueue.add(new SyncCommand() {
            @Override
            public void execute() {
                Logs.d("##" + TAG, "getBatteryInfo");
                pedometer.getCommandProvider().getBatteryInfo();
            }
        });

        commandQueue.add(new SyncCommand() {
            @Override
            public void execute() {
                Logs.d("##" + TAG, "synchronizeTodayActivityData");
                pedometer.getCommandProvider().synchronizeTodayActivityData((byte) 1, 0);
            }
        });
        commandQueue.add(new SyncCommand() {
            @Override
            public void execute() {
                Logs.d("##" + TAG, "synchronizeHistoryActivityData");
                pedometer.getCommandProvider().synchronizeHistoryActivityData((byte) 1, 0);
            }
        });
        commandQueue.add(new SyncCommand() {
            @Override
            public void execute() {
                Logs.d("##" + TAG, "synchronizeTodaySleepData");
                pedometer.getCommandProvider().synchronizeTodaySleepData((byte) 1, 0);
            }
        });
        commandQueue.add(new SyncCommand() {
            @Override
            public void execute() {
                Logs.d("##" + TAG, "synchronizeHistorySleepData");
                pedometer.getCommandProvider().synchronizeHistorySleepData((byte) 1, 0);
            }
        });


        if (deviceType == PedometerType.PEDOMETER_V2_HR) {

            commandQueue.add(new SyncCommand() {
                @Override
                public void execute() {
                    Logs.d("##" + TAG, "synchronizeTodayHRData");
                    pedometer.getCommandProvider().synchronizeTodayHRData((byte) 1, 0);
                }
            });

            commandQueue.add(new SyncCommand() {
                @Override
                public void execute() {
                    Logs.d("##" + TAG, "synchronizeHistoryHRData");
                    pedometer.getCommandProvider().synchronizeHistoryHRData((byte) 1, 0);
                }
            });
        }
        // Starts the chain; each command's reply callback then triggers the next one.
        runNextCommand();
    }

    /**
     * Builds the unit and display settings from the phone's locale, the stored unit choices and
     * the system clock format. It sends them in one setMetric request, whose reply arrives in
     * onSetMetric.
     */
    private void setMetric() {
        PedometerVFMetric metric = new PedometerVFMetric();
        PedometerVFMetric.PedoVFLanguage language = PedometerVFMetric.PedoVFLanguage.PedoVFLanguageEnglish;

        // Only the French and Chinese language codes change the default; any other locale, such as
        // de, sends English.
        switch (Locale.getDefault().getLanguage()) {
            case "fr":
                language = PedometerVFMetric.PedoVFLanguage.PedoVFLanguageFrench;
                break;
            case "zh":
                language = PedometerVFMetric.PedoVFLanguage.PedoVFLanguageChinese;
            default:
                break;
        }
        metric.setLanguage(language);

        // Only the stored distance code 6 selects miles; every other value sends kilometres.
        metric.setDistanceMetric(
                Dao.settings().getDistanceUnit() != 6 ?
                        PedometerVFMetric.PedoVFDistanceMetric.PedoVFDistanceMetricKm :
                        PedometerVFMetric.PedoVFDistanceMetric.PedoVFDistanceMetricMi
        );

        // Likewise, weight code 2 selects pounds and temperature code 4 selects Fahrenheit; all
        // other codes keep kilograms and Celsius.
        metric.setWeightMetric(
                Dao.settings().getWeightUnit() != 2 ?
                        PedometerVFMetric.PedoVFWeightMetric.PedoVFWeightMetricKg :
                        PedometerVFMetric.PedoVFWeightMetric.PedoVFWeightMetricLb
        );

        metric.setTemperatureMetric(
                Dao.settings().getTemperatureUnit() != 4 ?
                        PedometerVFMetric.PedoVFTemperatureMetric.PedoVFTemperatureMetricCelsius :
                        PedometerVFMetric.PedoVFTemperatureMetric.PedoVFTemperatureMetricFahrenheit
        );
        // Follows the phone's 24-hour setting, read through the application context.
        metric.setTimeMode(
                DateFormat.is24HourFormat(BWCApp.getAppContext()) ?
                        PedometerVFMetric.PedoVFTimeMode.PedoVFTimeMode24Hours :
                        PedometerVFMetric.PedoVFTimeMode.PedoVFTimeMode12Hours
        );
        pedometer.getCommandProvider().setMetric(metric);
    }

}

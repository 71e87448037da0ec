/*
 * Runs one pedometer data sync at a time and reports its outcome to the user and the event bus.
 * startSync proceeds only when MyCoachMainActivity is on top, no sync runs and the held device is
 * connected; a ProfileMatcher then checks the device, and on a match prepareSync picks how many
 * days to fetch before a controller is built and started. Each finished step restarts a timeout;
 * completion ends in success, while a fired timeout stops the controller and ends in failure. Both
 * endings clear the syncing flag, refresh data, post an end event and toast.
 */
package fr.sybenex.bewellconnect.connection;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.connection.sync.PedometerController;
import fr.sybenex.bewellconnect.connection.sync.PedometerControllerFactory;
import fr.sybenex.bewellconnect.connection.sync.PedometerSyncController;
import fr.sybenex.bewellconnect.connection.sync.PedometerSyncManager;
import fr.sybenex.bewellconnect.connection.sync.SyncListener;
import fr.sybenex.bewellconnect.connection.sync.SyncNotification;
import fr.sybenex.bewellconnect.pedometer.holders.StartSyncEvent;
import fr.sybenex.bewellconnect.pedometer.holders.EndWithSuccessSyncEvent;
import fr.sybenex.bewellconnect.pedometer.holders.EndWithFailSyncEvent;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.activity.GoalsCalculator;
import fr.sybenex.bewellconnect.goals.activity.GoalsRepositoryImpl;
import fr.sybenex.bewellconnect.mycoach.activities.MyCoachMainActivity;
import fr.sybenex.bewellconnect.mycoach.data.logic.DataManager;
import fr.sybenex.bewellconnect.mycoach.data.logic.ProfileMatcher;
import fr.sybenex.bewellconnect.sync.ServerSyncService;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.Date;

import prideno.fr.bleframework.device.GenericDevice;

public class SyncManager {

    private static final String TAG = "received";

    private static SyncManager instance;

    /**
     * Upper bound on the days requested from the device, and also the span used when no sync has
     * succeeded yet.
     */
    private static final int MAX_STORE_DAY = 29;

    /**
     * Rebuilt on every profile match and kept after the sync ends, so release() and the timeout
     * can still stop it.
     */
    private PedometerController syncController;

    /**
     * Written by prepareSync and read by startController, so prepareSync must run first, as it
     * does in onMatch.
     */
    private int syncDays;

    private Snackbar snackbar;

    /**
     * Guards startSync against overlapping runs; set before profile matching so a second request
     * during matching is refused, and cleared by refreshAfterSync, onComplete or onMismatch.
     */
    private boolean syncing = false;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * first calls getInstance(), which must have one.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * 20 s. The timer restarts on every completed step, so a sync fails when a single step stalls
     * this long, not when the whole sync runs long. It is first armed when the controller starts.
     */
    private static final long SYNC_MAX_PERIOD = 20 * 1000;
    private Handler idleHandler = new Handler();

    private Runnable timeoutRunnable;

    /**
     * The bus registration made here is undone only in release(), which is reached through
     * destroyManager().
     */
    private SyncManager() {
        BusProvider.getBus().register(this);
        initTimeoutRunnable();
    }

    private void startController(GenericDevice device) {
        syncController = PedometerControllerFactory.createNewPedometerController(device, getSyncGoal(), syncDays);
        syncController.setListener(new SyncListener() {
            @Override
            public void onComplete() {
                // Cancelling first keeps a pending timeout from also reporting failure after
                // success.
                cancelTimeout();
                syncing = false;
                onSyncSucceeded();
            }

            @Override
            public void onStepDone() {
                // Removing before posting keeps at most one pending timeout, now counting from
                // this step.
                cancelTimeout();
                scheduleTimeout();
            }
        });
    }

    private void hideSyncNotification() {
        // Prefers the notification held by PedometerSyncManager and falls back to the one on
        // PedometerSyncController; when both are null nothing is cancelled.
        SyncNotification notification = PedometerSyncManager.syncNotification;
        if (notification == null) {
            notification = PedometerSyncController.syncNotification;
        }

        if (notification != null) {
            notification.cancel();
        }
    }

    private void initTimeoutRunnable() {
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (syncController != null) {
                    syncController.stop();
                }
                onSyncFailed();
            }
        };
    }

    private void scheduleTimeout() {
        timeoutHandler.postDelayed(timeoutRunnable, SYNC_MAX_PERIOD);
    }

    private void cancelTimeout() {
        // A null token removes every pending callback and message on this handler, which here is
        // only timeoutRunnable.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    public static SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }

        return instance;
    }

    public static void destroyManager() {
        if (instance != null) {
            instance.release();
        }

        instance = null;
    }

    /**
     * A running sync first goes through stopSync, which shows the stopped message and posts a fail
     * event, before the controller is stopped and the handlers and bus registration are torn down.
     */
    private void release() {
        if (syncing) {
            stopSync();
        }

        if (syncController != null) {
            syncController.stop();
        }

        cancelTimeout();
        idleHandler.removeCallbacksAndMessages(null);
        BusProvider.getBus().unregister(this);
    }

    final Integer getSyncGoal() {
        GoalsCalculator goalsCalculator = new GoalsRepositoryImpl(Dao.profile().getCurrentProfile());
        GoalSettings settings = goalsCalculator.getStepGoal();

        // A step goal without any green entries counts as no goal, and null is then passed on to
        // the controller factory.
        if (settings == null || settings.green.size() <= 0) {
            return null;
        } else {
            return goalsCalculator.getStepGoalAmount();
        }
    }

    private void refreshAfterSync() {
        // Clears the flag so a new startSync() is accepted.
        syncing = false;
        DataManager.getInstance().refresh(true);

        // The server sync service is started only when a current profile exists.
        if (Dao.profile().getCurrentProfile() != null) {
            ServerSyncService.startService(BWCApp.getAppContext(), Module.COACH);
        }
    }

    private void stopSync() {
        refreshAfterSync();
        showRetrySnackbar();

        // Without a current profile the refresh and retry snackbar still happen, but no toast or
        // end event is posted.
        if (Dao.profile() != null && Dao.profile().getCurrentProfile() != null) {

            Date date = Dao.coach().getLastSyncedDay();

            String message;
            if (date != null) {
                String lastSyncDate = DateUtils2.formatDateForDisplay(date);
                message = BWCApp.getAppContext().getString(R.string.mycoach_sync_stopped_last_synced_date, lastSyncDate);
            } else {
                message = BWCApp.getAppContext().getString(R.string.mycoach_sync_stopped);
            }

            hideSyncNotification();

            BusProvider.getBus().post(new EndWithFailSyncEvent());
            Toast.makeText(BWCApp.getAppContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    private void onSyncSucceeded() {
        Logs.d(TAG, "endSyncWithSuccess() #7a");
        refreshAfterSync();
        Logs.d(TAG, "sync success");
        AppUtils.showToast(BWCApp.getAppContext(), R.string.mycoach_sync_succeeded);
        // Saving now as the last synced day is what makes the next prepareSync count its days from
        // here.
        Dao.coach().saveLastSyncedDay(new Date());
        BusProvider.getBus().post(new EndWithSuccessSyncEvent());
    }

    private void onSyncFailed() {
        Logs.d(TAG, "endSyncWithFail() #7b");
        refreshAfterSync();
        BusProvider.getBus().post(new EndWithFailSyncEvent());
        // The last synced day is left unchanged, so a later retry covers the failed span again.
        Date date = Dao.coach().getLastSyncedDay();
        String message;
        if (date != null) {
            String lastSyncDate = DateUtils2.formatDateForDisplay(date);
            message = BWCApp.getAppContext().getString(R.string.mycoach_sync_failed_last_synced_date, lastSyncDate);
        } else {
            message = BWCApp.getAppContext().getString(R.string.mycoach_sync_failed);
        }

        hideSyncNotification();
        Toast.makeText(BWCApp.getAppContext(), message, Toast.LENGTH_LONG).show();

        showRetrySnackbar();
    }

    private void showRetrySnackbar() {
        // Dismissing first keeps at most one retry snackbar; with no top activity the old one is
        // still dismissed and nothing replaces it.
        if (snackbar != null) {
            snackbar.dismiss();
        }

        final Activity currentActivity = BWCApp.getTopActivity();
        if (currentActivity == null) {
            return;
        }

        final View rootView = currentActivity.findViewById(android.R.id.content);
        snackbar = Snackbar.make(rootView, R.string.mycoach_sync_failed, Snackbar.LENGTH_INDEFINITE);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(4);

        snackbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.setAction(R.string.general_retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through the same checks as any start, so it does nothing unless
                // MyCoachMainActivity is on top and no sync is running.
                getInstance().startSync();
            }
        });
        // Changing message text color
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void startSync() {
        Logs.d(TAG, "startSync() #1");

        Activity c = BWCApp.getTopActivity();
        // Requests from any other screen are dropped with only a debug log.
        if (!(c instanceof MyCoachMainActivity)) {
            Logs.d(TAG, "startSync() - not posible to make sync");
            return;
        }
        Context context = BWCApp.getAppContext();
        if (syncing) {
            Logs.d(TAG, "startSync() #2");
            AppUtils.showToast(context, R.string.mycoach_sync_already_in_progress);
            return;
        }

        // Posted before the connection check, so it also goes out when the device is missing or
        // not connected, a case in which startSync posts no end event.
        BusProvider.getBus().post(new StartSyncEvent());

        final GenericDevice device = PedometerDeviceHolder.getInstance().getDevice();
        // Tracking runs even when the device is null.
        MixpanelTracker.getInstance().trackPedometerMeasure(device);
        if (device != null && device.getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
            Logs.d(TAG, "startSync() #4");
            syncing = true;
            ProfileMatcher matcher = new ProfileMatcher(device);
            matcher.setMatchCallback(new ProfileMatcher.ProfileMatchCallback() {
                @Override
                public void onMatch() {
                    Logs.d(TAG, "startSync().onMatch() #5");
                    prepareSync();
                    startController(device);
                    // Armed before the controller starts, so a controller that never reports a
                    // step still fails after SYNC_MAX_PERIOD.
                    scheduleTimeout();
                    syncController.startSync();
                }

                @Override
                public void onMismatch() {
                    // A mismatch only clears the flag; no event or message is produced here.
                    syncing = false;
                }
            });
            matcher.startNewChecker();
        } else {
            Logs.d(TAG, "startSync() #3 ??");
        }
    }

    private void prepareSync() {
        Logs.d(TAG, "continueSync() #6");

        syncing = true;
        Date lastDate = Dao.coach().getLastSyncedDay();

        if (lastDate == null) {
            syncDays = MAX_STORE_DAY;
        } else {
            // Example: a last sync three days ago gives a difference of 3, made positive by abs
            // whatever its sign, plus one to include both end days, so 4 days; a last sync 40 days
            // ago gives 41, capped to 29 below.
            syncDays = DateUtils2.getDaysBetweenDates(lastDate, new Date());
            syncDays = Math.abs(syncDays);
            syncDays += 1;
        }

        if (syncDays > MAX_STORE_DAY) {
            syncDays = MAX_STORE_DAY;
        }

        Logs.d("database", "days to sync: " + syncDays);
    }
}

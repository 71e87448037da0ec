/*
 * Wraps one status-bar notification for the pedometer sync under a fixed id, so every call and
 * every instance updates or removes the same entry. showSyncing sets an indeterminate bar,
 * updateProgress sets a percentage, and cancel removes the entry.
 */
package fr.sybenex.bewellconnect.connection.sync;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;

public class SyncNotification {

    public static final int MAX_PROGRESS = 100;
    private static final int SYNC_NOTIFICATION_ID = 19;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    /**
     * Set only by the two-argument constructor; the no-argument constructor leaves both at 0.
     */
    private int baseCommands;
    private int extraCommands;

    SyncNotification(int baseCommands, int extraCommands) {
        this.baseCommands = baseCommands;
        this.extraCommands = extraCommands;
        initBuilder(BWCApp.getApp());
    }

    SyncNotification() {
        initBuilder(BWCApp.getApp());
    }

    private void initBuilder(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.mycoach_syncing_data_from_pedometer))
                .setSmallIcon(R.drawable.ic_app_icon);
    }


    public void cancel() {
        notificationManager.cancel(SYNC_NOTIFICATION_ID);
    }

    void updateProgress(int commands) {

        // The percentage is commands over the total plus one. With 7 base and 2 extra commands, 5
        // gives 5 / 10 × 100 = 50. With both counts at 0 the divisor is 1, so any count of 1 or
        // more reaches 100.
        int progress = (int) ((double) commands / (baseCommands + extraCommands + 1) * MAX_PROGRESS);
        Logs.d("pedometern", "commands: " + commands + " from total: " + (baseCommands + extraCommands + 1));
        builder.setProgress(MAX_PROGRESS, progress, false);
        builder.setContentText(String.format(BWCApp.getApp().getString(R.string.mycoach_notification_sync_progress), progress)+"%");
        notificationManager.notify(SYNC_NOTIFICATION_ID, builder.build());
        // Reaching 100 posts the full bar and then removes it right away.
        if (progress >= 100) {
            cancel();
        }
    }

    void showSyncing() {
        builder.setProgress(0, 0, true);
        builder.setContentText(BWCApp.getApp().getString(R.string.mycoach_sync_in_progress));
        notificationManager.notify(SYNC_NOTIFICATION_ID, builder.build());
    }
}

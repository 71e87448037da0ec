/*
 * Shows a low battery dialog on the top activity when a pedometer's reported level is at or below
 * the threshold for its model.
 */
package fr.sybenex.bewellconnect.connection.sync;

import android.app.Activity;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mycoach.data.holders.PedometerType;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

class PedometerBatteryWarning {

    private static final int MAX_WARNING_BATTERY_LEVEL_V2 = 5;
    private static final int MAX_WARNING_BATTERY_LEVEL_V1 = 1;

    /**
     * Needs a top activity, because it reads its strings from that activity and shows the dialog
     * on it.
     */
    private static void showLowBatteryWarning() {
        Activity activity = BWCApp.getTopActivity();
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(activity, Module.COACH);
        builder.setTitle(activity.getString(R.string.general_warning).toUpperCase());
        builder.setMessageRes(R.string.mycoach_your_tracker_battery_level_low);
        builder.addButtonFromContext(activity, android.R.string.ok);
        builder.create().show(activity);
    }

    /**
     * Example: level 5 warns for PEDOMETER_V2 but not for PEDOMETER_V1, which warns only at 1 or
     * below; any other type never warns.
     */
    static void showWarningIfLow(int batteryLevel, PedometerType type) {
        if (type == PedometerType.PEDOMETER_V2 && batteryLevel <= MAX_WARNING_BATTERY_LEVEL_V2
                || type == PedometerType.PEDOMETER_V1 && batteryLevel <= MAX_WARNING_BATTERY_LEVEL_V1) {
            showLowBatteryWarning();
        }
    }
}

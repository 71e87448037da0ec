/*
 * Builds white snackbars attached to an activity's content view, with an OK action that only
 * dismisses them. One helper presets the no-internet message as a snackbar that hides itself after
 * a while.
 */
package fr.sybenex.bewellconnect.util2;

import android.app.Activity;
import android.graphics.Color;

import com.google.android.material.snackbar.Snackbar;

import fr.sybenex.bewellconnect.R;

public class SnackbarUtils {

    public static Snackbar createNoInternetSnackbar(final Activity parentActivity){
        // Not permanent, so the snackbar hides itself.
        return createSimpleSnackbar(parentActivity, R.string.general_no_internet_connection, false);
    }

    public static Snackbar createSimpleSnackbar(final Activity parentActivity, int message,
                                                boolean permanent) {
        // Attached to the activity's content view; permanent selects LENGTH_INDEFINITE instead of
        // LENGTH_LONG.
        Snackbar snackbar = Snackbar.make(parentActivity.findViewById(android.R.id.content), message,
                permanent ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
        // The empty action still shows the OK button, and Snackbar dismisses itself when its
        // action is clicked.
        snackbar.setAction(android.R.string.ok, view -> {
        });
        snackbar.setActionTextColor(parentActivity.getResources().getColor(R.color.subscribe_bw));
        snackbar.getView().setBackgroundColor(Color.WHITE);
        // Tapping anywhere on the snackbar also dismisses it, which gives the indefinite variant a
        // way to close.
        snackbar.getView().setOnClickListener(v -> snackbar.dismiss());
        return snackbar;
    }
}

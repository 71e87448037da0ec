/*
 * Relays connectivity-change broadcasts to listeners held in a static list, calling each one only
 * while the active network reports that it is connected.
 */
package fr.sybenex.bewellconnect.dashboard.controllers.modules.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralerio.utils.Logs;

import java.util.ArrayList;
import java.util.List;

public class InternetConnectionChangedReciever extends BroadcastReceiver {

    public interface NetworkListener {

        /**
         * onReceive ignores the boolean result.
         */
        boolean onNetworkAvailable();

    }

    /**
     * This list is static and created on first registration. No listener is ever removed, and one
     * registered twice is kept once, so it is notified once.
     */
    private static List<NetworkListener> listeners;

    /**
     * Returns false when there is no active network at all (getActiveNetworkInfo gives null) or
     * when that network is not connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Creates the list on the first call. Duplicate detection uses the listener's equals.
     */
    public static void registerListener(NetworkListener networkListener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        if (!listeners.contains(networkListener)) {
            listeners.add(networkListener);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (listeners != null) {
            for (NetworkListener networkListener : listeners) {
                // Connectivity is rechecked for each listener in turn. Nothing is sent while
                // offline, so listeners never hear about a lost connection.
                if (isOnline(context)) {
                    Logs.e("NetReceiver", "have NET");
                    networkListener.onNetworkAvailable();
                }
            }
        }
    }
}

/*
 * Reacts to each broadcast it receives by testing real internet access off the main thread, then
 * either starting ServerSyncService or warning the user; the intent's contents are not examined.
 * onReceive runs an AsyncTask whose background step calls hasInternetAccess. That method first
 * asks the connectivity service for an active connected network and only then makes a short HTTP
 * request. The result comes back on the main thread, where either the no-connection snackbar is
 * dismissed and the sync service started, or the no-internet dialog is shown on the top activity.
 */
package fr.sybenex.bewellconnect.zbase.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.android.material.snackbar.Snackbar;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.sync.ServerSyncService;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Broadcast receiver that checks internet access when a broadcast arrives, then starts the
 * ServerSyncService when online or shows a no-connection dialog otherwise.
 */
public class ConnectionMonitor extends BroadcastReceiver {

    /**
     * Only reports that an active network is connected, not that it reaches the internet.
     */
    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Blocks on network I/O, so it must run off the main thread, as onReceive arranges; any
     * exception, including the 1.5 second connect timeout, is logged and yields false, and only an
     * HTTP 200 counts as access.
     */
    public boolean hasInternetAccess(Context context) {
        if (isConnectedToNetwork(context)) {
            HttpURLConnection urlc = null;
            try {
                urlc = (HttpURLConnection)
                        (new URL("http://www.google.com").openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1500);
                urlc.connect();
                return (urlc.getResponseCode() == 200);
            } catch (Exception e) {
                Logs.e("Connection monitor", "Error checking internet connection", e);
            } finally {
                if (urlc != null) {
                    urlc.disconnect();
                }
            }
        }
        return false;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        AsyncTask<Void, Void, Boolean> network = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return hasInternetAccess(context);
            }

            @Override
            protected void onPostExecute(Boolean isConnected) {

                if (isConnected) {
                    Snackbar snackbar = BWCApp.getInternetSnackbar();

                    if (snackbar != null) {
                        snackbar.dismiss();
                    }

                    Intent serviceIntent = new Intent(context, ServerSyncService.class);

                    context.startService(serviceIntent);
                } else {
                    // When no activity is in front, the failure passes silently.
                    Activity topAcitvity = BWCApp.getTopActivity();
                    if (topAcitvity != null) {
                        AppUtils.showNoInternetConnectionDialog(topAcitvity);
                    }
                }
            }
        };

        network.execute();
    }
}

// Stand-in for the app's Volley fork (com.android.volleyV2): the Otto bus that carries TokensChangedEvent,
// and the test for errors that mean the server could not be reached.
package com.android.volleyV2.toolbox;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class Volley {

    /** Posted to from the network threads. */
    public static final Bus volleyBus = new Bus(ThreadEnforcer.ANY);

    /** True when t, or one of its causes, is a failure to reach the server or a time-out. */
    public static boolean isNetworkConnectionException(Throwable t) {
        for (; t != null; t = t.getCause()) {
            if (t instanceof com.android.volleyV2.NoConnectionError || t instanceof NoConnectionError
                    || t instanceof TimeoutError || t instanceof ConnectException
                    || t instanceof UnknownHostException || t instanceof SocketTimeoutException) {
                return true;
            }
        }
        return false;
    }
}

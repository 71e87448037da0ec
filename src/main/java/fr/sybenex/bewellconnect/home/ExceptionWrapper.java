/*
 * Sorts low-level failures into two app categories so that callers can pick a UI response by type.
 * Connection refusals, unknown hosts and the volley no-connection error become
 * NoInternetException. Timeouts and HTTP errors become ServerSideException. Each wrapper keeps the
 * original failure as its cause.
 */
package fr.sybenex.bewellconnect.home;

import com.android.volleyV2.NoConnectionError;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

public final class ExceptionWrapper {
    public static Exception wrap(Exception thrown) {
        if (thrown instanceof ConnectException || thrown instanceof UnknownHostException
        || thrown instanceof NoConnectionError) {
            return new NoInternetException(thrown);
        }
        if (thrown instanceof TimeoutException || thrown instanceof SocketTimeoutException
        || thrown instanceof HttpException) {
            return new ServerSideException(thrown);
        }
        // Any other exception is returned unchanged, so callers of wrap must still expect
        // arbitrary exception types.
        return thrown;
    }

    public static final class NoInternetException extends Exception {
        /**
         * Used when a connectivity check reports offline and there is no underlying exception to
         * attach as the cause.
         */
        public NoInternetException() {
        }

        public NoInternetException(Throwable cause) {
            super(cause);
        }
    }

    public static final class ServerSideException extends Exception {
        public ServerSideException(Throwable cause) {
            super(cause);
        }
    }
}

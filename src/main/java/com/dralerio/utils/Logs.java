package com.dralerio.utils;

import android.util.Log;

/**
 * Static front for android.util.Log that the application can switch off as a whole.
 */
public class Logs {

    private static final String TAG = "Logs";

    /**
     * While false nothing is printed, errors included.
     */
    private static boolean printEnabled = true;

    public static void setPrintEnabled(boolean enabled) {
        printEnabled = enabled;
    }

    public static void d(String tag, String message) {
        if (printEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void d(String tag, String message, Throwable throwable) {
        if (printEnabled) {
            Log.d(tag, String.valueOf(message), throwable);
        }
    }

    public static void i(String tag, String message) {
        if (printEnabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        if (printEnabled) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (printEnabled) {
            Log.e(tag, String.valueOf(message), throwable);
        }
    }

    public static void e(Throwable throwable) {
        e(TAG, throwable.getMessage(), throwable);
    }

    /**
     * Prints where a call runs, e.g. "getAll() FROM: thread main (1)".
     */
    public static void debugPrintCurrentThreadInfo(String where) {
        Thread thread = Thread.currentThread();
        d(TAG, where + ": thread " + thread.getName() + " (" + thread.getId() + ")");
    }
}

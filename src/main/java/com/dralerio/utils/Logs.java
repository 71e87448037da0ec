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
        print(Log.DEBUG, tag, message, null);
    }

    public static void d(String tag, String message, Throwable throwable) {
        print(Log.DEBUG, tag, message, throwable);
    }

    public static void i(String tag, String message) {
        print(Log.INFO, tag, message, null);
    }

    public static void e(String tag, String message) {
        print(Log.ERROR, tag, message, null);
    }

    public static void e(String tag, String message, Throwable throwable) {
        print(Log.ERROR, tag, message, throwable);
    }

    public static void e(Throwable throwable) {
        print(Log.ERROR, TAG, throwable.getMessage(), throwable);
    }

    /**
     * Prints where a call runs, e.g. "getAll() FROM: thread main (1)".
     */
    public static void debugPrintCurrentThreadInfo(String where) {
        Thread thread = Thread.currentThread();
        d(TAG, where + ": thread " + thread.getName() + " (" + thread.getId() + ")");
    }

    /**
     * A throwable's stack trace follows the message on the next line.
     */
    private static void print(int priority, String tag, String message, Throwable throwable) {
        if (printEnabled) {
            Log.println(priority, tag, throwable == null ? String.valueOf(message)
                    : message + "\n" + Log.getStackTraceString(throwable));
        }
    }
}

package fr.sybenex.bewellconnect.util2;

import android.os.Looper;

import com.dralerio.utils.Logs;

public class MainThreadUtils {

    /**
     * @return {@code true} if is Main thread, otherwise {@code false}
     */
    public static boolean isMainThread() {
        Logs.debugPrintCurrentThreadInfo("isMainThread() " + (Looper.myLooper() == Looper.getMainLooper()));
        // Only a thread whose looper is the main looper counts, so a thread with no looper at all
        // returns false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

}

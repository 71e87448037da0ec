/*
 * Writes diagnostic messages to the Android log. It does so only when BLECenter.DEBUG_LOG_ON is
 * set and the message level is at or below BLECenter.DEBUG_LOG_LEVEL, so LEVEL_DEBUG messages need
 * a level setting of at least 2.
 */
package prideno.fr.bleframework.common;

import android.os.Process;
import android.util.Log;

public class DebugLog {

	public final static int LEVEL_INFO = 1;
	public final static int LEVEL_DEBUG = 2;

	public static void log(Object c, int level, String payload) {
		if (BLECenter.DEBUG_LOG_ON) {
			String tag = BLECenter.DEBUG_LOG_TAG;

			// With no global tag set, a String caller becomes the tag itself; any other caller is
			// tagged with its class name.
			if (tag == null) {
				if (c instanceof String) {
					tag = (String) c;
				} else {
					tag = c.getClass().getName() == null ? "TAG" : c.getClass().getName();
				}
			}
			if (level <= BLECenter.DEBUG_LOG_LEVEL) {
				// Every level goes through Log.e, and the prefix adds the process UID, process ID
				// and thread ID.
				Log.e(tag, "[UID:" + Process.myUid() + "PID:" + Process.myPid() + "TID:" + Process.myTid() + "] " + payload);
			}
		}
	}
}

/*
 * Base record for one device reading. It holds the device MAC, the reading time in epoch
 * milliseconds, the raw byte chunks received, and a free-form map of extra values.
 */
package prideno.fr.bleframework.data;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DeviceData {

	/**
	 * Starts empty and is handed out directly by getExtras, so callers add entries in place.
	 */
	private HashMap<String, Object> extras;
	private String mac;
	private byte[][] raw;
	private long timestamp;

	public DeviceData(String mac, long timestamp, byte[][] raw) {
		this.extras = new HashMap<>();
		this.mac = mac;
		this.timestamp = timestamp;
		this.raw = raw;
	}

	public HashMap<String, Object> getExtras() {
		return extras;
	}

	public String getMac() {
		return mac;
	}

	public byte[][] getRaw() {
		return raw;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Output takes the form [mac](time) raw-arrays extras, with the time shown in the default
	 * locale and time zone.
	 */
	@Override public String toString() {
		return String.format("[%s](%s) %s %s",
				       mac,
				       new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault()).format(new Date(timestamp)),
				       Arrays.deepToString(raw),
				       extras.toString());
	}
}

/*
 * Device reading that adds a temperature stored as an integer in hundredths of a degree Celsius.
 */
package prideno.fr.bleframework.data;

import java.util.Locale;

public class TemperatureData extends DeviceData {

	private int temperature;

	public TemperatureData(String mac, long timestamp, byte[][] raw, int temperature) {
		super(mac, timestamp, raw);
		this.temperature = temperature;
	}

	public int getTemperature() {
		return temperature;
	}

	@Override public String toString() {
		// The value is divided by 100 and shown with one decimal after the base description, so
		// 3650 prints as 36.5°C.
		return String.format(Locale.getDefault(), "%s, %.1f%s", super.toString(), (float) temperature / 100, "\u00B0C");
	}
}

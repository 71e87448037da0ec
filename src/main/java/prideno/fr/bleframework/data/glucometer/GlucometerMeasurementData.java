/*
 * A single glucose reading in mg/dL, tied to a device MAC and a time. The time is either given or
 * taken from the system clock when the object is built.
 */
package prideno.fr.bleframework.data.glucometer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import prideno.fr.bleframework.data.GenericDeviceData;

public class GlucometerMeasurementData extends GenericDeviceData {

	private int glucose;

	/**
	 * Stamps the reading with System.currentTimeMillis() at construction.
	 */
	public GlucometerMeasurementData(String mac) {
		super(mac, System.currentTimeMillis());
	}

	public GlucometerMeasurementData(String mac, long timestamp) {
		super(mac, timestamp);
	}

	public GlucometerMeasurementData(String mac, long timestamp, int glucose) {
		super(mac, timestamp);
		this.glucose = glucose;
	}

	public int getGlucose() {
		return glucose;
	}

	public void setGlucose(int glucose) {
		this.glucose = glucose;
	}

	@Override public String toString() {
		// A new formatter is built on each call. The output is the value, the unit and the time in
		// day/month/year form, in the default time zone.
		final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
		return glucose +" mg/dL" + "   ["+sdf.format(new Date(getTimestamp()))+"]";
	}
}

/*
 * Immutable, serializable payload for one temperature reading, in one of two modes. A
 * connected-device reading is stamped with the current time and carries device details. A manual
 * entry takes the caller's timestamp and leaves the device fields null. Both modes set Celsius
 * units, an empty lot number and the phone id.
 */
package fr.sybenex.bewellconnect.mythermo.data;

import fr.sybenex.bewellconnect.util2.AppUtils;

import java.io.Serializable;
import java.util.Date;

public class TermoMeasurementWS implements Serializable {

	public static final String UNIT_CELSIUS = "degrees C";
	public static final String CONNECTED_DEVICE = "CONNECTED_DEVICE";
	public static final String MANUAL_DATA = "MANUAL_DATA";

	public final double measurementValue;
	public final String measurementUnits;
	public final String measurementGrading;
	public final String deviceId;
	public final String deviceModel;
	public final String deviceTypeCode;
	public final String lotNumber;
	public final String measureMode;
	public final long timestamp;
	public final String phoneId;

	/**
	 * Connected-device reading: the timestamp is taken at construction, in milliseconds since the
	 * epoch.
	 */
	public TermoMeasurementWS(double value, String grading, String deviceID, String deviceModel) {
		measurementUnits = UNIT_CELSIUS;
		lotNumber = "";
		measureMode = CONNECTED_DEVICE;
		timestamp = new Date().getTime();
		measurementValue = value;
		measurementGrading = grading;
		this.deviceId = deviceID;
		this.deviceModel = deviceModel;
		// This fixed type code is set only in the connected-device mode.
		deviceTypeCode = "700644005";
		phoneId = AppUtils.getDeviceID();
	}

	/**
	 * Manual entry: the caller supplies the timestamp in milliseconds, and all device fields stay
	 * null.
	 */
	public TermoMeasurementWS(long timestamp, double value, String grading) {
		measurementUnits = UNIT_CELSIUS;
		lotNumber = "";
		measureMode = MANUAL_DATA;
		this.timestamp = timestamp;
		measurementValue = value;
		measurementGrading = grading;
		deviceId = null;
		deviceModel = null;
		deviceTypeCode = null;
		phoneId = AppUtils.getDeviceID();
	}
}

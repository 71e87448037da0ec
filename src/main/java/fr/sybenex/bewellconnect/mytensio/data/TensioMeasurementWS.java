/*
 * Serializable payload that groups IndividualMeasurements with a measurement type, a measure mode,
 * device details and the phone's identifier. The one-argument constructor describes manual entry:
 * mode MANUAL_DATA, type SINGLE and null device fields. The four-argument constructor describes a
 * connected device: mode CONNECTED_DEVICE, the caller's type and device details, and a fixed
 * device type code. Both constructors read the phone identifier from AppUtils.getDeviceID() when
 * the object is built.
 */
package fr.sybenex.bewellconnect.mytensio.data;

import fr.sybenex.bewellconnect.util2.AppUtils;

import java.io.Serializable;

public class TensioMeasurementWS implements Serializable {

	//CHECKSTYLE:OFF
	public final static String SINGLE = "SINGLE";

	public final static String CONNECTED_DEVICE = "CONNECTED_DEVICE";

	public final static String MANUAL_DATA = "MANUAL_DATA";

	public final static String MAM = "MAM";

	public final static String OBS_DIA = "OBS_DIA";

	public final static String OBS_SYS = "OBS_SYS";

	public final static String OBS_HR = "OBS_HR";

	public final String measurementType;
	public final IndividualMeasurements[] individualMeasurements;
	public final String deviceId;
	public final String deviceModel;
	public final String deviceTypeCode;
	public final String measureMode;
	public final String phoneId;

	public TensioMeasurementWS(IndividualMeasurements[] individualMeasurements) {
		measureMode = MANUAL_DATA;
		measurementType = SINGLE;
		this.individualMeasurements = individualMeasurements;
		deviceId = null;
		deviceModel = null;
		deviceTypeCode = null;

		this.phoneId = AppUtils.getDeviceID();
	}

	public TensioMeasurementWS(String measurementType, IndividualMeasurements[] individualMeasurements, String deviceId, String deviceModel) {
		measureMode = CONNECTED_DEVICE;
		this.measurementType = measurementType;
		this.individualMeasurements = individualMeasurements;
		this.deviceId = deviceId;
		this.deviceModel = deviceModel;
		// Every connected-device payload carries this same code, whatever the model.
		deviceTypeCode = "258057004";
		this.phoneId = AppUtils.getDeviceID();
	}
}
//CHECKSTYLE:ON

/*
 * Request body for sending oximetry readings, holding the readings array plus metadata on how they
 * were taken. The first constructor marks connected-device data, stamps it with the current time
 * and fills in the device fields. The second marks manual entries, takes a timestamp from the
 * caller and leaves the device fields null. Both set the lot number to empty and record the
 * phone's device id.
 */
package fr.sybenex.bewellconnect.myoxy.data;

import fr.sybenex.bewellconnect.util2.AppUtils;

import java.io.Serializable;
import java.util.Date;

public class OxyMeasurementWS implements Serializable{

    public static final String MANUAL_DATA = "MANUAL_DATA";
    public static final String CONNECTED_DEVICE = "CONNECTED_DEVICE";

    public static final String OXYGEN_UNIT = "%";
    public static final String PULSE_UNIT = "/min";

    public static final String OBS_SPO2 = "OBS_SPO2";
    public static final String OBS_HEART_RATE_OXI = "OBS_HEART_RATE_OXI";

    public final String lotNumber;
    public final String measureMode;
    public final long timestamp;
    public final Measurements[] measurements;

    public final String deviceId;
    public final String deviceModel;
    public final String deviceTypeCode;
    public final String phoneId;

    public OxyMeasurementWS(Measurements[] measurements, String deviceId, String deviceModel) {
        lotNumber = "";
        measureMode = CONNECTED_DEVICE;
        // Connected readings use the moment the body is built, in milliseconds since the epoch, as
        // their timestamp.
        timestamp = new Date().getTime();
        this.measurements = measurements;
        this.deviceId = deviceId;
        this. deviceModel = deviceModel;
        // Connected readings always carry this fixed device type code. Manual ones send null
        // instead.
        deviceTypeCode = "448703006";
        this. phoneId = AppUtils.getDeviceID();
    }

    /**
     * this is for data imported manually by the user
     */
    public OxyMeasurementWS(long timestamp, Measurements[] measurements) {
        lotNumber = "";
        this.measureMode = MANUAL_DATA;
        this.timestamp = timestamp;
        this.measurements = measurements;
        this.deviceId = null;
        this. deviceModel = null;
        deviceTypeCode = null;
        this. phoneId = AppUtils.getDeviceID();
    }

}

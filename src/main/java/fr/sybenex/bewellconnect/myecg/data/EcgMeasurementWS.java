/*
 * Holds one ECG measurement in public final fields, and sendMeasurement in EcgDataOperator uses it
 * as the request body. The constructor copies its arguments and fills three fields itself: a fixed
 * unit, a fixed device type code, and the phone id read from AppUtils.
 */
package fr.sybenex.bewellconnect.myecg.data;

import fr.sybenex.bewellconnect.mythermo.PdfDataSettings;
import fr.sybenex.bewellconnect.util2.AppUtils;

import java.io.Serializable;

public class EcgMeasurementWS implements Serializable {

    /**
     * UNIT is the value the constructor copies into measurementUnits for every instance.
     */
    public static final String
            CONNECTED_DEVICE = "CONNECTED_DEVICE",
            REAL_TIME = "REAL_TIME", UNIT = "/min";
    public final long timestamp;

    public final String measureMode, measurementGrading, deviceModel, measurementNotes, deviceId, deviceTypeCode;
    public final String measurementUnits, phoneId;
    public final double measurementValue;
    public final PdfDataSettings pdfDataSettings;
    /**
     * The array is kept by reference, so later changes the caller makes to it show through this
     * field.
     */
    public final byte[] data;

    public EcgMeasurementWS(String measureMode, long timestamp, String measurementGrading,
                            double measurementValue, String measurementNotes, String deviceId,
                            String deviceModel, PdfDataSettings pdfDataSettings, byte[] data) {
        this.measurementUnits = EcgMeasurementWS.UNIT;

        this.measureMode = measureMode;
        this.timestamp = timestamp;
        this.measurementGrading = measurementGrading;
        this.measurementValue = measurementValue;
        this.measurementNotes = measurementNotes;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        // Every instance gets this same code, whatever deviceId or deviceModel are passed.
        this.deviceTypeCode = "705983006";
        this.pdfDataSettings = pdfDataSettings;

        this.data = data;
        // Read at construction time rather than passed in, so the id is that of the phone that
        // built the object.
        phoneId = AppUtils.getDeviceID();
    }


}

/*
 * Glucose record carrying a concentration, presence flags, a unit code, sequence number, time
 * offset, sample type, sample location and sensor status fields. An optional meal context can also
 * be attached. Only the concentration, MAC and timestamp come in through the constructor, and only
 * the context has a setter. The other private fields keep their defaults: false for the flags and
 * 0 for the integers. The public static int tables give the numeric codes for units, sample types,
 * sample locations and sensor status entries.
 */
package prideno.fr.bleframework.data.glucometer;

import prideno.fr.bleframework.data.GenericDeviceData;

public class GlucometerRecord extends GenericDeviceData {
	/**
	 * Unit codes for glucoseConcentrationUnit, matching its field comment: 0 and 1.
	 */
	public static int UNIT_KG_L = 0;
	public static int UNIT_MOL_L = 1;

	/**
	 * Sample type codes run from 0 to 9.
	 */
	public static int TYPE_CAPILLARY_WHOLE_BLOOD = 0;
	 public static int TYPE_CAPILLARY_PLASMA = 1;
	 public static int TYPE_VENOUS_WHOLE_BLOOD = 2;
	 public static int TYPE_VENOUS_PLASMA = 3;
	 public static int TYPE_ARTERIAL_WHOLE_BLOOD = 4;
	 public static int TYPE_ARTERIAL_PLASMA = 5;
	 public static int TYPE_UNDETERMINED_WHOLE_BLOOD = 6;
	 public static int TYPE_UNDETERMINED_PLASMA = 7;
	 public static int TYPE_INTERSTITIAL_FLUID = 8;
	 public static int TYPE_CONTROL_SOLUTION = 9;
	 
	 /**
	  * Sample location codes, listed out of numeric order; they run from 0 to 4.
	  */
	 public static int SAMPLE_LOCATION_VALUE_NOT_AVAILABLE = 4;
	 public static int SAMPLE_LOCATION_CONTROL_SOLUTION = 3;
	 public static int SAMPLE_LOCATION_ALTERNATE_SITE_TEST = 1;
	 public static int SAMPLE_LOCATION_FINGER = 0;
	 public static int SAMPLE_LOCATION_EARLOBE = 2;

	 /**
	  * Sensor status codes run from 0 to 11, one per condition named.
	  */
	 public static int SENSOR_STATUS_ANNUNCIATION_DEVICE_BATTERY_LOW_AT_TIME_OF_MEASUREMENT = 0;
	 public static int SENSOR_STATUS_ANNUNCIATION_SENSOR_MALFUNCTION_OR_FAULTING_AT_TIME_OF_MEASUREMENT = 1;
	 public static int SENSOR_STATUS_SAMPLE_SIZE_FOR_BLOOD_OR_CONTROL_SOLUTION_INSUFFICIENT_AT_TIME_OF_MEASUREMENT = 2;
	 public static int SENSOR_STATUS_STRIP_INSERTION_ERROR = 3;
	 public static int SENSOR_STATUS_STRIP_TYPE_INCORRECT_FOR_DEVICE = 4;
	 public static int SENSOR_STATUS_SENSOR_RESULT_HIGHER_THAN_THE_DEVICE_CAN_PROCESS = 5;
	 public static int SENSOR_STATUS_SENSOR_RESULT_LOWER_THAN_THE_DEVICE_CAN_PROCESS = 6;
	 public static int SENSOR_STATUS_SENSOR_TEMPERATURE_TOO_HIGH_FOR_VALID_TEST_RESULT_AT_TIME_OF_MEASUREMENT = 7;
	 public static int SENSOR_STATUS_SENSOR_TEMPERATURE_TOO_LOW_FOR_VALID_TEST_RESULT_AT_TIME_OF_MEASUREMENT = 8;
	 public static int SENSOR_STATUS_SENSOR_READ_INTERRUPTED_BECAUSE_STRIP_WAS_PULLED_TOO_SOON_AT_TIME_OF_MEASUREMENT = 9;
	 public static int SENSOR_STATUS_GENERAL_DEVICE_FAULT_HAS_OCCURRED_IN_THE_SENSOR = 10;
	 public static int SENSOR_STATUS_TIME_FAULT_HAS_OCCURRED_IN_THE_SENSOR_AND_TIME_MAY_BE_INACCURATE = 11;
	 
	//flags
	private boolean isContextInformationFollows;
	/**
	 * Presence flags; none is set anywhere in this class, so each reads false.
	 */
	private boolean isTimeOffsetPresent;
	private boolean isTypeAndSampleLocationPresent;
	 private boolean isSensorStatusAnnunciationPresent;
	   
	/**
	 * Set only by the constructor; getGlucoseConcentration returns it unchanged.
	 */
	private float glucoseConcentration;
	private int glucoseConcentrationUnit;//0-Kg/L 1-mol/L
	private int sequenceNumber; 
	private int sensorStatusAnnunciation;
	private int timeOffset;	 
	private int type;
	private int sampleLocation;
	
	private GlucometerRecordContext glucometerRecordContext;

	public static class Builder {

	}

	/**
	 * Sets only the concentration; the context stays null until setGlucometerRecordContext is
	 * called.
	 */
	public GlucometerRecord(String mac, long timestamp, float glucoseConcentration) {
		super(mac, timestamp);
		this.glucoseConcentration = glucoseConcentration;
	}
	
	/**
	 * Returns null when no context has been attached, so callers must check for it.
	 */
	public GlucometerRecordContext getGlucometerRecordContext() {
		return glucometerRecordContext;
	}
	
	public float getGlucoseConcentration() {
		return glucoseConcentration;
	}
	
	/**
	 * Delegates to the parent without change.
	 */
	@Override
	public long getTimestamp() {
		return super.getTimestamp();
	}

	public void setGlucometerRecordContext(GlucometerRecordContext glucometerRecordContext) {
		this.glucometerRecordContext = glucometerRecordContext;
	}

	/**
	 * Delegates to the parent, so none of this class's fields appear in the text.
	 */
	@Override
	public String toString() {
		return super.toString();
	}

}

/*
 * Wraps one blood-pressure reading as a Measurements object holding three value pairs (systolic,
 * diastolic and heart rate), each keyed by a field name that the getters later match regardless of
 * case. A reading can be built from raw numbers, from an existing Measurements, or from a Bpm
 * device reading, which also keeps the device MAC and model. Equality and hashing delegate to the
 * wrapped Measurements, so device details and measure mode play no part in them.
 */
package fr.sybenex.bewellconnect.mytensio.data;

import fr.sybenex.bewellconnect.util2.ArrayUtils;
import fr.sybenex.bewellconnect.dashboard.data.holders.MeasureMode;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.mytensio.ble.Bpm;
import fr.sybenex.bewellconnect.zbase.data.MeasurementInterpreter;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.util.List;

public class TensioMeasurement extends MeasurementInterpreter {

	public interface FieldNames {
		String SYSDIA = "SYS/DIA";
	}

	@MeasureMode.Values
	private String measureMode;
	private String deviceMac = "";
	private String deviceModel = "";

	/**
	 * Leaves the device MAC and model null; only the Bpm constructor, through the private one, or
	 * the setters fill them.
	 */
	public TensioMeasurement(int sbp, int dbp, int hb, boolean hbIrregular, String bundleId, @MeasureMode.Values String measureMode) {
		List<ValueUnitPair> pairs = ArrayUtils.asList(
				new ValueUnitPair(sbp, "mmHg", "Systolic blood pressure"),
				new ValueUnitPair(dbp, "mmHg", "Diastolic blood pressure"),
				new ValueUnitPair(hb, "/min", "Heart Rate", hbIrregular)
		);
		this.measureMode = measureMode;
		// measurements is the field held by MeasurementInterpreter; getSBP, getDBP and getHB
		// search its data for the field names used here.
		measurements = new Measurements(pairs, bundleId, measureMode);
		deviceMac = null;
		deviceModel = null;
		this.measureMode = measureMode;
	}

	private TensioMeasurement(int sbp, int dbp, int hb, boolean hbIrregular, String bundleId, @MeasureMode.Values String measureMode,
							  String deviceMac, String deviceModel) {
		List<ValueUnitPair> pairs = ArrayUtils.asList(
				new ValueUnitPair(sbp, "mmHg", "Systolic blood pressure"),
				new ValueUnitPair(dbp, "mmHg", "Diastolic blood pressure"),
				new ValueUnitPair(hb, "/min", "Heart Rate", hbIrregular)
		);
		this.deviceMac = deviceMac;
		this.deviceModel = deviceModel;
		this.measureMode = measureMode;
		measurements = new Measurements(pairs, bundleId, measureMode);
	}

	/**
	 * measureMode stays null here, and the MAC and model keep the empty strings from their
	 * initializers.
	 */
	public TensioMeasurement(Measurements measurements) {
		super(measurements);
	}

	/**
	 * Copies systolic, diastolic, pulse and the irregular flag from the device reading and keeps
	 * the device details.
	 */
	public TensioMeasurement(Bpm bpm, String bundleId, @MeasureMode.Values String measureMode, String deviceMac, String deviceModel) {
		this(bpm.systolic, bpm.diastolic, bpm.pulse,
				bpm.irregular, bundleId, measureMode, deviceMac, deviceModel);
	}

	@Override
	public boolean equals(Object o) {
		// Two readings whose Measurements are equal are equal even if their device or mode differ;
		// hashCode follows the same rule.
		if (o instanceof TensioMeasurement) {
			return measurements.equals(((TensioMeasurement) o).measurements);
		}

		return false;
	}

	public String getBundleId() {
		if (measurements != null) {
			return measurements.getBundleId();
		}
		return null;
	}

	public ValueUnitPair getDBP() {
		if (measurements != null && measurements.getData() != null) {
			for (ValueUnitPair pair : measurements.getData()) {
				if (pair.getFieldName().equalsIgnoreCase("Diastolic blood pressure")) {
					return pair;
				}
			}
		}
		return null;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public ValueUnitPair getHB() {
		if (measurements != null && measurements.getData() != null) {
			for (ValueUnitPair pair : measurements.getData()) {
				if (pair.getFieldName().equalsIgnoreCase("Heart Rate")) {
					return pair;
				}
			}
		}
		return null;
	}

	@MeasureMode.Values
	public String getMeasureMode() {
		return measureMode;
	}

	public ValueUnitPair getSBP() {
		if (measurements != null && measurements.getData() != null) {
			for (ValueUnitPair pair : measurements.getData()) {
				if (pair.getFieldName().equalsIgnoreCase("Systolic blood pressure")) {
					return pair;
				}
			}
		}
		return null;
	}

	@Override
	public int hashCode() {
		return measurements.hashCode();
	}

	/**
	 * Needs a Heart Rate pair in the data, since getHB returns null without one.
	 */
	public boolean isIrregularHb() {
		return getHB().isIrregular();
	}

	public void setDeviceMac(String mac) {
		deviceMac = mac;
	}

	public void setDeviceModel(String model) {
		deviceModel = model;
	}

}

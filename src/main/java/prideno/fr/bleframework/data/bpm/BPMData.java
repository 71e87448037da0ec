/*
 * Blood pressure reading that holds systolic, diastolic and pulse values plus an irregular-pulse
 * flag. The MAC and timestamp are passed on to GenericDeviceData, and there are no setters, so
 * values are fixed at construction.
 */
package prideno.fr.bleframework.data.bpm;

import prideno.fr.bleframework.data.GenericDeviceData;

public class BPMData extends GenericDeviceData {

	private int diastolic;
	private boolean irregularPulse;
	private int pulse;
	private int systolic;

	/**
	 * Leaves systolic, diastolic and pulse at 0 and the irregular-pulse flag false.
	 */
	public BPMData(String mac, long timestamp) {
		super(mac, timestamp);
	}

	/**
	 * Values are stored as given, with no range checks.
	 */
	public BPMData(String mac, long timestamp, int systolic, int diastolic, int pulse, boolean irregularPulse) {
		super(mac, timestamp);
		this.systolic = systolic;
		this.diastolic = diastolic;
		this.pulse = pulse;
		this.irregularPulse = irregularPulse;
	}

	public int getDiastolic() {
		return diastolic;
	}

	public int getPulse() {
		return pulse;
	}

	public int getSystolic() {
		return systolic;
	}

	public boolean isIrregularPulse() {
		return irregularPulse;
	}
}

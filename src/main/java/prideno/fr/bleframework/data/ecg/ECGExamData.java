/*
 * ECG exam result holding a heart rate and a byte array of wave samples, both filled through
 * setters. copy() produces an independent duplicate whose wave array is separate from the
 * original's.
 */
package prideno.fr.bleframework.data.ecg;

import prideno.fr.bleframework.data.GenericDeviceData;

public class ECGExamData extends GenericDeviceData implements Cloneable {

	private int heartRate;
	private byte[] waveData;

	public ECGExamData(String mac, long timestamp) {
		super(mac, timestamp);
	}

	public ECGExamData() {
		// Builds an empty exam with a null MAC and a timestamp of 0.
		super(null, 0);
	}

	/**
	 * After super.clone(), waveData gets a fresh array, so writing to one copy's samples leaves
	 * the other's untouched; a null waveData stays null.
	 */
	@Override protected Object clone() throws CloneNotSupportedException {
		ECGExamData clone = (ECGExamData) super.clone();
		clone.heartRate = this.heartRate;
		if (waveData != null) {
			clone.waveData = new byte[waveData.length];
			System.arraycopy(waveData, 0, clone.waveData, 0, waveData.length);
		}
		return clone;
	}

	/**
	 * Public entry to cloning; if clone is refused, it prints the stack trace and returns null.
	 */
	public ECGExamData copy() {
		try {
			return (ECGExamData) this.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	public int getHeartRate() {
		return heartRate;
	}

	public byte[] getWaveData() {
		return waveData;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	/**
	 * Stores the caller's array without copying it, so later writes by the caller show through.
	 */
	public void setWaveData(byte[] waveData) {
		this.waveData = waveData;
	}
}

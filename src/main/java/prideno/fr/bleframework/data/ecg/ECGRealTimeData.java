/*
 * Real-time ECG sample holding a heart rate and a chunk of wave bytes set through setters. copy()
 * duplicates the wave array, and toString renders it as hex.
 */
package prideno.fr.bleframework.data.ecg;

import prideno.fr.bleframework.data.GenericDeviceData;

public class ECGRealTimeData extends GenericDeviceData implements Cloneable {

	private int heartRate;
	private byte[] waveData;

	public ECGRealTimeData(String mac, long timestamp) {
		super(mac, timestamp);
	}

	/**
	 * Builds an empty sample with a null MAC and a timestamp of 0.
	 */
	public ECGRealTimeData() {
		super(null, 0);
	}

	@Override protected Object clone() throws CloneNotSupportedException {
		ECGRealTimeData clone = (ECGRealTimeData) super.clone();
		clone.heartRate = this.heartRate;
		// Reads waveData.length with no null check, so the wave data must be set before copy() is
		// called.
		clone.waveData = new byte[this.waveData.length];
		System.arraycopy(waveData, 0, clone.waveData, 0, waveData.length);
		return clone;
	}

	/**
	 * Public entry to cloning; if clone is refused, it prints the stack trace and returns null.
	 */
	public ECGRealTimeData copy() {
		try {
			return (ECGRealTimeData) this.clone();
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
	 * Keeps the caller's array by reference.
	 */
	public void setWaveData(byte[] waveData) {
		this.waveData = waveData;
	}

	@Override public String toString() {
		// Requires non-null waveData. Each byte becomes two upper-case hex digits and a space, so
		// {1, -1} gives "01 FF ".
		StringBuilder ret = new StringBuilder(waveData.length);
		for (byte b : waveData) {
			ret.append(String.format("%02X ", b));
		}
		return "HR :" + heartRate + " WAVE: " + ret.toString();
	}
}

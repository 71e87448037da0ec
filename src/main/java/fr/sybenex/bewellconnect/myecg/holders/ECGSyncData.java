/*
 * Extends an ECG exam with a device MAC, a device model, notes and a synced flag, all left at
 * their defaults until set. The copying constructor takes only the timestamp, wave data and heart
 * rate from the given exam. getMock builds a sample at 75 bpm, stamped with the current time, with
 * 1500 random wave bytes.
 */
package fr.sybenex.bewellconnect.myecg.holders;

import java.util.Random;

import prideno.fr.bleframework.data.ecg.ECGExamData;

public class ECGSyncData extends ECGExamData {

	private String deviceMac;
	private String deviceModel;
	private String notes;
	private boolean isSynced;

	public ECGSyncData() {
	}

	/**
	 * The added fields stay null or false after copying.
	 */
	public ECGSyncData(ECGExamData examData) {
		this.setTimestamp(examData.getTimestamp());
		this.setWaveData(examData.getWaveData());
		this.setHeartRate(examData.getHeartRate());
	}

	private static byte[] generateRandomWaveData() {
		byte[] result = new byte[1500];
		new Random().nextBytes(result);
		return result;
	}

	public static ECGSyncData getMock() {
		ECGSyncData mock = new ECGSyncData();
		mock.setHeartRate(75);
		mock.setTimestamp(System.currentTimeMillis());
		mock.setWaveData(generateRandomWaveData());
		return mock;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getNotes() {
		return notes;
	}

	public boolean isSynced() {
		return isSynced;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setSynced(boolean isSynced) {
		this.isSynced = isSynced;
	}
}

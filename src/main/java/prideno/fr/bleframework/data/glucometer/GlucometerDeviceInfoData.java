/*
 * Glucometer device details: model, serial number text, a stored-record count and a clock time.
 * All of these are filled through setters after construction with the MAC and timestamp.
 */
package prideno.fr.bleframework.data.glucometer;

import prideno.fr.bleframework.data.GenericDeviceData;

public class GlucometerDeviceInfoData extends GenericDeviceData {

	/**
	 * Until their setters run, the numeric fields stay 0 and the strings stay null.
	 */
	private long clockTime;
	private String model;
	private String serialNumber;
	private int storageNumber;

	public GlucometerDeviceInfoData(String mac, long timestamp) {
		super(mac, timestamp);
	}

	public long getClockTime() {
		return clockTime;
	}

	public String getModel() {
		return model;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public int getStorageNumber() {
		return storageNumber;
	}

	public void setClockTime(long clockTime) {
		this.clockTime = clockTime;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setStorageNumber(int storageNumber) {
		this.storageNumber = storageNumber;
	}
}

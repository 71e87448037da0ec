/*
 * Names four glucose-related GATT characteristics and holds each one's 128-bit UUID string, which
 * UUID() returns as plain text for matching.
 */
package prideno.fr.bleframework.common;

/**
 * @ClassName: GattCharacteristic
 *
 */
public enum GattCharacteristic {

	GLUCOSE_FEATURE("00002a51-0000-1000-8000-00805f9b34fb"),
	GLUCOSE_MEASUREMENT("00002a18-0000-1000-8000-00805f9b34fb"),
	GLUCOSE_MEASUREMENT_CONTEXT("00002a34-0000-1000-8000-00805f9b34fb"),
	RECORD_ACCESS_CONTROL_POINT("00002a52-0000-1000-8000-00805f9b34fb");

	private String uuid;

	GattCharacteristic(String uuid) {
		this.uuid = uuid;
	}

	public String UUID() {
		return uuid;
	}
}

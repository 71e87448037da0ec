/*
 * Holds a service UUID string and a characteristic UUID string. Both are set once in the
 * constructor and only read afterwards, so one object addresses a characteristic inside its
 * service.
 */
package prideno.fr.bleframework.common;

public class GattPair {

	private String serviceUUIDString;
	private String characteristicUUIDString;

	public GattPair(String serviceUUIDString, String characteristicUUIDString) {
		this.serviceUUIDString = serviceUUIDString;
		this.characteristicUUIDString = characteristicUUIDString;
	}

	public String getCharacteristicUUIDString() {
		return characteristicUUIDString;
	}

	public String getServiceUUIDString() {
		return serviceUUIDString;
	}
}

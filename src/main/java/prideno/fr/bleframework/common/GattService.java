/*
 * Names the glucose GATT service and holds its 128-bit UUID string, returned by UUID().
 */
package prideno.fr.bleframework.common;

/**
 * @ClassName: GattService
 *
 */
public enum GattService {

	GLUCOSE("00001808-0000-1000-8000-00805f9b34fb");

	private String uuid;

	GattService(String uuid) {
		this.uuid = uuid;
	}

	public String UUID() {
		return uuid;
	}
}

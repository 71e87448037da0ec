package prideno.fr.bleframework.common;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * What a BLEConnection hands on from its GATT callback, on the connection thread (or the UI
 * thread). Each device overrides only the callbacks it needs; the others do nothing.
 */
public abstract class BLEConnectionCallback {

    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    }

    /**
     * value is the copy taken when the notification arrived, not the characteristic's current
     * value.
     */
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
    }

    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }
}

package prideno.fr.bleframework;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import java.util.UUID;

import prideno.fr.bleframework.device.GenericDevice;

/**
 * Plays the device's side of a GATT link under Robolectric: connects a device of the framework on
 * the UI thread, then reports the link up and delivers notifications to it.
 */
public final class GattHarness {

    private final BluetoothGatt gatt;
    private final BluetoothGattCallback callback;

    private GattHarness(BluetoothGatt gatt) {
        this.gatt = gatt;
        this.callback = shadowOf(gatt).getGattCallback();
    }

    /**
     * The connection is started from the center's thread pool and opens its GATT on the main
     * looper.
     */
    public static GattHarness connect(GenericDevice device) throws InterruptedException {
        device.connect(true, false);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!shadowOf(device.getBleDevice()).getBluetoothGatts().isEmpty()) {
                GattHarness harness = new GattHarness(shadowOf(device.getBleDevice()).getBluetoothGatts().get(0));
                harness.callback.onConnectionStateChange(harness.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
                shadowOf(Looper.getMainLooper()).idle();
                return harness;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no GATT connection opened");
    }

    /**
     * Notifies the bytes (each value's low 8 bits) on the characteristic with the given 16-bit
     * UUID and runs what it posts.
     */
    public void notify(String shortUuid, int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        callback.onCharacteristicChanged(gatt, characteristic);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

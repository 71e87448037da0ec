/*
 * Stand-in for a Bluetooth LE device (no device can be had here): the GATT plumbing that every
 * device stand-in of this folder shares. It runs under Robolectric, whose Bluetooth shadows are the
 * host: the device is found in scans under its name, gets the services and characteristics of its
 * layout when the app connects, sees every command the app writes and every notification it
 * subscribes to, and answers through notifications. As the phone's stack, it tells the app that its own
 * disconnect has taken the link down on a Bluetooth thread, once that call has returned. Each family
 * subclass gives the layout and the frames of its protocol; the parsing stays in the app's own code.
 */
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

public abstract class StandIn implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    private static final String BASE = "-0000-1000-8000-00805f9b34fb";
    private static final UUID CLIENT_CONFIG = uuid("2902");

    protected final BluetoothDevice device;
    /** The values chosen by whoever attached the device, in the order its family documents. */
    protected final double[] values;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    /** Set while the device drops the link itself (powerOff). */
    private volatile boolean dropping;

    protected StandIn(BluetoothDevice device, double[] values) {
        this.device = device;
        this.values = values;
    }

    /**
     * The GATT layout: one entry a service, "service:characteristic,characteristic", each a
     * 16-bit or 32-bit UUID in hex.
     */
    protected abstract String[] layout();

    /** The app wrote a command on a characteristic (its short UUID in upper case). */
    protected abstract void onWrite(String characteristic, byte[] command);

    /** The app subscribed to a characteristic's notifications. */
    protected void onSubscribed(String characteristic) {
    }

    /** The value at index, or the default when the caller chose fewer values. */
    protected double value(int index, double otherwise) {
        return index < values.length ? values[index] : otherwise;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (String entry : layout()) {
            String[] parts = entry.split(":");
            BluetoothGattService service = new BluetoothGattService(uuid(parts[0]), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (String name : parts[1].split(",")) {
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(name),
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(characteristic);
                shadow.allowCharacteristicNotification(characteristic);
            }
            shadow.addDiscoverableService(service);
        }
        this.gatt = gatt;
        this.app = shadow.getGattCallback();
        shadow.setGattCallback(relay);
        shadow.notifyConnection(device.getAddress());
    }

    /** Runs a report of the phone's stack on a Bluetooth thread of its own, a moment after the app's call. */
    static void later(Runnable report) {
        new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            report.run();
        }, "Bluetooth stack").start();
    }

    /** Notifies the bytes (each value's low 8 bits) on the characteristic, as the device does. */
    protected void notify(String characteristic, int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        notify(characteristic, value);
    }

    protected synchronized void notify(String characteristic, byte[] value) {
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic found = service.getCharacteristic(uuid(characteristic));
            if (found != null) {
                found.setValue(value);
                app.onCharacteristicChanged(gatt, found);
                return;
            }
        }
        throw new IllegalArgumentException("no characteristic " + characteristic);
    }

    /** The user presses the device's button; what follows is the device's own (nothing by default). */
    public void press() {
    }

    /**
     * The device drops the link, as when it turns itself off; the phone's stack tells the app on a
     * Bluetooth thread of its own, not on the caller's (the main thread).
     */
    public void powerOff() {
        if (gatt != null) {
            dropping = true;
            Thread stack = new Thread(() -> shadowOf(gatt).notifyDisconnection(device.getAddress()));
            stack.start();
            try {
                stack.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            dropping = false;
        }
    }

    static UUID uuid(String name) {
        if (name.length() == 4) {
            return UUID.fromString("0000" + name + BASE);
        }
        return name.length() == 8 ? UUID.fromString(name + BASE) : UUID.fromString(name);
    }

    private static String shortName(UUID uuid) {
        String text = uuid.toString().toUpperCase(Locale.ROOT);
        return text.startsWith("0000") ? text.substring(4, 8) : text.substring(0, 8);
    }

    /** Hands every callback on to the app's, and lets the device see writes and subscriptions. */
    private final BluetoothGattCallback relay = new BluetoothGattCallback() {
        private int reported = -1;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // as the phone's stack: a link already down reports no second disconnection (the
            // shadow's disconnect() reports one on each call, and the app calls it when told)
            if (newState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED && reported == newState) {
                return;
            }
            reported = newState;
            if (newState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED && !dropping) {
                // the app's own disconnect(): the stack tells it once that call has returned
                BluetoothGattCallback to = app;
                later(() -> to.onConnectionStateChange(gatt, status, newState));
                return;
            }
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
            if (!Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                onSubscribed(shortName(descriptor.getCharacteristic().getUuid()));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] command = characteristic.getValue().clone();
            app.onCharacteristicWrite(gatt, characteristic, status);
            onWrite(shortName(characteristic.getUuid()), command);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(gatt, characteristic);
        }
    };
}

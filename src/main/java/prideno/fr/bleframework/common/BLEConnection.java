/*
 * Manages one Bluetooth LE GATT connection, either on a looper this thread creates or on the main
 * looper when runOnUIThread is set, and turns Android GATT callbacks into saved characteristics,
 * state events for the BLE center and calls on an optional BLEConnectionCallback. Starting the
 * thread calls connectGatt. A connected state starts service discovery. Discovery then either
 * walks the gattPairs list one characteristic at a time, or matches the read, write and notify
 * pair lists against the found services and enables notify descriptors one after another from
 * onDescriptorWrite. Callback bodies and public requests are posted through runTask, so the three
 * characteristic maps and the connection state change on that one looper. Reads and commands go to
 * short-lived helper threads that poll until discovery has filled the maps. A disconnect or
 * failure then either clears the maps for a reconnection when autoConnect is set, or closes the
 * GATT, quits the looper and drops every reference.
 */
package prideno.fr.bleframework.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;

import prideno.fr.bleframework.event.common.BLEDeviceStateEvent;
import prideno.fr.bleframework.tool.Tool;

/**
 * Extends Thread only to host the connection looper. Call start() once to connect. A Thread cannot
 * be started twice, so a later connection needs a newly built instance.
 */
public class BLEConnection extends Thread {
    private static final int TIME_OUT = 6;

    /**
     * Weak references, so the connection does not by itself keep the context or device alive.
     * get() may return null, which run() checks for the device before connecting.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<BluetoothDevice> deviceRef;

    /**
     * Used when gattPairs is null or empty. A pair matches a service or characteristic when its
     * string equals characters 4 to 8 of the UUID string, ignoring case; for
     * 0000abcd-0000-1000-8000-00805f9b34fb that is abcd. It also matches when it is a prefix of
     * the upper-cased UUID string, so prefix strings only match when written in upper case.
     */
    private List<GattPair> gatt_pairs_read, gatt_pairs_write, gatt_pairs_notify;
    /**
     * When non-empty, this list takes over discovery. Its pairs are handled strictly in list
     * order, one characteristic at a time, and their strings must be full UUIDs because they go
     * through UUID.fromString.
     */
    private List<GattPair> gattPairs;
    private BLEConnectionCallback bleConnectionCallback;
    /**
     * Optional bytes sent once the last notify pair's descriptor write completes, just before the
     * event with code 5 is posted; only the pair-list path sends them.
     */
    private byte[] preparationCommand;
    /**
     * Passed to connectGatt. It also decides whether a disconnection clears the maps for a
     * reconnect or closes and releases everything; disconnect() forces it to false.
     */
    private boolean autoConnect;
    /**
     * Chooses where tasks run: the main looper when true, otherwise the looper this thread creates
     * in run().
     */
    private boolean runOnUIThread;

    private BluetoothGatt bluetoothGatt;
    private BLECenter bleCenter;
    /**
     * One of the BluetoothGatt STATE_* values, or GATT_FAILURE after a callback with a non-success
     * status. It is written inside tasks and read by writeCharacteristic and sendCommand, which
     * refuse work unless it is STATE_CONNECTED.
     */
    private int connectionState;

    /**
     * Characteristics found during discovery. The pair-list path keys them by the pair's
     * characteristic string, the gattPairs path by the full UUID string. Helper threads compare
     * their sizes with the pair lists to know when discovery has finished, and releaseResource
     * sets them to null.
     */
    private HashMap<String, BluetoothGattCharacteristic> characteristic_hash_map_read;
    private HashMap<String, BluetoothGattCharacteristic> characteristic_hash_map_write;
    private HashMap<String, BluetoothGattCharacteristic> characteristic_hash_map_notify;

    /**
     * Bound to the connection looper in run() and null until then, so on the connection-thread
     * path no task may be posted before run() has started.
     */
    private Handler handler;
    private Timer commandTimer;

    /**
     * Copies the builder settings and does not connect yet. The BLE center is looked up through
     * the context here, while the caller still holds that context.
     */
    private BLEConnection(Builder builder) {
        this.contextRef = builder.contextRef;
        this.deviceRef = builder.deviceRef;
        this.gatt_pairs_read = builder.gatt_pairs_read;
        this.gatt_pairs_write = builder.gatt_pairs_write;
        this.gatt_pairs_notify = builder.gatt_pairs_notify;
        this.gattPairs = builder.gattPairs;
        this.bleConnectionCallback = builder.bleConnectionCallback;
        this.preparationCommand = builder.preparationCommand;
        this.autoConnect = builder.autoConnect;
        this.runOnUIThread = builder.runOnUIThread;
        this.bluetoothGatt = null;
        this.bleCenter = BLEContext.getBLECenter(contextRef.get());
        this.connectionState = BluetoothGatt.STATE_DISCONNECTED;
        this.characteristic_hash_map_read = new HashMap<>();
        this.characteristic_hash_map_write = new HashMap<>();
        this.characteristic_hash_map_notify = new HashMap<>();
        this.commandTimer = null;
    }

    /**
     * Every option defaults to null or false. A connection built with none of them connects and
     * posts state events but saves no characteristic.
     */
    public static class Builder {
        private WeakReference<Context> contextRef;
        private WeakReference<BluetoothDevice> deviceRef;

        private List<GattPair> gatt_pairs_read, gatt_pairs_write, gatt_pairs_notify;
        private List<GattPair> gattPairs;
        private BLEConnectionCallback bleConnectionCallback;
        private byte[] preparationCommand;
        private boolean autoConnect;
        private boolean runOnUIThread;

        public Builder(Context context, BluetoothDevice device) {
            this.contextRef = new WeakReference<>(context);
            this.deviceRef = new WeakReference<>(device);
            this.gatt_pairs_read = null;
            this.gatt_pairs_write = null;
            this.gatt_pairs_notify = null;
            this.gattPairs = null;
            this.bleConnectionCallback = null;
            this.preparationCommand = null;
            this.autoConnect = false;
            this.runOnUIThread = false;
        }

        public Builder gattPairsRead(List<GattPair> gatt_pairs_read) {
            this.gatt_pairs_read = gatt_pairs_read;
            return this;
        }

        public Builder gattPairsWrite(List<GattPair> gatt_pairs_write) {
            this.gatt_pairs_write = gatt_pairs_write;
            return this;
        }

        public Builder gattPairsNotify(List<GattPair> gatt_pairs_notify) {
            this.gatt_pairs_notify = gatt_pairs_notify;
            return this;
        }

        /**
         * Takes precedence over the three per-kind lists during discovery. tryCommand and
         * tryToReadCharacteristic still compare their maps against those per-kind lists.
         */
        public Builder gattPairs(List<GattPair> gattPairs) {
            this.gattPairs = gattPairs;
            return this;
        }

        public Builder bleConnectionCallback(BLEConnectionCallback bleConnectionCallback) {
            this.bleConnectionCallback = bleConnectionCallback;
            return this;
        }

        /**
         * Written with WRITE_TYPE_NO_RESPONSE through sendCommand once notifications are set up in
         * the pair-list path.
         */
        public Builder preparationCommand(byte[] preparationCommand) {
            this.preparationCommand = preparationCommand;
            return this;
        }

        public Builder autoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public Builder runOnUIThread(boolean runOnUIThread) {
            this.runOnUIThread = runOnUIThread;
            return this;
        }

        public BLEConnection build() {
            return new BLEConnection(this);
        }
    }

    /**
     * Each callback that does work re-posts its body through runTask, so it runs on the same
     * looper as every other task and touches the shared fields only there.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            BLEConnection.this.runTask(new Runnable() {
                @Override
                public void run() {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "status " + status + " new state " + newState);

                    // The client callback sees every state change, failures included, before the
                    // state field and events are updated.
                    if (bleConnectionCallback != null)
                        bleConnectionCallback.onConnectionStateChange(gatt, status, newState);
                    String address = gatt.getDevice().getAddress();
                    String name = gatt.getDevice().getName();

                    // Only a success status is read as a state change. Any other status counts as
                    // a failure whatever newState says, and like a disconnect it falls through to
                    // reconnect preparation or release below.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // Connecting, connected, disconnecting and any unknown state return early;
                        // only a disconnect reaches the teardown below.
                        if (newState == BluetoothGatt.STATE_CONNECTING) {
                            connectionState = BluetoothGatt.STATE_CONNECTING;
                            bleCenter.postBLEEvent(new BLEDeviceStateEvent(address, BluetoothGatt.STATE_CONNECTING));
                            DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to device: [" + name + "]" + address);
                            return;
                        } else if (newState == BluetoothGatt.STATE_CONNECTED) {
                            connectionState = BluetoothGatt.STATE_CONNECTED;
                            bleCenter.postBLEEvent(new BLEDeviceStateEvent(address, BluetoothGatt.STATE_CONNECTED));
                            DebugLog.log(this, DebugLog.LEVEL_INFO, "connected to device: [" + name + "]" + address);

                            /*
                             * try to discover GATT services, the result arrives in onServicesDiscovered
                             */
                            gatt.discoverServices();
                            return;
                        } else if (newState == BluetoothGatt.STATE_DISCONNECTING) {
                            connectionState = BluetoothGatt.STATE_DISCONNECTING;
                            bleCenter.postBLEEvent(new BLEDeviceStateEvent(address, BluetoothGatt.STATE_DISCONNECTING));
                            DebugLog.log(this, DebugLog.LEVEL_INFO, "disconnecting from device: [" + name + "]" + address);
                            return;
                        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                            connectionState = BluetoothGatt.STATE_DISCONNECTED;
                            bleCenter.postBLEEvent(new BLEDeviceStateEvent(address, 4));
                            DebugLog.log(this, DebugLog.LEVEL_INFO, "disconnected from device: [" + name + "]" + address);
                        } else
                            return;
                    } else {
                        // The field then holds GATT_FAILURE, so callers of getConnectionState see
                        // it alongside the STATE_* values. The event carries 0 and the failing
                        // status.
                        connectionState = BluetoothGatt.GATT_FAILURE;
                        bleCenter.postBLEEvent(new BLEDeviceStateEvent(address, 0, status));
                        DebugLog.log(this, DebugLog.LEVEL_INFO, "gatt failed: [" + name + "]" + address);
                    }

                    /*
                     * With auto-connect set, keep the GATT open and clear the saved characteristics for the reconnection.
                     */
                    if (autoConnect) {
                        BLEConnection.this.prepareToReconnect();
                    } else {
                        /*
                         * release Gatt object's resource and release thread resource
                         */
                        bluetoothGatt.close();
                        // This runs inside a task, so on the connection-thread path
                        // Looper.myLooper() inside releaseResource is the connection looper, which
                        // is the one that gets quit.
                        releaseResource();
                    }
                }
            });
        }

        // The discovery status is only logged; matching proceeds with whatever services gatt
        // reports, even on failure.
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            BLEConnection.this.runTask(new Runnable() {
                @Override
                public void run() {
                    // With gattPairs set, only the first pair's characteristic is handled here.
                    // The rest follow from the recursion in manageGattCharacteristic and from
                    // onDescriptorWrite. If the first pair's service or characteristic is missing,
                    // nothing further happens.
                    if (gattPairs != null && gattPairs.size() > 0) {
                        DebugLog.log(this, DebugLog.LEVEL_INFO, "manage service and characteristic with status " + status);
                        BluetoothGattCharacteristic characteristic = BLEConnection.this.nextGattCharacteristicToManage(null);
                        if (characteristic != null)
                            BLEConnection.this.manageGattCharacteristic(characteristic);
                        return;
                    } else {
                        DebugLog.log(this, DebugLog.LEVEL_INFO, "traverse GATT service with status " + status);

                        // Every service is checked against every read pair, and each matching
                        // characteristic is saved under the pair's string. When several
                        // characteristics match one pair, the last one found wins.
                        if (gatt_pairs_read != null && gatt_pairs_read.size() > 0) {
                            for (BluetoothGattService gattService : gatt.getServices()) {
                                for (GattPair pair : gatt_pairs_read) {
                                    if (gattService.getUuid().toString().substring(4, 8).equalsIgnoreCase(pair.getServiceUUIDString())
                                            || gattService.getUuid().toString().toUpperCase(Locale.ROOT).startsWith(pair.getServiceUUIDString())) {
                                        for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                                            if (gattCharacteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(pair.getCharacteristicUUIDString())
                                                    || gattCharacteristic.getUuid().toString().toUpperCase(Locale.ROOT).startsWith(pair.getCharacteristicUUIDString())) {
                                                characteristic_hash_map_read.put(pair.getCharacteristicUUIDString(), gattCharacteristic);
                                                DebugLog.log(this, DebugLog.LEVEL_INFO, "save characteristic (read) [S:" + gattService.getUuid().toString() + ", C:" + gattCharacteristic.getUuid().toString() + "]");
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Same matching as for read pairs. Nothing is enabled; the characteristics
                        // are only saved for tryCommand and writeCharacteristic.
                        if (gatt_pairs_write != null && gatt_pairs_write.size() > 0) {
                            for (BluetoothGattService gattService : gatt.getServices()) {
                                for (GattPair pair : gatt_pairs_write) {
                                    if (gattService.getUuid().toString().substring(4, 8).equalsIgnoreCase(pair.getServiceUUIDString())
                                            || gattService.getUuid().toString().toUpperCase(Locale.ROOT).startsWith(pair.getServiceUUIDString())) {
                                        for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                                            if (gattCharacteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(pair.getCharacteristicUUIDString())
                                                    || gattCharacteristic.getUuid().toString().toUpperCase(Locale.ROOT).startsWith(pair.getCharacteristicUUIDString())) {
                                                characteristic_hash_map_write.put(pair.getCharacteristicUUIDString(), gattCharacteristic);
                                                DebugLog.log(this, DebugLog.LEVEL_INFO, "save characteristic (write) [S:" + gattService.getUuid().toString() + ", C:" + gattCharacteristic.getUuid().toString() + "]");
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (gatt_pairs_notify != null && gatt_pairs_notify.size() > 0) {
                            for (BluetoothGattService gattService : gatt.getServices()) {
                                // Only the first notify pair is enabled here. Each later pair is
                                // enabled from onDescriptorWrite after the previous descriptor
                                // write completes, so only one descriptor write is outstanding at
                                // a time.
                                GattPair pair = gatt_pairs_notify.get(0);
                                if (gattService.getUuid().toString().substring(4, 8).equalsIgnoreCase(pair.getServiceUUIDString())
                                        || gattService.getUuid().toString().toUpperCase(Locale.ROOT).startsWith(pair.getServiceUUIDString())) {
                                    for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                                        if (gattCharacteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(pair.getCharacteristicUUIDString())
                                                || gattCharacteristic.getUuid().toString().toUpperCase(Locale.ROOT).startsWith(pair.getCharacteristicUUIDString())) {
                                            characteristic_hash_map_notify.put(pair.getCharacteristicUUIDString(), gattCharacteristic);
                                            // Enabling locally only routes changes to
                                            // onCharacteristicChanged; the peer starts sending
                                            // them once the descriptor write below reaches it.
                                            gatt.setCharacteristicNotification(gattCharacteristic, true);
                                            // The client configuration descriptor is the one to
                                            // enable, with the first descriptor as a fallback.
                                            BluetoothGattDescriptor descriptor = clientConfigDescriptor(gattCharacteristic);
                                            // Indication wins when a characteristic supports both
                                            // indicate and notify.
                                            if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                                DebugLog.log(this, DebugLog.LEVEL_INFO, "save characteristic (indicate) [S:" + gattService.getUuid().toString() + ", C:" + gattCharacteristic.getUuid().toString() + "]");
                                            } else {
                                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                                DebugLog.log(this, DebugLog.LEVEL_INFO, "save characteristic (notify) [S:" + gattService.getUuid().toString() + ", C:" + gattCharacteristic.getUuid().toString() + "]");
                                            }
                                            gatt.writeDescriptor(descriptor);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
            // Logged before posting, so it still appears if the task is dropped because the
            // connection looper has ended.
            DebugLog.log(this, DebugLog.LEVEL_INFO, "on descriptor " + descriptor.getCharacteristic().getUuid().toString() + " write with status " + status);

            BLEConnection.this.runTask(new Runnable() {
                @Override
                public void run() {
                    // In the gattPairs path, each completed descriptor write moves on to the pair
                    // after the one whose characteristic was written. When that was the last pair,
                    // nextGattCharacteristicToManage posts the event with code 5 and returns null.
                    if (gattPairs != null && gattPairs.size() > 0) {
                        BluetoothGattCharacteristic characteristic = BLEConnection.this.nextGattCharacteristicToManage(descriptor.getCharacteristic());
                        if (characteristic != null) {
                            BLEConnection.this.manageGattCharacteristic(characteristic);
                        }
                        return;
                    } else {
                        // With exactly one notify pair, the optional preparation command is sent,
                        // then the state event is posted.
                        if (gatt_pairs_notify == null) {
                            // A descriptor write outside the notify chain, such as the one
                            // writeCharacteristic makes for indications, ends here when no notify
                            // pairs are set.
                            return;
                        } else if (gatt_pairs_notify.size() == 1) {
                            if (preparationCommand != null) {
                                DebugLog.log(this, DebugLog.LEVEL_INFO, "send preparation command: " + Tool.bytesToHexString(preparationCommand, " ") + " to device :[" + gatt.getDevice().getName() + "] " + gatt.getDevice().getAddress());
                                // Goes through sendCommand, so it is dropped unless the state is
                                // connected. It then waits on a helper thread for the write and
                                // notify maps to fill.
                                BLEConnection.this.sendCommand(preparationCommand, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            }
                            DebugLog.log(this, DebugLog.LEVEL_INFO, "device is ready for command");
                            bleCenter.postBLEEvent(new BLEDeviceStateEvent(gatt.getDevice().getAddress(), 5));
                        } else {
                            // Finds the pair whose characteristic string matches the descriptor's
                            // characteristic. The last pair finishes setup and any other enables
                            // the next one. With pairs A, B and C, the write for A enables B, the
                            // write for B enables C, and the write for C sends the preparation
                            // command and posts code 5.
                            for (GattPair pair : gatt_pairs_notify) {
                                if (descriptor.getCharacteristic().getUuid().toString().substring(4, 8).equalsIgnoreCase(pair.getCharacteristicUUIDString())
                                        || descriptor.getCharacteristic().getUuid().toString().toUpperCase(Locale.ROOT).startsWith(pair.getCharacteristicUUIDString())) {
                                    if (gatt_pairs_notify.indexOf(pair) == gatt_pairs_notify.size() - 1) {
                                        if (preparationCommand != null) {
                                            DebugLog.log(this, DebugLog.LEVEL_INFO, "send preparation command: " + Tool.bytesToHexString(preparationCommand, " ") + " to device :[" + gatt.getDevice().getName() + "] " + gatt.getDevice().getAddress());
                                            BLEConnection.this.sendCommand(preparationCommand, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                        }
                                        DebugLog.log(this, DebugLog.LEVEL_INFO, "device is ready for command");
                                        bleCenter.postBLEEvent(new BLEDeviceStateEvent(gatt.getDevice().getAddress(), 5));

                                        return;
                                    } else {
                                        GattPair nextPair = gatt_pairs_notify.get(gatt_pairs_notify.indexOf(pair) + 1);
                                        for (BluetoothGattService gattService : gatt.getServices()) {
                                            if (gattService.getUuid().toString().substring(4, 8).equalsIgnoreCase(nextPair.getServiceUUIDString())
                                                    || gattService.getUuid().toString().toUpperCase(Locale.ROOT).startsWith(nextPair.getServiceUUIDString())) {
                                                for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                                                    if (gattCharacteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(nextPair.getCharacteristicUUIDString())
                                                            || gattCharacteristic.getUuid().toString().toUpperCase(Locale.ROOT).startsWith(nextPair.getCharacteristicUUIDString())) {
                                                        characteristic_hash_map_notify.put(nextPair.getCharacteristicUUIDString(), gattCharacteristic);
                                                        gatt.setCharacteristicNotification(gattCharacteristic, true);
                                                        BluetoothGattDescriptor descriptor = clientConfigDescriptor(gattCharacteristic);
                                                        if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                                            DebugLog.log(this, DebugLog.LEVEL_INFO, "save characteristic (indicate) [S:" + gattService.getUuid().toString() + ", C:" + gattCharacteristic.getUuid().toString() + "]");
                                                        } else {
                                                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                                            DebugLog.log(this, DebugLog.LEVEL_INFO, "save characteristic (notify) [S:" + gattService.getUuid().toString() + ", C:" + gattCharacteristic.getUuid().toString() + "]");
                                                        }
                                                        gatt.writeDescriptor(descriptor);
                                                    }
                                                }
                                            }
                                        }
                                        // Returns after the first matching pair, so only one next
                                        // descriptor write is started.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            BLEConnection.this.runTask(new Runnable() {
                // The value is read while the callback is still running, so the task reports this
                // notification's bytes even if a later one changes the characteristic before the
                // task runs.
                final byte[] value = characteristic.getValue();

                @Override
                public void run() {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "ACK (changed) [" + Tool.bytesToHexString(value, " ") + "] (" + characteristic.getUuid().toString() + " )");
                    if (bleConnectionCallback != null)
                        bleConnectionCallback.onCharacteristicChanged(gatt, characteristic, value);
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            BLEConnection.this.runTask(new Runnable() {
                @Override
                public void run() {
                    // Here the value is read when the task runs, not when the callback fired.
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "ACK (read) [" + Tool.bytesToHexString(characteristic.getValue(), " ") + "]");
                    if (bleConnectionCallback != null)
                        bleConnectionCallback.onCharacteristicRead(gatt, characteristic, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            BLEConnection.this.runTask(new Runnable() {
                @Override
                public void run() {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "Did write characteristic [C:" + characteristic.getUuid().toString() + "] with status " + status);
                    if (bleConnectionCallback != null)
                        bleConnectionCallback.onCharacteristicWrite(gatt, characteristic, status);
                }
            });
        }

        // MTU, RSSI and reliable-write results, like descriptor reads above, reach no client
        // callback.
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {}

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {}

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {}
    };

    /**
     * Runs on a ReadCharacteristicThread, not on a looper, so the one-second polling sleep does
     * not hold up the tasks that fill the read map. It waits until the read map holds one entry
     * per read pair. It returns at once when either is null, as in the gattPairs path or after
     * release, and gives up if interrupted.
     */
    final void tryToReadCharacteristic(String uuid) {
        if (characteristic_hash_map_read == null)
            return;

        while (true) {
            // Copied to locals each round because releaseResource may set the fields to null
            // between checks.
            HashMap<String, BluetoothGattCharacteristic> readMap = characteristic_hash_map_read;
            List<GattPair> readPairs = gatt_pairs_read;
            if (readMap == null || readPairs == null)
                return;
            if (readMap.size() == readPairs.size())
                break;
            try {
                DebugLog.log(BLEConnection.this, DebugLog.LEVEL_INFO, "wait to finish discovering services and characteristics");
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }

        // The read is posted back to the task looper, where the map and bluetoothGatt are checked
        // again because the connection may have been released meanwhile. The key must be the
        // pair's characteristic string exactly as given, and an unknown key reads nothing.
        final String key = uuid;
        BLEConnection.this.runTask(new Runnable() {
            @Override
            public void run() {
                if (characteristic_hash_map_read == null || bluetoothGatt == null)
                    return;
                BluetoothGattCharacteristic characteristic = characteristic_hash_map_read.get(key);
                if (characteristic == null)
                    return;
                bluetoothGatt.readCharacteristic(characteristic);
                DebugLog.log(BLEConnection.this, DebugLog.LEVEL_INFO, "read characteristics " + characteristic.getUuid().toString());
            }
        });
    }

    /**
     * Runs on a SendCommandThread and sleeps one second per round until discovery is complete. The
     * write map must hold one entry per write pair, or at least one entry when there are no write
     * pairs. When notify pairs exist, the notify map must also hold one entry per notify pair.
     * With two write pairs and one saved, it keeps waiting.
     */
    final void tryCommand(byte[] value, int writeType, String uuid) {
        if (characteristic_hash_map_write == null
                || characteristic_hash_map_notify == null)
            return;

        while ((characteristic_hash_map_write != null && (gatt_pairs_write != null ? characteristic_hash_map_write.size() != gatt_pairs_write.size() : characteristic_hash_map_write.isEmpty()))
                || (characteristic_hash_map_notify != null && gatt_pairs_notify != null && characteristic_hash_map_notify.size() != gatt_pairs_notify.size())) {
            try {
                DebugLog.log(BLEConnection.this, DebugLog.LEVEL_INFO, "wait to finish discovering services and characteristic");
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }

        if (characteristic_hash_map_write != null) {
            // With no uuid, the first value in HashMap iteration order is used, which need not be
            // the first pair. A given uuid must follow the map's keying: the pair string, or the
            // full UUID string in the gattPairs path. Unlike reads, the write is issued from this
            // helper thread rather than through runTask.
            BluetoothGattCharacteristic characteristic = uuid == null ? (BluetoothGattCharacteristic) characteristic_hash_map_write.values().toArray()[0] : characteristic_hash_map_write.get(uuid);
            characteristic.setValue(value);
            if (writeType != 0)
                characteristic.setWriteType(writeType);
            bluetoothGatt.writeCharacteristic(characteristic);
            DebugLog.log(BLEConnection.this, DebugLog.LEVEL_INFO, "CMD [" + Tool.bytesToHexString(value, " ") + "] --> " + bluetoothGatt.getDevice().getAddress() + "[" + characteristic.getUuid().toString() + "]");
        }
    }

    /**
     * Saves one characteristic according to its properties and decides whether to continue the
     * gattPairs chain at once. A read-only characteristic, or a write characteristic without
     * notify, recurses straight into the next pair. A notify characteristic writes its descriptor,
     * and the chain resumes in onDescriptorWrite. For read plus write without notify, the read
     * branch skips recursion because WRITE is set and the write branch recurses. A characteristic
     * with none of the three properties ends the chain.
     */
    private void manageGattCharacteristic(BluetoothGattCharacteristic characteristic) {
        /*
         * transverse the GATT service and characteristic, and save them for further use
         */
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
            characteristic_hash_map_read.put(characteristic.getUuid().toString(), characteristic);
            DebugLog.log(BLEConnection.this, DebugLog.LEVEL_INFO, "save characteristic (read) [S:" + characteristic.getService().getUuid().toString() + ", C:" + characteristic.getUuid().toString() + "]");
            if ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY)) == 0) {
                BluetoothGattCharacteristic nextCharacteristic = nextGattCharacteristicToManage(characteristic);
                if (nextCharacteristic != null)
                    BLEConnection.this.manageGattCharacteristic(nextCharacteristic);
            }
        }
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
            characteristic_hash_map_write.put(characteristic.getUuid().toString(), characteristic);
            DebugLog.log(BLEConnection.this, DebugLog.LEVEL_INFO, "save characteristic (write) [S:" + characteristic.getService().getUuid().toString() + ", C:" + characteristic.getUuid().toString() + "]");

            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                BluetoothGattCharacteristic nextCharacteristic = nextGattCharacteristicToManage(characteristic);
                if (nextCharacteristic != null)
                    BLEConnection.this.manageGattCharacteristic(nextCharacteristic);
            }
        }
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            bluetoothGatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = clientConfigDescriptor(characteristic);
            // Notification is requested even when the characteristic also supports indication,
            // whereas the pair-list path picks indication in that case.
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
            DebugLog.log(BLEConnection.this, DebugLog.LEVEL_INFO, "save characteristic (notify) [S:" + characteristic.getService().getUuid().toString() + ", C:" + characteristic.getUuid().toString() + "]");
        }
    }

    /**
     * The client configuration descriptor, or the first descriptor when there is none; a
     * characteristic without descriptors throws here.
     */
    private static BluetoothGattDescriptor clientConfigDescriptor(BluetoothGattCharacteristic characteristic) {
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        return descriptor != null ? descriptor : characteristic.getDescriptors().get(0);
    }

    /**
     * Returns the first pair's characteristic when previous is null. Otherwise it returns the
     * characteristic of the pair after the one whose string equals previous's UUID, ignoring case.
     * Services and characteristics are looked up by exact UUID, unlike the short or prefix
     * matching of the pair-list path. A service that is not found yields null.
     */
    private BluetoothGattCharacteristic nextGattCharacteristicToManage(BluetoothGattCharacteristic previousCharacteristic) {
        BluetoothGattCharacteristic nextTask = null;
        if (gattPairs != null
                && gattPairs.size() > 0) {

            if (previousCharacteristic != null) {
                for (GattPair pair : gattPairs) {
                    if (pair.getCharacteristicUUIDString().equalsIgnoreCase(previousCharacteristic.getUuid().toString())) {
                        if (gattPairs.indexOf(pair) == gattPairs.size() - 1) {
                            // Reached when the last pair completes, whether through a descriptor
                            // write or through the recursion in manageGattCharacteristic; null is
                            // then returned, which ends the chain.
                            bleCenter.postBLEEvent(new BLEDeviceStateEvent(bluetoothGatt.getDevice().getAddress(), 5));
                            break;
                        } else {
                            GattPair nextGattPair = gattPairs.get(gattPairs.indexOf(pair) + 1);
                            BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(nextGattPair.getServiceUUIDString()));
                            if (gattService != null) {
                                nextTask = gattService.getCharacteristic(UUID.fromString(nextGattPair.getCharacteristicUUIDString()));
                                break;
                            }
                        }
                    }
                }
            } else {
                GattPair pair = gattPairs.get(0);
                BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(pair.getServiceUUIDString()));
                if (gattService != null)
                    nextTask = gattService.getCharacteristic(UUID.fromString(pair.getCharacteristicUUIDString()));
            }
        }
        return nextTask;
    }

    /**
     * Leaves bluetoothGatt open and only empties the maps. After a reconnection, the discovery
     * started in onConnectionStateChange refills them, and new helper threads wait for it instead
     * of using characteristics from the old link.
     */
    private void prepareToReconnect() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "disconnection issued, prepare to reconnect");
        characteristic_hash_map_read.clear();
        characteristic_hash_map_write.clear();
        characteristic_hash_map_notify.clear();
    }

    /**
     * Creates a new main-looper Handler for each task; the task always runs later on the main
     * thread, never inline.
     */
    private void runOnUIThread(Runnable r) {
        DebugLog.log(this, DebugLog.LEVEL_DEBUG, "run on the UI thread" + Looper.getMainLooper().getThread().getState());

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(r);
    }

    /**
     * Drops the task with a log line when the looper thread has ended, for example after
     * releaseResource quit its looper.
     */
    private void runOnConnectionThread(Runnable r) {
        DebugLog.log(this, DebugLog.LEVEL_DEBUG, "run on connection thread: " + handler.getLooper().getThread().getState());

        if (handler.getLooper().getThread().isAlive())
            handler.post(r);
        else
            DebugLog.log(this, DebugLog.LEVEL_INFO, "try to run on connection thread but it is not alive");
    }

    /**
     * The single dispatch point for callbacks and public methods; the builder fixes the choice for
     * the connection's lifetime.
     */
    private void runTask(Runnable r) {
        if (runOnUIThread)
            runOnUIThread(r);
        else
            runOnConnectionThread(r);
    }

    /**
     * Must run as a task, because it quits the current thread's looper. Quitting ends
     * Looper.loop() in run() and with it the thread; on the UI path the current looper is the main
     * one and is left running. Every field is then set to null, so this instance cannot connect
     * again.
     */
    private void releaseResource() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "GATT closed, release Bluetooth connection resource");

        if (!runOnUIThread) {
            Looper looper = Looper.myLooper();
            if (looper == null)
                DebugLog.log(this, DebugLog.LEVEL_DEBUG, "try to quit the looper but it is already null");
            else {
                DebugLog.log(this, DebugLog.LEVEL_DEBUG, "quit the connection looper");
                looper.quit();
            }
        }

        if (characteristic_hash_map_read != null) {
            characteristic_hash_map_read.clear();
            characteristic_hash_map_read = null;
        }
        if (characteristic_hash_map_write != null) {
            characteristic_hash_map_write.clear();
            characteristic_hash_map_write = null;
        }
        if (characteristic_hash_map_notify != null) {
            characteristic_hash_map_notify.clear();
            characteristic_hash_map_notify = null;
        }

        gattCallback = null;
        bleCenter = null;
        contextRef = null;
        deviceRef = null;
        bluetoothGatt = null;
        gatt_pairs_read = null;
        gatt_pairs_write = null;
        gatt_pairs_notify = null;
        gattPairs = null;
        bleConnectionCallback = null;
        preparationCommand = null;
        if (commandTimer != null) {
            commandTimer.cancel();
            commandTimer = null;
        }
    }

    /**
     * Null once the device is no longer strongly referenced elsewhere.
     */
    public BluetoothDevice getDevice() {
        return deviceRef.get();
    }

    /**
     * On the connection-thread path this thread becomes a looper thread: it prepares a looper,
     * binds the handler, posts connectGatt and loops until releaseResource quits it. Posting the
     * connect call makes it run after the handler exists, on the same looper as all later tasks.
     * On the UI path connectGatt is posted to the main looper and this thread ends at once.
     */
    @Override
    public void run() {
        if (!runOnUIThread) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "connection thread run()");

            // A fresh thread has no looper; the check keeps Looper.prepare from throwing when one
            // already exists.
            if (Looper.myLooper() == null)
                Looper.prepare();
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            };

            runOnConnectionThread(new Runnable() {
                @Override
                public void run() {
                    if (deviceRef.get() != null)
                        BLEConnection.this.bluetoothGatt = BLEConnection.this.deviceRef.get().connectGatt(contextRef.get(), autoConnect, gattCallback);
                }
            });
            Looper.loop();
        } else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (deviceRef.get() != null)
                        BLEConnection.this.bluetoothGatt = BLEConnection.this.deviceRef.get().connectGatt(contextRef.get(), autoConnect, gattCallback);
                }
            });
        }
    }

    /**
     * Can lag behind the real link, since it changes only when a state-change task runs.
     */
    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Clearing autoConnect first makes the resulting disconnection callback close the GATT and
     * release resources instead of preparing to reconnect. While bluetoothGatt is still null, for
     * instance before connectGatt has run, the task does nothing.
     */
    public void disconnect() {
        if (deviceRef != null && deviceRef.get() != null) {
            BLEConnection.this.runTask(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothGatt != null) {
                        BLEConnection.this.autoConnect = false;
                        bluetoothGatt.disconnect();
                    }
                }
            });
        } else {
            DebugLog.log(this, DebugLog.LEVEL_DEBUG, "try to disconnect from a device but it is already disconnected");
        }
    }

    /**
     * Write data to the Bluetooth device through WRITE Characteristic.
     *
     * @param value the data to be transferred via Write Characteristic
     */
    public boolean writeCharacteristic(final byte[] value) {
        // Returns true as soon as the task is posted, not when the write succeeds; the outcome
        // arrives through onCharacteristicWrite. Unlike sendCommand it does not wait for
        // discovery, so the data is dropped if the write map is still empty.
        if (deviceRef == null
                || deviceRef.get() == null
                || connectionState != BluetoothGatt.STATE_CONNECTED)
            return false;

        BLEConnection.this.runTask(new Runnable() {
            @Override
            public void run() {
                //prepare first characteristic in hash map
                if (characteristic_hash_map_write == null || characteristic_hash_map_write.isEmpty())
                    return;
                // Always the first value in HashMap iteration order, whichever write pair that is.
                final BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) characteristic_hash_map_write.values().toArray()[0];
                if (characteristic != null) {
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                        // Indication is only set up when a descriptor exists, since
                        // clientConfigDescriptor otherwise reads index 0 of an empty list.
                        if (characteristic.getDescriptors().size() > 0) {
                            bluetoothGatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = clientConfigDescriptor(characteristic);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                            bluetoothGatt.writeDescriptor(descriptor);

                            // The one-second pause gives the indication descriptor write time to
                            // finish before the characteristic write. On the connection thread it
                            // blocks the thread that runs the task; on the UI thread the write is
                            // posted after the same delay instead.
                            if (runOnUIThread) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again because the connection may have been
                                        // released during the delay.
                                        if (bluetoothGatt == null)
                                            return;
                                        characteristic.setValue(value);
                                        bluetoothGatt.writeCharacteristic(characteristic);
                                    }
                                }, 1000);
                                return;
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                    // Without indication, or with no descriptors, the value is written at once
                    // using the characteristic's current write type.
                    characteristic.setValue(value);
                    bluetoothGatt.writeCharacteristic(characteristic);
                }
            }
        });
        return true;
    }

    /**
     * Not limited to the connected state. The task starts a helper thread that waits for discovery
     * before reading, and it is posted through runTask, so on the connection-thread path run()
     * must already have bound the handler.
     */
    public void readCharacteristic(String uuid) {
        BLEConnection.this.runTask(new ReadCharacteristicTask(this, uuid));
    }

    /**
     * Send command to Bluetooth device
     *
     * @param command   the Bluetooth command
     * @param writeType the write type used for the associated characteristic (0 keeps its current write type)
     * @see BluetoothGattCharacteristic
     */
    public void sendCommand(byte[] command, int writeType) {
        // A null uuid makes tryCommand use the first entry of the write map.
        sendCommand(command, writeType, null);
    }

    /**
     * Silently dropped unless connected at call time. Otherwise a task starts a SendCommandThread
     * that waits for discovery and then writes.
     */
    public void sendCommand(byte[] command, int writeType, String uuid) {
        if (connectionState != BluetoothGatt.STATE_CONNECTED)
            return;

        BLEConnection.this.runTask(new SendCommandTask(this, command, writeType, uuid));
    }
}

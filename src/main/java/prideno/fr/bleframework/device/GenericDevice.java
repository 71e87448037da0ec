/*
 * Base device that keeps the Bluetooth device, the shared BLECenter, an optional BLEConnection and
 * a weakly held Context. The readiness checks log and return false when the device or connection
 * is missing. disconnect closes and drops the connection, after which those checks and
 * getConnectionState report it as gone. The type and display names fall back to the Unknown entry
 * of DeviceFactory.Device.
 */
package prideno.fr.bleframework.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.lang.ref.WeakReference;

import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;

public class GenericDevice {

    private BLECenter bleCenter;
    /**
     * Held weakly so the device does not keep an Android Context alive; getContext returns null
     * once the Context has been collected.
     */
    private WeakReference<Context> contextRef;
    private BluetoothDevice bleDevice;
    private BLEConnection bleConnection;

    /**
     * DeviceFactory looks up this three-argument signature by reflection. The connection starts as
     * null.
     */
    public GenericDevice(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        this.contextRef = new WeakReference<>(context);
        this.bleCenter = bleCenter;
        this.bleDevice = bleDevice;
    }

    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {

        }
    };

    public void setContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public Context getContext() {
        return contextRef.get();
    }

    public BLECenter getBleCenter() {
        return bleCenter;
    }

    public void setBleCenter(BLECenter bleCenter) {
        this.bleCenter = bleCenter;
    }

    public BluetoothDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BluetoothDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public BLEConnection getBleConnection() {
        return bleConnection;
    }

    public void setBleConnection(BLEConnection bleConnection) {
        this.bleConnection = bleConnection;
    }

    public boolean isDeviceReady() {

        if (this.bleDevice == null) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "BT device is null, command not sent");
            return false;
        }

        return true;
    }

    public boolean isConnectionReady() {

        if (this.bleConnection == null) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "BT connection is null, command not sent");
            return false;
        }

        return true;
    }

    public boolean hasConnection() {
        // Tests the same field as isConnectionReady and differs only in the log message.
        if (this.bleConnection == null) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "command not sent, connection not exists");
            return false;
        }

        return true;
    }

    public void connect() {

    }

    public void connect(boolean canStopScan) {

    }

    public void connect(boolean canStopScan, boolean keepConnected) {

    }

    /**
     * With no connection it reports BluetoothProfile.STATE_DISCONNECTED instead of throwing.
     */
    public int getConnectionState() {
        if (getBleConnection() != null) {
            return getBleConnection().getConnectionState();
        }

        return BluetoothProfile.STATE_DISCONNECTED;
    }

    public void disconnect() {
        if (bleConnection != null) {
            bleConnection.disconnect();
        }
        // Cleared even when already null, so repeated calls are harmless and later checks see no
        // connection.
        bleConnection = null;
    }

    public int getType() {
        // Returns 0, the Unknown type code.
        return DeviceFactory.Device.Unknown.getType();
    }

    public String displayName() {
        return "Unknown peripheral";
    }

    public String displayType() {
        return "Unknown";
    }
}

/*
 * Represents one ECG device and routes its GATT events to the app. The gattCallback sends
 * real-time packets to the DataObserver and sends exam, raw byte and integer notifications to the
 * EcgDataListener. An integer pair whose second value is 0 is turned into a "device disconnected"
 * error for both the observer and the connection listener. Commands such as connect, startStream,
 * sync and fetchData are forwarded to the owning BleController together with the wrapped
 * BluetoothDevice.
 */
package fr.sybenex.bewellconnect.ecg.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.zbase.ble.BleGattCallback;

import prideno.fr.bleframework.data.ecg.ECGExamData;
import prideno.fr.bleframework.data.ecg.ECGRealTimeData;

public class BleEcgDevice implements EcgDevice {
    public static final String TAG = "EcgDevice";
    /**
     * EcgManager searches error messages for this text to decide whether to start a new scan, so
     * changing it alters reconnection.
     */
    public static final String ERR_DISCONNECT = "device disconnected";
    final BleGattCallback gattCallback = new BleGattCallback() {
        @Override
        public void onIntPairReceived(BluetoothGatt gatt, int i, int i1) {
            // A second value of 0 is treated as a disconnection. Other values are ignored here.
            if (i1 == 0) {
                Exception e = new Exception(ERR_DISCONNECT);
                if (dataObserver != null) {
                    dataObserver.onError(e);
                }
                if (connectionListener != null) {
                    connectionListener.onConnectionError(e);
                }
            }
        }

        @Override
        public void onEcgExamReceived(BluetoothGatt gatt, ECGExamData examData) {
            if (listener != null) {
                listener.onEcgExamReceived(gatt, examData);
            }
            // The listener runs first, then the base callback, for exam, byte, written and integer
            // events alike.
            super.onEcgExamReceived(gatt, examData);
        }

        @Override
        public void onEcgRealTimeReceived(BluetoothGatt gatt, ECGRealTimeData realTimeData) {
            // Real-time packets go only to the observer. Before withDataObserver or
            // setDataObserver is called, they are dropped.
            if (dataObserver != null) {
                dataObserver.onData(realTimeData);
            }
        }

        @Override
        public void onBytesReceived(BluetoothGatt gatt, byte[] bytes) {
            if (listener != null) {
                listener.onBytesReceived(gatt, bytes);
            }
            super.onBytesReceived(gatt, bytes);
        }

        @Override
        public void onEcgExamWritten(BluetoothGatt gatt, ECGExamData examData) {
            if (listener != null) {
                listener.onEcgExamWritten(gatt, examData);
            }
            super.onEcgExamWritten(gatt, examData);
        }

        @Override
        public void onIntNotified(BluetoothGatt gatt, int value) {
            if (listener != null) {
                listener.onIntNotified(gatt, value);
            }
            super.onIntNotified(gatt, value);
        }

        @Override
        public void onDeviceError(BluetoothGatt gatt) {
            if (connectionListener != null) connectionListener.onDeviceConnected(BleEcgDevice.this);
        }
    };
    /**
     * Used without a null check in disconnect, connect, startStream and sync, so it must be
     * supplied at construction.
     */
    final BleController controller;
    final android.bluetooth.BluetoothDevice device;
    /**
     * Receives streamed samples and disconnect errors. It stays null until set after construction.
     */
    DataObserver dataObserver;
    /**
     * Set by the constructor and replaced by connect. disconnect clears it so later errors no
     * longer reach it.
     */
    ConnectionListener connectionListener;
    EcgDataListener listener;

    public BleEcgDevice(BluetoothDevice device, BleController controller, ConnectionListener connectionListener, EcgDataListener listener) {
        this.device = device;
        this.controller = controller;
        this.connectionListener = connectionListener;
        this.listener = listener;
    }

    private void log(String info) {
        Logs.d(TAG, info);
    }

    /**
     * Returns this so it can be chained. withDataObserver is the interface form that returns the
     * EcgDevice type.
     */
    public BleEcgDevice setDataObserver(DataObserver dataObserver) {
        this.dataObserver = dataObserver;
        return this;
    }

    @Override
    public EcgDevice withDataObserver(DataObserver dataObserver) {
        setDataObserver(dataObserver);
        return this;
    }

    @Override
    public void disconnect() {
        log("disconnect");
        controller.disconnectDevice(device);
        connectionListener = null;
    }

    @Override
    public void setGlucoseFlag(int flag) {
        if (controller != null && device != null) {
            controller.setGlucoseFlag(device, flag);
        }
    }

    @Override
    public void setDataListener(EcgDataListener ecgDataListener) {
        listener = ecgDataListener;
    }

    @Override
    public void connect(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
        controller.connectDevice(device, gattCallback);
    }

    @Override
    public String getName() {
        return device.getName();
    }

    @Override
    public void setGlucoseValue(int newVal) {
        if (controller != null && device != null) {
            controller.setGlucoseValue(device, newVal);
        }
    }

    @Override
    public String getAddress() {
        return device.getAddress();
    }

    @Override
    public void startStream() {
        controller.startEcgStream(device);
    }

    @Override
    public void sync() {
        if (dataObserver == null) return;
        controller.syncDevice(device);
    }

    @Override
    public void stopMeasurement() {
        if (controller != null && device != null) {
            controller.stopMeasurement(device);
        }
    }

    @Override
    public void fetchData() {
        if (controller != null && device != null) {
            controller.fetchData(device);
        }
    }
}

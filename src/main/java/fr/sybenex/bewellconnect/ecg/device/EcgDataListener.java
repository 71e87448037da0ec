package fr.sybenex.bewellconnect.ecg.device;

import android.bluetooth.BluetoothGatt;

import prideno.fr.bleframework.data.ecg.ECGExamData;

/**
 * Receives raw GATT events about ECG exams, bytes and notified integers.
 */
public interface EcgDataListener {
    void onIntNotified(BluetoothGatt gatt, int val);

    void onEcgExamWritten(BluetoothGatt gatt, ECGExamData examData);

    void onBytesReceived(BluetoothGatt gatt, byte[] bytes);

    void onEcgExamReceived(BluetoothGatt gatt, ECGExamData examData);
}

/*
 * Listener base for Bluetooth LE device events in which every method has an empty body, so a
 * subclass overrides only the events it handles and the rest do nothing. Most hooks receive the
 * BluetoothGatt of the connection the event belongs to, so a listener can tell devices apart.
 * Payloads arrive either as positional ints, longs, strings and booleans or as whole objects such
 * as FrameworkReminder, scale measurements and ECG exam or real-time data. The order in which
 * hooks fire is set entirely by the code that calls them.
 */
package fr.sybenex.bewellconnect.zbase.ble;

import android.bluetooth.BluetoothGatt;

import java.util.BitSet;

import prideno.fr.bleframework.data.ecg.ECGExamData;
import prideno.fr.bleframework.data.ecg.ECGRealTimeData;
import prideno.fr.bleframework.data.scale.ScaleV2MeasurementData;

public abstract class BleGattCallback {

    public void onParams(int id, int averageHR, int apnea, int arrhythmia, int fibrillation) { }

    public void onPaired(BluetoothGatt gatt) { }

    public void onPairedInt(BluetoothGatt gatt, int status) { }

    public void onIntPairReceived(BluetoothGatt gatt, int value1, int value2) { }

    public void onFiveIntsReceived(BluetoothGatt gatt, int id, int unit, int decimal, int accuracy, int memorySize) { }

    public void onSixIntsReceived(BluetoothGatt gatt, int id, int averageHR, int calories, int steps, int distance,
                                   int quality) { }

    /**
     * Ten fixed int positions; onIntsArrayReceived instead takes nine fixed ints followed by an
     * int array for a tail of any length.
     */
    public void onMultiIntsReceived(BluetoothGatt gatt, int value1, int value2, int value3, int value4, int value5,
                                   int value6, int value7, int value8, int value9, int value10) { }

    public void onIntsArrayReceived(BluetoothGatt gatt, int value1, int value2, int value3, int value4, int value5,
                                int value6, int value7, int value8, int value9, int[] values) { }

    public void onSevenIntsReceived(BluetoothGatt gatt, int hardwareVersion, int softwareVersion,
                                     int compatibilityVersion, int memorySize, int memoryType, long day,
                                     int dateFormat) { }

    /**
     * The matches flag is supplied by the caller next to the written and read-back values; this
     * base class does no comparison of its own.
     */
    public void onIntsAndFlagReceived(BluetoothGatt gatt, int status, int writtenValue, int valueAfterWriting,
                               boolean matches) { }

    /**
     * onReminderAtReceived, onReminderWritten and onReminderNotified carry an index with the
     * reminder, whereas onReminderReceived and onReminderSaved carry the reminder alone.
     */
    public void onReminderAtReceived(BluetoothGatt gatt, int index, FrameworkReminder reminder) { }

    public void onBoolReceived(BluetoothGatt gatt, int value, boolean enabled) { }

    public void onLongReceived(BluetoothGatt gatt, long timestamp) { }

    public void onLongIntReceived(BluetoothGatt gatt, long timestamp, int status) { }

    public void onLongsReceived(BluetoothGatt gatt, long totalSteps, long calories, long distance, long activityTime,
                                  long sleepTime) { }

    /**
     * There are two scale hooks: this one takes BWCScaleMeasurementData and onScaleV2Received
     * takes the framework's ScaleV2MeasurementData, so a listener that wants both must override
     * both.
     */
    public void onScaleMeasurement(BluetoothGatt gatt, BWCScaleMeasurementData data) { }

    public void onCommandResult(BluetoothGatt gatt, CommandFactory.Command command) { }

    public void onReminderSaved(BluetoothGatt gatt, FrameworkReminder reminder) { }

    public void onStringReceived(BluetoothGatt gatt, String value) { }

    public void onEcgExamReceived(BluetoothGatt gatt, ECGExamData data) { }

    public void onEcgRealTimeReceived(BluetoothGatt gatt, ECGRealTimeData data) { }

    public void onScaleV2Received(BluetoothGatt gatt, ScaleV2MeasurementData data) { }

    public void onBoolStatusReceived(BluetoothGatt gatt, boolean value) { }

    public void onBytesReceived(BluetoothGatt gatt, byte[] bytes) { }

    public void onCharacteristicsReceived(BluetoothGatt gatt, BleCharacteristic[] characteristics) { }

    /**
     * Like onParams, this event has no BluetoothGatt argument, so the listener cannot tell from it
     * which device sent the flags.
     */
    public void onBitSetReceived(BitSet flags) { }

    /**
     * Lifecycle-style hooks such as this one carry only the BluetoothGatt and no payload.
     */
    public void onDeviceClosed(BluetoothGatt gatt) { }

    /**
     * From here on, several payload types have Read, Notified and Written hooks alongside the
     * Received ones; overriding one variant does not catch the others.
     */
    public void onIntRead(BluetoothGatt gatt, int value) { }

    public void onIntPairNotified(BluetoothGatt gatt, int value1, int value2) { }

    public void onWriteFlagsDone(BluetoothGatt gatt, int status, int oldValue, int newValue, boolean notified) { }

    public void onReminderWritten(BluetoothGatt gatt, int index, FrameworkReminder reminder) { }

    public void onLongWritten(BluetoothGatt gatt, long timestamp) { }

    public void onReminderReceived(BluetoothGatt gatt, FrameworkReminder reminder) { }

    public void onStringWritten(BluetoothGatt gatt, String value) { }

    public void onEcgExamWritten(BluetoothGatt gatt, ECGExamData data) { }

    public void onScaleV2Written(BluetoothGatt gatt, ScaleV2MeasurementData data) { }

    public void onBoolWritten(BluetoothGatt gatt, boolean value) { }

    public void onServicesDiscovered(BluetoothGatt gatt) { }

    public void onIntNotified(BluetoothGatt gatt, int value) { }

    public void onIntPairWritten(BluetoothGatt gatt, int value1, int value2) { }

    public void onReminderNotified(BluetoothGatt gatt, int index, FrameworkReminder reminder) { }

    public void onReadStarted(BluetoothGatt gatt) { }

    public void onSyncIntDone(BluetoothGatt gatt, int status) { }

    public void onStart(BluetoothGatt gatt) { }

    public void onIntWritten(BluetoothGatt gatt, int goal) { }

    public void onNotificationEnabled(BluetoothGatt gatt) { }

    public void onSyncIntFinished(BluetoothGatt gatt, int mode) { }

    public void onUnpaired(BluetoothGatt gatt) { }

    public void onUnpairedInt(BluetoothGatt gatt, int index) { }

    public void onDeviceReady(BluetoothGatt gatt) { }

    public void onIntReceived(BluetoothGatt gatt, int count) { }

    public void onDeviceBusy(BluetoothGatt gatt) { }

    public void onDeviceError(BluetoothGatt gatt) { }

    public void onSyncStarted(BluetoothGatt gatt) { }

    public void onDeviceIdle(BluetoothGatt gatt) { }

    public void onSyncFinished(BluetoothGatt gatt) { }
}

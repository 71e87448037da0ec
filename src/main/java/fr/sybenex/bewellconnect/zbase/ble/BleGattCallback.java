package fr.sybenex.bewellconnect.zbase.ble;

import android.bluetooth.BluetoothGatt;

import java.util.BitSet;

import prideno.fr.bleframework.data.ecg.ECGExamData;
import prideno.fr.bleframework.data.ecg.ECGRealTimeData;
import prideno.fr.bleframework.data.scale.ScaleV2MeasurementData;

/**
 * Every event has an empty default body, so a subclass overrides only the events it cares about
 * and the rest are dropped silently. Events carry the BluetoothGatt of the device they come from.
 */
public abstract class BleGattCallback {

    public void onExamReceived(int id, int averageHR, int apnea, int arrhythmia, int fibrillation) { }

    public void onConnected(BluetoothGatt gatt) { }

    public void onFailure(BluetoothGatt gatt, int status) { }

    public void onIntPairRead(BluetoothGatt gatt, int value1, int value2) { }

    public void onMeasurementReceived(BluetoothGatt gatt, int id, int unit, int decimal, int accuracy, int memorySize) { }

    public void onExerciseReceived(BluetoothGatt gatt, int id, int averageHR, int calories, int steps, int distance,
                                   int quality) { }

    /**
     * Ten separate int values, passed in the order the caller reads them.
     */
    public void onActivityReceived(BluetoothGatt gatt, int value1, int value2, int value3, int value4, int value5,
                                   int value6, int value7, int value8, int value9, int value10) { }

    /**
     * Nine int values followed by an array; the array may hold any number of entries.
     */
    public void onSleepReceived(BluetoothGatt gatt, int value1, int value2, int value3, int value4, int value5,
                                int value6, int value7, int value8, int value9, int[] values) { }

    public void onDeviceInfoReceived(BluetoothGatt gatt, int hardwareVersion, int softwareVersion,
                                     int compatibilityVersion, int memorySize, int memoryType, long day,
                                     int dateFormat) { }

    /**
     * matches reports whether the written value and the value read afterwards agree.
     */
    public void onValueWritten(BluetoothGatt gatt, int status, int writtenValue, int valueAfterWriting,
                               boolean matches) { }

    public void onReminderRead(BluetoothGatt gatt, int index, FrameworkReminder reminder) { }

    public void onIntFlagReceived(BluetoothGatt gatt, int value, boolean enabled) { }

    public void onTimestampRead(BluetoothGatt gatt, long timestamp) { }

    public void onTimestampStatusReceived(BluetoothGatt gatt, long timestamp, int status) { }

    public void onSummaryReceived(BluetoothGatt gatt, long totalSteps, long calories, long distance, long activityTime,
                                  long sleepTime) { }

    public void onBwcScaleMeasurementReceived(BluetoothGatt gatt, BWCScaleMeasurementData data) { }

    public void onCommandReceived(BluetoothGatt gatt, CommandFactory.Command command) { }

    public void onReminderAdded(BluetoothGatt gatt, FrameworkReminder reminder) { }

    public void onStringRead(BluetoothGatt gatt, String value) { }

    public void onEcgExamDataReceived(BluetoothGatt gatt, ECGExamData data) { }

    public void onEcgRealTimeDataReceived(BluetoothGatt gatt, ECGRealTimeData data) { }

    public void onScaleV2MeasurementReceived(BluetoothGatt gatt, ScaleV2MeasurementData data) { }

    public void onBooleanRead(BluetoothGatt gatt, boolean value) { }

    public void onBytesReceived(BluetoothGatt gatt, byte[] bytes) { }

    public void onCharacteristicsReceived(BluetoothGatt gatt, BleCharacteristic[] characteristics) { }

    /**
     * The only event without a BluetoothGatt argument, so the listener cannot tell from it which
     * device sent the flags.
     */
    public void onAlarmFlagsReceived(BitSet flags) { }

    public void onDisconnected(BluetoothGatt gatt) { }

    public void onIntRead(BluetoothGatt gatt, int value) { }

    public void onIntPairNotified(BluetoothGatt gatt, int value1, int value2) { }

    /**
     * notified tells whether the change was pushed by the device.
     */
    public void onValueChanged(BluetoothGatt gatt, int status, int oldValue, int newValue, boolean notified) { }

    public void onReminderWritten(BluetoothGatt gatt, int index, FrameworkReminder reminder) { }

    public void onTimestampWritten(BluetoothGatt gatt, long timestamp) { }

    public void onReminderDeleted(BluetoothGatt gatt, FrameworkReminder reminder) { }

    public void onStringNotified(BluetoothGatt gatt, String value) { }

    public void onEcgExamDataCompleted(BluetoothGatt gatt, ECGExamData data) { }

    public void onScaleV2HistoryReceived(BluetoothGatt gatt, ScaleV2MeasurementData data) { }

    public void onBooleanWritten(BluetoothGatt gatt, boolean value) { }

    public void onServicesDiscovered(BluetoothGatt gatt) { }

    public void onIntNotified(BluetoothGatt gatt, int value) { }

    public void onIntPairWritten(BluetoothGatt gatt, int value1, int value2) { }

    public void onReminderNotified(BluetoothGatt gatt, int index, FrameworkReminder reminder) { }

    public void onReadStarted(BluetoothGatt gatt) { }

    public void onStatusReceived(BluetoothGatt gatt, int status) { }

    public void onWriteStarted(BluetoothGatt gatt) { }

    public void onGoalReceived(BluetoothGatt gatt, int goal) { }

    public void onNotificationEnabled(BluetoothGatt gatt) { }

    public void onModeReceived(BluetoothGatt gatt, int mode) { }

    public void onNotificationDisabled(BluetoothGatt gatt) { }

    public void onIndexReceived(BluetoothGatt gatt, int index) { }

    public void onDeviceReady(BluetoothGatt gatt) { }

    public void onCountReceived(BluetoothGatt gatt, int count) { }

    public void onDeviceBusy(BluetoothGatt gatt) { }

    public void onMemoryCleared(BluetoothGatt gatt) { }

    public void onMeasurementStarted(BluetoothGatt gatt) { }

    public void onMeasurementStopped(BluetoothGatt gatt) { }

    public void onSynchronizationDone(BluetoothGatt gatt) { }
}

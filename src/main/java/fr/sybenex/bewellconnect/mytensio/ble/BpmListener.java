/*
 * Callbacks through which the BLE service reports scanning, connection and measurement progress;
 * the service holds one listener and drops every call when none is set.
 */
package fr.sybenex.bewellconnect.mytensio.ble;

public interface BpmListener {
    void onDeviceTurnedOff();

    void onDeviceConnected(String mac, String deviceName);

    void onScanningChanged(boolean isScanning);

    void onDeviceDisconnected();

    void onScanTimeout();

    void onScanStarted();

    void onMeasurementStopped();

    void onMeasurement(Bpm averageMeasurement);

    void onMeasurementNotStarted();

    void onMeasurementFailed();

    void onMeasurementCount(int measurementsToMake);

    void onMeasurementAdded(Bpm measurement, int index);
}

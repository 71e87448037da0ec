/*
 * Events the scale service reports to its client, from scan start and timeout through connection
 * and readiness to each weight reading with its unit.
 */
package fr.sybenex.bewellconnect.mynutriscale.measurement;

import fr.sybenex.bewellconnect.mynutriscale.data.DisplayQuantityUnit;

interface MeasurementCallback {
    void onScanStarted();
    void onScanTimeout();
    void onDeviceConnected(String address);
    void onConnectionFailed(boolean hasScanStartedMeanwhile);
    void onDisconnected();
    void onReadyForCommand();
    void onMeasurement(int value, DisplayQuantityUnit unit);
}

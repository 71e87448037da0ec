/*
 * Callbacks through which MyScaleBleService reports scan, connection and reading progress to the
 * single client set through its binder.
 */
package fr.sybenex.bewellconnect.myscale.ble;

import fr.sybenex.bewellconnect.myscale.data.holders.ScaleBleData;

public interface ScaleBleListener {
    void onScaleData(ScaleBleData scaleData);
    void onDeviceReachable(String deviceInfo);
    void onGattFailure(boolean isScanning);
    void onScanTimeout();
    void onDeviceDisconnected();
    void onReadyForCommand();
    void onScanStarted();
}

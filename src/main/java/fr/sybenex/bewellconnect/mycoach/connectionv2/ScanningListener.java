/*
 * Callbacks through which the scan service reports scan outcomes, progress and a completed
 * connection to the scanning screen.
 */
package fr.sybenex.bewellconnect.mycoach.connectionv2;

import java.util.List;

import prideno.fr.bleframework.device.GenericDevice;

public interface ScanningListener {

    void onSingleDeviceFound(GenericDevice device);
    void onMultipleDevicesFound(List<GenericDevice> devices);
    void onNoDeviceFound();
    void updateProgress(int progress);
    void onScanError();
    void onDeviceConnected(GenericDevice device);

}

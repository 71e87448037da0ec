package fr.sybenex.bewellconnect.mycoach.connectionv2;

import java.util.List;

import prideno.fr.bleframework.device.GenericDevice;

/**
 * Implemented by the scanning fragment, which registers itself with the scan service binder.
 */
public interface ScanningListener {

    void onSingleDeviceFound2(GenericDevice device);
    void onMultipleDevicesFound2(List<GenericDevice> devices);
    void onNoDeviceFound2();
    void updateProgress(int progress);
    void onScanError();
    void onDeviceConnected(GenericDevice device);

}

package fr.sybenex.bewellconnect.ecg.device;

/**
 * Receives the device found by a scan.
 */
public interface ScanListener {
    void onScanComplete(EcgDevice device);
}

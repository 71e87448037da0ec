/*
 * Callbacks for a device connection succeeding or failing.
 */
package fr.sybenex.bewellconnect.ecg.device;

public interface ConnectionListener {
    void onConnectionError(Exception e);
    void onDeviceConnected(EcgDevice device);
}

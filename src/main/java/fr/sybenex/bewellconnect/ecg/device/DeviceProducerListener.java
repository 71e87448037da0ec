/*
 * Lets a client receive the connected ECG device or an error.
 */
package fr.sybenex.bewellconnect.ecg.device;

public interface DeviceProducerListener {

    EcgDevice getEcgDevice();

    void onError(Exception e);

    void onHaveEcgDevice(EcgDevice ecgDevice);
}

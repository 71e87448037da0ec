/*
 * Register or remove DeviceProducerListeners by client class name.
 */
package fr.sybenex.bewellconnect.ecg.device;

public interface EcgSubscriptions {
    void unsubscribe(String clientClassName);

    void subscribe(String clientClassName, DeviceProducerListener listener);
}

/*
 * Operations the app uses to connect to, stream from and command one ECG device.
 */
package fr.sybenex.bewellconnect.ecg.device;

public interface EcgDevice {
    EcgDevice withDataObserver(DataObserver dataObserver);

    void disconnect();

    void setGlucoseFlag(int flag);

    void setDataListener(EcgDataListener ecgDataListener);

    void connect(ConnectionListener connectionListener);

    String getName();

    void setGlucoseValue(int newVal);

    String getAddress();

    void startStream();

    void sync();

    void stopMeasurement();

    void fetchData();
}

/*
 * FIFO access to real-time ECG packets between producer and consumer.
 */
package fr.sybenex.bewellconnect.ecg.device;

import prideno.fr.bleframework.data.ecg.ECGRealTimeData;

public interface EcgDataBuffer {
    int NO_DATA = -1;

    ECGRealTimeData poll();

    void offer(ECGRealTimeData ecgRealTimeData);
}

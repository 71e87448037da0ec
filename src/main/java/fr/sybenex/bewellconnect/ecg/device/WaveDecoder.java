/*
 * Turns a real-time ECG packet into integer samples.
 */
package fr.sybenex.bewellconnect.ecg.device;

import prideno.fr.bleframework.data.ecg.ECGRealTimeData;

public interface WaveDecoder {
    int[] decode(ECGRealTimeData ecgRealTimeData);
}

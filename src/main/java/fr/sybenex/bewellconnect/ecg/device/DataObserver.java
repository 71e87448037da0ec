/*
 * Receives each real-time ECG packet from a device. It stores the packet in the buffer, adds it to
 * the optional summary collector, and feeds a timing value to SpeedController; errors are only
 * logged.
 */
package fr.sybenex.bewellconnect.ecg.device;

import com.dralerio.utils.Logs;

import prideno.fr.bleframework.data.ecg.ECGRealTimeData;

public class DataObserver {
    public static final String TAG = "BleDataObserver";
    private final EcgDataBuffer dataBuffer;
    private final EcgSummaryCollector summaryCollector;

    public DataObserver(EcgDataBuffer dataBuffer, EcgSummaryCollector summaryCollector) {
        this.dataBuffer = dataBuffer;
        this.summaryCollector = summaryCollector;
    }

    public EcgSummaryCollector getSummaryCollector() {
        return summaryCollector;
    }

    public void onError(Exception e) {
        Logs.e(TAG, e.getMessage());
    }

    public void onData(ECGRealTimeData ecgRealTimeData) {
        // Packets without wave data are skipped entirely: they are not buffered, summarized or
        // timed.
        if (ecgRealTimeData.getWaveData() != null) {
            dataBuffer.offer(ecgRealTimeData);
            if (summaryCollector != null) summaryCollector.addSample(ecgRealTimeData);
            // Three bytes carry two samples, so a 300-byte wave yields 200 samples. This matches
            // the length EcgDecoder produces.
            long value = (ecgRealTimeData.getWaveData().length / 3 * 2);
            SpeedController.INSTANCE.recordBleTime(System.currentTimeMillis() / value);
        }
    }
}

/*
 * Holds the most recent real-time ECG packets in a thread-safe queue capped at two entries,
 * dropping the oldest when a third arrives.
 */
package fr.sybenex.bewellconnect.ecg.device;

import java.util.concurrent.ConcurrentLinkedQueue;

import prideno.fr.bleframework.data.ecg.ECGRealTimeData;

public class BleDataBuffer implements EcgDataBuffer {
    private static final int BUFFER_MAX_SIZE = 2;

    ConcurrentLinkedQueue<ECGRealTimeData> buffer = new ConcurrentLinkedQueue<>();
    public static final String TAG = "BleDataBuffer";

    @Override
    public ECGRealTimeData poll() {
        if (!buffer.isEmpty()) {
            return buffer.poll();
        }
        return null;
    }

    @Override
    public void offer(ECGRealTimeData data) {
        buffer.add(data);
        // For example, offering packets A, B and C leaves B and C, and the next poll returns B.
        if (buffer.size() > BUFFER_MAX_SIZE) {
            buffer.poll();
        }
    }
}

/*
 * Runs the drawing pace on a background thread. It polls the buffer, decodes each chunk into wave
 * values and posts each value to the chart view through the handler, sleeping 4 ms between values.
 * When decode keeps returning null for more than 750 polls in a row, or at once if stopImmediately
 * is set, it stops and posts onStopped to the view.
 */
package fr.sybenex.bewellconnect.myecg.views;

import android.os.Handler;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.ecg.device.EcgDataBuffer;
import fr.sybenex.bewellconnect.ecg.device.WaveDecoder;

public class EcgDrawTimer extends Thread {
    private static final String TAG = "BleEcgDrawTimer";
    private static final long DELAY_MS = 4;
    private static final long STOP_LIMIT = 750;
    private final WaveDecoder dataSource;
    private final EcgDataBuffer buffer;
    private final EcgChartView chartView;
    private final Handler handler;
    /**
     * Volatile because requestStop and setStopImmediately are called from other threads while run
     * reads them.
     */
    private volatile boolean stopped = false;
    private int nullCount = 0;
    private volatile boolean stopImmediately = false;

    public EcgDrawTimer(WaveDecoder dataSource, EcgDataBuffer buffer, EcgChartView chartView, Handler handler) {
        this.dataSource = dataSource;
        this.buffer = buffer;
        this.chartView = chartView;
        this.handler = handler;
    }

    private void waitFrame() {
        try {
            Thread.sleep(DELAY_MS, 0);
        } catch (InterruptedException e) {
            Logs.e(TAG, "" + e.getMessage());
        }
    }

    public void requestStop() {
        stopped = true;
    }

    public void setStopImmediately(boolean stopImmediately) {
        this.stopImmediately = stopImmediately;
    }

    @Override
    public void run() {
        while (!stopped) {
            int[] decode = dataSource.decode(buffer.poll());
            if (decode == null) {
                // At about 4 ms per empty poll, 751 empty polls mean roughly three seconds without
                // data.
                if (nullCount > STOP_LIMIT || stopImmediately) {
                    requestStop();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            chartView.onStopped();
                        }
                    });
                }
                nullCount++;
                waitFrame();
            } else {
                nullCount = 0;
                // The loop variable is final so each posted Runnable captures its own value.
                for (final int wave : decode) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            chartView.drawSample(wave);
                        }
                    });
                    waitFrame();
                }
            }
        }
    }
}

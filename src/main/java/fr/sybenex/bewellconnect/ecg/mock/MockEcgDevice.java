/*
 * Plays recorded ECG wave data to a DataObserver on a background thread, acting as an EcgDevice
 * without any hardware. The constructor reads the lines of ecg/mockData.txt, up to the first empty
 * line or the end of input, and makes one ECGRealTimeData from each line with a fixed heart rate
 * of 66. fetchData starts the streaming thread, which cycles through the loaded list and passes
 * one sample about every 136 ms to the observer set by withDataObserver; sync stops it. connect
 * reports success at once, and the other device operations do nothing.
 */
package fr.sybenex.bewellconnect.ecg.mock;

import android.text.TextUtils;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.ecg.device.ConnectionListener;
import fr.sybenex.bewellconnect.ecg.device.DataObserver;
import fr.sybenex.bewellconnect.ecg.device.EcgDataListener;
import fr.sybenex.bewellconnect.ecg.device.EcgDevice;
import fr.sybenex.bewellconnect.zbase.data.DataMockUp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import prideno.fr.bleframework.data.ecg.ECGRealTimeData;

/**
 * Device stand-in that loops over recorded ECG samples instead of talking to real hardware.
 */
public class MockEcgDevice implements EcgDevice {

    /**
     * Heart rate set on every loaded sample, whatever its wave data.
     */
    private static final int HARDCODED_HR = 66;
    /**
     * Pause in milliseconds between two samples, passed to Thread.sleep.
     */
    private static final int SLEEP_TIME = 136;

    /**
     * Filled once in the constructor and then only read; if it is empty, the modulo in nextSample
     * throws ArithmeticException.
     */
    private final List<ECGRealTimeData> samples;

    /**
     * Created in the constructor but not started there; fetchData starts it and sync interrupts
     * it.
     */
    private Thread streamThread;
    private final Runnable streamTask = new Runnable() {

        @Override
        public void run() {

            // The loop ends once sync() clears running; the interrupt from sync() cuts the current
            // sleep short.
            while (running) {

                // With no observer set, no sample is taken, so the index does not move while the
                // loop keeps its pace.
                if (listener != null) {
                    listener.onData(nextSample());
                }

                sleepBetweenSamples();
            }
        }
    };

    private DataObserver listener;
    /**
     * Counts the samples handed out; nextSample takes it modulo the list size, so playback wraps
     * around.
     */
    private long sampleIndex;
    /**
     * volatile so the streaming thread sees changes made by sync or fetchData on other threads.
     */
    private volatile boolean running;

    public MockEcgDevice() {

        streamThread = new Thread(streamTask);
        // Loading runs on the constructing thread and throws IllegalArgumentException when the
        // path yields no reader.
        samples = loadSamples();
    }

    private byte parseSample(String theStringSample) {

        return Byte.parseByte(theStringSample.trim());
    }

    private ECGRealTimeData nextSample() {

        // With 3 samples, indices 0, 1, 2, 3, 4 pick entries 0, 1, 2, 0, 1; the post-increment
        // advances the counter after the index is read.
        return samples.get((int) (sampleIndex++ % samples.size()));
    }

    private List<ECGRealTimeData> loadSamples() {

        List<ECGRealTimeData> samples = new ArrayList<>();

        Reader reader = DataMockUp.readerFromPath(BWCApp.getAppContext(), "ecg/mockData.txt");

        if (reader == null) {
            throw new IllegalArgumentException("reader is null");
        }

        BufferedReader bf = new BufferedReader(reader);

        try {

            String data;

            // Reading stops at the end of input, where readLine returns null, or at the first
            // empty line; no line after an empty one is read.
            while (!TextUtils.isEmpty((data = bf.readLine()))) {

                // A line such as [1, -2, 3] becomes the tokens 1, -2 and 3. A non-numeric token,
                // or one outside -128..127, throws NumberFormatException, which the IOException
                // catch below does not handle.
                String[] samplesArray = data.replaceAll("\\[", "").replaceAll("\\]", "").split(",");

                byte[] samplesArrayByte = new byte[samplesArray.length];

                for (int i = 0; i < samplesArray.length; i++) {

                    samplesArrayByte[i] = parseSample(samplesArray[i]);
                }

                ECGRealTimeData ecgRealTimeData = new ECGRealTimeData();
                ecgRealTimeData.setHeartRate(HARDCODED_HR);
                ecgRealTimeData.setWaveData(samplesArrayByte);

                samples.add(ecgRealTimeData);
            }
        } catch (IOException e) {

            // After a read failure the samples parsed so far are still returned.
            Logs.e(e);
        } finally {

            // Each close has its own try, so a failure closing the buffered reader does not stop
            // the attempt to close the inner reader.
            try {

                bf.close();
            } catch (IOException e) {

                Logs.e(e);
            }

            try {

                reader.close();
            } catch (IOException e) {

                Logs.e(e);
            }
        }

        return samples;
    }

    private void sleepBetweenSamples() {

        try {

            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {

            // The interrupt from sync lands here, and the loop then rechecks running and exits.
            Logs.e(e);
        }
    }

    @Override
    public EcgDevice withDataObserver(DataObserver listener) {

        this.listener = listener;
        return this;
    }

    @Override
    public void connect(ConnectionListener listener) {

        // Success is reported immediately and synchronously, with no connection work.
        if (null != listener) {
            listener.onDeviceConnected(this);
        }
    }

    @Override
    public void setGlucoseFlag(int rate) {

        //do nothing
    }

    @Override
    public void setDataListener(EcgDataListener config) {

        //do nothing
    }

    @Override
    public void setGlucoseValue(int mode) {

        //do nothing
    }

    @Override
    public String getAddress() {

        return "";
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public synchronized void sync() {
        running = false;
        streamThread.interrupt();
    }

    @Override
    public synchronized void fetchData() {

        // A thread that has already run to completion cannot be started again, so a fresh one
        // replaces it; any failure of Thread.start is only logged.
        if (!streamThread.isAlive()) {

            // Set before start, so the new thread sees true on its first check of running.
            running = true;
            try {

                if (streamThread.getState() == Thread.State.TERMINATED) {
                    streamThread = new Thread(streamTask);
                }
                streamThread.start();
            } catch (Exception ex) {

                Logs.e(ex);
            }
        }
    }

    @Override
    public void disconnect() {

        Logs.d("EcgDeviceMock", "disconnect() Operation ignored");
    }

    @Override
    public void startStream() {

    }

    @Override
    public void stopMeasurement() {

    }
}

/*
 * Replays one stored ECG recording on an EcgChartView, driven by a toggle button and a
 * Chronometer. setSyncData has to come before start for any wave data to appear: it stores the
 * recording and builds the DataObserver that writes into the chart's buffer. start swaps the icon,
 * restarts the timer and pushes the whole recording as one ECGRealTimeData. stop resets the timer
 * and the chart, drops the observer and notifies the PlaybackListener. A button click while
 * playing, the chart's own stop event and the timer passing 30 seconds all lead to stop.
 */
package fr.sybenex.bewellconnect.ecg.playback;

import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ecg.device.DataObserver;
import fr.sybenex.bewellconnect.ecg.device.EcgDataAccumulator;
import fr.sybenex.bewellconnect.myecg.holders.ECGSyncData;
import fr.sybenex.bewellconnect.myecg.views.EcgChartView;

import prideno.fr.bleframework.data.ecg.ECGRealTimeData;

public class EcgPlaybackController {

    /**
     * Compared with elapsed milliseconds, so 30000 means a limit of 30 s.
     */
    private static final long MAX_SECONDS = 30000;

    private static final int STOPPED = 1;
    private static final int PLAYING = 2;

    private static final int PLAY_BUTTON_RES_ID = R.drawable.btn_ecg_start_measurement;
    private static final int STOP_BUTTON_RES_ID = R.drawable.btn_ecg_circle_stop;

    EcgChartView chartView;
    Chronometer timer;
    ImageView toggleButton;
    /**
     * Holds either STOPPED or PLAYING; the click handler throws on any other value.
     */
    int state;
    ECGSyncData syncData;
    DataObserver dataListener;
    private PlaybackListener stopListener;

    public EcgPlaybackController(EcgChartView chartView, Chronometer timer, ImageView toggleButton) {

        this.chartView = chartView;
        this.timer = timer;
        this.toggleButton = toggleButton;

        bindListeners();
    }

    private void bindListeners() {

        state = STOPPED;

        toggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (state) {

                    case STOPPED:
                        start();
                        break;
                    case PLAYING:
                        stop();
                        break;
                    default:
                        throw new IllegalStateException("Invalid state");
                }
            }
        });

        chartView.setOnStopListener(new EcgChartView.OnStopListener() {
            @Override
            public void onStop() {

                stop();
            }
        });

        chartView.setStopTimerImmediately(true);
    }

    private void showStopIcon() {

        toggleButton.setImageResource(STOP_BUTTON_RES_ID);
    }

    private void showStartIcon() {

        toggleButton.setImageResource(PLAY_BUTTON_RES_ID);
    }

    public void start() {

        showStopIcon();

        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();

        // Chronometer ticks come about once a second, so stop fires on the first tick after more
        // than 30000 ms have passed.
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer chronometer) {

                if (SystemClock.elapsedRealtime() - chronometer.getBase() > MAX_SECONDS) {
                    stop();
                }
            }
        });

        // stop clears dataListener, so each start needs setSyncData called before it to push data;
        // otherwise only the icon and the timer change.
        if (dataListener != null) {

            ECGRealTimeData realtimeData = new ECGRealTimeData();
            // syncData is set in the same call that creates dataListener, so it is non-null here.
            realtimeData.setWaveData(syncData.getWaveData());
            realtimeData.setHeartRate(syncData.getHeartRate());

            dataListener.onData(realtimeData);
            chartView.startChart();
        }

        state = PLAYING;
    }

    public void setStopListener(PlaybackListener listener) {

        stopListener = listener;
    }

    public void setSyncData(ECGSyncData syncData) {
        this.syncData = syncData;

        // Each recording gets a fresh observer and accumulator, bound to the chart's current
        // buffer.
        dataListener = new DataObserver(chartView.getBuffer(), new EcgDataAccumulator());
    }

    public void stop() {

        showStartIcon();

        timer.stop();
        timer.setBase(SystemClock.elapsedRealtime());

        chartView.restartTimer();

        state = STOPPED;
        // Dropping the observer means a later start shows no data until setSyncData runs again.
        dataListener = null;
        chartView.resetChart();

        if (stopListener != null) {
            stopListener.onStop();
        }
    }

    /**
     * Called at the end of every stop, whether the button, the chart or the timer limit triggered
     * it.
     */
    public interface PlaybackListener {

        void onStop();
    }
}

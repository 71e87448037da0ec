/*
 * Runs the headset jack as a two-way audio link. PlayThread streams a generated 16-bit stereo sine
 * tone at 44100 Hz through AudioTrack. RecordThread reads mono microphone samples, passes them to
 * AudioConnection and posts them through MessageHandler to the ReadDataListener; HeadsetReceiver
 * relays plug broadcasts through the same handler. Muting with stopAudio(false) or plugging a
 * headset clears the shared ready flag and starts a two-second StopTimer, whose timeout sets the
 * flag again and runs any waiting ResultCallback. The threads poll the playing, recording and
 * sendEnabled flags set by the start and stop methods.
 */
package com.velveria.tdlink.audiolibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.velveria.tdlink.audiodecodelibrary.AudioConnection;
import com.velveria.tdlink.audiodecodelibrary.util.StopTimer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 功能 : 管理AudioTrack與AudioRecord
 */
public class AudioController {
    private final static String TAG = AudioController.class.getSimpleName();
    /**
     * generateSineWave uses this as the tone frequency against a fixed 44100-sample output rate,
     * so 16000 gives a phase step of 2π·16000/44100 per sample.
     */
    private int sampleRate = 16000;
    private AudioTrack audioTrack;
    private AudioRecord audioRecord;
    private boolean sendEnabled;
    /**
     * Ten seconds of mono samples at 44100 per second; pcmBytes holds them as 16-bit stereo, 4
     * bytes per sample, 1,764,000 bytes in all.
     */
    private final double[] sineWave = new double[44100 * 10];
    private final byte[] pcmBytes = new byte[sineWave.length * 2 * 2];
    private boolean playing;
    private boolean recording;
    private int recordBufferSize;
    private int trackBufferSize;
    private HeadsetListener headsetListener;
    private AudioConnection audioConnection;
    private PlayThread playThread;
    private RecordThread recordThread;
    private MessageHandler messageHandler;
    private Context context;
    private HeadsetReceiver headsetReceiver;
    private AudioConnection.ReadDataListener readDataListener;
    private StopTimer timer;
    /**
     * At most one callback waits here, guarded by this object's monitor. It is consumed either by
     * registerCallback when ready is set or by the timeout.
     */
    public ResultCallback pendingCallback;
    /**
     * Set two seconds after muting or a headset plug, and cleared when either restarts the timer;
     * it gates startAudio(false) and registerCallback.
     */
    private boolean ready;
    /**
     * Runs on the StopTimer thread. The state is swapped under the lock, but the callback runs
     * only after the lock is released.
     */
    private StopTimer.OnTimeoutListener timeoutListener = new StopTimer.OnTimeoutListener() {
        @Override
        public void onTimeout() {
            ResultCallback callback;
            synchronized (AudioController.this) {
                ready = true;
                timer = null;
                callback = pendingCallback;
                pendingCallback = null;
            }
            if (callback != null) {
                callback.onResult(true);
            }
        }
    };

    public AudioController(Context context,
                           HeadsetListener headsetListener,
                           AudioConnection.ReadDataListener readDataListener,
                           AudioConnection.audioConnectionListener audioConnectionListener) {
        this.context = context;
        this.headsetListener = headsetListener;
        this.readDataListener = readDataListener;
        // audioTrack is still null here, so the connection is always created before initAudio,
        // which calls audioConnection.init().
        if (audioTrack == null) {
            audioConnection = new AudioConnection(readDataListener, audioConnectionListener);
            initAudio();
        }
    }

    /**
     * Each sample is written twice, left then right, low byte first: 0.5 scales to 16383 = 0x3FFF
     * and becomes 0xFF, 0x3F, 0xFF, 0x3F. The wave is regenerated before every write, so a new
     * setSampleRate value takes effect on the next buffer.
     */
    private void generateSineWave() {
        for (int i = 0; i < pcmBytes.length / 4; i++) {
            sineWave[i] = Math.sin(2.0 * Math.PI * i * sampleRate / 44100);
        }
        int index = 0;

        for (final double dVal : sineWave) {
            // scale to maximum amplitude
            final short val = (short) ((dVal * 32767));
            // in 16 bit wav PCM, first byte is the low order byte
            pcmBytes[index++] = (byte) (val & 0x00ff);
            pcmBytes[index++] = (byte) ((val & 0xff00) >>> 8);

            pcmBytes[index++] = (byte) (val & 0x00ff);
            pcmBytes[index++] = (byte) ((val & 0xff00) >>> 8);
        }
    }

    private void initAudio() {
        trackBufferSize = AudioTrack.getMinBufferSize(44100,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);

        if (audioTrack == null) {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, trackBufferSize * 8, AudioTrack.MODE_STREAM);
        }

        // 8192 bytes hold 4096 mono 16-bit samples per read; RecordThread sizes its buffer from
        // this value.
        recordBufferSize = 8192;
        if (audioRecord == null) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
        }

        audioConnection.init();
        // The Handler binds to the Looper of the thread running the constructor, so recorded data
        // and headset events are delivered on that thread.
        messageHandler = new MessageHandler();
        headsetReceiver = new HeadsetReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetReceiver, intentFilter);
    }

    /**
     * The threads are stopped before the native AudioTrack and AudioRecord are released, and the
     * receiver registered in initAudio is unregistered last.
     */
    public void release() {
        stopRecording();
        stopPlayback();
        if (audioConnection != null) {
            audioConnection.destroy();
            audioConnection = null;
        }
        audioTrack.release();
        audioRecord.release();
        context.unregisterReceiver(headsetReceiver);
    }

    /**
     * Sets the frequency of the generated sine tone.
     *
     * @param sampleRate tone frequency
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Returns true only when ready was already set and the callback ran at once on the caller's
     * thread. A stored callback waits for the timeout and the method returns false. A null
     * callback, or a second one while another is pending, is ignored.
     */
    public synchronized boolean registerCallback(ResultCallback callback) {
        boolean result = false;
        if (callback != null && pendingCallback == null) {
            pendingCallback = callback;
            if (ready) {
                result = true;
                pendingCallback.onResult(true);
                pendingCallback = null;
            }
        }
        return result;
    }

    public void startPlayback() {
        // Only one play thread exists at a time; stopPlayback clears it so a later call can start
        // another.
        if (playThread == null) {
            playing = true;
            playThread = new PlayThread();
            playThread.start();
        }
    }

    /**
     * With playTone set, this only enables sending. Otherwise a play thread must exist and ready
     * must be set; it then enables sending and sets the music stream volume to 15. Any other case
     * returns false and changes nothing.
     */
    public boolean startAudio(boolean playTone) {

        if (playTone) {
            sendEnabled = true;
        } else {
            if (playThread != null) {
                if (!ready) {
                    return false;
                }
                sendEnabled = true;
                return playThread.setVolume(15);
            }
            return false;
        }
        return true;
    }

    public void startRecording() {
        if (recordThread == null) {
            recording = true;
            // The connection starts reading before the thread begins feeding it samples.
            audioConnection.startRead();
            recordThread = new RecordThread();
            recordThread.start();
        }
    }

    public void stopRecording() {
        if (recording) {
            recording = false;
            // Clearing recording lets the loop exit after its current read or sleep; the join
            // waits for that, and it happens only when stopRead reports true.
            if (audioConnection.stopRead()) {
                try {
                    recordThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                recordThread = null;
            }
        }
    }

    public void stopPlayback() {
        playing = false;
        if (playThread != null) {
            // The interrupt wakes the thread from its sleep so it sees playing is false sooner.
            playThread.interrupt();
            playThread = null;
        }
    }

    /**
     * stopIdle true only pauses sending. Otherwise, with a play thread present, it mutes the
     * stream, reinitialises the connection and clears ready. It also drops any pending callback
     * without calling it and starts a fresh two-second timer that sets ready again.
     */
    public synchronized boolean stopAudio(boolean stopIdle) {
        if (stopIdle) {
            sendEnabled = false;
            return true;
        } else {
            if (playThread != null) {
                sendEnabled = false;
                boolean isSuccess = playThread.setVolume(0);
                audioConnection.reInit();
                ready = false;
                pendingCallback = null;
                if (timer != null) {
                    timer.stop();
                }
                timer = new StopTimer(2000, timeoutListener);
                timer.start();
                return isSuccess;
            }
            return false;
        }
    }

    private class PlayThread extends Thread {
        public PlayThread() {
            stopAudio(false);
        }

        /**
         * Sets the ringer to normal and the music stream volume, and reports success whenever an
         * AudioTrack exists.
         */
        private boolean setVolume(int volume) {
            boolean isSuccess = false;
            if (audioTrack != null) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                isSuccess = true;
            }
            return isSuccess;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

            if (audioTrack != null) {
                audioTrack.play();
            }
            while (playing) {
                // While sending is off, the thread polls once a second without touching the track.
                if (!sendEnabled) {
                    try {
                        Thread.sleep(1000);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                generateSineWave();
                if (audioTrack != null) {
                    // In streaming mode, write blocks until the whole ten-second buffer is queued,
                    // which paces this loop along with the 200 ms sleep.
                    audioTrack.write(pcmBytes, 0, pcmBytes.length);
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class RecordThread extends Thread {
        private short toShort(final byte[] received) {
            return ByteBuffer.wrap(received).order(ByteOrder.LITTLE_ENDIAN).getShort();
        }

        /**
         * Converts the buffer two bytes at a time as little-endian samples, so its length must be
         * even; 8192 bytes give 4096 samples.
         */
        private short[] toShortArray(byte[] data, int avl) {
            short[] rslt;
            byte[] buff = new byte[2];
            rslt = new short[data.length / 2];

            for (int i = 0, j = 0; i < data.length; i += 2, j++) {
                buff[0] = data[i];
                buff[1] = data[i + 1];
                rslt[j] = toShort(buff);
            }

            return rslt;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            byte[] rawAudio = new byte[recordBufferSize];
            short[] shortRawAudio;

            audioRecord.startRecording();
            while (recording) {
                if (!sendEnabled) {
                    try {
                        Thread.sleep(1000);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Each read's samples go two ways: a message to the handler thread for the
                // ReadDataListener, and audioConnection.addData on this thread.
                int bytesRead = audioRecord.read(rawAudio, 0, recordBufferSize);
                if (bytesRead > 0) {
                    shortRawAudio = toShortArray(rawAudio, bytesRead);
                    Message msg = messageHandler.obtainMessage(1);
                    Bundle b = new Bundle();
                    b.putShortArray("MESSAGE_RECV_DATA_PARAM1", shortRawAudio);
                    b.putInt("MESSAGE_RECV_DATA_PARAM2", shortRawAudio.length);
                    msg.setData(b);
                    messageHandler.sendMessage(msg);
                    audioConnection.addData(shortRawAudio);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1: // recorded audio data
                    short[] record = msg.getData().getShortArray("MESSAGE_RECV_DATA_PARAM1");
                    int availableData = msg.getData().getInt("MESSAGE_RECV_DATA_PARAM2");

                    readDataListener.onReceive(record, availableData);
                    break;
                case 92: // headset plugged
                    // A plug restarts the two-second settle period. ready stays false until the
                    // timer fires, so startAudio(false) fails and callbacks wait in the meantime.
                    synchronized (AudioController.this) {
                        ready = false;
                        if (timer != null) {
                            timer.stop();
                        }
                        timer = new StopTimer(2000, timeoutListener);
                        timer.start();
                    }
                    String pluggedName = msg.getData().getString("HEADSET_NAME");
                    int pluggedMic = msg.getData().getInt("HEADSET_MICROPHONE");
                    headsetListener.onHeadsetPlugged(pluggedName, pluggedMic);
                    break;
                case 91: // headset unplugged
                    // Unplugging only notifies; ready and the timer are left unchanged.
                    headsetListener.onHeadsetUnplugged();
                    break;
            }
        }
    }

    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // The broadcast reports state 0 for unplugged and 1 for plugged; a missing or
                // other value leaves msgWhat at -1 and nothing is posted.
                int state = intent.getIntExtra("state", -1);
                String name = intent.getStringExtra("name");
                int mic = intent.getIntExtra("microphone", -1);
                int msgWhat = -1;
                Bundle b;
                switch (state) {
                    case 0:
                        msgWhat = 91;
                        break;
                    case 1:
                        msgWhat = 92;
                        break;
                }
                if (msgWhat != -1) {
                    Message msg = messageHandler.obtainMessage(msgWhat);
                    b = new Bundle();
                    b.putString("HEADSET_NAME", name);
                    b.putInt("HEADSET_MICROPHONE", mic);
                    msg.setData(b);
                    messageHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Receives headset events on the handler's thread; microphone is the broadcast extra, or -1
     * when it is absent.
     */
    public interface HeadsetListener {
        void onHeadsetPlugged(String audioName, int microphone);

        void onHeadsetUnplugged();
    }

    /**
     * Called once ready is reached, always with true.
     */
    public interface ResultCallback {
        void onResult(boolean isSuccess);
    }
}

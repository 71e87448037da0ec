/*
 * Stand-in for the audio-jack glucose meter (no device can be had here). It runs under
 * Robolectric: plugging it in sends the sticky headset-plug broadcast (state 1, with a
 * microphone), and the phone's microphone (the AudioRecord shadow) then hears the meter's replies
 * for the chosen glucose value as the meter sends them: idle (66), result available (33), the
 * haematocrit (38, type code 54) and the glucose in mg/dL (38, little-endian). Each reply is
 * 51, command, four values, A5 and the checksum of those seven bytes, sent after a silence as 10
 * bits a byte (a start bit, eight data bits low bit first, a stop bit), 37 samples a bit, a 1
 * being a short negative pulse at the start of its bit. Silence follows.
 */
package devices;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;

public final class AudioMeterStandIn implements ShadowAudioRecord.AudioRecordSource {

    private static final int BIT = 37;
    /**
     * The quiet before each reply: the app hands the decoder 4096 samples a read, and the decoder
     * drops what follows a reply in the same read, so each reply comes a few reads after the last.
     */
    private static final int SILENCE = 16384;

    private final short[] sound;
    private int position;

    private AudioMeterStandIn(int glucose) {
        List<Short> wave = new ArrayList<>();
        reply(wave, 66, 1, 0, 0, 0);
        reply(wave, 33, 0, 0, 66, 0);
        reply(wave, 38, 42, 0, 0, 54 << 2);
        reply(wave, 38, glucose & 0xFF, glucose >> 8, 0, 0);
        sound = new short[wave.size()];
        for (int i = 0; i < sound.length; i++) {
            sound[i] = wave.get(i);
        }
    }

    /** Plugs the meter into the jack; it then measures the glucose value in mg/dL. */
    public static AudioMeterStandIn plugIn(double glucose) {
        AudioMeterStandIn meter = new AudioMeterStandIn((int) Math.round(glucose));
        ShadowAudioRecord.setSource(meter);
        plug(1);
        return meter;
    }

    /** Pulls the meter out of the jack. */
    public void unplug() {
        plug(0);
        ShadowAudioRecord.clearSource();
    }

    @SuppressWarnings("deprecation")
    private static void plug(int state) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
        intent.putExtra("state", state);
        intent.putExtra("name", "meter");
        intent.putExtra("microphone", 1);
        context.sendStickyBroadcast(intent);
    }

    private static void reply(List<Short> wave, int command, int... values) {
        int[] bytes = {0x51, command, values[0], values[1], values[2], values[3], 0xA5, 0};
        for (int i = 0; i < 7; i++) {
            bytes[7] += bytes[i];
        }
        for (int i = 0; i < SILENCE; i++) {
            wave.add((short) 0);
        }
        for (int b : bytes) {
            int bits = 1 | ((b & 0xFF) << 1);
            for (int k = 0; k < 10; k++) {
                for (int s = 0; s < BIT; s++) {
                    wave.add((short) (((bits >> k) & 1) == 1 && s < 4 ? -8000 : 0));
                }
            }
        }
    }

    /** The next samples the microphone hears, 16-bit little-endian. */
    @Override
    public synchronized int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        for (int i = 0; i + 1 < sizeInBytes; i += 2) {
            short sample = position < sound.length ? sound[position++] : 0;
            audioData[offsetInBytes + i] = (byte) sample;
            audioData[offsetInBytes + i + 1] = (byte) (sample >> 8);
        }
        return sizeInBytes;
    }

    @Override
    public synchronized int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        for (int i = 0; i < sizeInShorts; i++) {
            audioData[offsetInShorts + i] = position < sound.length ? sound[position++] : 0;
        }
        return sizeInShorts;
    }
}

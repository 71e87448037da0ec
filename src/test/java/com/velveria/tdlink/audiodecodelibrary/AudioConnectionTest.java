package com.velveria.tdlink.audiodecodelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.velveria.tdlink.audiodecodelibrary.constant.Enums;
import com.velveria.tdlink.audiodecodelibrary.meter.record.CmdRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioConnectionTest {

    /** Samples per bit, as AudioProcess reads them. */
    private static final int BIT = 37;

    private final List<Byte> replies = new ArrayList<>();
    private final List<Object[]> readings = new ArrayList<>();

    /**
     * Records a meter reply as sound the way AudioProcess reads it: after more than 2000 quiet
     * samples, each byte is a start bit, eight data bits (low bit first) and a stop bit; a 1 is a
     * short negative pulse at the start of its bit. The 8th byte is the checksum of the other 7.
     */
    private static short[] sound(int... reply) {
        List<Short> wave = new ArrayList<>();
        for (int i = 0; i < 4096; i++) wave.add((short) 0);
        int sum = 0;
        for (int i = 0; i <= reply.length; i++) {
            int b = (i < reply.length) ? reply[i] : sum & 0xff;
            sum += b;
            int bits = 1 | (b << 1);
            for (int k = 0; k < 10; k++) {
                for (int s = 0; s < BIT; s++) {
                    wave.add((short) (((bits >> k) & 1) == 1 && s < 4 ? -8000 : 0));
                }
            }
        }
        while (wave.size() % 1024 != 0) wave.add((short) 0);
        short[] out = new short[wave.size()];
        for (int i = 0; i < out.length; i++) out[i] = wave.get(i);
        return out;
    }

    /** Hands the sound over in 1024-sample buffers and waits until the decoded replies meet done. */
    private void play(AudioConnection connection, short[] wave, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < wave.length; i += 1024) {
            short[] buffer = new short[1024];
            System.arraycopy(wave, i, buffer, 0, 1024);
            connection.addData(buffer);
        }
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts reading and plays the meter's idle state (cmd 66), then "result available" (cmd 33, 66). */
    private AudioConnection resultAvailable() throws InterruptedException {
        AudioConnection connection = new AudioConnection(new AudioConnection.ReadDataListener() {
            @Override
            public void onReceive(short[] receiveData, int size) {
            }

            @Override
            public void onReceiveCommand(List<Byte> commands) {
                replies.add(commands.get(1));
            }
        }, new Listener());
        connection.init();
        connection.startRead();
        short[] idle = sound(0x51, 66, 1, 0, 0, 0, 0xA5);
        short[] result = sound(0x51, 33, 0, 0, 66, 0, 0xA5);
        short[] both = new short[idle.length + result.length];
        System.arraycopy(idle, 0, both, 0, idle.length);
        System.arraycopy(result, 0, both, idle.length, result.length);
        play(connection, both, () -> !replies.isEmpty());
        return connection;
    }

    @Test
    public void glucoseReplyRecordedAsSoundReachesListener() throws Exception {
        AudioConnection connection = resultAvailable();
        try {
            assertEquals(1, replies.size());

            // measure values (cmd 38): haematocrit 42 (type code 54 << 2), then glucose 123 mg/dL
            play(connection, sound(0x51, 38, 42, 0, 0, 54 << 2, 0xA5), () -> true);
            play(connection, sound(0x51, 38, 123, 0, 0, 0, 0xA5), () -> !readings.isEmpty());

            assertEquals(1, readings.size());
            assertEquals(123f, (Float) readings.get(0)[0], 0f);
            assertEquals(Enums.BloodGlucoseType.General, readings.get(0)[1]);
            assertTrue(replies.contains((byte) 38));
        } finally {
            connection.destroy();
        }
    }

    /** A uric acid value (type code 8) that comes before the haematocrit is the value reported. */
    @Test
    public void uricAcidBeforeHaematocritReachesListener() throws Exception {
        AudioConnection connection = resultAvailable();
        try {
            // uric acid 6.5 mg/dL (65 tenths, type code 8 << 2), then haematocrit 42
            play(connection, sound(0x51, 38, 65, 0, 0, 8 << 2, 0xA5), () -> true);
            play(connection, sound(0x51, 38, 42, 0, 0, 54 << 2, 0xA5), () -> !readings.isEmpty());

            assertEquals(1, readings.size());
            assertEquals(6.5f, (Float) readings.get(0)[0], 0f);
        } finally {
            connection.destroy();
        }
    }

    private class Listener implements AudioConnection.audioConnectionListener {
        @Override public void OnStripInsert() { }
        @Override public void OnStripType(int bgStripType, Enums.BloodGlucoseType type, boolean isCodeCard) { }
        @Override public void OnFWVersion(int fw_ver, boolean isAutoQC) { }
        @Override public void OnSerialNo(String serialNo) { }
        @Override public void OnReadValue(float value, int hct, int hb, Enums.BloodGlucoseType bgType) {
            readings.add(new Object[]{value, bgType});
        }
        @Override public void OnBgmMeasuring(int status) { }
        @Override public void OnProjectCode(String projectCode) { }
        @Override public void OnBpMeasureResult(CmdRecord cmdRec) { }
        @Override public void OnReadTemperatureValue(float value) { }
        @Override public void OnCodeCard() { }
        @Override public void OnCodeCardRemove() { }
        @Override public void OnError(int error) { }
    }
}

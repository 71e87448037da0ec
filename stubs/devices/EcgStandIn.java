/*
 * Stand-in for the Bluetooth LE ECG recorder (P10-B ..., BW-HR1 ...; no device can be had here).
 * Values: heart rate per minute (default 72), number of stored records (default 1; record i was
 * taken i hours before attach, each 30 s). Commands arrive on FF02 as 55 AA code a b c checksum,
 * answers on FF01. The wave is 250 samples a second of 12 bits, two samples in three bytes, a
 * plain beat at the chosen rate. Record count (60: count in byte 5), record header (61: day,
 * month, year-2000, second, minute, hour in bytes 5-10, heart rate little-endian in 15-16), delete
 * (63), live mode (65: every 136 ms 34 samples, as a packet 55 AA 65 00 00 00 rate(2) and the wave
 * over three notifications, the last byte a checksum, until 66 or the link drops), a record's wave
 * (69: 55 AA 69 index 00 and 11250 bytes in 20-byte notifications), date and time set (7A, 7B:
 * 10-byte answers, status 0 in byte 8). As on a phone, the app hears that the link is up a moment after
 * its connectGatt has returned (its BLE layer arms a connection timeout after that call, and cancels it
 * when told).
 */
package devices;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.util.Arrays;
import java.util.Calendar;

class EcgStandIn extends StandIn {

    private static final int RATE = 250;
    private final long attachedAt = System.currentTimeMillis();
    private int records;
    private int sample;
    private volatile boolean live;
    private volatile boolean off;

    EcgStandIn(BluetoothDevice device, double[] values) {
        super(device, values);
        records = (int) value(1, 1);
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        later(() -> {
            if (!off) {
                super.onNewGattConnection(gatt);
            }
        });
    }

    @Override
    public void powerOff() {
        off = true;
        super.powerOff();
    }

    @Override
    protected String[] layout() {
        return new String[]{"FF00:FF01,FF02"};
    }

    private int heartRate() {
        return (int) value(0, 72);
    }

    /** The next wave bytes: samples of a plain beat around 2048, packed two in three bytes. */
    private int[] wave(int bytes) {
        int[] out = new int[bytes];
        int period = RATE * 60 / heartRate();
        for (int i = 0; i + 2 < bytes; i += 3) {
            int[] pair = new int[2];
            for (int k = 0; k < 2; k++) {
                int phase = sample++ % period;
                pair[k] = 2048 + (phase == 0 ? 150 : phase == 1 ? 700 : phase == 2 ? -200 : phase > period / 3 && phase < period / 3 + 20 ? 120 : 0);
            }
            out[i] = pair[0] >> 4;
            out[i + 1] = ((pair[0] & 0x0F) << 4) | (pair[1] >> 8);
            out[i + 2] = pair[1] & 0xFF;
        }
        return out;
    }

    private static int[] join(int[] head, int[] tail) {
        int[] out = new int[head.length + tail.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(tail, 0, out, head.length, tail.length);
        return out;
    }

    private void liveFrame() {
        int rate = heartRate();
        int[] wave = join(wave(51), new int[]{0});
        notify("FF01", join(new int[]{0x55, 0xAA, 0x65, 0, 0, 0, rate >> 8, rate & 0xFF}, Arrays.copyOfRange(wave, 0, 12)));
        notify("FF01", Arrays.copyOfRange(wave, 12, 32));
        notify("FF01", Arrays.copyOfRange(wave, 32, 52));
    }

    @Override
    protected void onWrite(String characteristic, byte[] command) {
        if (command.length != 7 || command[0] != 0x55) {
            return;
        }
        int index = command[3] & 0xFF;
        switch (command[2] & 0xFF) {
            case 0x60:
                notify("FF01", 0x55, 0xAA, 0x60, 0, 0, records, 0x60 + records);
                break;
            case 0x61:
                Calendar taken = Calendar.getInstance();
                taken.setTimeInMillis(attachedAt - index * 3600_000L);
                int rate = heartRate();
                notify("FF01", 0x55, 0xAA, 0x61, index, 0, taken.get(Calendar.DAY_OF_MONTH), taken.get(Calendar.MONTH) + 1,
                        taken.get(Calendar.YEAR) - 2000, taken.get(Calendar.SECOND), taken.get(Calendar.MINUTE), taken.get(Calendar.HOUR_OF_DAY),
                        30, 0, 0, 0, rate & 0xFF, rate >> 8, 0);
                break;
            case 0x63:
                records = Math.max(0, records - 1);
                break;
            case 0x65:
                live = true;
                new Thread(() -> {
                    while (live && isConnected()) {
                        liveFrame();
                        try {
                            Thread.sleep(34 * 1000 / RATE);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }, "ECG stand-in").start();
                break;
            case 0x66:
                live = false;
                break;
            case 0x69:
                int[] wave = wave(11250);
                notify("FF01", join(new int[]{0x55, 0xAA, 0x69, index, 0}, Arrays.copyOfRange(wave, 0, 15)));
                for (int from = 15; from < wave.length; from += 20) {
                    notify("FF01", Arrays.copyOfRange(wave, from, Math.min(wave.length, from + 20)));
                }
                break;
            case 0x7A:
            case 0x7B:
                notify("FF01", 0x55, 0xAA, command[2] & 0xFF, command[3] & 0xFF, command[4] & 0xFF, command[5] & 0xFF, 0, 0, 0, 0);
                break;
            default:
                break;
        }
    }
}

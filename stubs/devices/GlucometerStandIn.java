/*
 * Stand-in for the Bluetooth LE glucose meter (Bwell MyGluco; no device can be had here). Values:
 * the glucose of the last reading in mg/dL (default 105), how many readings it holds (default 1).
 * Its one characteristic 1524 (service 1523) carries both ways 8-byte frames: 51, command, four
 * data bytes, A3 from the app or A5 from the meter, and the sum of the first seven. Once the app
 * subscribes it says it is ready (01 00); it answers each request with the same command byte:
 * clock (23) and a record's time (25; the reading was taken at attach) as day, month, year-2000
 * packed in bytes 2-3, minute, hour; model (24), a record's glucose (26, bytes 2-3 little-endian), serial
 * number halves (27, 28), record count (2B), set clock (33), turn off (50), clear memory (52).
 */
package devices;

import android.bluetooth.BluetoothDevice;

import java.util.Calendar;

class GlucometerStandIn extends StandIn {

    private final long takenAt = System.currentTimeMillis();

    GlucometerStandIn(BluetoothDevice device, double[] values) {
        super(device, values);
    }

    @Override
    protected String[] layout() {
        return new String[]{"1523:1524"};
    }

    @Override
    protected void onSubscribed(String characteristic) {
        notify("1524", 0x01, 0x00);
    }

    private void answer(int command, int b2, int b3, int b4, int b5) {
        int[] frame = {0x51, command, b2 & 0xFF, b3 & 0xFF, b4 & 0xFF, b5 & 0xFF, 0xA5, 0};
        for (int i = 0; i < 7; i++) {
            frame[7] += frame[i];
        }
        notify("1524", frame);
    }

    /** A date and time: day, month and year-2000 packed in bytes 2-3, minute, hour. */
    private void answer(int command, Calendar time) {
        int packed = ((time.get(Calendar.YEAR) - 2000) << 9) | ((time.get(Calendar.MONTH) + 1) << 5) | time.get(Calendar.DAY_OF_MONTH);
        answer(command, packed, packed >> 8, time.get(Calendar.MINUTE), time.get(Calendar.HOUR_OF_DAY));
    }

    @Override
    protected void onWrite(String characteristic, byte[] command) {
        if (command.length != 8 || command[0] != 0x51) {
            return;
        }
        Calendar time = Calendar.getInstance();
        int code = command[1] & 0xFF;
        switch (code) {
            case 0x23:
                answer(code, time);
                break;
            case 0x24:
                answer(code, 0x49, 0x42, 0, 0);
                break;
            case 0x25:
                time.setTimeInMillis(takenAt);
                answer(code, time);
                break;
            case 0x26:
                int glucose = (int) value(0, 105);
                answer(code, glucose, glucose >> 8, 0, 0);
                break;
            case 0x27:
                answer(code, 0x19, 0x06, 0x12, 0x00);
                break;
            case 0x28:
                answer(code, 0x34, 0x12, 0x00, 0x00);
                break;
            case 0x2B:
                answer(code, (int) value(1, 1), 0, 0, 0);
                break;
            case 0x33:
            case 0x50:
            case 0x52:
                answer(code, 0, 0, 0, 0);
                break;
            default:
                break;
        }
    }
}

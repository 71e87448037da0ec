/*
 * Stand-in for the first activity tracker (names C followed by digits, e.g. C17; no device can be
 * had here). Values: today's steps (default 5200), days of history before today (default 2),
 * battery level from 0 to 10 (default 7). Its profile is a factory one until the app sets it.
 * Commands and answers are 16-byte frames on FFF6 and FFF7 (service FFF0): a code, the values, and
 * the byte sum; an answer carries the code of its request. It keeps what the app sets (clock,
 * profile, goal, the sport, drinking, rising, sleeping and eating reminders) and gives it back on
 * request (a reminder or alarm never set: its own default); it answers the battery, the activity distribution, a day's totals (07, two frames) and
 * achievement (08), and a day's detail (43: 96 quarter-hour frames 43 F0 date slot mode values,
 * the night asleep until 07:00, the steps from 09:00 to 20:00; 43 FF when it has no such day);
 * real-time mode (09) sends the live counters (calories in calories, the distance in hundreds of
 * metres, as the app scales it twice by ten). Dates and clock times are BCD.
 */
package devices;

import android.bluetooth.BluetoothDevice;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class PedometerStandIn extends StandIn {

    /** The frames kept from the set commands, under the code (and index) of the matching get. */
    private final Map<Integer, byte[]> kept = new HashMap<>();

    PedometerStandIn(BluetoothDevice device, double[] values) {
        super(device, values);
        // its factory profile: male, 30 years, 175 cm, 70 kg, a 70 cm step
        kept.put(0x42, new byte[]{0x02, 1, 30, (byte) 175, 70, 70});
    }

    @Override
    protected String[] layout() {
        return new String[]{"FFF0:FFF6,FFF7"};
    }

    private static int bcd(int value) {
        return (value / 10) * 16 + value % 10;
    }

    private void answer(int... values) {
        int[] frame = new int[16];
        System.arraycopy(values, 0, frame, 0, Math.min(values.length, 15));
        for (int i = 0; i < 15; i++) {
            frame[15] += frame[i] & 0xFF;
        }
        notify("FFF7", frame);
    }

    private void answer(int code, byte[] kept) {
        int[] frame = new int[15];
        frame[0] = code;
        for (int i = 1; i < Math.min(15, kept.length); i++) {
            frame[i] = kept[i] & 0xFF;
        }
        answer(frame);
    }

    private int steps(int day) {
        return Math.max(0, (int) value(0, 5200) - 700 * day);
    }

    @Override
    protected void onWrite(String characteristic, byte[] command) {
        if (command.length != 16) {
            return;
        }
        int code = command[0] & 0xFF;
        int unit = command[1] & 0xFF;
        Calendar now = Calendar.getInstance();
        switch (code) {
            case 0x01:
            case 0x04:
            case 0x0A:
                answer(code);
                break;
            case 0x02:
            case 0x0B:
            case 0x25:
            case 0x57:
                kept.put(code == 0x02 ? 0x42 : code == 0x0B ? 0x4B : code + 1, command);
                answer(code);
                break;
            case 0x59:
            case 0x5B:
            case 0x5D:
                kept.put((code + 1) * 256 + unit, command);
                answer(code);
                break;
            case 0x42:
            case 0x4B:
            case 0x26:
            case 0x58:
                if (kept.containsKey(code)) {
                    answer(code, kept.get(code));
                } else if (code == 0x26 || code == 0x58) {
                    // a reminder never set: 09:00 to 18:00, no day, every 60 minutes
                    answer(code, 0x09, 0x00, 0x18, 0x00, 0x00, 60);
                } else {
                    answer(code | 0x80);
                }
                break;
            case 0x5A:
            case 0x5C:
            case 0x5E:
                byte[] alarm = kept.get(code * 256 + unit);
                if (alarm != null) {
                    answer(code, alarm);
                } else {
                    answer(code, unit, 0, 0x07, 0x30, 0, 1, 1, 1, 1, 1, 0);
                }
                break;
            case 0x41:
                answer(code, bcd(now.get(Calendar.YEAR) - 2000), bcd(now.get(Calendar.MONTH) + 1), bcd(now.get(Calendar.DAY_OF_MONTH)),
                        bcd(now.get(Calendar.HOUR_OF_DAY)), bcd(now.get(Calendar.MINUTE)), bcd(now.get(Calendar.SECOND)));
                break;
            case 0x13:
                answer(code, (int) value(2, 7));
                break;
            case 0x46:
                answer(code, 0x00, 0x3F, 0xFF, 0xFE);
                break;
            case 0x09:
                int live = steps(0);
                answer(code, live >> 16, live >> 8, live, live * 40 >> 16, live * 40 >> 8, live * 40, 0, live * 7 / 1000 >> 8, live * 7 / 1000,
                        0, (live / 2) >> 8, live / 2, 0, 75);
                break;
            case 0x07:
            case 0x08:
            case 0x43:
                if (unit > (int) value(1, 2)) {
                    answer(code == 0x43 ? 0x43 : code | 0x80, code == 0x43 ? 0xFF : 0);
                    return;
                }
                now.add(Calendar.DAY_OF_MONTH, -unit);
                int[] date = {now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
                int steps = steps(unit);
                if (code == 0x07) {
                    answer(code, 0x00, 0, bcd(date[0]), bcd(date[1]), bcd(date[2]), steps >> 16, steps >> 8, steps,
                            0, (steps / 2) >> 8, steps / 2, 0, (steps / 250) >> 8, steps / 250);
                    answer(code, 0x01, 0, 0, 0, 0, 0, (steps * 7 / 10) >> 8, steps * 7 / 10, 0, steps / 100);
                } else if (code == 0x08) {
                    answer(code, 0, date[0], date[1], date[2], 0, 0, 45, 0, steps >> 8, steps, steps * 100 / 10000 >> 8, steps * 100 / 10000);
                } else {
                    day(date, steps);
                }
                break;
            default:
                break;
        }
    }

    /** A day's 96 quarter-hour frames: asleep until 07:00, the steps spread from 09:00 to 20:00. */
    private void day(int[] date, int steps) {
        int perSlot = steps / 44;
        for (int slot = 0; slot < 96; slot++) {
            if (slot < 28) {
                int depth = slot % 6 < 3 ? 1 : slot % 6 < 5 ? 8 : 20;
                answer(0x43, 0xF0, bcd(date[0]), bcd(date[1]), bcd(date[2]), slot, 0xFF, depth, depth, depth, depth, depth, depth, depth, depth);
            } else {
                int step = slot >= 36 && slot < 80 ? perSlot : 0;
                int calorie = step / 25;
                int distance = step * 7 / 100;
                answer(0x43, 0xF0, bcd(date[0]), bcd(date[1]), bcd(date[2]), slot, 0x00, calorie, calorie >> 8, step, step >> 8,
                        distance, distance >> 8, step / 2, step / 2 >> 8);
            }
        }
    }
}

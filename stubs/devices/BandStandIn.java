/*
 * Stand-in for the VF activity band (ID..., BW-HB16, BW-M16; no device can be had here). Values:
 * today's steps (default 6500), heart rate (default 72), days of history before today (default
 * 2), sleep minutes a night (default 420). Frames are command, key, values, high byte first (the
 * layout of the app's PedometerVFCommand): commands on 0AF6 and 0AF1, answers on 0AF7 and (day
 * data) 0AF2. It binds and unbinds, keeps what the app sets (clock, profile, metric, alarms,
 * sedentary alarm, heart-rate mode) and gives it back on request (setting()), an alarm slot
 * never set as disabled and hidden, answers the battery, sends its
 * live counters when real-time mode starts, shows the call and message notifications it gets
 * (notifications()), asks to find the phone when its button is pressed (press()), and gives its
 * days: today's or the history's activity, sleep and heart rate, a day a request (type 1 the
 * first, 2 the next), as a header packet and item packets [08, key, index, count, ...], then a
 * packet of count 0 when there is no more.
 */
package devices;

import android.bluetooth.BluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BandStandIn extends StandIn {

    /** What the app set, by key, as the band answers it (the profile, metric, sedentary alarm, heart-rate mode). */
    private final Map<Integer, int[]> settings = new HashMap<>();
    private final Map<Integer, int[]> alarms = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    /** Per kind of history (activity 4, sleep 6, heart rate 8): the next day offset it gives. */
    private final Map<Integer, Integer> nextDay = new HashMap<>();

    BandStandIn(BluetoothDevice device, double[] values) {
        super(device, values);
        settings.put(0x07, new int[]{175, 7000 >> 8, 7000 & 0xFF, 1, 1985 >> 8, 1985 & 0xFF, 6, 15});
        settings.put(0x08, new int[]{75, 0, 0, 0, 0, 1});
        settings.put(0x0B, new int[]{9, 0, 18, 0, 60, 0, 0x1F});
        settings.put(0x0E, new int[]{0});
    }

    @Override
    protected String[] layout() {
        return new String[]{"0AF0:0AF1,0AF2,0AF6,0AF7"};
    }

    /** The call and message notifications the band has shown: the texts of each, joined by " / ". */
    public List<String> notifications() {
        return notifications;
    }

    /** What the band answers for this get key (e.g. 0x0E, the heart-rate mode), as the app last set it. */
    public int[] setting(int key) {
        return settings.get(key);
    }

    /** The wearer presses the band's button: it asks the phone to ring. */
    @Override
    public void press() {
        notify("0AF7", 0x07, 0x01);
    }

    private static int[] frame(int command, int key, int... values) {
        int[] frame = new int[values.length + 2];
        frame[0] = command;
        frame[1] = key;
        System.arraycopy(values, 0, frame, 2, values.length);
        return frame;
    }

    private static int[] values(byte[] command) {
        int[] values = new int[command.length - 2];
        for (int i = 2; i < command.length; i++) {
            values[i - 2] = command[i] & 0xFF;
        }
        return values;
    }

    @Override
    protected void onWrite(String characteristic, byte[] command) {
        if (command.length < 2) {
            return;
        }
        int key = command[1];
        switch (command[0]) {
            case 0x02:
                if (key == 0x04) {
                    notify("0AF7", frame(0x02, 0x04, 0x00, 80, 0x00, 4100 >> 8, 4100 & 0xFF, 0, 36, 1, 12));
                } else if (key == 0x0A && command.length > 2) {
                    // a slot never set: disabled, custom, hidden
                    int index = command[2] & 0xFF;
                    notify("0AF7", frame(0x02, 0x0A, alarms.getOrDefault(index, new int[]{index, 0, 0x07, 0, 0, 0, 0, 0xAA})));
                } else if (settings.containsKey(key)) {
                    notify("0AF7", frame(0x02, key, settings.get(key)));
                }
                break;
            case 0x03:
                // set keys 2, 3, 6 and 9 are read back under get keys 7, 8, 0B and 0E
                int[] set = values(command);
                if (key == 0x05 && set.length > 0) {
                    alarms.put(set[0], set);
                } else if (key == 0x02 || key == 0x03 || key == 0x06 || key == 0x09) {
                    settings.put(key == 0x02 ? 0x07 : key == 0x03 ? 0x08 : key == 0x06 ? 0x0B : 0x0E, set);
                }
                notify("0AF7", 0x03, key, 0x00);
                break;
            case 0x04:
                notify("0AF7", 0x04, key, 0x00);
                break;
            case 0x05:
                notifications.add(texts(command));
                break;
            case 0x06:
                if (key == 0x03) {
                    int steps = (int) value(0, 6500);
                    int calories = steps * 40;
                    notify("0AF7", frame(0x07, 0x02, 0, steps >> 16, steps >> 8, steps, calories >> 24, calories >> 16, calories >> 8, calories,
                            0, 0, (steps * 7 / 10) >> 8, steps * 7 / 10, 0, 0, 0, steps / 100, (int) value(1, 72)));
                }
                break;
            case 0x08:
                if (key >= 0x03 && key <= 0x08) {
                    sendDay(key, command.length > 2 ? command[2] : 1);
                }
                break;
            default:
                break;
        }
    }

    private static String texts(byte[] command) {
        StringBuilder texts = new StringBuilder();
        for (int i = 3; i < command.length; ) {
            int length = command[i] & 0xFF;
            String text = new String(command, i + 1, Math.min(length, command.length - i - 1), StandardCharsets.UTF_8);
            texts.append(texts.length() > 0 ? " / " : "").append(text);
            i += length + 1;
        }
        return texts.toString();
    }

    /** One day of the kind asked: today (odd keys) or the history (even keys), first or next. */
    private void sendDay(int key, int type) {
        int days;
        if (key % 2 == 1) {
            days = 0;
        } else {
            days = type == 1 ? 1 : nextDay.getOrDefault(key, 1);
            if (days > (int) value(2, 2)) {
                notify("0AF2", 0x08, key, 0x00, 0x00);
                return;
            }
            nextDay.put(key, days + 1);
        }
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        int[] date = {day.get(Calendar.YEAR) - 2000, day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)};
        List<int[]> packets = new ArrayList<>();
        if (key <= 0x04) {
            int steps = (int) value(0, 6500) - 500 * days;
            int[] items = new int[0];
            for (int slot = 0; slot < 4; slot++) {
                int part = steps / 4;
                items = join(items, 2, part >> 8, part, 15, part / 25, (part * 7 / 10) >> 8, part * 7 / 10);
            }
            packets.add(join(date, 36, 4, steps >> 16, steps >> 8, steps, (steps / 25) >> 8, steps / 25,
                    (steps * 7 / 10) >> 8, steps * 7 / 10, 0, 60));
            packets.add(Arrays.copyOfRange(items, 0, 14));
            packets.add(Arrays.copyOfRange(items, 14, 28));
        } else if (key <= 0x06) {
            int minutes = (int) value(3, 420);
            int deep = minutes / 3;
            int light = minutes - deep - 20;
            packets.add(join(date, 7, 0, 4, minutes >> 8, minutes, light >> 8, light, deep >> 8, deep, 1, 2, 1));
            packets.add(new int[]{2, light / 2, 3, deep, 1, 20, 2, light - light / 2});
        } else {
            int rate = (int) value(1, 72);
            packets.add(join(date, 0, 0, 8, rate - 12, 120, 140, 170, 0, 25, 0, 10, 0, 2));
            int[] items = new int[16];
            for (int i = 0; i < 8; i++) {
                items[2 * i] = i == 0 ? 240 : 60;
                items[2 * i + 1] = rate + (i % 3) - 1;
            }
            packets.add(items);
        }
        for (int i = 0; i < packets.size(); i++) {
            notify("0AF2", join(new int[]{0x08, key, i + 1, packets.size()}, packets.get(i)));
        }
    }

    private static int[] join(int[] head, int... tail) {
        int[] out = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, out, head.length, tail.length);
        return out;
    }
}

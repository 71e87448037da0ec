/*
 * Stand-in for the second Bluetooth LE body scales (Healthcare, BW-SC2/3/4/6 W or B; no device can
 * be had here). Values: weight in kg, body fat %, water %, muscle %, bone kg, BMR kcal (defaults
 * 72.5, 21.3, 55.1, 38.2, 2.9, 1650). Frames are 4-byte prefixed (direction 09 app / 08 scale,
 * length, 07, command), commands on FFE3, answers on FFE1. The basic models (SC3, SC4, Healthcare)
 * only weigh: once the app subscribes they send the settling and locked weight (B0; weight in
 * 1/200 kg). The analyzers (SC2, SC6) keep 8 user profiles (height, age, gender): bind (A0, answers
 * the slot), delete (A1), update (A2), list (A3, three B3 packets of profiles) and choose (A5: the
 * user steps on, weights B0, then the body composition in two B1 packets). Serial number: 07 04 07
 * B1, answered 06 11 07 B0 and 13 digits.
 */
package devices;

import android.bluetooth.BluetoothDevice;

class ScaleV2StandIn extends StandIn {

    /** Per slot 1-8: in use, height, age, gender. */
    private final int[][] profiles = new int[9][4];

    ScaleV2StandIn(BluetoothDevice device, double[] values) {
        super(device, values);
    }

    private boolean analyzer() {
        return device.getName().matches("BW.SC[26][WB]");
    }

    @Override
    protected String[] layout() {
        return new String[]{"FFE0:FFE1,FFE3"};
    }

    private int tenths(int index, double otherwise) {
        return (int) Math.round(value(index, otherwise) * 10);
    }

    private void weigh() {
        int weight = (int) Math.round(value(0, 72.5) * 200);
        notify("FFE1", 0x08, 0x07, 0x07, 0xB0, 0x01, (weight - 400) >> 8, weight - 400);
        notify("FFE1", 0x08, 0x07, 0x07, 0xB0, 0x00, weight >> 8, weight);
    }

    @Override
    protected void onSubscribed(String characteristic) {
        if (!analyzer()) {
            weigh();
        }
    }

    @Override
    protected void onWrite(String characteristic, byte[] command) {
        if (command.length >= 4 && command[0] == 0x07 && (command[3] & 0xFF) == 0xB1) {
            notify("FFE1", 0x06, 0x11, 0x07, 0xB0, 2, 0, 1, 9, 0, 6, 1, 2, 0, 0, 4, 2, 0);
            return;
        }
        if (command.length < 4 || command[0] != 0x09 || !analyzer()) {
            return;
        }
        int code = command[3] & 0xFF;
        int slot = command.length > 10 ? command[10] & 0xFF : 0;
        switch (code) {
            case 0xA0:
                slot = 1;
                while (slot <= 8 && profiles[slot][0] == 1) {
                    slot++;
                }
                if (slot > 8) {
                    notify("FFE1", 0x08, 0x05, 0x07, 0xA0, 0x0B);
                    return;
                }
                profiles[slot] = new int[]{1, command[11] & 0xFF, command[12] & 0xFF, command[13] & 0xFF};
                notify("FFE1", 0x08, 0x05, 0x07, 0xA0, slot);
                break;
            case 0xA1:
            case 0xA2:
                boolean known = slot >= 1 && slot <= 8 && profiles[slot][0] == 1;
                if (known) {
                    profiles[slot] = code == 0xA1 ? new int[4] : new int[]{1, command[11] & 0xFF, command[12] & 0xFF, command[13] & 0xFF};
                }
                notify("FFE1", 0x08, 0x05, 0x07, code, known ? 0x01 : 0x03);
                break;
            case 0xA3:
                for (int packet = 1; packet <= 3; packet++) {
                    int[] frame = new int[17];
                    frame[0] = 0x08;
                    frame[1] = 0x11;
                    frame[2] = 0x07;
                    frame[3] = 0xB3;
                    frame[4] = packet;
                    for (int i = 0; i < 3 && 3 * (packet - 1) + i + 1 <= 8; i++) {
                        System.arraycopy(profiles[3 * (packet - 1) + i + 1], 0, frame, 5 + 4 * i, 4);
                    }
                    notify("FFE1", frame);
                }
                break;
            case 0xA5:
                boolean chosen = slot >= 1 && slot <= 8 && profiles[slot][0] == 1;
                notify("FFE1", 0x08, 0x05, 0x07, 0xA5, chosen ? 0x01 : 0x03);
                if (chosen) {
                    weigh();
                    int weight = (int) Math.round(value(0, 72.5) * 200);
                    int fat = tenths(1, 21.3);
                    int water = tenths(2, 55.1);
                    int muscle = tenths(3, 38.2);
                    int bmr = tenths(5, 1650);
                    notify("FFE1", 0x08, 0x11, 0x07, 0xB1, slot, 0x01, 0, 0, 0, 0, 0, weight >> 8, weight, fat >> 8, fat, water >> 8, water);
                    notify("FFE1", 0x08, 0x11, 0x07, 0xB1, slot, 0x02, 0, muscle >> 8, muscle, tenths(4, 2.9), bmr >> 8, bmr, 0, 0, 0, 0, 0);
                }
                break;
            default:
                break;
        }
    }
}

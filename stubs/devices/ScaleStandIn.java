/*
 * Stand-in for the first Bluetooth LE body scale (Samico Scales; no device can be had here). The
 * user profile is set on the scale itself. Values: weight in kg, body fat %, bone kg, muscle %,
 * visceral fat, water %, kcal, gender (1 male, 0 female), age, height in cm (defaults 72.5, 21.3,
 * 2.9, 38.2, 7, 55.1, 1650, 1, 35, 175). Notify-only on FFF4: once the app subscribes it sends a
 * 16-byte frame while the weight settles (prefix CA) and the locked one (CF): gender and age,
 * height, then weight, fat, bone, muscle, visceral fat, water in tenths and kcal, high byte first.
 */
package devices;

import android.bluetooth.BluetoothDevice;

class ScaleStandIn extends StandIn {

    ScaleStandIn(BluetoothDevice device, double[] values) {
        super(device, values);
    }

    @Override
    protected String[] layout() {
        return new String[]{"FFF0:FFF4"};
    }

    private int tenths(int index, double otherwise) {
        return (int) Math.round(value(index, otherwise) * 10);
    }

    @Override
    protected void onSubscribed(String characteristic) {
        int weight = tenths(0, 72.5);
        int fat = tenths(1, 21.3);
        int muscle = tenths(3, 38.2);
        int water = tenths(5, 55.1);
        int kcal = (int) value(6, 1650);
        int genderAge = ((int) value(7, 1) << 7) | (int) value(8, 35);
        for (int prefix : new int[]{0xCA, 0xCF}) {
            notify("FFF4", prefix, 0x00, genderAge, (int) value(9, 175), weight >> 8, weight, fat >> 8, fat, tenths(2, 2.9),
                    muscle >> 8, muscle, tenths(4, 7), water >> 8, water, kcal >> 8, kcal);
        }
    }

    @Override
    protected void onWrite(String characteristic, byte[] command) {
    }
}

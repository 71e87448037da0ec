/*
 * Stand-in for the Bluetooth LE kitchen scale (BW-SCF5) and baby scale (MyBabyScale); no device can
 * be had here. Value: the weight, in grams on the kitchen scale (default 250), in kg on the baby
 * scale (default 4.35, sent in tens of grams). Once the app subscribes to
 * FFE1, the kitchen scale sends a settling and a locked real-time frame (08 07 07 B0 lock
 * weight(2), lock 00 once settled), the baby scale the locked one; a unit change (09 05 07 C5
 * unit on FFE3) is acknowledged (08 04 07 C5).
 */
package devices;

import android.bluetooth.BluetoothDevice;

class WeighingScaleStandIn extends StandIn {

    WeighingScaleStandIn(BluetoothDevice device, double[] values) {
        super(device, values);
    }

    private boolean kitchen() {
        return device.getName().equals("BW-SCF5");
    }

    @Override
    protected String[] layout() {
        return new String[]{"FFE0:FFE1,FFE3"};
    }

    @Override
    protected void onSubscribed(String characteristic) {
        int weight = kitchen() ? (int) value(0, 250) : (int) Math.round(value(0, 4.35) * 100);
        if (kitchen()) {
            notify("FFE1", 0x08, 0x07, 0x07, 0xB0, 0x01, (weight / 2) >> 8, weight / 2);
        }
        notify("FFE1", 0x08, 0x07, 0x07, 0xB0, 0x00, weight >> 8, weight);
    }

    @Override
    protected void onWrite(String characteristic, byte[] command) {
        if (command.length == 5 && (command[3] & 0xFF) == 0xC5) {
            notify("FFE1", 0x08, 0x04, 0x07, 0xC5);
        }
    }
}

/*
 * Stand-in for a Bluetooth LE finger oximeter (iChoice, VTM 20...; no device can be had here).
 * Values: SpO2 in %, pulse per minute (defaults 97, 68), and for VTM 20 the perfusion index in
 * tenths of % (default 52). iChoice: once the app writes its start frame (AA 55 04 B1 00 00 B5) on
 * CD20, it sends readings on CD01 as AA 55 03 SpO2 pulse checksum (the sum from the length byte).
 * VTM 20: from the app's subscription to FFE4, while the link holds (a finger in), it sends every
 * half second a finger-on wave frame (FE 08 56 ...) and a reading frame (FE 0A 55 pulse(2) SpO2
 * PI(2) index checksum).
 */
package devices;

import android.bluetooth.BluetoothDevice;

class OximeterStandIn extends StandIn {

    private Thread stream;

    OximeterStandIn(BluetoothDevice device, double[] values) {
        super(device, values);
    }

    private boolean fs20() {
        return device.getName().startsWith("VTM 20");
    }

    @Override
    protected String[] layout() {
        return fs20() ? new String[]{"FFE0:FFE4"} : new String[]{"BA11F08C:CD01,CD02,CD03,CD04,CD20"};
    }

    @Override
    protected void onSubscribed(String characteristic) {
        if (fs20() && (stream == null || !stream.isAlive())) {
            int pulse = (int) value(1, 68);
            int pi = (int) value(2, 52);
            stream = new Thread(() -> {
                while (isConnected()) {
                    notify("FFE4", 0xFE, 0x08, 0x56, 0x40, 0x00, 0x05, 0x00, 0x00);
                    notify("FFE4", 0xFE, 0x0A, 0x55, pulse >> 8, pulse, (int) value(0, 97), pi >> 8, pi, 0x01, 0x00);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "VTM 20 stand-in");
            stream.start();
        }
    }

    @Override
    protected void onWrite(String characteristic, byte[] command) {
        if (command.length == 7 && (command[3] & 0xFF) == 0xB1) {
            int spo2 = (int) value(0, 97);
            int pulse = (int) value(1, 68);
            for (int i = 0; i < 3; i++) {
                notify("CD01", 0xAA, 0x55, 0x03, spo2, pulse, 0x03 + spo2 + pulse);
            }
        }
    }
}

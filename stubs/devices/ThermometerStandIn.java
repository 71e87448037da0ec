/*
 * Stand-in for a Bluetooth LE thermometer (CVTE, BW-CX10, BW-MTX1; no device can be had here).
 * Values: temperature in °C (default 36.8), battery level in % (default 90). As soon as the app
 * subscribes, it sends its reading, in tenths of a degree: the older firmware (CVTE) on F5E1 with
 * the value in bytes 5-6, the newer one on FFF2 as FF 66, length, type 05, flags (Celsius), value.
 * It answers the battery (66 FF 01 02) and serial number (66 FF 01 03) requests.
 */
package devices;

import android.bluetooth.BluetoothDevice;

class ThermometerStandIn extends StandIn {

    ThermometerStandIn(BluetoothDevice device, double[] values) {
        super(device, values);
    }

    private boolean oldFirmware() {
        return "CVTE".equals(device.getName());
    }

    @Override
    protected String[] layout() {
        return oldFirmware() ? new String[]{"F5E0:F5E1"} : new String[]{"FFF0:FFF1,FFF2"};
    }

    @Override
    protected void onSubscribed(String characteristic) {
        int tenths = (int) Math.round(value(0, 36.8) * 10);
        if (oldFirmware()) {
            notify("F5E1", 0x00, 0x00, 0x00, 0x00, 0x00, tenths >> 8, tenths);
        } else {
            notify("FFF2", 0xFF, 0x66, 0x04, 0x05, 0x00, tenths >> 8, tenths);
        }
    }

    @Override
    protected void onWrite(String characteristic, byte[] command) {
        if (command.length < 4) {
            return;
        }
        if (command[3] == 0x02) {
            notify("FFF2", 0xFF, 0x66, 0x02, 0x02, (int) value(1, 90));
        } else if (command[3] == 0x03) {
            // made in 2019, month 6, day 12, unit 4660
            notify("FFF2", 0xFF, 0x66, 0x05, 0x03, 19, 0x6C, 0x12, 0x34);
        }
    }
}

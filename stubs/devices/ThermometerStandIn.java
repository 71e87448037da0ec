/*
 * Stand-in for the Bluetooth LE thermometers (CVTE, BW-CX10, BW-MTX1, AOJ-20...; no device can be
 * had here). Values: temperature in °C (default 36.8), battery level in % (default 90). As soon as
 * the app subscribes, it sends its reading: the older firmware (CVTE) on F5E1 with the value in
 * tenths in bytes 5-6; the newer one on FFF2 as FF 66, length, type 05, flags (Celsius), value in
 * tenths, and it answers the battery (66 FF 01 02) and serial number (66 FF 01 03) requests. The
 * AOJ-20 sends AA 01 C1 index value(2, hundredths) mode(1: adult, forehead) and the xor of the
 * bytes after AA on FFE1, and answers on FFE1 its requests on FFE2 (AA 01 code ...): the latest
 * reading (D1), the date (D2), its history (D3: the reading, then the end C2), clearing it (D4),
 * its status (D5, battery in byte 5).
 */
package devices;

import android.bluetooth.BluetoothDevice;

import java.util.Calendar;

class ThermometerStandIn extends StandIn {

    ThermometerStandIn(BluetoothDevice device, double[] values) {
        super(device, values);
    }

    private boolean oldFirmware() {
        return "CVTE".equals(device.getName());
    }

    private boolean aoj() {
        return device.getName().startsWith("AOJ-20");
    }

    @Override
    protected String[] layout() {
        return oldFirmware() ? new String[]{"F5E0:F5E1"} : aoj() ? new String[]{"FFE0:FFE1,FFE2"} : new String[]{"FFF0:FFF1,FFF2"};
    }

    private void aojFrame(int... bytes) {
        int[] frame = new int[bytes.length + 3];
        frame[0] = 0xAA;
        frame[1] = 0x01;
        System.arraycopy(bytes, 0, frame, 2, bytes.length);
        for (int i = 1; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        notify("FFE1", frame);
    }

    @Override
    protected void onSubscribed(String characteristic) {
        int tenths = (int) Math.round(value(0, 36.8) * 10);
        if (oldFirmware()) {
            notify("F5E1", 0x00, 0x00, 0x00, 0x00, 0x00, tenths >> 8, tenths);
        } else if (aoj()) {
            aojFrame(0xC1, 1, (tenths * 10) >> 8, tenths * 10, 1);
        } else {
            notify("FFF2", 0xFF, 0x66, 0x04, 0x05, 0x00, tenths >> 8, tenths);
        }
    }

    @Override
    protected void onWrite(String characteristic, byte[] command) {
        if (aoj()) {
            int hundredths = (int) Math.round(value(0, 36.8) * 100);
            switch (command.length > 2 ? command[2] & 0xFF : 0) {
                case 0xD1:
                    aojFrame(0xC1, 1, hundredths >> 8, hundredths, 1);
                    break;
                case 0xD2:
                case 0xD4:
                    aojFrame((command[2] & 0xFF) - 0x10, 0x00);
                    break;
                case 0xD3:
                    Calendar now = Calendar.getInstance();
                    aojFrame(0xC3, 1, 1, now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                            now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), hundredths >> 8, hundredths);
                    aojFrame(0xC3, 1, 0xC2);
                    break;
                case 0xD5:
                    aojFrame(0xC5, 0x01, 0x00, (int) value(1, 90));
                    break;
                default:
                    break;
            }
            return;
        }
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

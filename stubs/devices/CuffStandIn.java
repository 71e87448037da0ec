/*
 * Stand-in for a Bluetooth LE blood-pressure cuff (Techtion, BW-BW1, BW-BA..., BW-BT1; no device
 * can be had here). Values: systolic, diastolic, pulse, irregular heartbeat (1 or 0), repeated for
 * each reading of a series (three readings in MAM mode; the readings are taken in turn, from the
 * first again after the last). Defaults 120/80, pulse 72, regular. Commands arrive on 2A06 (one
 * byte, or 5A 00 01 code check on BW-BT1); every answer is a 5A 00 length ... frame on 2A19: launch
 * gives 40 01, cuff pressures, then the reading (length 0A, systolic on two bytes, diastolic,
 * pulse, irregular flag); turn-off gives 40 02 and the cuff drops the link; battery, serial
 * number, mode and clock requests get their answers.
 */
package devices;

import android.bluetooth.BluetoothDevice;

import java.util.Calendar;

class CuffStandIn extends StandIn {

    private int readings;
    private boolean mam;

    CuffStandIn(BluetoothDevice device, double[] values) {
        super(device, values);
    }

    @Override
    protected String[] layout() {
        return new String[]{"1802:2A06", "180F:2A19"};
    }

    private void answer(int... payload) {
        int[] frame = new int[payload.length + 3];
        frame[0] = 0x5A;
        // state frames count 2 whatever follows; the reading, serial number and clock give their length
        frame[2] = payload.length >= 7 ? payload.length : 0x02;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        notify("2A19", frame);
    }

    @Override
    protected void onWrite(String characteristic, byte[] command) {
        int code = command.length == 5 && command[0] == 0x5A ? command[3] : command.length == 6 ? 0x81 : command[0];
        switch (code) {
            case 0x01:
                answer(0x40, 0x01);
                for (int pressure = 40; pressure <= 160; pressure += 60) {
                    answer(0x00, 0x00, pressure);
                }
                int first = 4 * (readings++ % Math.max(1, values.length / 4));
                int systolic = (int) value(first, 120);
                answer(0x01, 0x00, 0x00, 0x00, 0x00, systolic >> 8, systolic, (int) value(first + 1, 80), (int) value(first + 2, 72), (int) value(first + 3, 0));
                break;
            case 0x02:
                answer(0x40, 0x02);
                powerOff();
                break;
            case 0x05:
                answer(0x30, 85);
                break;
            case 0x06:
                answer(0x00, 0x00, 0x00, 0x20, 0x19, 0x06, 0x12, 0x00, 0x04, 0x20);
                break;
            case 0x10:
                mam = true;
                answer(0x40, 0x10, 0x52);
                break;
            case 0x11:
                mam = false;
                answer(0x40, 0x11, 0x53);
                break;
            case 0x12:
                answer(0x40, mam ? 0x12 : 0x13, mam ? 0x50 : 0x51);
                break;
            case 0x13:
                Calendar now = Calendar.getInstance();
                answer(0x40, now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                        now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
                break;
            case 0x81:
                answer(0x40, 0x81, 0xC3);
                break;
            default:
                break;
        }
    }
}

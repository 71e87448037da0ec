/*
 * Unpacks 12-bit ECG samples from the wave bytes of a real-time packet, two samples from every
 * three bytes.
 */
package fr.sybenex.bewellconnect.ecg.device;

import com.dralerio.utils.Logs;

import prideno.fr.bleframework.data.ecg.ECGRealTimeData;

public class EcgDecoder implements WaveDecoder {

    public static String TAG = "BleEcgDecoder";

    /**
     * Maps a signed byte to 0 to 255, for example -1 becomes 255.
     */
    public static int unsignedIntValue(byte signed) {
        if (signed < 0) {
            return 0xFF & signed;
        }
        return signed;
    }

    @Override
    public int[] decode(ECGRealTimeData data) {
        if (data == null) return null;

        int[] result = new int[data.getWaveData().length / 3 * 2];

        int index = 0;
        for (int i = 0; i < data.getWaveData().length; i += 3) {
            try {
                // With bytes 0xAB, 0xCD, 0xEF, the first sample is 0xAB shifted left 4 plus the
                // high nibble 0xC, which gives 0xABC = 2748.
                result[index++] = (unsignedIntValue(data.getWaveData()[i]) << 4) + (unsignedIntValue(data.getWaveData()[i + 1]) >> 4);
                // The second sample is the low nibble 0xD shifted left 8 plus 0xEF, which gives
                // 0xDEF = 3567.
                result[index++] = ((unsignedIntValue(data.getWaveData()[i + 1]) % 16) << 8) + unsignedIntValue(data.getWaveData()[i + 2]);
            } catch (Exception e) {
                Logs.e(e);
            }
        }
        return result;
    }
}

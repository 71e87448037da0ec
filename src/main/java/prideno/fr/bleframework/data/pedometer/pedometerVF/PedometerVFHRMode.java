/*
 * Heart-rate measurement mode mapped to one byte: (byte)0x88 for auto and (byte)0xAA for off.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

import java.util.Locale;

public enum PedometerVFHRMode {
    PedoVFHRModeAuto ((byte)0x88),
    PedoVFHRModeOff ((byte)0xAA);

    private byte value;

    PedometerVFHRMode(byte value) {
        this.value = value;
    }

    /**
     * The cast matters because the byte widens to int, giving -86 for 0xAA; comparing with plain
     * 0xAA (170) would never match.
     */
    public static PedometerVFHRMode modeOf(byte value) {
        if (value == (byte)0xAA) {
            return PedoVFHRModeOff;
        }
        else {
            return PedoVFHRModeAuto;
        }
    }

    public byte getValue() {
        return value;
    }

    /**
     * Prints "auto" for 0x88 and "manual" for any other value, which here means Off.
     */
    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s", (value == (byte)0x88) ? "auto" : "manual");
    }
}

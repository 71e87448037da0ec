package prideno.fr.bleframework.event.pfe;

import prideno.fr.bleframework.event.common.BLEEvent;

/**
 * Phase of the stimulation waveform being output, in the order a custom program defines them:
 * ramp up, steady, ramp down, rest.
 */
public class PFEWaveformOutputPhaseEvent extends BLEEvent {

    public enum PFEWaveformOutputPhase {
        PFEWaveformOutputPhaseRampUp((byte) 0x01),
        PFEWaveformOutputPhaseSteady((byte) 0x02),
        PFEWaveformOutputPhaseRampDown((byte) 0x03),
        PFEWaveformOutputPhaseRest((byte) 0x04),
        PFEWaveformOutputPhaseUnknown((byte) 0x00);

        private byte value;

        PFEWaveformOutputPhase(byte value) {
            this.value = value;
        }

        /**
         * Any byte that names no phase gives PFEWaveformOutputPhaseUnknown.
         */
        public static PFEWaveformOutputPhase phaseOf(byte value) {
            for (PFEWaveformOutputPhase phase : values()) {
                if (phase.value == value) {
                    return phase;
                }
            }
            return PFEWaveformOutputPhaseUnknown;
        }

        public byte getValue() {
            return value;
        }
    }

    private PFEWaveformOutputPhase phase;

    public PFEWaveformOutputPhaseEvent(String mac, PFEWaveformOutputPhase phase) {
        super(mac);
        this.phase = phase;
    }

    public PFEWaveformOutputPhase getPhase() {
        return phase;
    }
}

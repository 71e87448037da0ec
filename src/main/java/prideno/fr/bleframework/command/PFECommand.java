package prideno.fr.bleframework.command;

/**
 * Frames written to the PFE device. Each command has its own characteristic (6466873A to
 * 646687A2); a frame starts with the last byte of that characteristic's UUID, the same byte the
 * device's reply starts with, followed by the values, one byte each unless said otherwise.
 */
public class PFECommand {

    private static final byte ES_INCREASE_INTENSITY = 0x3A;
    private static final byte ES_DECREASE_INTENSITY = 0x3B;
    private static final byte ES_CLEAN_INTENSITY = 0x3C;
    private static final byte ES_SET_PROGRAM = 0x3D;
    private static final byte ES_SET_CUSTOM_PROGRAM = 0x45;
    private static final byte ES_SET_SUSPENSION = 0x48;
    private static final byte SET_CUSTOM_KEGEL_PROGRAM = (byte) 0xA0;
    private static final byte SET_MASSAGE_PROGRAM = (byte) 0xA1;
    private static final byte SET_VIBRATION_INTENSITY = (byte) 0xA2;

    /**
     * Asks for intensity 0 on the running program.
     */
    public static byte[] cleanESTreatmentIntensityCommand(int program) {
        return new byte[]{ES_CLEAN_INTENSITY, 0x00, (byte) program};
    }

    /**
     * One step down on the running program.
     */
    public static byte[] decreaseESTreatmentIntensityCommand(int program) {
        return new byte[]{ES_DECREASE_INTENSITY, 0x01, (byte) program};
    }

    /**
     * One step up on the running program.
     */
    public static byte[] increaseESTreatmentIntensityCommand(int program) {
        return new byte[]{ES_INCREASE_INTENSITY, 0x01, (byte) program};
    }

    /**
     * Frequencies and pulse durations take two bytes each, high byte first; the other values one
     * byte.
     */
    public static byte[] setCustomESProgramCommand(int index, int duration, int workFrequency, int restFrequency, int onPulseDuration, int offPulseDuration, int rampUpDuration, int steadyDuration, int rampDownDuration, int restDuration) {
        return new byte[]{ES_SET_CUSTOM_PROGRAM, (byte) index, (byte) duration,
                (byte) (workFrequency >> 8), (byte) workFrequency,
                (byte) (restFrequency >> 8), (byte) restFrequency,
                (byte) (onPulseDuration >> 8), (byte) onPulseDuration,
                (byte) (offPulseDuration >> 8), (byte) offPulseDuration,
                (byte) rampUpDuration, (byte) steadyDuration, (byte) rampDownDuration, (byte) restDuration};
    }

    public static byte[] setCustomKegelProgramCommand(int program, int workTime, int restTime, int cycle) {
        return new byte[]{SET_CUSTOM_KEGEL_PROGRAM, (byte) program, (byte) workTime, (byte) restTime, (byte) cycle};
    }

    public static byte[] setESTreatmentProgramCommand(int program) {
        return new byte[]{ES_SET_PROGRAM, (byte) program};
    }

    public static byte[] setESTreatmentSuspensinCommand(boolean suspension, int program) {
        return new byte[]{ES_SET_SUSPENSION, (byte) (suspension ? 0x01 : 0x00), (byte) program};
    }

    public static byte[] setMassageProgramCommand(int program) {
        return new byte[]{SET_MASSAGE_PROGRAM, (byte) program};
    }

    public static byte[] setVibrationIntensityCommand(int intensity, int program) {
        return new byte[]{SET_VIBRATION_INTENSITY, (byte) intensity, (byte) program};
    }
}

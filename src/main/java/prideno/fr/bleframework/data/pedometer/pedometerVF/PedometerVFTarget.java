/*
 * Holds a pedometer target as a plain mutable bean with a target type, a step count and a sleep
 * hour and minute, each set and read through accessors with no range checks. The nested enum
 * converts between its single target type and the byte that type carries.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

public class PedometerVFTarget {

    public enum PedoVFTargetType {
        PedoVFTargetTypeStep(((byte) 0x00));

        private byte value;

        PedoVFTargetType(byte value) {
            this.value = value;
        }

        /**
         * Never returns null and never fails: byte 0 and any other byte, for example 5, both map
         * to PedoVFTargetTypeStep.
         */
        public static PedoVFTargetType typeOf(byte value) {
            PedoVFTargetType result;
            switch (value) {
                case 0:
                    result = PedoVFTargetTypeStep;
                    break;
                default:
                    result = PedoVFTargetTypeStep;
                    break;
            }
            return result;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Stays null until setType is called.
     */
    private PedoVFTargetType type;
    private long step;
    private int sleepHour;
    private int sleepMinute;

    public int getSleepHour() {
        return sleepHour;
    }

    public int getSleepMinute() {
        return sleepMinute;
    }

    public long getStep() {
        return step;
    }

    public PedoVFTargetType getType() {
        return type;
    }

    public void setSleepHour(int sleepHour) {
        this.sleepHour = sleepHour;
    }

    public void setSleepMinute(int sleepMinute) {
        this.sleepMinute = sleepMinute;
    }

    public void setStep(long step) {
        this.step = step;
    }

    public void setType(PedoVFTargetType type) {
        this.type = type;
    }
}

/*
 * Describes one sleep segment as a duration plus a PedoSleepState, whose byte codes 1, 2 and 3 map
 * to awake, light and deep.
 */
package prideno.fr.bleframework.data.pedometer.common;

public class PedometerSleepItem {
    private int duration;
    private PedoSleepState state;

    public int getDuration() {
        return duration;
    }

    public PedoSleepState getState() {
        return state;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setState(PedoSleepState state) {
        this.state = state;
    }

    public enum PedoSleepState {
        PedoSleepStateAwake((byte) 1),
        PedoSleepStateLight((byte) 2),
        PedoSleepStateDeep((byte) 3);

        private byte value;

        PedoSleepState(byte value) {
            this.value = value;
        }

        /**
         * Only 1 and 2 are matched explicitly, so 3, 0 and out-of-range bytes such as 7 all return
         * PedoSleepStateDeep, and the method never returns null.
         */
        public static PedoSleepState stateOf(byte value) {
            switch (value) {
                case 1:
                    return PedoSleepStateAwake;

                case 2:
                    return PedoSleepStateLight;
            }
            return PedoSleepStateDeep;
        }

        public byte getValue() {
            return value;
        }
    }
}

/*
 * Represents one activity slice with active time, calories, distance and steps, plus a mode
 * decoded from a byte code through PedoSportItemMode.
 */
package prideno.fr.bleframework.data.pedometer.common;

public class PedometerSportItem {
    private int activeTime, calorie, distance, step;
    /**
     * Null until setMode is called.
     */
    private PedoSportItemMode mode;

    public int getActiveTime() {
        return this.activeTime;
    }

    public int getCalorie() {
        return this.calorie;
    }

    public int getDistance() {
        return this.distance;
    }

    public PedoSportItemMode getMode() {
        return this.mode;
    }

    public int getStep() {
        return this.step;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setMode(PedoSportItemMode mode) {
        this.mode = mode;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * Byte codes run from 0 to 3 in the order quiet, slight, active, intense, and getValue returns
     * the code given to each constant.
     */
    public enum PedoSportItemMode {
        PedoSportItemModeQuiet((byte) 0),
        PedoSportItemModeSlight((byte) 1),
        PedoSportItemModeActive((byte) 2),
        PedoSportItemModeIntense((byte) 3);

        private byte value;

        PedoSportItemMode(byte value) {
            this.value = value;
        }

        /**
         * Codes 0, 1 and 2 are matched explicitly, and every other byte, including 3 as well as
         * values like -1 or 9, maps to PedoSportItemModeIntense, so modeOf never returns null.
         */
        public static PedoSportItemMode modeOf(byte value) {
            switch (value) {
                case 0:
                    return PedoSportItemModeQuiet;

                case 1:
                    return PedoSportItemModeSlight;

                case 2:
                    return PedoSportItemModeActive;
            }
            return PedoSportItemModeIntense;
        }

        public byte getValue() {
            return value;
        }
    }
}

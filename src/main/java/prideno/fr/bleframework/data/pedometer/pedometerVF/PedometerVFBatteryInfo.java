/*
 * A plain holder for battery readings: charge level, chemistry type, charging state, use durations
 * and voltage. The state field reuses the battery-state enum nested in PedometerVFDeviceInfo, so
 * both classes share a single byte mapping for charging states.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

public class PedometerVFBatteryInfo {
    /**
     * Only one chemistry, lithium, is defined, with byte value 0x00.
     */
    public enum PedoVFBatteryType {
        PedoVFBatteryTypeLithium ((byte)0x00);

        private byte value;

        PedoVFBatteryType(byte value) {
            this.value = value;
        }

        /**
         * Ignores its argument and returns Lithium for every byte, whether 0x00, 0x01 or any other
         * value.
         */
        public static PedoVFBatteryType typeOf(byte value) {

            return PedoVFBatteryTypeLithium;

        }

        public byte getValue() {
            return value;
        }
    }

    private int level;
    private PedoVFBatteryType type;
    /**
     * Typed by PedometerVFDeviceInfo's enum and decoded with its stateOf, so changing that enum
     * also changes this field.
     */
    private PedometerVFDeviceInfo.PedoVFBatteryState state;
    private int currentUseDuration;
    private int totalUseDuration;
    private int voltage;

    public int getCurrentUseDuration() {
        return currentUseDuration;
    }

    public int getLevel() {
        return level;
    }

    public PedometerVFDeviceInfo.PedoVFBatteryState getState() {
        return state;
    }

    public int getTotalUseDuration() {
        return totalUseDuration;
    }

    public PedoVFBatteryType getType() {
        return type;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setCurrentUseDuration(int currentUseDuration) {
        this.currentUseDuration = currentUseDuration;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setState(PedometerVFDeviceInfo.PedoVFBatteryState state) {
        this.state = state;
    }

    public void setTotalUseDuration(int totalUseDuration) {
        this.totalUseDuration = totalUseDuration;
    }

    public void setType(PedoVFBatteryType type) {
        this.type = type;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }
}

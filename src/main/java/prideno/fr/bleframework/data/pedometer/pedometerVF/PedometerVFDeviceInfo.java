/*
 * A holder for a device's identity and status: identifier, firmware version, battery level and
 * state, operating mode, bind flag and reboot flag. Its two nested enums map battery state and
 * mode to single bytes. PedoVFBatteryState is also used by PedometerVFBatteryInfo, so that mapping
 * is shared between both classes.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

public class PedometerVFDeviceInfo {
    /**
     * Battery states coded 0x00 to 0x03; also used as the state type in PedometerVFBatteryInfo.
     */
    public enum PedoVFBatteryState {
        PedoVFBatteryStateNormal    ((byte)0x00),
        PedoVFBatteryStateCharging  ((byte)0x01),
        PedoVFBatteryStateFull      ((byte)0x02),
        PedoVFBatteryStateLow       ((byte)0x03);

        private byte value;

        PedoVFBatteryState(byte value) {
            this.value = value;
        }

        /**
         * Compares the byte with 0x00, 0x01 and 0x02 in turn.
         */
        public static PedoVFBatteryState stateOf(byte value) {
            if (value == 0x00) {
                return PedoVFBatteryStateNormal;
            }
            else if (value == 0x01) {
                return PedoVFBatteryStateCharging;
            }
            else if (value == 0x02) {
                return PedoVFBatteryStateFull;
            }
            else {
                return PedoVFBatteryStateLow;
            }
        }

        public byte getValue() {
            return value;
        }

    }
    /**
     * Operating mode coded 0x00 for sport and 0x01 for sleeping.
     */
    public enum PedoVFMode {
        PedoVFModeSport  ((byte)0x00),
        PedoVFModeSleeping ((byte)0x01);

        private byte value;

        PedoVFMode(byte value) {
            this.value = value;
        }

        /**
         * Only 0x00 yields Sport; any other byte, such as 0x01 or 0x7F, yields Sleeping.
         */
        public static PedoVFMode modeOf(byte value) {
            if (value == 0x00) {
                return PedoVFModeSport;
            }
            else {
                return PedoVFModeSleeping;
            }
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * The two strings stay null until their setters run; they are stored as given, with no format
     * checks.
     */
    private String identifier;
    private String firmwareVersion;
    /**
     * Battery charge as a plain int, separate from PedometerVFBatteryInfo's level, with no range
     * enforced.
     */
    private int batteryLevel;
    private PedoVFBatteryState batteryState;
    private PedoVFMode mode;
    /**
     * Both flags default to false on a new instance.
     */
    private boolean bind;
    private boolean reboot;

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public PedoVFBatteryState getBatteryState() {
        return batteryState;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getIdentifier() {
        return identifier;
    }

    public PedoVFMode getMode() {
        return mode;
    }

    public boolean isBind() {
        return bind;
    }

    public boolean isReboot() {
        return reboot;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBatteryState(PedoVFBatteryState batteryState) {
        this.batteryState = batteryState;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setMode(PedoVFMode mode) {
        this.mode = mode;
    }

    public void setReboot(boolean reboot) {
        this.reboot = reboot;
    }
}

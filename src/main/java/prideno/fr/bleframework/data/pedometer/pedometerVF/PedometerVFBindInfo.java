/*
 * Holds the phone platform a device is bound to and that platform's version number. The nested
 * enum turns the platform to and from one byte, with 0x01 for iOS and 0x02 for Android.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

public class PedometerVFBindInfo {
    public enum PedoVFBindSystem {
        PedoVFBindSystemIOS     ((byte)0x01),
        PedoVFBindSystemAndroid ((byte)0x02);

        private byte value;

        PedoVFBindSystem(byte value) {
            this.value = value;
        }

        /**
         * Decodes the platform byte with a switch over the two known values.
         */
        public static PedoVFBindSystem systemOf(byte value) {
            switch (value) {
                case 0x01:
                    return PedoVFBindSystemIOS;
                case 0x02:
                    return PedoVFBindSystemAndroid;
                // Any unknown byte, including 0x00, falls back to iOS, so decoding never yields
                // null.
                default:
                    return PedoVFBindSystemIOS;
            }
        }

        public byte getValue() {
            return  value;
        }
    }

    private PedoVFBindSystem bindSystem;
    /**
     * A plain int; its meaning depends entirely on the value the caller stores.
     */
    private int bindSystemVersion;

    public PedoVFBindSystem getBindSystem() {
        return bindSystem;
    }

    public int getBindSystemVersion() {
        return bindSystemVersion;
    }

    public void setBindSystem(PedoVFBindSystem bindSystem) {
        this.bindSystem = bindSystem;
    }

    public void setBindSystemVersion(int bindSystemVersion) {
        this.bindSystemVersion = bindSystemVersion;
    }
}

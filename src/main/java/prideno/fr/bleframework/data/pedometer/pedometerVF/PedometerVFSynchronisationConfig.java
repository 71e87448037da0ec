package prideno.fr.bleframework.data.pedometer.pedometerVF;

/**
 * Les paramètre de synchronisation des données du prenometre
 */
public class PedometerVFSynchronisationConfig {

    /**
     * Les differents types de synchronisation du prenometre
     */
    public enum PedoVFSynchronisationFlag {
        /**
         * getValue returns 1 for manual and 2 for auto background. Code that maps a received byte
         * must compare against these exact values.
         */
        PedoVFSynchronisationFlagManuel((byte)1),
        PedoVFSynchronisationFlagAutoBackground((byte)2);

        private byte value;
        PedoVFSynchronisationFlag(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Les differents modes de synchronisation du prenometre
     */
    public enum PedoVFSynchronisationMode {
        /**
         * (byte)0xAA is -86 as a Java byte, so comparing getValue() with the int literal 0xAA is
         * false. Compare against a byte or mask with 0xFF. This constant is a value of
         * PedoVFSynchronisationMode, distinct from the enum type of the same name, so qualify it.
         */
        PedoVFSynchronisationFlag((byte)0x55),
        PedoVFSynchronisationMode((byte)0xAA);

        private byte value;
        PedoVFSynchronisationMode(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Le mode de synchronisation du prenometre
     */
    private PedoVFSynchronisationMode mode;
    /**
     * Le type de synchronisation du prenometre
     */
    private PedoVFSynchronisationFlag flag;

    /**
     * Retourne le type de synchronisation
     * @return une valeur du type de synchronisation
     */
    public PedoVFSynchronisationFlag getFlag() {
        // Both fields stay null until set.
        return flag;
    }

    /**
     * Retoure le mode de synchronisation
     * @return une valeur de mode de synchronisation
     */
    public PedoVFSynchronisationMode getMode() {
        return mode;
    }

    /**
     * Attribue le type de synchronisation
     * @param flag valeur à aattribuer
     */
    public void setFlag(PedoVFSynchronisationFlag flag) {
        this.flag = flag;
    }

    /**
     * Attribue le mode de synchronisation
     * @param mode  valeur à aattribuer
     */
    public void setMode(PedoVFSynchronisationMode mode) {
        this.mode = mode;
    }
}

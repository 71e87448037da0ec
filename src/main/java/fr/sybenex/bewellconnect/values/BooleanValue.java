package fr.sybenex.bewellconnect.values;

/**
 * Class that wraps a {@code boolean} value
 */
public class BooleanValue {
    /**
     * No setter exists, so the flag keeps the value given to the constructor.
     */
    private boolean flag;

    /**
     * Creates a new {@code BooleanValue} with the given flag
     *
     * @param flag A boolean value
     */
    public BooleanValue(boolean flag) {
        this.flag = flag;
    }

    /**
     * Gets {@code boolean} value
     *
     * @return Flag value
     */
    public boolean getFlag() {
        return flag;
    }
}

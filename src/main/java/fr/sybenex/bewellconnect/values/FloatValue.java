package fr.sybenex.bewellconnect.values;

/**
 * Class that wraps a {@code float} value
 */
public class FloatValue {
    /**
     * Final and set only in the constructor, so a FloatValue never changes.
     */
    private final float value;

    /**
     * Creates a new {@code FloatValue} with the given value
     *
     * @param value A float value
     */
    public FloatValue(float value) {
        this.value = value;
    }

    /**
     * Gets the wrapped float value
     *
     * @return A float value
     */
    public float getValue() {
        return value;
    }
}

/*
 * Serializable holder that pairs a value, and an optional default, with its unit; it is labelled
 * by an int label id or by a name, depending on the constructor.
 */
package fr.sybenex.bewellconnect.zbase.data;

import java.io.Serializable;

public class MeasureField<T, U extends Unit> implements Serializable {

    public int labelId;
    public String name;
    public T value;
    public T defaultValue;

    public U unit;

    public MeasureField(int labelId, T value, U unit) {
        this.labelId = labelId;
        this.value = value;
        this.unit = unit;
    }

    public MeasureField(String name, T value, U unit) {
        this.name = name;
        this.value = value;
        this.unit = unit;
    }
}

/*
 * Pairs a numeric value with its unit string. The value is a boxed Float, so it can be null, and
 * unboxing a null into a float would throw.
 */
package fr.sybenex.bewellconnect.mytensio.data.holders;

public class ValueQuantity {
    private String units;
    private Float value;

    public String getUnits() {
        return units;
    }

    public Float getValue() {
        return value;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ValueQuantity{" +
                "value=" + value +
                ", units='" + units + '\'' +
                '}';
    }
}

/*
 * A named growth entry with an integer value and a position used for ordering. compareTo ranks
 * entries by position alone, while equals and hashCode compare name, value and position, so two
 * entries can compare as 0 yet not be equal.
 */
package fr.sybenex.bewellconnect.mybabyscale.data.holders;

/**
 * Implements raw Comparable, so compareTo takes an Object and casts it. Comparing with anything
 * other than a Growth throws ClassCastException.
 */
public class Growth implements Comparable {

    private String name;
    private int    position;
    private int    value;

    public Growth() {
    }

    /**
     * Leaves value at 0.
     */
    public Growth(String name, int position) {
        setName(name);
        setPosition(position);
    }

    public Growth(String name, int value, int position) {
        setName(name);
        setValue(value);
        setPosition(position);
    }

    /**
     * Orders entries by position alone, the highest first (head circumference, then height); name
     * and value play no part.
     */
    @Override
    public int compareTo(Object another) {
        if (this.getPosition() > ((Growth) another).getPosition()) {
            return -1;
        }
        if (this.getPosition() == ((Growth) another).getPosition()) {
            return 0;
        }

        return 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // Growth.
        if (o == null || Growth.class != o.getClass()) {
            return false;
        }

        Growth growth = (Growth) o;

        if (value != growth.value) {
            return false;
        }
        if (position != growth.position) {
            return false;
        }
        // name is dereferenced here and in hashCode, so both expect a non-null name.
        return name.equals(growth.name);

    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Combines name, value and position with multiplier 31. For example, name hash h, value 5
        // and position 2 give 31 * (31 * h + 5) + 2, with int overflow wrapping around.
        int result = name.hashCode();
        result = 31 * result + value;
        result = 31 * result + position;
        return result;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Position is left out of the string.
        return "Growth{" + "name='" + name + '\'' + ", value=" + value + '}';
    }
}

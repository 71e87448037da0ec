/*
 * Holds one numeric range whose from and to bounds may be null. The primitive getters replace a
 * null bound with Double.MIN_VALUE or Double.MAX_VALUE and write it back into the field. The
 * Double getters return the bounds exactly as stored, nulls included.
 */
package fr.sybenex.bewellconnect.zbase.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoalLimit implements Serializable {

    private Double from;
    private Double to;

    /**
     * Both bounds start non-null; setFromNull or setToNull is the only way to clear them.
     */
    public GoalLimit() {
        from = Double.MIN_VALUE;
        to = Double.MAX_VALUE;
    }

    public GoalLimit(double from, double to) {
        this.from = from;
        this.to = to;
    }

    /**
     * Reading through this getter stores the default in the field, so a later getFromDouble
     * returns it rather than null.
     */
    public double getFrom() {
        if (from == null) {
            from = Double.MIN_VALUE;
        }
        return from;
    }

    /**
     * intValue truncates toward zero, e.g. 12.9 becomes 12; a null from throws.
     */
    public int getFromAsInt() {
        return from.intValue();
    }

    public Double getFromDouble() {
        return from;
    }

    /**
     * Falls back to the upper bound and then to 0. For example, from null and to 120.7 gives 120;
     * both null gives 0.
     */
    public int getSecureFromAsInt() {
        if (from == null) {
            return to == null ? 0 : to.intValue();
        }
        return from.intValue();
    }

    public double getTo() {
        if (to == null) {
            to = Double.MAX_VALUE;
        }
        return to;
    }

    public int getToAsInt() {
        return to.intValue();
    }

    public Double getToDouble() {
        return to;
    }

    public void setFrom(double from) {
        this.from = from;
    }

    /**
     * Returns this so a bound can be cleared while building.
     */
    public GoalLimit setFromNull() {
        this.from = null;
        return this;
    }

    public void setTo(double to) {
        this.to = to;
    }

    public GoalLimit setToNull() {
        this.to = null;
        return this;
    }

    /**
     * Returns a new one-element mutable list holding this same instance, not a copy.
     */
    public List<GoalLimit> toArray() {
        List<GoalLimit> goalLimit = new ArrayList<>(1);
        goalLimit.add(this);
        return goalLimit;
    }

    @Override
    public String toString() {
        return "GoalLimit{" +
                "from=" + from +
                ", to=" + to +
                '}';
    }
}

/*
 * Stores three goal-completion shares as green, orange and red. They are built from, and returned
 * as, a three-element float array in that order.
 */
package fr.sybenex.bewellconnect.dashboard.data.holders;

import java.io.Serializable;

public class GoalCompletion implements Serializable {
    private Number green;
    private Number orange;
    private Number red;

    /**
     * Reads indexes 0, 1 and 2, so the array needs at least three elements; any further elements
     * are ignored.
     */
    public GoalCompletion(float[] result) {
        this.green = result[0];
        this.orange = result[1];
        this.red = result[2];
    }

    public float[] getArray() {
        // Builds a new array on each call, so changing the returned array does not affect the
        // fields.
        return new float[]{this.green.floatValue(), this.orange.floatValue(), this.red.floatValue()};
    }

    public Number getGreen() {
        return green;
    }

    public Number getOrange() {
        return orange;
    }

    public Number getRed() {
        return red;
    }

    public void setGreen(Number green) {
        this.green = green;
    }

    public void setOrange(Number orange) {
        this.orange = orange;
    }

    public void setRed(Number red) {
        this.red = red;
    }
}

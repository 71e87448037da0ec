/*
 * Immutable wrapper around a single int index, set once in the constructor.
 */
package fr.sybenex.bewellconnect.mygluco.data.events;

public class MeasureIndex {
    private final int index;

    public MeasureIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}

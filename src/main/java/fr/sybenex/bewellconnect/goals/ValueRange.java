/*
 * Stores an immutable half-open interval [from, to) of doubles, used to place a value in a colour
 * band.
 */
package fr.sybenex.bewellconnect.goals;

public final class ValueRange
{
    public final double from, to;

    public ValueRange(double from, double to)
    {
        this.from = from;
        this.to = to;
    }

    public ValueRange copy()
    {
        return new ValueRange(from, to);
    }

    /**
     * The lower bound is inclusive and the upper bound exclusive: [70,110) contains 70 but not
     * 110. A range with from >= to contains nothing.
     */
    public boolean contains(double value)
    {
        return from <= value && value < to;
    }

    @Override
    public String toString()
    {
        return '[' + String.valueOf(from) + ", " + to + ')';
    }
}

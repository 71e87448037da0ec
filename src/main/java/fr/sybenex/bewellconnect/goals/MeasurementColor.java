/*
 * Lists the possible classification results, each paired with a colour resource id. Helpers
 * combine two results and parse a result from its name.
 */
package fr.sybenex.bewellconnect.goals;

import fr.sybenex.bewellconnect.R;

public enum MeasurementColor {

    GREEN(R.color.measurement_result_green),
    ORANGE(R.color.measurement_result_orange),
    RED(R.color.measurement_result_red),
    OUTSIDE_BOUNDS(android.R.color.transparent);

    public final int color;

    MeasurementColor(int color) {
        this.color = color;
    }

    /**
     * Ranks OUTSIDE_BOUNDS above RED, RED above ORANGE and ORANGE above GREEN. For example,
     * getWorst(ORANGE, OUTSIDE_BOUNDS) gives OUTSIDE_BOUNDS.
     */
    public static MeasurementColor getWorst(MeasurementColor colorA, MeasurementColor colorB) {
        if (colorA == OUTSIDE_BOUNDS || colorB == OUTSIDE_BOUNDS) return OUTSIDE_BOUNDS;
        if (colorA == RED || colorB == RED) return RED;
        if (colorA == ORANGE || colorB == ORANGE) return ORANGE;
        return GREEN;
    }

    /**
     * Matches a constant name ignoring case. Null or unknown text gives OUTSIDE_BOUNDS.
     */
    public static MeasurementColor from(String value)
    {
        for (MeasurementColor measurementColor : values())
        {
            if (measurementColor.name().equalsIgnoreCase(value))
                return measurementColor;
        }
        return OUTSIDE_BOUNDS;
    }

}

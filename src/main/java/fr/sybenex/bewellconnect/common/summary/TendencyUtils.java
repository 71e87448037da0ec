/*
 * Maps a tendency word to a trend arrow's rotation in degrees, or to NO_ROTATION (-1) when the
 * word is null or unknown.
 */
package fr.sybenex.bewellconnect.common.summary;

import java.util.Locale;

public class TendencyUtils {


    public static final String HIGHER = "higher";
    public static final String LOWER = "lower";
    public static final String EQUAL = "equal";

    public static final int NO_ROTATION = -1;

    public static int getRotationAngleForTendency(String text) {
        int rotation = NO_ROTATION;
        if (text == null) {
            return rotation;
        }
        // Matching ignores case using US rules, so "HIGHER" gives 320 and "Lower" gives 60.
        switch (text.toLowerCase(Locale.US)) {
            case HIGHER:
                rotation = 320;
                break;
            case LOWER:
                rotation = 60;
                break;
            case EQUAL:
                rotation = 0;
                break;
            default:
                break;
        }
        return rotation;
    }

}

package fr.sybenex.bewellconnect.mycoach.data;

import android.content.Context;

import fr.sybenex.bewellconnect.R;

/**
 * Intensity levels of a sport session: 0 for none, then 1 low, 2 medium and 3 high, the keys of a
 * sport's intensities in json/real_time_activities.json. A session sends its level to the server
 * as that number, and none as no value.
 */
public final class Intensity {

    private static final int[] TEXTS = {R.string.mycoach_intensity_none, R.string.mycoach_intensity_low,
            R.string.mycoach_intensity_medium, R.string.mycoach_intensity_high};

    private Intensity() {
    }

    public static int getTextResId(int level) {
        return TEXTS[level];
    }

    public static int getIntensityResIdV2(int level) {
        return getTextResId(level);
    }

    public static String getIntensityForServer(int level) {
        return level > 0 ? String.valueOf(level) : null;
    }

    public static String getIntensityCodeV2(int level) {
        return getIntensityForServer(level);
    }

    /**
     * The names of levels 1 to 3, in that order.
     */
    public static String[] getStringArray(Context context) {
        return new String[]{context.getString(TEXTS[1]), context.getString(TEXTS[2]), context.getString(TEXTS[3])};
    }
}

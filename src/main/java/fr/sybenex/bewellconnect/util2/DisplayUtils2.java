/*
 * Static display helpers: converts dp to pixels using the app context's display metrics, and finds
 * the largest or smallest of several floats.
 */
package fr.sybenex.bewellconnect.util2;

import android.content.res.Resources;
import android.util.TypedValue;

import fr.sybenex.bewellconnect.application.BWCApp;

public class DisplayUtils2 {

    public static int fromDpToPx(int dp) {
        Resources r = BWCApp.getAppContext().getResources();
        // The result is truncated toward zero; for example, 3dp at density 1.75 gives 5.25,
        // returned as 5.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }

    public static float getMax(float... f) {
        // With no arguments, getMax returns -Float.MAX_VALUE and getMin returns Float.MAX_VALUE.
        float max = -Float.MAX_VALUE;
        for(int i=0; i<f.length; i++) {
            if(f[i]>max) {
                max = f[i];
            }
        }
        return max;
    }

    public static float getMin(float... f) {
        float min = Float.MAX_VALUE;
        for(int i=0; i<f.length; i++) {
            if(f[i]<min) {
                min = f[i];
            }
        }
        return min;
    }
}

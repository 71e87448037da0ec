/*
 * Base class that gives color tables a static helper, which resolves a color resource through the
 * application context and falls back to black when no context is available.
 */
package fr.sybenex.bewellconnect.mybabyscale.charts.data;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.application.BWCApp;

abstract public class ChartColors {

    protected static int resolveColor(int resourceId) {
        Context context = BWCApp.getAppContext();
        if (context != null) {
            return ContextCompat.getColor(context, resourceId);
        } else {
            return Color.BLACK;
        }
    }
}

/*
 * Tints a drawable with a color resource in SRC_ATOP mode. The view variant applies the same tint
 * to the view's background and skips views that have none.
 */
package fr.sybenex.bewellconnect.util2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DrawableUtils {

    /**
     * color is a color resource id, resolved here, not an ARGB value.
     */
    public static void setColorToDrawable(Context context, Drawable drawable, int color) {
        drawable.setColorFilter(context.getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    public static void setTintToViewBackground(Context context, int color, View view) {
        Drawable drawable;
        if ((drawable = view.getBackground()) != null) {
            setColorToDrawable(context, drawable, color);
        }
    }
}

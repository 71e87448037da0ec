/*
 * Stand-in for the old support library's ViewCompat, called by process-button's ActionProcessButton.
 * Hands on to androidx's ViewCompat.
 */
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static void postInvalidateOnAnimation(View view) {
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(view);
    }
}

/*
 * Exposes the view's horizontal position as a fraction of its own width, so a property animator
 * can drive it through getXFraction and setXFraction instead of setX. The width is captured in
 * onSizeChanged, and both fraction methods depend on it having been recorded.
 */
package fr.sybenex.bewellconnect.questionnaire.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout view that can be animated using getXFraction/setXFraction instead of
 * setX
 */
public class ObjectAnimatorLinearLayout extends LinearLayout {
    public ObjectAnimatorLinearLayout(Context context) {
        super(context);
    }

    public ObjectAnimatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObjectAnimatorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ObjectAnimatorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Width in pixels from the latest onSizeChanged. It stays 0 until the first size change, and
     * both fraction methods treat 0 as not yet measured.
     */
    private int viewWidth;

    public float getXFraction() {
        // Divides getX() by getWidth(), so x 200 on a 400-pixel view gives 0.5. It returns 0 while
        // no width has been recorded.
        return viewWidth > 0 ? this.getX() / this.getWidth() : 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
    }

    public void setXFraction(float fraction) {
        // Scales the fraction by the recorded width: 0.5 on a 400-pixel view puts x at 200, and
        // -1.0 puts it one full width to the left. Before any width is known, x is set to -9999
        // instead.
        this.setX((viewWidth > 0) ? (fraction * viewWidth) : -9999);
    }
}

/*
 * A BetterSpinner subclass in which one flag, indicatorVisible, controls focus, touch handling and
 * the right-hand compound drawable. While the flag is true, any right drawable is replaced by a
 * half-transparent expand arrow from the app resources, and events reach the parent normally.
 * After setIndicatorVisibility(false), touches return false, focus reaches the parent as false,
 * and drawable updates are dropped.
 */
package fr.sybenex.bewellconnect.profile.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.weiwangcn.betterspinner.library.BetterSpinner;

import fr.sybenex.bewellconnect.R;

@SuppressLint("AppCompatCustomView")
public class BetterSpinnerWithoutIndicator extends BetterSpinner {

    public BetterSpinnerWithoutIndicator(Context context) {
        super(context);
    }

    public BetterSpinnerWithoutIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public BetterSpinnerWithoutIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Java assigns this initializer only after the super constructor returns, so an override
     * called from inside that constructor sees false.
     */
    private boolean indicatorVisible = true;

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // While the indicator is hidden, the parent's focus handling receives false even when the
        // view gains focus.
        super.onFocusChanged(focused && indicatorVisible, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicatorVisible) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // The caller's right drawable is never used while the arrow resource loads; it is only a
        // fallback.
        Drawable sayCheeseDrawable = ContextCompat.getDrawable(getContext(),
                R.drawable.ic_expand_more_black_18dp);

        if (sayCheeseDrawable != null) {
            // mutate() gives this drawable its own state, so alpha 128 (about half of 255) does
            // not change other users of the same resource.
            sayCheeseDrawable.mutate().setAlpha(128);
            if (indicatorVisible) {
                super.setCompoundDrawablesWithIntrinsicBounds(left, top, sayCheeseDrawable, bottom);
            }
        } else if (indicatorVisible) {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    /**
     * Order matters: the flag is set first, so the enabled state and the zero-argument drawable
     * call below both see the new value; the text colour is then forced to black.
     */
    public void setIndicatorVisibility(boolean visibility) {
        this.indicatorVisible = visibility;
        setEnabled(visibility);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
    }
}

/*
 * A FrameLayout that makes itself square, using its measured height for both sides, and scales
 * every child by that height divided by the shelf_rainbow_height dimension. Each child is scaled
 * about a pivot chosen from its gravity, so it stays anchored to its edge. lastScale skips the
 * rescaling when the ratio has not changed.
 */
package fr.sybenex.bewellconnect.shelf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import fr.sybenex.bewellconnect.R;

public class RainbowScaleLayout extends FrameLayout {

    private int shelfHeight;
    /**
     * Starts at 1, so children are left untouched while the measured height equals shelfHeight.
     * Children added after the scale settles keep scale 1 until the height changes.
     */
    private float lastScale = 1f;

    public RainbowScaleLayout(Context context) {
        super(context);
    }

    public RainbowScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RainbowScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The pivot uses the measured size, so this must run after the child is measured. START and
     * END mask to the same bits as LEFT and RIGHT. Gravity with no matching bits, such as
     * unspecified gravity, leaves the existing pivot, which defaults to the view's centre.
     */
    private void setPivot(View child) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
        switch (layoutParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                child.setPivotX(0);
                break;
            case Gravity.RIGHT:
                child.setPivotX(child.getMeasuredWidth());
                break;
            case Gravity.CENTER_HORIZONTAL:
                child.setPivotX(child.getMeasuredWidth() / 2f);
                break;
        }
        switch (layoutParams.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                child.setPivotY(0);
                break;
            case Gravity.BOTTOM:
                child.setPivotY(child.getMeasuredHeight());
                break;
            case Gravity.CENTER_VERTICAL:
                child.setPivotY(child.getMeasuredHeight() / 2f);
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Read on attach, which in the normal view lifecycle comes before the first measure that
        // divides by it.
        this.shelfHeight = getResources().getDimensionPixelSize(R.dimen.shelf_rainbow_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = getMeasuredHeight();
        // Width is ignored: a 300px-high measure gives a 300x300 square, and with a 200px
        // shelfHeight the children scale by 1.5.
        setMeasuredDimension(size, size);
        float scale = size / (float) this.shelfHeight;
        if (Float.compare(scale, lastScale) == 0) {
            return;
        }
        lastScale = scale;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            setPivot(child);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}

package fr.sybenex.bewellconnect.profile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager that can disable swiping and caps its height to its first child, optionally plus an extra
 * offset.
 */
public class ProfileViewPager extends ViewPager {

    int pageHeight;

    boolean swipeEnabled = true;
    int offset;
    boolean offsetApplied;

    public ProfileViewPager(Context context, AttributeSet set) {
        super(context, set);
        post(new Runnable() {
            @Override
            public void run() {
                pageHeight = getHeight();
            }
        });
    }

    public ProfileViewPager(Context context) {
        this(context, null);
    }

    /**
     * Forces a new measure so the height drops back to the child's height.
     */
    public void removeOffset() {
        offsetApplied = false;
        requestLayout();
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Forces a new measure so the stored offset is added to the height cap.
     */
    public void applyOffset() {
        offsetApplied = true;
        requestLayout();
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, the pager neither intercepts nor handles touches, so children still
        // get them and the page stays put.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass measures the children so the first child's height is known. The pager
        // keeps this pass when it has no child.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int mode = MeasureSpec.getMode(heightMeasureSpec);
        boolean wrapHeight = mode == MeasureSpec.AT_MOST;

        // First child view
        View child = this.getChildAt(0);
        if (child == null) {
            return;
        }

        int width = getMeasuredWidth();
        int height = child.getMeasuredHeight();

        // Width measure
        int width_measureSpec = widthMeasureSpec;

        // When height wraps, width is pinned to the first pass so the second pass cannot change
        // it.
        if (wrapHeight) {
            // Keep the current measured width for widthMeasureSpec
            width_measureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }

        // Height measure
        int height_measureSpec = MeasureSpec.makeMeasureSpec(
                offsetApplied
                        ? height + offset
                        : height
                , MeasureSpec.AT_MOST);

        // Set the measured dimensions by calling the super class
        super.onMeasure(width_measureSpec, height_measureSpec);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }

    /**
     * Force a offset value
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}

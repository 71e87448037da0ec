/*
 * ViewPager whose swipe paging stays off until setPagingEnabled(true) is called, and whose page
 * changes are always instant.
 */
package fr.sybenex.bewellconnect.zbase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    /**
     * Starts as false, so a new pager ignores swipes.
     */
    private boolean pagingEnabled = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        // Returning false here and in onTouchEvent leaves touches to the pages and consumes none,
        // so the user cannot drag between pages.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    /**
     * Always switches pages without smooth scrolling.
     */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

    /**
     * Always switches pages without smooth scrolling; smoothScroll is ignored.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // A caller that passes true still gets an instant jump.
        super.setCurrentItem(item, false);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}

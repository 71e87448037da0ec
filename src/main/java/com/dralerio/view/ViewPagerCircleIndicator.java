/*
 * FrameLayout that fills the IViewPagerIndicator contract with empty onCreate and pageChanged
 * callbacks and a getIndicatedPage that always returns 0; having no one-argument constructor, it
 * is built only with an attribute set, as layout inflation does.
 */
package com.dralerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Default Circle indicator implementation.
 *
 */
public class ViewPagerCircleIndicator extends FrameLayout implements IViewPagerIndicator {

    public ViewPagerCircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate(int currentItem) {

    }

    @Override
    public void pageChanged(int position, int currentItem) {

    }

    @Override
    public int getIndicatedPage() {
        return 0;
    }
}

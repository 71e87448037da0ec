package com.dralerio.view;

/**
 * ViewPagerIndicator interface allows to inflate any kind of view in the Page Indicator frame.
 *
 */
public interface IViewPagerIndicator {

    public void onCreate(int currentItem);

    public void pageChanged(int position, int currentItem);

    public int getIndicatedPage();
}

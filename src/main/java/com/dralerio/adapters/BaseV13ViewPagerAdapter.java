package com.dralerio.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.List;

/**
 * Pager over a fixed list of framework fragments, one page each in list order.
 */
public class BaseV13ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public BaseV13ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Class name and position, e.g. "a.b.PageFragment:1", unique and stable per page.
     */
    @Override
    public String getTag(int position) {
        return fragments.get(position).getClass().getName() + ":" + position;
    }
}

/*
 * Gives the pager a single page, a new GlucoGraphNewFragment, together with the tag that
 * identifies it. Fragments and tags are matched by index, so getTag(0) names that page and any
 * other position throws IndexOutOfBoundsException.
 */
package fr.sybenex.bewellconnect.mygluco.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.mygluco.fragments.GlucoGraphNewFragment;

import java.util.ArrayList;
import java.util.List;

public class GlucoGraphPagerAdapter extends BaseV13ViewPagerAdapter {

    private List<String> tags = new ArrayList<>();

    public GlucoGraphPagerAdapter(FragmentManager fm) {

        super(fm, newGlucoGraphs());
        tags.add("graph_fragment");
    }

    /**
     * Static so it can run inside the super constructor call, before this instance's fields exist.
     */
    public static List<Fragment> newGlucoGraphs() {

        List<Fragment> fragments = new ArrayList<>();

        fragments.add(new GlucoGraphNewFragment());
        return fragments;
    }

    @Override
    public String getTag(int position) {
        return tags.get(position);
    }
}

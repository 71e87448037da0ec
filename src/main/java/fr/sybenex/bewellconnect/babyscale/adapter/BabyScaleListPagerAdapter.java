/*
 * Supplies a pager with two new fragments, a list and a graph, passed to the base class, and maps
 * each page position to a fixed tag string. Tags are added in the same order as the fragments, so
 * position 0 is the list and position 1 the graph.
 */
package fr.sybenex.bewellconnect.babyscale.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.mybabyscale.fragments.BabyScaleGraphFragment;
import fr.sybenex.bewellconnect.mybabyscale.fragments.BabyScaleListFragment;

import java.util.ArrayList;
import java.util.List;

public class BabyScaleListPagerAdapter extends BaseV13ViewPagerAdapter {

    private List<String> tags = new ArrayList<String>();

    public BabyScaleListPagerAdapter(final FragmentManager fm) {
        super(fm, newBabyScaleFragments());
        tags.add("termo_list_fragment");
        tags.add("graph_fragment");
    }

    public static List<Fragment> newBabyScaleFragments(){
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new BabyScaleListFragment());
        fragments.add(new BabyScaleGraphFragment());
        return fragments;
    }


    @Override
    public String getTag(int position) {
        // Any position other than 0 or 1 throws IndexOutOfBoundsException from the list.
        return tags.get(position);
    }
}

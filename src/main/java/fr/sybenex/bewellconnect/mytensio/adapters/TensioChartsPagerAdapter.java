/*
 * Supplies a fragment pager with three chart pages (a measurement list, a line chart and a pie
 * chart) and a tag for each page. The constructor fills tags in the same order as
 * newTensioFragments, so getTag(0) gives "termo_list_fragment" for the list page and getTag(2)
 * gives the pie fragment's tag.
 */
package fr.sybenex.bewellconnect.mytensio.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.mytensio.fragments.TensioLinesFragment;
import fr.sybenex.bewellconnect.mytensio.fragments.TensioListFragment;
import fr.sybenex.bewellconnect.zbase.fragments.PieFragment;

import java.util.ArrayList;
import java.util.List;

public class TensioChartsPagerAdapter extends BaseV13ViewPagerAdapter {

    private List<String> tags = new ArrayList<>();

    public TensioChartsPagerAdapter(FragmentManager fm) {
        super(fm, newTensioFragments());
        tags.add("termo_list_fragment");
        tags.add("graph_fragment");
        tags.add(PieFragment.TAG);
    }

    public static List<Fragment> newTensioFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new TensioListFragment());
        fragments.add(TensioLinesFragment.newInstance(false));
        fragments.add(new PieFragment());
        return fragments;
    }

    @Override
    public String getTag(int position) {
        // Positions outside 0 to 2 throw IndexOutOfBoundsException.
        return tags.get(position);
    }
}

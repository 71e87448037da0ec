/*
 * A pager adapter for three thermometer pages: the measurement list, the line graph and the pie
 * chart. The base adapter receives fresh fragment instances, and the tags list runs parallel to
 * them by index, so getTag names each page by its position.
 */
package fr.sybenex.bewellconnect.mythermo.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.mythermo.fragments.TermoLinesGraphFragment;
import fr.sybenex.bewellconnect.mythermo.fragments.TermoListFragment;
import fr.sybenex.bewellconnect.zbase.fragments.PieFragment;

import java.util.ArrayList;
import java.util.List;

public class TermoFragmentsPagerAdapter extends BaseV13ViewPagerAdapter {

    /**
     * Index i here must stay matched with index i in newTermoFragments; reorder both together.
     */
    private List<String> tags = new ArrayList<>();

    public TermoFragmentsPagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager, newTermoFragments());

        tags.add("termo_list_fragment");
        tags.add("graph_fragment");
        tags.add(PieFragment.TAG);

    }

    /**
     * Builds new instances on every call, so each adapter gets its own fragments.
     */
    public static List<Fragment> newTermoFragments() {
        List<Fragment> weighFragments = new ArrayList<>();

        weighFragments.add(new TermoListFragment());
        weighFragments.add(new TermoLinesGraphFragment());
        weighFragments.add(new PieFragment());

        return weighFragments;
    }

    @Override
    public String getTag(int position) {
        return tags.get(position);
    }

}

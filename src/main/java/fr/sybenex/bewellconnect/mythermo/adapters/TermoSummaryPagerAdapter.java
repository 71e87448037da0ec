/*
 * A pager adapter for the thermometer's summary, history and measure pages, built fresh for each
 * adapter. The tags list is filled in the same order as the fragments, so getTag returns the tag
 * for the page at that index.
 */
package fr.sybenex.bewellconnect.mythermo.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.mythermo.fragments.TermoHistoryFragment;
import fr.sybenex.bewellconnect.mythermo.fragments.TermoMeasureFragment;
import fr.sybenex.bewellconnect.mythermo.fragments.TermoSummaryFragment;

import java.util.ArrayList;
import java.util.List;

public class TermoSummaryPagerAdapter extends BaseV13ViewPagerAdapter {

    private List<String> tags = new ArrayList<>();

    public TermoSummaryPagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager, createFragments());

        tags.add("summary");
        tags.add("history");
        tags.add("measure");

    }

    private static List<Fragment> createFragments() {
        List<Fragment> weighFragments = new ArrayList<>();

        weighFragments.add(new TermoSummaryFragment());
        weighFragments.add(new TermoHistoryFragment());
        weighFragments.add(new TermoMeasureFragment());

        return weighFragments;
    }

    @Override
    public String getTag(int position) {
        // Only positions 0 to 2 are valid, and any other value throws IndexOutOfBoundsException.
        return tags.get(position);
    }

}

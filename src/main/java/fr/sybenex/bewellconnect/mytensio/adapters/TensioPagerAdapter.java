/*
 * Supplies the main tensio pager with three pages (summary, history and measurement) built by
 * newTensioFragments, and returns a tag for each page by its position.
 */
package fr.sybenex.bewellconnect.mytensio.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.mytensio.fragments.TensioHistoryFragment;
import fr.sybenex.bewellconnect.mytensio.fragments.TensioMeasureFragment;
import fr.sybenex.bewellconnect.mytensio.fragments.TensioSummaryFragment;

import java.util.ArrayList;
import java.util.List;

public class TensioPagerAdapter extends BaseV13ViewPagerAdapter {

    private List<String> tags = new ArrayList<>();

    /**
     * getTag indexes tags by page position, so they must stay in the same order as
     * newTensioFragments: summary, history, measure.
     */
    public TensioPagerAdapter(FragmentManager fm) {
        super(fm, newTensioFragments());
        tags.add("TensioSummaryFragment");
        tags.add(TensioHistoryFragment.TAG);
        tags.add(TensioMeasureFragment.TAG);
    }

    /**
     * Creates new fragment instances on every call; the constructor calls it once and hands the
     * list to the base adapter.
     */
    public static List<Fragment> newTensioFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new TensioSummaryFragment());
        fragments.add(new TensioHistoryFragment());
        fragments.add(new TensioMeasureFragment());
        return fragments;
    }

    @Override
    public String getTag(int position) {
        // Position 1 gives the history fragment's TAG, and positions outside 0 to 2 throw
        // IndexOutOfBoundsException.
        return tags.get(position);
    }
}

/*
 * Builds the two pages of a view pager, a list fragment first and a graph fragment second, and
 * gives each page a tag through getTag. The fragments are made in the static factory before the
 * base class receives them, and the tags are then added in the same order. A tag and its fragment
 * share a position, so the two lists must be kept aligned.
 */
package fr.sybenex.bewellconnect.mycoach.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.mycoach.fragments.MyCoachHistoryGraphFragment;
import fr.sybenex.bewellconnect.mycoach.fragments.MyCoachHistoryListFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCoachHistoryPagerAdapter extends BaseV13ViewPagerAdapter {
    /**
     * Indexed by page position; index 0 is the list page and index 1 the graph page.
     */
    private List<String> tags = new ArrayList<String>();

    public MyCoachHistoryPagerAdapter(FragmentManager fm) {
        super(fm, newMyCoachHistoryFragments());
        tags.add(MyCoachHistoryListFragment.TAG);
        tags.add("MyCoachHistoryGraphFrag");
    }

    public static List<Fragment> newMyCoachHistoryFragments() {
        List<Fragment> currentLayout = new ArrayList<Fragment>();
        currentLayout.add(new MyCoachHistoryListFragment());
        currentLayout.add(new MyCoachHistoryGraphFragment());
        return currentLayout;
    }


    @Override
    public String getTag(int position) {
        // Any position other than 0 or 1 throws IndexOutOfBoundsException.
        return tags.get(position);
    }
}

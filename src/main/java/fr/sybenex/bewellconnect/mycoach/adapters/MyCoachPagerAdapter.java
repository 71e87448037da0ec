/*
 * Builds three view pager pages in a fixed order (summary, history, main) and tags each page with
 * the simple class name of its fragment. The factory creates the fragments that are handed to the
 * base class, and the constructor then fills the tags in the same order, so position n of one list
 * matches position n of the other. Reordering the pages means changing both lists together.
 */
package fr.sybenex.bewellconnect.mycoach.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.mycoach.fragments.MyCoachHistoryFragment;
import fr.sybenex.bewellconnect.mycoach.fragments.MyCoachMainFragment;
import fr.sybenex.bewellconnect.mycoach.fragments.MyCoachSummaryFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCoachPagerAdapter extends BaseV13ViewPagerAdapter {
    private List<String> tags = new ArrayList<String>();

    public MyCoachPagerAdapter(FragmentManager fm) {
        super(fm, newMyCoachFragments());
        // Simple class names serve as tags, so they stay aligned with the factory only while both
        // lists keep the same order.
        tags.add(MyCoachSummaryFragment.class.getSimpleName());
        tags.add(MyCoachHistoryFragment.class.getSimpleName());
        tags.add(MyCoachMainFragment.class.getSimpleName());
    }

    public static List<Fragment> newMyCoachFragments() {
        List<Fragment> currentLayout = new ArrayList<Fragment>();
        currentLayout.add(new MyCoachSummaryFragment());
        currentLayout.add(new MyCoachHistoryFragment());
        currentLayout.add(new MyCoachMainFragment());
        return currentLayout;
    }


    @Override
    public String getTag(int position) {
        // Valid positions are 0 to 2; any other position throws IndexOutOfBoundsException.
        return tags.get(position);
    }
}

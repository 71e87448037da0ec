/*
 * Supplies the three nutrition pages, summary, history and daily meals, to the base view-pager
 * adapter and answers each position's tag. The fragment list and the tag list are built in the
 * same order, so position n's tag names the fragment at position n; a page added or moved must
 * change in both lists.
 */
package fr.sybenex.bewellconnect.nutrition.pager;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.mynutriscale.dailymeals.MyNutriScaleDailyMealsFragment;
import fr.sybenex.bewellconnect.mynutriscale.history.MyNutriScaleHistoryFragment;
import fr.sybenex.bewellconnect.mynutriscale.summary.MyNutriScaleSummaryFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends BaseV13ViewPagerAdapter {

    private List<String> tags = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, createFragments());

        tags.add(MyNutriScaleSummaryFragment.TAG);
        tags.add("MyNutriScaleHistoryFragment");
        tags.add(MyNutriScaleDailyMealsFragment.TAG);

    }

    /**
     * Static because it runs inside the super(...) call, before instance fields such as tags are
     * initialized.
     */
    private static List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new MyNutriScaleSummaryFragment());
        fragments.add(new MyNutriScaleHistoryFragment());
        fragments.add(new MyNutriScaleDailyMealsFragment());

        return fragments;
    }

    @Override
    public String getTag(int position) {
        return tags.get(position);
    }
}

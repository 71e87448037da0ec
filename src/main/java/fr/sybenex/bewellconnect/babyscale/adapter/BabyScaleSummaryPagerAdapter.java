/*
 * Supplies a pager with three new fragments, in the order summary, history and measure, built by
 * newBabyScaleFragments and handed to the base class. It returns one tag per position. Tags are
 * added in the same order, so position 0 maps to the summary tag, 1 to history and 2 to measure.
 */
package fr.sybenex.bewellconnect.babyscale.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.mybabyscale.fragments.BabyScaleHistoryFragment;
import fr.sybenex.bewellconnect.mybabyscale.fragments.BabyScaleMeasureFragment;
import fr.sybenex.bewellconnect.mybabyscale.fragments.BabyScaleSummaryFragment;

import java.util.ArrayList;
import java.util.List;

public class BabyScaleSummaryPagerAdapter extends BaseV13ViewPagerAdapter {

	private List<String> tags = new ArrayList<String>();

	public BabyScaleSummaryPagerAdapter(FragmentManager fm) {
		super(fm, newBabyScaleFragments());
		tags.add("BabyScaleSummaryFragment");
        tags.add("BabyScaleHistoryFrag");
        tags.add("BabyScaleMeasureFragmen");

	}

	public static List<Fragment> newBabyScaleFragments(){
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new BabyScaleSummaryFragment());
        fragments.add(new BabyScaleHistoryFragment());
        fragments.add(new BabyScaleMeasureFragment());
		return fragments;
	}
	

	@Override
	public String getTag(int position) {
		// Any position outside 0 to 2 throws IndexOutOfBoundsException from the list.
		return tags.get(position);
	}
}

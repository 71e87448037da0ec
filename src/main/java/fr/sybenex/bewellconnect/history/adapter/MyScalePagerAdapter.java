/*
 * Builds the three scale pages (summary, history, measurement) and hands them to the base view
 * pager adapter, together with a tag for each page. The constructor passes the fragment list to
 * the superclass first and then fills the tags in the same order. As a result, getTag(i) names the
 * fragment at index i.
 */
package fr.sybenex.bewellconnect.history.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.myscale.fragments.MyScaleHistoryFragment;
import fr.sybenex.bewellconnect.myscale.fragments.MyScaleMeasureFragment;
import fr.sybenex.bewellconnect.myscale.fragments.MyScaleSummaryFragment;

import java.util.ArrayList;
import java.util.List;

public class MyScalePagerAdapter extends BaseV13ViewPagerAdapter {
	private List<String> tags;

	public MyScalePagerAdapter(FragmentManager fm) {
		super(fm, newMyScaleFragments());

		// The order here must match the order in newMyScaleFragments; changing one list without
		// the other gives pages the wrong tags.
		tags = new ArrayList<String>();
		tags.add("MyScaleSummaryFragment");
		tags.add("MyScaleHistoryFragment");
		tags.add("MyScaleMeasureFragment");
	}

	/**
	 * Each call creates new fragment instances, so two adapters never share a page.
	 */
	public static List<Fragment> newMyScaleFragments() {
		final List<Fragment> fragments = new ArrayList<Fragment>();

		MyScaleSummaryFragment myScaleSummaryFragment = new MyScaleSummaryFragment();
		fragments.add(myScaleSummaryFragment);

		MyScaleHistoryFragment myScaleHistoryFragment = new MyScaleHistoryFragment();
		fragments.add(myScaleHistoryFragment);

		MyScaleMeasureFragment myScaleMeasureFragment = new MyScaleMeasureFragment();
		fragments.add(myScaleMeasureFragment);

		return fragments;
	}

	@Override
	public String getTag(int index) {
		// Valid indices are 0 to 2; any other index throws IndexOutOfBoundsException from the
		// list.
		return tags.get(index);
	}
}

/*
 * Pairs a scale list page and a scale graph page for the base view pager adapter. The tags are
 * kept in the same order as the fragments, so getTag(0) is the list page and getTag(1) is the
 * graph page.
 */
package fr.sybenex.bewellconnect.history.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.myscale.fragments.ScaleGraphFragment;
import fr.sybenex.bewellconnect.myscale.fragments.ScaleListFragment;

import java.util.ArrayList;
import java.util.List;

public class ScaleListGraphPagerAdapter extends BaseV13ViewPagerAdapter {
	private List<String> tags;

	public ScaleListGraphPagerAdapter(FragmentManager fm) {
		super(fm, newScaleFragments());

		// These tag strings are used as they stand; they must stay in step with the order in
		// newScaleFragments.
		tags = new ArrayList<String>();
		tags.add("termo_list_fragment");
		tags.add("graph_fragment");
	}

	public static List<Fragment> newScaleFragments() {
		final List<Fragment> fragments = new ArrayList<Fragment>();

		ScaleListFragment listFragment = new ScaleListFragment();
		fragments.add(listFragment);

		ScaleGraphFragment graphFragment = new ScaleGraphFragment();
		fragments.add(graphFragment);

		return fragments;
	}

	@Override
	public String getTag(int index) {
		return tags.get(index);
	}

}

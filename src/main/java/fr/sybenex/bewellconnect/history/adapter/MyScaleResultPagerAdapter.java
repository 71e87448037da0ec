/*
 * Supplies a two-page pager with a result page and a pie-chart page, each paired with a tag
 * string. The fragments are built first and passed to the base adapter. The tags list is then
 * filled in the same order, so getTag(0) and getTag(1) match pages 0 and 1.
 */
package fr.sybenex.bewellconnect.history.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.myscale.fragments.MyScaleResultFragment;
import fr.sybenex.bewellconnect.myscale.fragments.PieChartResultFragment;

import java.util.ArrayList;
import java.util.List;

public class MyScaleResultPagerAdapter extends BaseV13ViewPagerAdapter {
	private List<String> tags;

	public MyScaleResultPagerAdapter(FragmentManager fm) {
		super(fm, newScaleFragments());

		// Keep this order matched to newScaleFragments, where the result fragment comes first and
		// the pie chart second.
		tags = new ArrayList<String>();
		tags.add("MyScaleResultFragment");
		tags.add("PieChartResultFragment");
	}

	public static List<Fragment> newScaleFragments() {
		final List<Fragment> fragments = new ArrayList<Fragment>();

		MyScaleResultFragment myScaleResultFragment = new MyScaleResultFragment();
		fragments.add(myScaleResultFragment);

		PieChartResultFragment pieChartResultFragment = new PieChartResultFragment();
		fragments.add(pieChartResultFragment);

		return fragments;
	}

	@Override
	public String getTag(int index) {
		// Only indices 0 and 1 are valid; any other index throws from the list.
		return tags.get(index);
	}
}

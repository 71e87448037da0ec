/*
 * Gives a three-page pager its summary, history and measure fragments, each paired with a tag
 * string. The order in which newGlucoFragments adds fragments must match the order in which the
 * constructor adds tags, because getTag looks up a page's tag by that same position; e.g. position
 * 1 is the history fragment and gets "GlucoHistoryFragment".
 */
package fr.sybenex.bewellconnect.mygluco.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.mygluco.fragments.GlucoHistoryFragment;
import fr.sybenex.bewellconnect.mygluco.fragments.GlucoMeasureFragment;
import fr.sybenex.bewellconnect.mygluco.fragments.GlucoSummaryFragment;

import java.util.ArrayList;
import java.util.List;

public class GlucoPagerAdapter extends BaseV13ViewPagerAdapter {

	private List<String> tags = new ArrayList<String>();

	public GlucoPagerAdapter(FragmentManager fm) {
		super(fm, newGlucoFragments());
		tags.add(GlucoSummaryFragment.TAG);
		tags.add("GlucoHistoryFragment");
		tags.add("GlucoMeasureFragment");
	}

	/**
	 * Static so it can run inside the super constructor call, before the tags field has been set
	 * up.
	 */
	public static List<Fragment> newGlucoFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();

		fragments.add(new GlucoSummaryFragment());
		fragments.add(new GlucoHistoryFragment());
		fragments.add(new GlucoMeasureFragment());
		return fragments;
	}

	@Override
	public String getTag(int position) {
		return tags.get(position);
	}
}

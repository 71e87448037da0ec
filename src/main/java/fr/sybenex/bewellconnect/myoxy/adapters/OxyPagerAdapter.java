/*
 * Creates the three oxygen pages (summary, history, measurement) and registers them with the base
 * view pager adapter. A tag list is kept in the same order as the fragments, so getTag(i) names
 * page i. The history page uses its class's TAG constant, while the other two pages use literal
 * strings.
 */
package fr.sybenex.bewellconnect.myoxy.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.myoxy.fragments.MyOxyHistoryFragment;
import fr.sybenex.bewellconnect.myoxy.fragments.OxyMeasurementFragment;
import fr.sybenex.bewellconnect.myoxy.fragments.OxySummaryFragment;

import java.util.ArrayList;
import java.util.List;

public class OxyPagerAdapter extends BaseV13ViewPagerAdapter {
	
	private List<String> tags;

	public OxyPagerAdapter(FragmentManager fm) {
		super(fm, createFragments());
		
		// This order must follow createFragments: summary first, then history, then measurement.
		tags = new ArrayList<String>();
		tags.add("OxySummaryFragment");
		tags.add(MyOxyHistoryFragment.TAG);
		tags.add("OxyMeasurementFragment");
	}
	
	private static List<Fragment> createFragments() {
		final List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new OxySummaryFragment());
		fragments.add(new MyOxyHistoryFragment());
		fragments.add(new OxyMeasurementFragment());
		return fragments;
	}

	@Override
	public String getTag(int index) {
		// Only indices 0 to 2 are valid; any other index throws from the list.
		return tags.get(index);
	}
	
	
}

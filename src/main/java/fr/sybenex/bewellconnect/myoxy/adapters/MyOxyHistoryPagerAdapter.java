/*
 * Builds the four pages of the oxygen history pager: a list, an SpO2 level graph, a pulse level
 * graph and a distribution graph. The same level-graph fragment class serves two pages, told apart
 * by setMetric. For the same reason, its two tags carry different suffixes. The tags follow the
 * fragment order, so getTag(i) names page i.
 */
package fr.sybenex.bewellconnect.myoxy.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.myoxy.distributiongraphic.MyOxyDistributionGraphicFragment;
import fr.sybenex.bewellconnect.myoxy.historylevelgraphic.MyOxyHistoryLevelGraphicFragment;
import fr.sybenex.bewellconnect.myoxy.historylevelgraphic.PulseOrSP02;
import fr.sybenex.bewellconnect.myoxy.historylist.MyOxyHistoryListFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOxyHistoryPagerAdapter extends BaseV13ViewPagerAdapter {
	
	private List<String> tags;

	public MyOxyHistoryPagerAdapter(FragmentManager fm) {
		super(fm, createFragments());
		
		tags = new ArrayList<String>();
		tags.add(MyOxyHistoryListFragment.TAG);
		// Both graph pages share one TAG constant, so the suffixes keep their tags distinct.
		tags.add(MyOxyHistoryLevelGraphicFragment.TAG + "_SPO2");
		tags.add(MyOxyHistoryLevelGraphicFragment.TAG + "_PULSE");
		tags.add(MyOxyDistributionGraphicFragment.TAG);
	}
	
	private static List<Fragment> createFragments() {
		final List<Fragment> fragments = new ArrayList<Fragment>();
		
		MyOxyHistoryListFragment listFragment = new MyOxyHistoryListFragment();
		// Each page starts flagged as not visible to the user until the pager shows it.
		listFragment.setUserVisibleHint(false);
		fragments.add(listFragment);
		MyOxyHistoryLevelGraphicFragment satoGraph = new MyOxyHistoryLevelGraphicFragment();
		satoGraph.setUserVisibleHint(false);
		// The metric is set before the fragment is added, so each graph instance already knows
		// which value it plots.
		satoGraph.setMetric(PulseOrSP02.SP02);
		fragments.add(satoGraph);
		MyOxyHistoryLevelGraphicFragment pulseGraph = new MyOxyHistoryLevelGraphicFragment();
		pulseGraph.setUserVisibleHint(false);
		pulseGraph.setMetric(PulseOrSP02.PULSE);
		fragments.add(pulseGraph);
		MyOxyDistributionGraphicFragment distributionFragment = new MyOxyDistributionGraphicFragment();
		distributionFragment.setUserVisibleHint(false);
		fragments.add(distributionFragment);
		
		// Debug log written each time a fragment set is created.
		Logs.d("MyOxyHistoryVPAdapter", "###@ newMyOxyFragments() ");
		return fragments;
	}

	@Override
	public String getTag(int index) {
		return tags.get(index);
	}

}

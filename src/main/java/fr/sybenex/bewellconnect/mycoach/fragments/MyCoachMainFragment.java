/*
 * Shows two child pages, a measurement page and a sport session page, in a ViewPager driven by a
 * row of radio-button tabs. Both pages are built in onCreateFinished and handed in that order to a
 * private adapter, so the tab listener's indexes 0 and 1 line up with the adapter's list. The
 * background image is picked from the current profile's gender. Menu visibility changes are passed
 * on to the measurement page.
 */
package fr.sybenex.bewellconnect.mycoach.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;
import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion.MyCoachSportSessionFragment;
import fr.sybenex.bewellconnect.profile.data.holders.Gender;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.Arrays;

public class MyCoachMainFragment extends BaseFragment {

	/**
	 * Variables
	 */
	private MyCoachMeasureFragment measureFragment;
	private MyCoachSportSessionFragment sportSessionFragment;
	private ViewPager viewPager;
	private RadioGroup tabGroup;

	@Override
	protected int getLayoutId() {
		return R.layout.mycoach_main_fragment;
	}

	@Override
	protected void linkUI() {
		super.linkUI();

		viewPager = views.getViewPager(R.id.vp_viewpager);
		tabGroup = views.getRadioGroup(R.id.rg_tabs);
	}

	@Override
	protected void onCreateFinished() {
		super.onCreateFinished();

		/**
		 * Initializations
		 */
		measureFragment = new MyCoachMeasureFragment();
		// Both pages must exist before the adapter below is built, because its constructor reads
		// these two fields.
		sportSessionFragment = new MyCoachSportSessionFragment();

		/**
		 * Pager adapter
		 */
		viewPager.setAdapter(new MyCoachPagerAdapter(getChildFragmentManager()));

		/**
		 * Tab management
		 */
		tabGroup.check(R.id.rb_tab1_measurement);

		//Background
		ProfileListResponse profile = Dao.profile().getCurrentProfile();
		// With no current profile, the background from the layout stays.
		if (profile != null) {
			// Any gender other than MALE gets the woman image.
			views.getImageView(R.id.img_background).setImageResource(profile.getGenderEnum() == Gender.MALE ? R.drawable.bkg_couch_home_man : R.drawable.bkg_couch_home_woman);
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == R.id.rb_tab1_measurement) {
					viewPager.setCurrentItem(0);
				} else  if (checkedId == R.id.rb_tab2_sport_session) {
					viewPager.setCurrentItem(1);
				}
			}
		});
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// measureFragment is only assigned in onCreateFinished, so this guard covers calls that
		// arrive before then; the sport session page is not notified.
		if(measureFragment!=null)
			measureFragment.setMenuVisibility(menuVisible);
	}

	/**
	 * ViewPage Adapter
	 */
	private class MyCoachPagerAdapter extends BaseV13ViewPagerAdapter {

		/**
		 * Positions in the list given to the superclass: 0 is the measure page and 1 the sport
		 * session page, the same indexes the tab listener passes to setCurrentItem.
		 */
		public static final int IDX_TODAY_FRAGMENT = 0;
		public static final int IDX_SPORT_SESSION_FRAGMENT = 1;

		public MyCoachPagerAdapter(FragmentManager fm) {
			super(fm, Arrays.<Fragment>asList(measureFragment,sportSessionFragment));
		}

		@Override
		public String getTag(int position) {
			// The tag is the page class's simple name, which differs for the two pages because
			// their classes differ.
			return getItem(position).getClass().getSimpleName();
		}
	}
}

/*
 * Shows three swipeable precaution pages, each an OxyPrecautionsPageFragment holding its page
 * number and text, below an Oxy header with no left button. The circle indicator is bound to the
 * pager in initData and updated from the page-change listener set in setupListeners. Back presses
 * are ignored.
 */
package fr.sybenex.bewellconnect.myoxy.activities;

import android.app.Fragment;

import androidx.viewpager.widget.ViewPager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;
import com.dralerio.ui.PageHeader;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.myoxy.fragments.OxyPrecautionsPageFragment;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.ui.ViewPagerCircleIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the Precautions of use pages for Oxy module (The information about the device that the user has to know);
 */
public class OxyPrecautionsOfUseActivity extends BaseActivity {

	/**
	 * Bound in bindViewHolder and read by both the page listener and initData.
	 */
	private ViewPagerCircleIndicator pageIndicator;

	@Override
	protected void setupListeners() {
		super.setupListeners();

		viewHolder.getViewPager(R.id.vp_main).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(final int position) {
				// Keeps the indicator on the page swiped to; for example, swiping from the first
				// page to the second calls selectPage(1).
				pageIndicator.selectPage(position);
			}

			@Override
			public void onPageScrollStateChanged(final int state) {
			}
		});
	}

	/**
	 * Not allow to back press on this activity
	 */
	@Override
	public void onBackPressed() {}

	@Override
	protected int getLayoutId() {
		return R.layout.oxy_precautions_of_use_activity;
	}

	@Override
	protected void bindViewHolder() {
		super.bindViewHolder();
		pageIndicator = (ViewPagerCircleIndicator) viewHolder.get(R.id.vp_indicator);
	}

	@Override
	protected void initData() {
		super.initData();

		PageHeader.PageHeaderBuilder header = PageHeaders.newPageHeader(Module.OXY, this, R.string.oxy_precautions_header_title)
									   .setTitleTextSize(17)
									   .setContainer(R.id.lay_header);
		header.hideLeftButton();
		header.build();

		List<Fragment> pages = new ArrayList<>();
		// create pages
		pages.add(OxyPrecautionsPageFragment.newInstance(1, R.string.oxy_precautions_page_1));
		pages.add(OxyPrecautionsPageFragment.newInstance(2, R.string.oxy_precautions_page_2));
		pages.add(OxyPrecautionsPageFragment.newInstance(3, R.string.oxy_precautions_page_3));

		// init main view pager adapter
		BaseV13ViewPagerAdapter adapter = new BaseV13ViewPagerAdapter(getFragmentManager(), pages);
		viewHolder.getViewPager(R.id.vp_main).setAdapter(adapter);
		pageIndicator.setViewPager(viewHolder.getViewPager(R.id.vp_main));
		// The starting page gets no onPageSelected call, so the first dot is selected here by
		// hand.
		pageIndicator.selectPage(0);
	}
}

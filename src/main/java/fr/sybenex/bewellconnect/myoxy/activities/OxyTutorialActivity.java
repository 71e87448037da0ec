/*
 * Runs the three-page Oxy tutorial for the model id passed in TUTORIAL_OXY_MODEL, picking the
 * header title and the page set for the FIRST or SECOND model. The page listener moves the circle
 * indicator and relabels the header's right button from skip to done on the last page. Pressing
 * that button opens MyOxyMainActivity, finishes this screen and then reports to MixpanelTracker
 * whether the user finished or skipped, unless the tutorial was opened from the menu. Back presses
 * are ignored.
 */
package fr.sybenex.bewellconnect.myoxy.activities;

import android.app.Fragment;
import android.text.Html;

import androidx.viewpager.widget.ViewPager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;
import com.dralerio.ui.PageHeader;
import com.dralerio.view.ButtonWithIconInCenter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.myoxy.data.holders.OxyModel;
import fr.sybenex.bewellconnect.myoxy.fragments.OxyTutorialPageFragment;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.ui.ViewPagerCircleIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows tutorial pages for Oxy module;
 */
public class OxyTutorialActivity extends BaseActivity {

	public static final String TUTORIAL_OXY_MODEL = "tutorial_oxy_model";

	private ViewPagerCircleIndicator pageIndicator;

	/**
	 * Must equal the number of pages built in initData, since MAX_PAGES - 1 (2) is taken as the
	 * last page index for both the done label and the DONE event.
	 */
	private static final int   MAX_PAGES = 3;
	/**
	 * Opens the Oxy main screen and closes this one;
	 */
	private void openMainAndFinish() {
		startActivityPlain(MyOxyMainActivity.class);
		finish();
	}

	/**
	 * Sends nothing when the intent extras carry tutorial_from_menu = true. Otherwise the pager
	 * position at the time of the tap decides the event: position 2 sends DONE_TUTO_MYOXY, while
	 * positions 0 and 1 send SKIP_TUTO_MYOXY.
	 */
	private void reportTutorialResult() {
		if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("tutorial_from_menu", false)) {
			return;
		}
		int currentPosition = viewHolder.getViewPager(R.id.vp_main).getCurrentItem();
		if (currentPosition == MAX_PAGES - 1) {
			MixpanelTracker.getInstance().trackEvent("DONE_TUTO_MYOXY");
		} else {
			MixpanelTracker.getInstance().trackEvent("SKIP_TUTO_MYOXY");
		}
	}

	@Override
	protected void setupListeners() {
		super.setupListeners();

		viewHolder.getViewPager(R.id.vp_main).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(final int position) {
				pageIndicator.selectPage(position);
				// The header's right button is looked up by its view id on every page change; for
				// example, landing on position 2 sets general_done, and moving back to 1 restores
				// general_skip.
				ButtonWithIconInCenter skipDone = (ButtonWithIconInCenter) findViewById(R.id.img_btn_right);
				skipDone.setText((position == MAX_PAGES - 1) ? getString(R.string.general_done) : getString(R.string.general_skip));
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
		return R.layout.myoxy_tutorial_activity;
	}

	@Override
	protected void bindViewHolder() {
		super.bindViewHolder();
		pageIndicator = (ViewPagerCircleIndicator) viewHolder.get(R.id.vp_indicator);
	}

	@Override
	protected void initData() {
		super.initData();
		// A missing model extra falls back to the FIRST model's id.
		int model = getIntent().getExtras().getInt(TUTORIAL_OXY_MODEL, OxyModel.FIRST.id());

		int headerTitle;
		// Any model other than SECOND gets the first model's title through the default branch.
		switch (OxyModel.fromId(model)) {
			case SECOND:
				headerTitle = R.string.oxy_two_tutorial_title;
				break;
			case FIRST:
			default:
				headerTitle = R.string.oxy_first_tutorial_title;
				break;
		}
		PageHeader.PageHeaderBuilder header = PageHeaders.newPageHeader(Module.OXY, this, headerTitle)
									   .setTitleTextSize(17)
									   .setContainer(R.id.lay_header);

		// finish() does not tear the views down at once, so the pager position can still be read
		// after openMainAndFinish.
		header.hideLeftButton().setRightClickListener(view -> {
			openMainAndFinish();
			reportTutorialResult();
		});
		header.setTitle((String) null);
		header.setTitle(Html.fromHtml(getResources().getString(headerTitle)));
		// Starts as skip; onPageSelected swaps it to done on the last page.
		header.setRightButtonTextResourceId(R.string.general_skip);
		header.build();

		List<Fragment> pages = new ArrayList<>();

		switch (OxyModel.fromId(model)) {
			case SECOND:
				// create pages
				pages.add(OxyTutorialPageFragment.newInstance(0, R.string.oxy_two_tutorial_page1, -1, OxyModel.SECOND.id()));
				pages.add(OxyTutorialPageFragment.newInstance(1, R.string.oxy_two_tutorial_page2, R.drawable.ic_oxy_two_tutorial_page_2_second, OxyModel.SECOND.id()));
				pages.add(OxyTutorialPageFragment.newInstance(2, R.string.oxy_two_tutorial_page3, -1, OxyModel.SECOND.id()));
				break;
			case FIRST:
				// create pages
				pages.add(OxyTutorialPageFragment.newInstance(R.string.oxy_tutorial_page1, -1));
				pages.add(OxyTutorialPageFragment.newInstance(R.string.oxy_tutorial_page2, R.drawable.ic_oxy_tutorial_page_2));
				pages.add(OxyTutorialPageFragment.newInstance(R.string.oxy_tutorial_page3, -1));
				break;
		}

		// init main view pager adapter
		BaseV13ViewPagerAdapter adapter = new BaseV13ViewPagerAdapter(getFragmentManager(), pages);
		viewHolder.getViewPager(R.id.vp_main).setAdapter(adapter);
		pageIndicator.setViewPager(viewHolder.getViewPager(R.id.vp_main));

		pageIndicator.setIsWhite(true);
		// As on the precautions screen, the starting page gets no onPageSelected call, so dot 0 is
		// selected here.
		pageIndicator.selectPage(0);
		pageIndicator.setIsWhite(true);
	}
}

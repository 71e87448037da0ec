/*
 * The main ECG screen: a view pager of four pages with a circle indicator, plus a page header
 * whose info, share and validate buttons change per page and per share mode. In portrait, initData
 * builds the header from the listeners that setupListeners creates, so setupListeners must run
 * first. In landscape, only the real-time fragment is shown. Page changes, the back key, onResume
 * and bus flags (IdleFlag, ReadyFlag, EnabledFlag, date events) toggle header buttons and post
 * ActivatedFlag. Flags are received only between onStart and onStop. Selecting the measure page
 * starts the ECG manager's Bluetooth LE setup, and onStop shuts the manager down.
 */
package fr.sybenex.bewellconnect.myecg.activities;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;

import com.dralerio.utils.Utils;
import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.LocaleContextWrapper;
import fr.sybenex.bewellconnect.myecg.adapters.EcgPagerAdapter;
import fr.sybenex.bewellconnect.ecg.device.EcgManager;
import fr.sybenex.bewellconnect.myecg.data.flags.ActivatedFlag;
import fr.sybenex.bewellconnect.myecg.data.flags.ActiveFlag;
import fr.sybenex.bewellconnect.myecg.data.flags.ReadyFlag;
import fr.sybenex.bewellconnect.myecg.data.flags.IdleFlag;
import fr.sybenex.bewellconnect.myecg.data.flags.EnabledFlag;
import fr.sybenex.bewellconnect.myecg.fragments.EcgHistoryFragment;
import fr.sybenex.bewellconnect.myecg.fragments.EcgRealTimeFragment;
import fr.sybenex.bewellconnect.myoxy.info.PulseInfoActivity;
import fr.sybenex.bewellconnect.util.PageListenerInjector;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.ui.indicator.BaseModuleCircleIndicator;

import java.util.Date;

import static fr.sybenex.bewellconnect.dashboard.controllers.modules.Module.ECG;

public class EcgMainActivity extends BaseMenuActivity {

	/**
	 * Also used as the off-screen page limit, so every page stays alive while the pager is in use.
	 */
	private static final int NUMBER_OF_SCREENS = 4;

	private static final String REALTIME_FRAGMENT_TAG = "realtime";
	public static final String ECG_KEY_FRAGMENT_INDEX = "esg_f_index";

	/**
	 * The measure page. INDEX_MEASURE - 1 (page 1) is the page where share mode applies.
	 */
	private static final int INDEX_MEASURE = 2;

	private ViewPager viewPager;
	private BaseModuleCircleIndicator circleIndicator;
	private EcgManager ecgManager;
	private Date measurementDate;

	private EcgHistoryFragment historyFragment;

	private View extraButton;

	private View headerView;

	private View secondaryButton;

	private View shareButton;

	private boolean shareMode = false;
	private View.OnClickListener infoClickListener;
	private View.OnClickListener shareClickListener;
	private View.OnClickListener validateClickListener;

	/**
	 * Initializes the ECG manager against this activity, keeps the instance and starts Bluetooth
	 * LE. Called on entering the measure page and on each session reset.
	 */
	private void initEcgManager() {
		EcgManager.init(this);
		ecgManager = EcgManager.getEcgManager();
		ecgManager.initBle();
	}

	/**
	 * Header children are addressed by fixed index here and in the share listener, so the button
	 * order built in initData must not change. Leaving share mode shows children 3 and 5, hides 2
	 * and 4, and posts ActivatedFlag(false).
	 */
	private void exitShareMode() {
		// restore the header buttons hidden when share mode was entered
		PageHeaderLayout headerLayout = (PageHeaderLayout) findViewById(R.id.lay_header);
		headerLayout.getChildAt(3).setVisibility(View.VISIBLE);
		headerLayout.getChildAt(5).setVisibility(View.VISIBLE);

		headerLayout.getChildAt(2).setVisibility(View.GONE);
		headerLayout.getChildAt(4).setVisibility(View.GONE);
		shareMode = false;
		BusProvider.getBus().post(new ActivatedFlag(false));
	}

	/**
	 * Caches the history fragment the first time it is found by tag. It stays null until that
	 * fragment exists.
	 */
	private void findHistoryFragment() {
		if (historyFragment == null) {
			historyFragment = (EcgHistoryFragment) getFragmentManager()
					.findFragmentByTag(EcgHistoryFragment.TAG);
		}
	}

	private void showRealtimeFragment() {
		replaceFragment(EcgRealTimeFragment.newInstance(true), R.id.lay_fragment_container, REALTIME_FRAGMENT_TAG);
	}

	private void openPulseInfo() {
		Intent intent = new Intent(this, PulseInfoActivity.class);
		intent.putExtra("MODULE_COLOR_KEY", ECG);
		startActivity(intent);
	}

	private void setIndicatorVisibility(int visibility) {
		viewHolder.get(R.id.vp_custom).setVisibility(visibility);
	}

	private void setHeaderVisibility(int visibility) {
		headerView.setVisibility(visibility);
	}

	@Override
	protected void bindViewHolder() {
		super.bindViewHolder();
		viewPager = viewHolder.getViewPager(R.id.vp_main);
		EcgPagerAdapter adapter = new EcgPagerAdapter(getFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(NUMBER_OF_SCREENS);
		circleIndicator = (BaseModuleCircleIndicator) viewHolder.get(R.id.vp_custom);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.myecg_main_activity;
	}

	@Override
	protected boolean isFooterEnabled() {
		return true;
	}

	@Override
	protected void initData() {
		super.initData();
		headerView = findViewById(R.id.lay_header);
		// Landscape shows only the real-time fragment in the container and builds no header or
		// indicator.
		if (Utils.isActivityInLandscape(this)) {
			showRealtimeFragment();
		} else {
			// Portrait removes any real-time fragment left over from landscape.
			Fragment realtimeFragment = getFragmentManager().findFragmentByTag(REALTIME_FRAGMENT_TAG);
			if (realtimeFragment != null) {
				getFragmentManager().beginTransaction().remove(realtimeFragment).commit();
			}
			PageHeaders.newPageHeaderWithCurrentProfile(ECG, this)
					.addExtraButton(R.drawable.ic_info_pivot, infoClickListener)
					.addExtraButton(R.drawable.ic_share, shareClickListener)
					.addExtraButton(R.drawable.ic_top_bar_validate, validateClickListener)
					.build();

			PageHeaderLayout headerLayout = (PageHeaderLayout) findViewById(R.id.lay_header);
			// Picks buttons by position from the end of the header, assuming the three extra
			// buttons just added sit before one last child: secondary is count-4, share is
			// count-3, extra is count-2.
			secondaryButton = headerLayout.getChildAt(headerLayout.getChildCount() - 4);
			shareButton = headerLayout.getChildAt(headerLayout.getChildCount() - 3);
			extraButton = headerLayout.getChildAt(headerLayout.getChildCount() - 2);
			headerView = findViewById(R.id.lay_header);

			// Page 2 (the measure page) is selected at startup.
			circleIndicator.setViewPager(viewPager);
			circleIndicator.checkItem(INDEX_MEASURE);
		}
	}

	@Override
	protected void setupListeners() {
		super.setupListeners();
		// The fourth indicator item closes the activity instead of switching page.
		circleIndicator.getChildView(3).setOnClickListener(view -> finish());

		infoClickListener = view -> openPulseInfo();

		validateClickListener = view -> BusProvider.getBus().post(new ActiveFlag());

		// Entering share mode hides header children 2, 3 and 5 and posts ActivatedFlag(true).
		// exitShareMode undoes this.
		shareClickListener = view -> {
			// hide the regular header buttons while sharing
			PageHeaderLayout headerLayout = (PageHeaderLayout) findViewById(R.id.lay_header);
			headerLayout.getChildAt(2).setVisibility(View.GONE);
			headerLayout.getChildAt(3).setVisibility(View.GONE);
			headerLayout.getChildAt(5).setVisibility(View.GONE);

			shareMode = true;
			BusProvider.getBus().post(new ActivatedFlag(true));
		};

		PageListenerInjector.injectListener(viewPager, new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				//do nothing
			}

			@Override
			public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
				//do nothing
			}

			@Override
			public void onPageSelected(final int position) {
				// The secondary button is visible only on pages 0 and 2. The share button can
				// appear only on page 1, and the extra button is hidden on every page change.
				secondaryButton.setVisibility(position == 0 || position == INDEX_MEASURE ? View.VISIBLE : View.GONE);
				updateShareButtons(position == INDEX_MEASURE - 1);
				extraButton.setVisibility(View.GONE);

				if (position == INDEX_MEASURE - 1) {
					// On page 1, subscribers are told share mode is inactive.
					BusProvider.getBus().post(new ActivatedFlag(false));
				}

				circleIndicator.checkItem(position);

				// Reaching page 2 re-runs the ECG manager setup each time.
				if (position == INDEX_MEASURE) {
					initEcgManager();
				}
			}
		});
	}

	public Date getMeasurementDate() {
		return measurementDate;
	}

	/**
	 * Moves the indicator to page 1 and tears down the current ECG session.
	 */
	public void showRealtimePage() {
		circleIndicator.checkItem(INDEX_MEASURE - 1);
		resetEcgSession();
	}

	/**
	 * Removes the real-time and assign-result fragments if present, re-initializes the manager,
	 * and disconnects any connected device so a new measurement starts fresh.
	 */
	public void resetEcgSession() {
		Fragment realTimeFragment = getFragmentManager().findFragmentByTag("Ecgrealtime");
		if (realTimeFragment != null) {
			getFragmentManager()
					.beginTransaction()
					.remove(realTimeFragment)
					.commit();
		}

		Fragment assignFrag = getFragmentManager()
				.findFragmentByTag("EcgAssignResultFragment");
		if (assignFrag != null) {
			getFragmentManager()
					.beginTransaction()
					.remove(assignFrag)
					.commit();
		}

		initEcgManager();
		if (ecgManager.getEcgDevice() != null) {
			ecgManager.getEcgDevice().disconnect();
		}
	}

	public void setMeasurementDate(Date measurementDate) {
		this.measurementDate = measurementDate;
	}

	/**
	 * An IdleFlag makes header child 4 visible.
	 */
	@Subscribe
	public void ecgMeasurementSelected(IdleFlag flag) {
		PageHeaderLayout headerLayout = (PageHeaderLayout) findViewById(R.id.lay_header);
		headerLayout.getChildAt(4).setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// In share mode on page 1, back leaves share mode instead of leaving the screen.
		if (shareMode
				&& viewPager.getCurrentItem() == INDEX_MEASURE - 1) {
			exitShareMode();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LocaleContextWrapper.resetLanguageBUG(getBaseContext());
		// Landscape hides the indicator and header, and portrait shows them again. The locale is
		// reset first.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideViews();
		} else {
			showViews();
		}
	}

	private void hideViews() {
		setIndicatorVisibility(View.GONE);
		setHeaderVisibility(View.GONE);
	}

	private void showViews() {
		setIndicatorVisibility(View.VISIBLE);
		setHeaderVisibility(View.VISIBLE);
	}

	/**
	 * A ReadyFlag hides both the share and extra buttons.
	 */
	@Subscribe
	public void onManageShareButtons(ReadyFlag flag) {
		shareButton.setVisibility(View.GONE);
		extraButton.setVisibility(View.GONE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent == null) {
			return;
		}
		// The index extra defaults to -1, which means no page was requested and leaves the pager
		// as it is.
		int itemPosition = intent.getIntExtra(ECG_KEY_FRAGMENT_INDEX, -1);
		if (itemPosition == -1 ) {
			return;
		}
		circleIndicator.checkItem(itemPosition);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen in share mode on page 1 drops share mode, so the header is back
		// to normal.
		if (shareMode
				&& viewPager.getCurrentItem() == INDEX_MEASURE - 1) {
			exitShareMode();
		}
	}

	@Subscribe
	public void onShowShareButton(EnabledFlag flag) {
		updateShareButtons(flag.getEnabled());
	}

	/**
	 * The share button shows only when the caller allows it and the history fragment exists, is
	 * visible, shows its list and cannot already close share mode. Otherwise the button is hidden.
	 */
	private void updateShareButtons(boolean show) {
		findHistoryFragment();
		shareButton.setVisibility(show
				&& historyFragment != null
				&& historyFragment.isVisible()
				&& historyFragment.isListVisible()
				&& !historyFragment.canCloseShareMode()
				? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop limits the @Subscribe handlers to the
		// started state.
		BusProvider.getBus().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		BusProvider.getBus().unregister(this);
		// The manager exists only once the measure page was reached or a session was reset.
		if (ecgManager != null) {
			ecgManager.onDestroy();
		}
	}

	@Subscribe
	public void setDateSwitcherDate(Events.SetDateSwitcherEvent event) {
		// A null date is ignored, so the last known measurement date is kept.
		if (event.date != null) {
			measurementDate = event.date;
		}
	}
}

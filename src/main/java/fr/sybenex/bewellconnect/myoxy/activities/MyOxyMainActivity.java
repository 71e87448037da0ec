/*
 * Drives the Oxy module's main screen: a ViewPager filled by OxyPagerAdapter and kept in step with
 * a circle indicator, where page MAIN_POS (1) is cast to the history fragment and page MAIN_POS +
 * 1 (2) to the measurement fragment. initData resolves the current profile, builds the header with
 * add and share buttons, wires the pager to the indicator and posts a graph request on the bus;
 * handleDashboardIntent may then move the selection. Page changes toggle the header buttons and
 * the orientation lock. Results from the manual data screen, the profile chooser or a history
 * redirect all end in reloadGraphs, which sets the history date, reselects MAIN_POS and requests
 * the graphs again.
 */
package fr.sybenex.bewellconnect.myoxy.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;

import com.dralerio.utils.IntentUtil;
import com.dralerio.utils.Logs;
import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.myoxy.adapters.OxyPagerAdapter;
import fr.sybenex.bewellconnect.myoxy.addmanualdata.MyOxyAddManualDataActivity;
import fr.sybenex.bewellconnect.myoxy.fragments.MyOxyHistoryFragment;
import fr.sybenex.bewellconnect.myoxy.fragments.OxyMeasurementFragment;
import fr.sybenex.bewellconnect.profile.activities.ProfileChooserActivity;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.share.activities.ShareActivity;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.ui.indicator.BaseModuleCircleIndicator;

import java.util.Date;

/**
 * Oxy module main activity
 */
public class MyOxyMainActivity extends BaseMenuActivity {

	private static final String TAG    = MyOxyMainActivity.class.getSimpleName();
	/**
	 * Request code for MyOxyAddManualDataActivity; onActivityResult reloads the graphs for it only
	 * when the result is RESULT_OK.
	 */
	private static final int    REQ_CODE_MANUAL_DATA = 100;

	public static final String SHOW_HISTORY_FRAGMENT_KEY = "SHOW_HISTORY_FRAGMENT_KEY";
	public static final String SHOW_ADD_MANUAL_DATA_FRAGMENT_KEY = "SHOW_ADD_DATA";
	/**
	 * Extra holding an int page index for onNewIntent; -1, the default when the extra is absent,
	 * means no index was given.
	 */
	public static final String SHOW_SUMMARY_FRAGMENT_KEY = "f_index";
	/**
	 * Request code that onActivityResult treats as a redirect: the graphs are reloaded with the
	 * current date whatever the result code.
	 */
	public static final int    REQ_SHOULD_REDIRECT_TO_HISTORY = 309;

	public static final int SUMMARY_INDEX = 0;
	/**
	 * Pager position of the fragment cast to MyOxyHistoryFragment; MAIN_POS + 1 is cast to
	 * OxyMeasurementFragment throughout this class.
	 */
	public static final int MAIN_POS      = 1;

	private ViewPager pagerMain;
	private String    profileId;
	private OxyPagerAdapter pagerAdapter;
	private BaseModuleCircleIndicator indicator;
	private View.OnClickListener addClickListener;
	private View.OnClickListener shareClickListener;
	private View addButtonView;
	private View shareButtonView;
	/**
	 * Date taken from the last manual-data or profile-chooser result, or the current time when
	 * that result carried no Date.
	 */
	private Date lastManualDate;

	/**
	 * Selects MAIN_POS when the launching intent carries OPEN_FROM_DASHBOARD = true; with no
	 * intent, or with the flag absent, the current selection stays.
	 */
	private void handleDashboardIntent() {

		Intent intent = getIntent();

		if (intent == null) {
			return;
		}

		boolean openFromMainDashboard = intent.getBooleanExtra("OPEN_FROM_DASHBOARD", false);

		if (openFromMainDashboard) {
			indicator.checkItem(MAIN_POS);
		}
	}

	/**
	 * Points the history fragment at the given date before the graph request is posted, and resets
	 * its picker only after the request. Each fragment step is skipped if the adapter returns null
	 * for MAIN_POS.
	 */
	private void reloadGraphs(Date lastManualDate) {
		// set the fragment to the middle
		MyOxyHistoryFragment historyFragment = (MyOxyHistoryFragment) pagerAdapter.getItem(MAIN_POS);
		if (historyFragment != null) {
			historyFragment.setDate(lastManualDate);
		}
		indicator.checkItem(MAIN_POS);
		BusProvider.getBus().post(new Events.GraphRequestEvent(profileId, false));
		if (historyFragment != null) {
			historyFragment.resetPicker();
		}
	}

	public static void restart(final Activity activity) {
		final Intent intentToRestart = new Intent(activity, MyOxyMainActivity.class);
		// CLEAR_TOP together with SINGLE_TOP reuses an existing instance in the task and drops the
		// activities above it, so the intent arrives through onNewIntent instead of creating a
		// second copy.
		intentToRestart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intentToRestart);
	}

	@Override
	protected void setupListeners() {

		super.setupListeners();

		// listener when swipe
		pagerMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(final int position) {

				indicator.checkItem(position);

				// Example: position 2 (MAIN_POS + 1) shows the add button and hides share;
				// positions 0 and 1 do the reverse.
				addButtonView.setVisibility(position == MAIN_POS+1 ? View.VISIBLE : View.GONE);
				shareButtonView.setVisibility(position == MAIN_POS+1 ? View.GONE : View.VISIBLE);

				// Only the MAIN_POS page may rotate; every other page is locked to portrait.
				if (position != MAIN_POS) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					Logs.d(MyOxyMainActivity.this.getClass().getSimpleName(), "###@ onPageSelected() SCREEN_ORIENTATION_PORTRAIT " +  MyOxyMainActivity.this.hashCode() );
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					Logs.d(MyOxyMainActivity.this.getClass().getSimpleName(), "###@ onPageSelected() SCREEN_ORIENTATION_UNSPECIFIED " +  MyOxyMainActivity.this.hashCode() );
				}
			}

			@Override
			public void onPageScrollStateChanged(int stage) {
			}
		});

		pagerMain.setOffscreenPageLimit(10);

		// Tapping the indicator's child view at index 3 opens HomeActivity instead of changing the
		// page.
		indicator.getChildView(3).setOnClickListener(view -> HomeActivity.open(MyOxyMainActivity.this));

		addClickListener = view -> {

			startActivityForResultWithData(MyOxyAddManualDataActivity.class, REQ_CODE_MANUAL_DATA);

			// After launching the manual data screen, the measurement fragment is unregistered
			// from the bus while it is attached, so it receives no bus events during the manual
			// entry.
			OxyMeasurementFragment fragment = (OxyMeasurementFragment) pagerAdapter.getItem(MAIN_POS + 1);
			if (fragment != null && fragment.isAdded()) {
				BusProvider.getBus().unregister(fragment);
			}
		};

		shareClickListener = view -> ShareActivity.show(MyOxyMainActivity.this, null);
	}

	@Override
	protected boolean isFooterEnabled() {
		return true;
	}

	/**
	 * Otto calls this for each DisplayMeasurementFragment event while this activity is registered
	 * on the bus; it moves the indicator and then the pager to event.fragmentIndex, skipping the
	 * pager if the view holder has none.
	 */
	@Subscribe
	public void displayFragment(Events.DisplayMeasurementFragment event) {
		if (event != null) {

			indicator.checkItem(event.fragmentIndex);

			if (viewHolder.getViewPager(R.id.vp_main) != null) {
				viewHolder.getViewPager(R.id.vp_main).setCurrentItem(event.fragmentIndex);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Every result is first forwarded to the measurement fragment at MAIN_POS + 1; a page of
		// another type there is only logged.
		try {
			OxyMeasurementFragment measurementFragment = (OxyMeasurementFragment) pagerAdapter.getItem(MAIN_POS + 1);
			measurementFragment.onActivityResult(requestCode, resultCode, intent);
		} catch (ClassCastException e) {
			Logs.e(TAG, "onActivityResult()", e);
		}

		Date modifiedDate = null;

		// && binds tighter than ||, so a ProfileChooserActivity result enters this branch whatever
		// its result code, while a manual-data result needs RESULT_OK.
		if (resultCode == RESULT_OK && requestCode == REQ_CODE_MANUAL_DATA || requestCode == ProfileChooserActivity.REQ_CODE) {

			// With no Date in the result, the measurement views are cleared and the current time
			// is used; otherwise the returned Date becomes both the reload date and
			// lastManualDate.
			if (intent == null || IntentUtil.getData(intent, Date.class) == null) {
				OxyMeasurementFragment measurementFragment = (OxyMeasurementFragment) pagerAdapter.getItem(MAIN_POS + 1);
				measurementFragment.resetMeasurementViews();
				modifiedDate = new Date();
			} else {
				modifiedDate = IntentUtil.getData(intent, Date.class);
			}

			lastManualDate = modifiedDate;
		} else if (requestCode == REQ_SHOULD_REDIRECT_TO_HISTORY) {
			modifiedDate = new Date();
		} else {
			// do nothing
			return;
		}

		// Reached only from the two branches above, each of which has set modifiedDate.
		reloadGraphs(modifiedDate);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the fragment tagged OxyMeasurementFragment, if the fragment manager still holds
		// one, after the base teardown has run.
		final Fragment measurementFragment = getFragmentManager().findFragmentByTag("OxyMeasurementFragment");
		if (measurementFragment != null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.detach(measurementFragment);
			transaction.commit();
		}
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		// The checks run in priority order: the history flag wins over the add-data flag, which
		// wins over an explicit index. An intent with none of them, such as the one built by
		// restart, selects MAIN_POS.
		boolean restRedirect      = newIntent.getBooleanExtra(SHOW_HISTORY_FRAGMENT_KEY, false);
		boolean addManualData     = newIntent.getBooleanExtra(SHOW_ADD_MANUAL_DATA_FRAGMENT_KEY, false);
		int     fragmentIndexToShow = newIntent.getIntExtra(SHOW_SUMMARY_FRAGMENT_KEY, -1);

		if (restRedirect) {
			indicator.checkItem(MAIN_POS + 1);
		} else if (addManualData) {
			startActivityForResultWithData(MyOxyAddManualDataActivity.class, REQ_CODE_MANUAL_DATA);
		} else if (fragmentIndexToShow != -1) {
			indicator.checkItem(fragmentIndexToShow);
		} else {
			indicator.checkItem(MAIN_POS);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		addClickListener = null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.myoxy_activity_main_new;
	}

	@Override
	protected void bindViewHolder() {
		super.bindViewHolder();

		pagerMain =   (ViewPager)      viewHolder.get(R.id.vp_main);
		indicator = (BaseModuleCircleIndicator) viewHolder.get(R.id.vp_custom);
	}

	@Override
	protected void initData() {
		super.initData();

		// load data from database
		if (Dao.profile().getCurrentProfile() != null) {
			// profileId stays null when no profile is current, and the initial graph request below
			// is then not posted.
			profileId = Dao.profile().getCurrentProfile().getId();
		}

		PageHeaders.newPageHeaderWithCurrentProfile(Module.OXY, this)
				   .addExtraButton(R.drawable.ic_add_white_24dp, addClickListener)
				   .addExtraButton(R.drawable.ic_share, shareClickListener)
				   .build();

		PageHeaderLayout headerLayout = (PageHeaderLayout) findViewById(R.id.lay_header);

		// The two header children just before the last one are taken as the add and share buttons,
		// in that order, so onPageSelected can switch their visibility.
		addButtonView = headerLayout.getChildAt(headerLayout.getChildCount() - 3);
		shareButtonView = headerLayout.getChildAt(headerLayout.getChildCount() - 2);

		// 1.create pager adapter
		pagerAdapter = new OxyPagerAdapter(getFragmentManager());
		pagerMain.setAdapter(pagerAdapter);
		pagerMain.setOffscreenPageLimit(2);

		// 2.link to indicator
		indicator.setViewPager(pagerMain);
		// Opens on page 2. handleDashboardIntent below may then move to MAIN_POS.
		indicator.checkItem(MAIN_POS + 1);

		// 3.request data for graphs
		if (profileId != null) {
		    BusProvider.getBus().post(new Events.GraphRequestEvent(profileId));
		}

		handleDashboardIntent();

		// The screen starts locked to portrait; only selecting MAIN_POS later lifts the lock in
		// onPageSelected.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Logs.d(MyOxyMainActivity.class.getSimpleName(), "###@ onCreateFinished() SCREEN_ORIENTATION_PORTRAIT " + hashCode());
	}
}

/*
 * Runs the TERMO module's main screen: a view pager fed by TermoSummaryPagerAdapter, a circle
 * indicator bound to it, and a page header with add, info and share buttons. initData registers
 * the activity on the event bus and builds the header. It then finds the three extra buttons by
 * their position from the end of the header layout, so those lookups only work after the header is
 * built. Page 2 holds the measure fragment and is shown first unless the launching intent asks for
 * history. On each page change, the header buttons are shown or hidden. Results from the
 * manual-entry screen post refresh events on the bus and switch to page 1.
 */
package fr.sybenex.bewellconnect.mythermo.activities;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dralerio.utils.IntentUtil;
import com.dralerio.utils.Logs;
import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.zbase.views.CustomViewPager;
import fr.sybenex.bewellconnect.mythermo.adapters.TermoSummaryPagerAdapter;
import fr.sybenex.bewellconnect.mythermo.addmanualdata.TermoAddManualDataActivity;
import fr.sybenex.bewellconnect.mythermo.fragments.Mode;
import fr.sybenex.bewellconnect.mythermo.fragments.TermoMeasureFragment;
import fr.sybenex.bewellconnect.mythermo.info.MyThermoInfoActivity;
import fr.sybenex.bewellconnect.util.PageListenerInjector;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.share.activities.ShareActivity;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.ui.indicator.BaseModuleCircleIndicator;

import java.util.Date;

public class TermoMainActivity extends BaseMenuActivity {

  /**
   * Boolean extra read in onNewIntent; when true, the manual-data screen opens before any page
   * index in the same intent is applied.
   */
  public static final String ADD_DATA_FRAGMENT_INDEX = "ADD_DATA_FRAGMENT_INDEX";
  /**
   * Request code for the manual-data screen; an OK result carrying it posts a refresh with the
   * returned date and selects page 1.
   */
  public static final int ADD_MANUAL_CODE = 308;
  /**
   * Request code handled in onActivityResult whatever the result code: it posts a refresh dated
   * now and selects page 1.
   */
  public static final int REQ_SHOULD_REDIRECT_TO_HISTORY = 309;
  /**
   * Int extra read in onNewIntent; when it is absent the default -1 leaves the current page
   * unchanged.
   */
  public static final String KEY_FRAGMENT_INDEX = "f_index";
  /**
   * Page selected when the intent says the screen was opened from the dashboard; onActivityResult
   * uses the literal 1 for the same page.
   */
  private static final int HISTORY_FRAGMENT_INDEX = 1;

  private static final String TAG = TermoMainActivity.class.getSimpleName();
  private BaseModuleCircleIndicator indicator;
  private CustomViewPager viewPager;
  private View.OnClickListener infoClickListener;
  private View.OnClickListener addClickListener;
  private View.OnClickListener shareClickListener;
  private TermoSummaryPagerAdapter pagerAdapter;

  /**
   * Written only by onPageSelected, so it holds 0 until the pager reports a selection.
   */
  private int currentPage;
  /**
   * Set in initData from the header's children, and toggled on every page change.
   */
  private View addButton;
  private View shareButton;
  private View infoButton;

  /**
   * Check current index
   */
  private void selectHistoryIfFromDashboard() {
    // Only the OPEN_FROM_DASHBOARD extra matters; without it, the page 2 chosen in initData stays
    // selected.
    Intent intent = getIntent();
    if (intent == null) {
      return;
    }
    final boolean openFromExtras = intent.getBooleanExtra("OPEN_FROM_DASHBOARD", false);
    if (openFromExtras) {
      indicator.checkItem(HISTORY_FRAGMENT_INDEX);
    }
  }

  /**
   * Open manual data activity
   */
  private void openAddManualData() {
    Intent intent = new Intent(this, TermoAddManualDataActivity.class);
    // Marks the entry as manual so the next screen knows how it was opened.
    IntentUtil.addData(intent, Mode.MANUAL);
    startActivityForResult(intent, ADD_MANUAL_CODE);

    // Index 2 is the measure page; it is unregistered from the bus while the manual screen is in
    // front, but only if it is attached to the activity.
    TermoMeasureFragment
        measureFragment =
        (TermoMeasureFragment) pagerAdapter.getItem(2);
    if (measureFragment != null && measureFragment.isAdded()) {
      BusProvider.getBus().unregister(measureFragment);
    }
  }

  /**
   * Handle intent - change index
   */
  private void handleFragmentIntent(Intent data) {
    if (data == null) {
      return;
    }
    // The ch_f_index flag switches to page 1 and asks the bus for fresh data for the current
    // profile.
    if (data.getBooleanExtra("ch_f_index", false)) {
      indicator.checkItem(1);
      BusProvider.getBus().post(new Events.RequestEvent(Dao.profile().getCurrentProfile().getId()));
    }
  }

  @Override
  protected void setupListeners() {
    super.setupListeners();

    // Indicator child 3 is not a pager page; tapping it returns to the home screen instead of
    // changing pages.
    indicator.getChildView(3).setOnClickListener(v -> HomeActivity.open(this));

    // initData hands these listener fields to the header builder, so they are non-null there only
    // if setupListeners has already run.
    addClickListener = v -> openAddManualData();
    infoClickListener = view -> startActivity(new Intent(TermoMainActivity.this, MyThermoInfoActivity.class));
    shareClickListener = view -> ShareActivity.show(TermoMainActivity.this, null);
    PageListenerInjector.injectListener(viewPager, new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageSelected(int position) {
        // Example: position 2 shows add and hides info and share, position 0 shows info and share,
        // and position 1 shows share only.
        addButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
        infoButton.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(position != 2 ? View.VISIBLE : View.GONE);
        infoButton.setPadding(0, 0, AppUtils.dpToPx(40), 0);
        currentPage = position;
      }
    });
  }

  @Override
  protected boolean isFooterEnabled() {
    return true;
  }

  public int getCurrentPage() {
    return currentPage;
  }

  @Override
  public void finish() {
    // Every exit through finish reports RESULT_OK to the caller.
    setResult(RESULT_OK);
    super.finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A manual entry that succeeded refreshes the current profile's data around the date returned
    // by the entry screen.
    if (resultCode == RESULT_OK && requestCode == ADD_MANUAL_CODE) {
      Date addedDate = IntentUtil.getData(data, Date.class);
      BusProvider.getBus().post(new Events.RefreshRequestEvent(Dao.profile().getCurrentProfile().getId(), true,
          addedDate));
    } else if (requestCode == REQ_SHOULD_REDIRECT_TO_HISTORY) {
      // The refresh is dated now because this request brings no date back.
      BusProvider.getBus().post(new Events.RefreshRequestEvent(Dao.profile().getCurrentProfile().getId(), true,
          new Date()));
    } else {
      // Any other result: check the page-change flag, then forward the result to the measure
      // fragment at index 2; a wrong fragment type is only logged, and the early return skips the
      // page switch below.
      handleFragmentIntent(data);
      try {
        ((TermoMeasureFragment) pagerAdapter.getItem(2))
            .onActivityResult(requestCode, resultCode, data);
      } catch (ClassCastException ex) {
        Logs.e(TAG, "onActivityResult()", ex);
      }
      return;
    }
    // Only the first two branches reach this point, and both end on page 1.
    indicator.checkItem(1);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the register call in initData.
    BusProvider.getBus().unregister(this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent == null) {
      return;
    }

    if (intent.getBooleanExtra(ADD_DATA_FRAGMENT_INDEX, false)) {
      openAddManualData();
    }

    // A page index is applied even after the manual screen was opened for the same intent.
    int fragmentIndex = intent.getIntExtra(KEY_FRAGMENT_INDEX, -1);
    if (fragmentIndex == -1) {
      return;
    }

    indicator.checkItem(fragmentIndex);
  }

  /**************************************************************************************************
   * :: Overridden methods
   *************************************************************************************************/
  @Override
  protected int getLayoutId() {
    return R.layout.mythermo_activity_main;
  }

  @Override
  protected void bindViewHolder() {
    super.bindViewHolder();
    viewPager = (CustomViewPager) viewHolder.get(R.id.viewPager);
    indicator = (BaseModuleCircleIndicator) viewHolder.get(R.id.vp_custom);
  }

  @Override
  protected void initData() {
    super.initData();
    BusProvider.getBus().register(TermoMainActivity.this);

    // Page Header
    PageHeaders.newPageHeaderWithCurrentProfile(Module.TERMO, this)
        .addExtraButton(R.drawable.ic_add_white_24dp, addClickListener)
        .addExtraButton(R.drawable.ic_info_pivot, infoClickListener)
        .addExtraButton(R.drawable.ic_share, shareClickListener)
        .build();

    // Header children are counted from the end: fourth-from-last is add, then info, then share, in
    // the order addExtraButton added them; the last child is not used here.
    PageHeaderLayout headerLayout = (PageHeaderLayout) findViewById(R.id.lay_header);
    addButton = headerLayout.getChildAt(headerLayout.getChildCount() - 4);
    infoButton = headerLayout.getChildAt(headerLayout.getChildCount() - 3);
    shareButton = headerLayout.getChildAt(headerLayout.getChildCount() - 2);

    // Keeps two pages on each side of the current one alive, so the measure fragment at index 2 is
    // kept while page 0 is shown.
    viewPager.setOffscreenPageLimit(2);
    pagerAdapter = new TermoSummaryPagerAdapter(getFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    indicator.setViewPager(viewPager);
    // The measure page is the default start page.
    indicator.checkItem(2);

    // Runs after the pager and indicator are linked, so a dashboard launch can override the
    // default page 2.
    selectHistoryIfFromDashboard();
  }
}

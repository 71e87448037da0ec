/*
 * Main screen of the baby scale module: a ViewPager of summary pages kept in step with a circle
 * indicator, and a header add button. The add button opens BabyScaleEnterDataActivity for a
 * result. When that result comes back, requestEvents posts a fresh Events.RequestEvent on the
 * shared Otto bus, optionally for one day and switched to the weight chart. The activity registers
 * on the bus in initData and unregisters in onStop, and in between it receives
 * DisplayMeasurementFragment events that move the pager. Page 1 is the history fragment and page 2
 * is the measurement fragment, as the casts below show.
 */
package fr.sybenex.bewellconnect.mybabyscale.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.babyscale.adapter.BabyScaleSummaryPagerAdapter;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mybabyscale.fragments.BabyScaleHistoryFragment;
import fr.sybenex.bewellconnect.mybabyscale.fragments.BabyScaleMeasureFragment;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;
import fr.sybenex.bewellconnect.zbase.ui.indicator.BaseModuleCircleIndicator;

import java.util.Date;

/**
 * Implements the tensio module's BusProvider interface so that fragments can reach the same shared
 * bus through getBus.
 */
public class BabyScaleMainActivity extends BaseMenuActivity implements fr.sybenex.bewellconnect.mytensio.fragments.BusProvider {

    /**
     * Intent extra read in initData to pick the indicator item shown first, with 0 as the default.
     */
    public static final String BABY_SCALE_FRAGMENT_INDEX = "BABY_SCALE_FRAGMENT_INDEX";
    public final static String BSCALE_MEASUREMENT_KEY = "BSCALE_MEASUREMENT_KEY";
    public static final String BSCALE_HISTORY_KEY = "BSCALE_HISTORY_KEY";
    public static final String BSCALE_SUMMARY_INDEX = "BSCALE_SUMMARY_INDEX";

    /**
     * Request code for the manual-entry screen; onActivityResult acts only on results that carry
     * it.
     */
    public static final int ADD_MANUAL_DATA_RC = 501;

    /**
     * Pager index of the measurement page, the only page on which the header add button is
     * visible.
     */
    private static final int INDEX_ADD_BUTTON = 2;
    /**
     * Page selected when the screen opens; it is the same index as the measurement page.
     */
    private static final int CURRENT_PAGE = 2;
    /**
     * Index of the indicator child that closes this screen instead of selecting a page.
     */
    private final static int SHELF_INDEX = 3;

    private ViewPager viewPager;
    private BaseModuleCircleIndicator circleIndicator;
    private BabyScaleSummaryPagerAdapter pagerAdapter;

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // The shelf view is an indicator child rather than a page, so tapping it finishes the
        // activity.
        View shelfView = circleIndicator.getChildView(SHELF_INDEX);
        shelfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Assigned here and later handed to the page header in initData as its extra button's
        // click listener.
        addButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResultWithData(BabyScaleEnterDataActivity.class, ADD_MANUAL_DATA_RC);
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator on the same item as the pager, whether the page changed by
                // swipe or by code.
                circleIndicator.checkItem(position);
                if (position == INDEX_ADD_BUTTON) {
                    // addButtonView is only found in portrait (see initData), so it can be null
                    // here.
                    if (addButtonView != null) {
                        addButtonView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (addButtonView != null) {
                        addButtonView.setVisibility(View.GONE);
                    }
                    // Resets the measurement view once its page is left
                    BabyScaleMeasureFragment fragment = (BabyScaleMeasureFragment) pagerAdapter.getItem(INDEX_ADD_BUTTON);
                    fragment.resetMeasurementView();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    /**
     * Listener for the header add button; it stays null until setupListeners runs.
     */
    private View.OnClickListener addButtonListener;
    /**
     * The header's add button view; it is null in landscape because the header is only built in
     * portrait.
     */
    private View addButtonView;

    /**
     * Requests the measurement events of the current profile again.
     *
     * @param changeDate    day to request, or null to leave the requested range unset
     * @param addWeightData if true, the history graph switches to the weight chart
     */
    public void requestEvents(Date changeDate, boolean addWeightData) {
        // Only the indicator is switched to item 1; the pager's current page is not changed here.
        circleIndicator.checkItem(1);
        Events.RequestEvent requestEvent = new Events.RequestEvent(
                Dao.profile().getCurrentProfile().getId(), 1);

        if (changeDate != null) {
            // With a date, the request covers that single day, from its start to its end, with a
            // DAY reference.
            requestEvent.from = DateUtils2.getStartOfCurrentDay(changeDate);
            requestEvent.to = DateUtils2.getEndOfDay(changeDate);
            requestEvent.reference = DateSwitcherReference.DAY;

            // The history fragment's current graph mode and measurement type are copied into the
            // request, so the refreshed data fits the view it is already showing.
            BabyScaleHistoryFragment historyFragment = (BabyScaleHistoryFragment) pagerAdapter.getItem(1);
            if (historyFragment != null) {
                requestEvent.setEvolutionGraphRequest(historyFragment.isEvolutionGraphShown());

                if (historyFragment.getMeasurementType() != null) {
                    requestEvent.setMeasurementType(historyFragment.getMeasurementType());
                }
            }
        }
        // addWeightData only switches the graph to the weight chart; the request built above is the
        // same either way.
        if (addWeightData) {
            BabyScaleHistoryFragment babyScaleHistoryFragment = (BabyScaleHistoryFragment) pagerAdapter.getItem(1);
            if (babyScaleHistoryFragment.getGraphFragment() != null) {
                babyScaleHistoryFragment.getGraphFragment().selectWeightType();
            }
        }
        // The request is posted on the shared bus; whoever subscribes to RequestEvent loads the
        // data.
        BusProvider.getBus().post(requestEvent);
    }

    @Subscribe
    public void displayFragment(Events.DisplayMeasurementFragment dispachEvent) {
        // A DisplayMeasurementFragment event moves both the indicator and the pager to its
        // fragmentIndex.
        if (dispachEvent != null) {
            circleIndicator.checkItem(dispachEvent.fragmentIndex);
            //page display contained by activity
            if (viewHolder.getViewPager(R.id.vp_main) != null) {
                viewHolder.getViewPager(R.id.vp_main).setCurrentItem(dispachEvent.fragmentIndex);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results from the manual-entry screen trigger a refresh. A change_date
        // extra requests that day, and an add_weight_value extra also switches the graph to
        // weight. For example, an intent with only add_weight_value leads to requestEvents(null,
        // true).
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADD_MANUAL_DATA_RC) {
                if (data.hasExtra("change_date")) {
                    Bundle bundleData = data.getExtras();
                    requestEvents((Date) bundleData.get("change_date"), data.hasExtra("add_weight_value"));
                }
                else if (data.hasExtra("add_weight_value")) {
                    requestEvents(null, true);
                } else {
                    requestEvents(null, false);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in initData, so bus events stop reaching this activity once
        // it is stopped.
        BusProvider.getBus().unregister(this);
    }

    /**
     * Hands out the same shared bus this activity registers on.
     */
    @Override
    public Bus getBus() {
        return BusProvider.getBus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mybabyscale_activity_main;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        viewPager = viewHolder.getViewPager(R.id.vp_main);
        // The adapter owns the pages; the casts in this class rely on its page order.
        pagerAdapter = new BabyScaleSummaryPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        circleIndicator = (BaseModuleCircleIndicator) viewHolder.get(R.id.vp_custom);
    }

    @Override
    protected void initData() {
        super.initData();
        // Registers for @Subscribe methods such as displayFragment; onStop unregisters.
        BusProvider.getBus().register(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            PageHeaders.newPageHeaderWithCurrentProfile(Module.BABYSCALE, this)
                    .addExtraButton(R.drawable.ic_add_white_24dp, addButtonListener)
                    .build();
            PageHeaderLayout headerLayout = (PageHeaderLayout) findViewById(R.id.lay_header);

            // The add button is taken to be the header's second-to-last child, so any change to
            // the header's children changes which view onPageSelected shows and hides.
            addButtonView = headerLayout.getChildAt(headerLayout.getChildCount() - 2);

            // The indicator is tied to the pager only in portrait.
            circleIndicator.setViewPager(viewPager);
            circleIndicator.checkItem(getIntent().getIntExtra(BABY_SCALE_FRAGMENT_INDEX, 0));
        }
        // Runs in every orientation after the portrait block, so the pager and the indicator both
        // end on page 2, whatever index was checked from the intent above.
        viewPager.setCurrentItem(CURRENT_PAGE);
        circleIndicator.checkItem(CURRENT_PAGE);
    }

}

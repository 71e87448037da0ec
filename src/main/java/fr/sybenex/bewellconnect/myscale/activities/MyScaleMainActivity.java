/*
 * Hosts the scale module's three-page ViewPager with its circle indicator, header buttons and a
 * shared event bus. bindViewHolder creates the pager and indicator. setupListeners builds the
 * click listeners and the page-change handling that use them. initData then builds the header with
 * those listeners, registers on the bus and selects the starting page, so the three must run in
 * that order. Page changes go through indicator.checkItem whether they come from the indicator, a
 * bus RequestEvent, a new intent or the manual-entry screen returning, and graph refreshes go out
 * as DisplayFixGraphFragment events on the same bus.
 */
package fr.sybenex.bewellconnect.myscale.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import com.dralerio.fragments.BaseFragment;
import com.dralerio.utils.Logs;
import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.history.adapter.MyScalePagerAdapter;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.mytensio.fragments.BusProvider;
import fr.sybenex.bewellconnect.share.activities.ShareActivity;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util.PageListenerInjector;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.ui.indicator.BaseModuleCircleIndicator;

import java.util.Date;

public class MyScaleMainActivity extends BaseMenuActivity implements BusProvider {
    public static final String TAG = "MyScaleMainActivity";
    /**
     * Request code that onActivityResult matches to recognise the return from the manual data
     * entry screen.
     */
    public static final int ADD_MANUAL_DATA_RC = 501;

    private static final int HISTORY_FRAGMENT_INDEX = 1;
    private static final int HISTORY_GRAPH_FRAGMENT_INDEX = 1;
    /**
     * Header buttons are picked out of the built header in initData, and onPageSelected toggles
     * their visibility by page position.
     */
    private View firstTwoPagesButton;
    private View firstPageButton;
    private View thirdPageButton;
    private BaseModuleCircleIndicator indicator;
    private ViewPager viewPager;
    private MyScalePagerAdapter pagerAdapter;
    private Bus eventBus;
    private View.OnClickListener shareClickListener;
    private View.OnClickListener infoClickListener;
    private View.OnClickListener addDataClickListener;

    public static final String KEY_FRAGMENT_INDEX = "frag_index";

    @Override
    protected void setupListeners() {
        super.setupListeners();
        addDataClickListener = v -> openAddManualData();
        shareClickListener = v -> ShareActivity.show(this, null);
        infoClickListener = v -> startActivity(new Intent(this, MyScaleInfoActivity.class));
        // Indicator child 3 is not a page but a shortcut that opens the home screen.
        indicator.getChildView(3).setOnClickListener(v -> HomeActivity.open(this));

        // Requires viewPager and indicator to be set already by bindViewHolder.
        PageListenerInjector.injectListener(viewPager, new ViewPager.OnPageChangeListener() {
            // The fragment last reported as selected, kept so it can be told when it loses
            // selection.
            private BaseFragment selectedFragment;

            @Override
            public void onPageSelected(int position) {
                // change button on page
                thirdPageButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                // Example: at position 1 the third-page button is hidden, the first-two-pages
                // button is shown and the first-page button is hidden; at position 2 only the
                // third-page button is visible.
                firstTwoPagesButton.setVisibility(position < 2 ? View.VISIBLE : View.GONE);
                firstPageButton.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

                Fragment f = pagerAdapter.getItem(position);
                if (f == null || !(f instanceof BaseFragment))
                    return;
                BaseFragment bf = (BaseFragment) f;
                // On the first selection there is no previous fragment, so nothing is notified and
                // the fragment is only recorded.
                if (selectedFragment != null) {
                    bf.onPageSelectedInViewPager();
                    selectedFragment.onPageSelectionLostInViewPager();
                }
                selectedFragment = bf;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    private void openAddManualData() {
        startActivityForResultWithData(MyScaleAddManualDataActivity.class,
                ADD_MANUAL_DATA_RC);
    }

    /**
     * Selects page 1 through the indicator, which moves the pager it is bound to.
     */
    public void showHistoryPage() {
        indicator.checkItem(HISTORY_FRAGMENT_INDEX);
    }

    @Subscribe
    public void displayFragment(Events.RequestEvent event) {
        if (event != null) {
            // Events with changePage false are ignored. Otherwise the requested page is selected
            // and a graph display event is posted, stamped with the current time when changeDate
            // is set.
            if (event.changePage) {
                indicator.checkItem(event.changePageIndex);
                Events.DisplayFixGraphFragment displayFragmentEvent = new Events.DisplayFixGraphFragment(0);
                if (event.changeDate != null) {
                    displayFragmentEvent.date = new Date();
                }
                fr.sybenex.bewellconnect.common.bus.BusProvider.getBus().post(displayFragmentEvent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_MANUAL_DATA_RC) {
                showHistoryPage();
                Events.DisplayFixGraphFragment event = new Events.DisplayFixGraphFragment(0);
                // When extras exist, the date comes from "change_date" if present and is left
                // unset otherwise; with no extras the current time is used.
                if (data.getExtras() != null) {
                    if (data.getExtras().containsKey("change_date"))
                        event.date = (Date) data.getExtras().get("change_date");
                }else{
                    event.date = new Date();
                }
                fr.sybenex.bewellconnect.common.bus.BusProvider.getBus().post(event);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when initData never ran, in which case there is nothing to unregister.
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null)
            return;

        // -1 marks a missing extra and leaves the current page unchanged.
        int idx = intent.getIntExtra(KEY_FRAGMENT_INDEX, -1);
        if (idx == -1)
            return;

        indicator.checkItem(idx);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.myscale_activity_main;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        viewPager = viewHolder.getViewPager(R.id.viewPager);
        pagerAdapter = new MyScalePagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps pages up to two positions away from the current one alive, so positions 0 to 2
        // stay attached while swiping among them.
        viewPager.setOffscreenPageLimit(2);
        indicator = (BaseModuleCircleIndicator) viewHolder.get(R.id.vp_custom);
    }

    @Override
    protected void initData() {
        super.initData();
        eventBus = fr.sybenex.bewellconnect.common.bus.BusProvider.getBus();
        // Registering enables the @Subscribe handler displayFragment, and onDestroy undoes it.
        eventBus.register(this);

        try {
            // Uses the three listeners from setupListeners, which would be null if it had not run
            // first.
            PageHeaders.newPageHeaderWithCurrentProfile(Module.SCALE, this)
                    .addExtraButton(R.drawable.ic_add_white_24dp, addDataClickListener)
                    .addExtraButton(R.drawable.ic_info_pivot, infoClickListener)
                    .addExtraButton(R.drawable.ic_share, shareClickListener)
                    .build();

            PageHeaderLayout headerLayout = (PageHeaderLayout) findViewById(R.id.lay_header);

            // Buttons are found by counting back from the last header child, so which view each
            // field gets depends on how the builder lays out the extra buttons.
            thirdPageButton = headerLayout.getChildAt(headerLayout.getChildCount() - 4);

            firstPageButton = headerLayout.getChildAt(headerLayout.getChildCount() - 3);
            firstTwoPagesButton = headerLayout.getChildAt(headerLayout.getChildCount() - 2);

            headerLayout.getChildAt(headerLayout.getChildCount() - 3).setPadding(0, 0, AppUtils.dpToPx(30), 0);
        } catch (Exception e2) {
            Logs.e(TAG, "onCreateFinished()", e2);
        }
        indicator.setViewPager(viewPager);
        // Page 2 is the default; handleDashboardIntent may then switch to page 1.
        indicator.checkItem(2);
        handleDashboardIntent();
    }

    private void handleDashboardIntent(){
        Intent intent = getIntent();

        if (intent != null) {
            // Coming from the dashboard selects page 1. Then, 500 ms later on this thread's
            // looper, a graph display event with argument 1 is posted, so it goes out after
            // initialisation has returned.
            if (intent.getBooleanExtra("OPEN_FROM_DASHBOARD", false)) {
                // Selects item index
                indicator.checkItem(1);
                // Displays fix graph
                new Handler().postDelayed(() -> {
                    Events.DisplayFixGraphFragment event = new Events.DisplayFixGraphFragment(1);
                    fr.sybenex.bewellconnect.common.bus.BusProvider.getBus().post(event);
                }, 500);
            }
        }
    }

    /**
     * Exposes the shared bus to code that reaches this activity through the BusProvider interface.
     */
    @Override
    public Bus getBus() {
        return eventBus;
    }
}

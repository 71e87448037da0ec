/*
 * Shows baby scale history as a pager of a list page and a graph page under a date switcher, and
 * turns request events into data fetches whose results go back out on the event bus. Requests come
 * from the bus, from date switcher changes and from page changes, and all of them go through
 * requestBabyScaleData. That method fills in missing dates from the switcher and cancels earlier
 * tagged requests. It then fetches list history, and for events that are not list events it also
 * fetches dashboard and chart data, posting ListUpdateEvent and GraphUpdateEvent. Bus registration
 * lasts from onCreateView to onDestroyView, and the graph page is always looked up at adapter
 * index 1.
 */
package fr.sybenex.bewellconnect.mybabyscale.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.babyscale.adapter.BabyScaleListPagerAdapter;
import fr.sybenex.bewellconnect.values.BooleanValue;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleChartData;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleHistoryDataRequestHolder;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.MeasurementType;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.util.PageListenerInjector;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.fragments.BaseEventBusFragment;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;
import fr.sybenex.bewellconnect.zbase.ui.ViewPagerCircleIndicator;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherV3;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.IDateSwitcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BabyScaleHistoryFragment extends BaseEventBusFragment {
    public static final String TAG = "BabyScaleHistoryFrag";

    private ViewPager viewPager;
    private BabyScaleListPagerAdapter pagerAdapter;
    private ViewPagerCircleIndicator circleIndicator;
    private DateSwitcherV3 dateSwitcher;

    /**
     * Each fetch kind has its own tag, so a new request can cancel the pending ones of every kind
     * before starting over.
     */
    private static final String REQUEST_CHART_DATA_TAG = "req_chart_data";
    private static final String REQUEST_BABYSCALE_HISTORY_DATA_TAG = "req_babyscale_history_data";
    private static final String REQUEST_BABYSCALE_DATA_TAG = "req_babyscale_data";

    /**
     * Request pages start at 1, while pager positions start at 0, so the first pager item is
     * FIRST_PAGE - 1 = 0.
     */
    public static final int FIRST_PAGE = 1;
    /**
     * Number of details plus measurements from the last successful history fetch; it is only
     * written and logged.
     */
    private int listSize;
    /**
     * Sticky filter: set only from events that carry one, then reused by requests built from date
     * switcher and page changes.
     */
    private String filter;
    /**
     * Measurement type string from the last event that had one; it selects which chart fetchChart
     * loads.
     */
    private String measurementType;

    @Override
    protected int getLayoutId() {
        return R.layout.babyscale_history_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        viewPager = views.getViewPager(R.id.pager);
        dateSwitcher = (DateSwitcherV3) findViewById(R.id.date_switcher);
        circleIndicator = (ViewPagerCircleIndicator) views.get(R.id.vp_indicator);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        views.getTextView(R.id.txt_fragment_name).setVisibility(View.GONE);

        // The adapter must exist before the first request, because requestBabyScaleData reads
        // pagerAdapter.getItem(1).
        pagerAdapter = new BabyScaleListPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(FIRST_PAGE - 1);
        circleIndicator.setViewPager(viewPager);

        // Initial load for the current profile, starting at page 1.
        requestBabyScaleData(new Events.RequestEvent(Dao.profile().getCurrentProfile().getId(), FIRST_PAGE, true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here pairs with the unregister in onDestroyView, so events are only handled
        // while the view exists.
        eventBus.register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        eventBus.unregister(this);
        // Cancels requests tagged with the fragment tag and each fetch tag, so no request started
        // here outlives the view.
        RequestManager.Instance.cancelRequestsByTag(TAG);
        cancelRequest(REQUEST_BABYSCALE_HISTORY_DATA_TAG);
        cancelRequest(REQUEST_BABYSCALE_DATA_TAG);
        cancelRequest(REQUEST_CHART_DATA_TAG);
    }

    @Subscribe
    public void onToggleDateSwitcherEvent(BooleanValue enable) {
        if(enable.getFlag())
            dateSwitcher.enable();
        else
            dateSwitcher.disable();

        // The list page (indicator page 0) keeps the switcher enabled even when a disable event
        // arrives.
        if (circleIndicator.getCurrentPage() == 0)
            dateSwitcher.enable();
    }

    @Subscribe
    public void requestBabyScaleData(final Events.RequestEvent event) {
        // Reads the reference id from dateSwitcher, so linkUI must have run before any event
        // arrives.
        Logs.d(TAG, "requestBabyScaleData - page=" + event.page + ",  id=" + dateSwitcher.getDateSwitcheReference().getId());

        // Cancel all previous requests
        cancelRequest(REQUEST_BABYSCALE_HISTORY_DATA_TAG);
        cancelRequest(REQUEST_BABYSCALE_DATA_TAG);
        cancelRequest(REQUEST_CHART_DATA_TAG);

        // Auto-fill request data
        if (event.from == null)
            event.from = dateSwitcher.getStartDate();
        if (event.to == null)
            event.to = dateSwitcher.getEndDate();
        if (event.reference == null)
            event.reference = dateSwitcher.getDateSwitcheReference();
        // Page 0 means unset and becomes page 1.
        if (event.page == 0)
            event.page = FIRST_PAGE;

        // A null filter keeps the previous one instead of clearing it.
        if (event.filter != null)
            filter = event.filter;

        // If the range is exactly one day (from's end of day equals to), the switcher is moved to
        // that day.
        if (event.from != null && event.to != null)
            if (DateUtils2.getEndOfDay(event.from).equals(event.to))
                dateSwitcher.setDate(event.from);

        // The holder carries the sticky filter and the history tag, so the next call can cancel
        // this fetch.
        BabyScaleHistoryDataRequestHolder holder = new BabyScaleHistoryDataRequestHolder(event.profileId, event.from, event.to, event.page, event.limit, filter, REQUEST_BABYSCALE_HISTORY_DATA_TAG);

        // Evolution graph requests skip the list history fetch.
        if (!event.isEvolutionGraphRequest())
            Dao.babyScale().fetchHistory(holder, new DataOperationListener<DashboardResponseItem, Exception>() {
                @Override
                public void onDataSuccess(DashboardResponseItem dashboardResponseItem) {
                    // Null collections count as 0; for example, 3 details and no measurements give
                    // 3.
                    listSize = (dashboardResponseItem.getDetails() != null ? dashboardResponseItem.getDetails().size() : 0) + (dashboardResponseItem.getMeasurements() != null ? dashboardResponseItem.getMeasurements().size(): 0);
                    Logs.d(TAG, "getBabyScaleData -success" + "    - listSize= " + listSize);
                    super.onDataSuccess(dashboardResponseItem);
                    eventBus.post(new Events.ListUpdateEvent<>(false, event, dashboardResponseItem));
                }

                @Override
                public void onDataError(Exception e) {
                    Logs.d(TAG, "getBabyScaleData -error");
                    super.onDataError(e);
                }
            });

        // List-only events stop here; other events also refresh the dashboard data and the graph.
        if (!(event instanceof Events.ListRequestEvent)) {
            Fragment fragment = pagerAdapter.getItem(1);
            // The graph is checked for attachment before it is asked whether the evolution view is
            // selected.
            if (fragment != null && fragment instanceof BabyScaleGraphFragment && fragment.getActivity() != null && ((BabyScaleGraphFragment) fragment).isEvolutionSelected()) {
                // Evolution graph runs from the first day of the birth month up to now
                Date birthDate = Dao.profile().getCurrentProfile().getBirthDay();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(birthDate);
                calendar.set(Calendar.DAY_OF_MONTH, 1);

                // A single-day range keeps its dates and syncs the switcher. Otherwise the range
                // runs from the 1st of the birth month to now, so a birth on the 17th starts the
                // range on the 1st of that month.
                if (event.from != null && event.to != null && DateUtils2.getEndOfDay(event.from).equals(event.to)) {
                    dateSwitcher.setDate(event.to);
                } else {
                    event.from = calendar.getTime();
                    event.to = Calendar.getInstance().getTime();
                }

                // Set in both branches, so the graph is always told it covers a yearly range.
                event.reference = DateSwitcherReference.YEAR;
            }

            showLoading();
            Logs.d(TAG, "date: from=" + event.from + ",  to=" + event.to + ",id= " + event.reference.getId());

            // Clearing the type for non-evolution requests makes the success handler post a graph
            // update without fetching a chart.
            if (!event.isEvolutionGraphRequest())
                event.setMeasurementType(null);
            Dao.babyScale().fetchDashboardItem(event.profileId, event.from, event.to, REQUEST_BABYSCALE_DATA_TAG, new DataOperationListener<DashboardResponseItem, Exception>() {
                @Override
                public void onDataSuccess(final DashboardResponseItem dashboardResponseItem) {
                    super.onDataSuccess(dashboardResponseItem);
                    hideLoading();
                    // With a type set, the list update is posted first and the chart is then
                    // fetched. A graph update follows either way, carrying chart data only on
                    // success.
                    if (event.getMeasurementType() != null) {
                        measurementType = event.getMeasurementType().getMeasurementType();
                        Logs.d(TAG, "measurementType= " + measurementType);
                        eventBus.post(new Events.ListUpdateEvent<>(false, event, dashboardResponseItem));
                        Dao.babyScale().fetchChart(measurementType, REQUEST_CHART_DATA_TAG, new DataOperationListener<ArrayList<BabyScaleChartData>, Exception>() {
                            @Override
                            public void onDataSuccess(ArrayList<BabyScaleChartData> babyScale2ChartData) {
                                super.onDataSuccess(babyScale2ChartData);
                                eventBus.post(new Events.GraphUpdateEvent<>(true, event, dashboardResponseItem, babyScale2ChartData));
                            }

                            @Override
                            public void onDataError(Exception e) {
                                super.onDataError(e);
                                eventBus.post(new Events.GraphUpdateEvent<>(true, event, dashboardResponseItem));
                            }
                        });
                    } else
                        eventBus.post(new Events.GraphUpdateEvent<>(true, event, dashboardResponseItem));
                }

                @Override
                public void onDataError(Exception e) {
                    super.onDataError(e);
                    // On error the loading indicator is hidden and no update is posted.
                    hideLoading();
                }
            });
        }

        // The event can also move the indicator to a given page.
        if (event.changePage) {
            if (circleIndicator != null)
                circleIndicator.selectPage(event.changePageIndex);
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // Any change of date interval reloads page 1 and keeps the current filter when there is
        // one.
        dateSwitcher.setOnDateIntervalChangedListener(new IDateSwitcher.DateIntervalListener() {
            @Override
            public void onDateIntervalChanged(DateSwitcherReference reference, Date startDate, Date endDate) {
                if (filter != null)
                    requestBabyScaleData(new Events.RequestEvent(userId, FIRST_PAGE, dateSwitcher, filter));
                else
                    requestBabyScaleData(new Events.RequestEvent(userId, FIRST_PAGE, dateSwitcher));
            }
        });

        PageListenerInjector.injectListener(viewPager, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                circleIndicator.selectPage(position);

                // The tag identifies the list page; any other page is treated as the graph
                // fragment.
                if (pagerAdapter.getTag(position).contentEquals("termo_list_fragment")) {
                    dateSwitcher.enable();
                    if (filter != null)
                        requestBabyScaleData(new Events.RequestEvent(userId, FIRST_PAGE, dateSwitcher, filter));
                    else
                        requestBabyScaleData(new Events.RequestEvent(userId, FIRST_PAGE, dateSwitcher));
                } else {
                    BabyScaleGraphFragment graphFragment = (BabyScaleGraphFragment) pagerAdapter.getItem(position);
                    if (graphFragment != null) {
                        // The graph is told its page became visible. The switcher is then disabled
                        // for the evolution view, whose range is fixed from the birth month.
                        graphFragment.onGraphTypeChanged();

                        if (graphFragment.isEvolutionSelected())
                            dateSwitcher.disable();
                        else
                            dateSwitcher.enable();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    /**
     * Cancels every pending request that carries the given tag.
     */
    private void cancelRequest(String tag) {
        RequestManager.Instance.cancelRequestsByTag(tag);
    }

    /**
     * Progress is shown inside the date switcher rather than in a separate view.
     */
    private void showLoading() {
        dateSwitcher.showProgress();
    }

    private void hideLoading() {
        dateSwitcher.hideProgress();
    }

    /**
     * Casts the item at index 1 directly, without the type and attachment checks made by the two
     * methods below.
     */
    public BabyScaleGraphFragment getGraphFragment() {
        return (BabyScaleGraphFragment) pagerAdapter.getItem(1);
    }

    /**
     * Returns null unless item 1 is an attached BabyScaleGraphFragment.
     */
    public MeasurementType getMeasurementType() {
        Fragment fragment = pagerAdapter.getItem(1);
        if (fragment != null && fragment instanceof BabyScaleGraphFragment && fragment.getActivity() != null) {
            return ((BabyScaleGraphFragment) fragment).getMeasurementType();
        }

        return null;
    }

    /**
     * Returns false unless item 1 is an attached BabyScaleGraphFragment that has the evolution
     * view selected.
     */
    public boolean isEvolutionGraphShown() {
        Fragment fragment = pagerAdapter.getItem(1);
        if (fragment != null && fragment instanceof BabyScaleGraphFragment && fragment.getActivity() != null) {
            return ((BabyScaleGraphFragment) fragment).isEvolutionSelected();
        }

        return false;
    }

}

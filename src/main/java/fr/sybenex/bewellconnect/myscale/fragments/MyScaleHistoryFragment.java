/*
 * Drives the scale history screen: a ViewPager of list and graph pages with a circle indicator,
 * and a DateSwitcherV3 whose interval selects the data. Two requests share that interval:
 * requestScaleData fetches a page of history and posts a ListUpdateEvent on the inherited
 * eventBus, while loadGraph fetches the whole interval and posts a GraphUpdate on BusProvider's
 * bus. Both fill a missing start, end or reference from the date switcher, cancel earlier requests
 * under their own tag, and use the switcher's progress indicator. Requests start in
 * onCreateFinished, after each interval change and from bus events.
 */
package fr.sybenex.bewellconnect.myscale.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.util.PageListenerInjector;
import fr.sybenex.bewellconnect.values.BooleanValue;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.history.adapter.ScaleListGraphPagerAdapter;
import fr.sybenex.bewellconnect.myscale.data.ScaleEvents;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleHistoryDataRequestHolder;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.fragments.BaseEventBusFragment;
import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;
import fr.sybenex.bewellconnect.zbase.ui.ViewPagerCircleIndicator;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherV3;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.IDateSwitcher;

import java.util.Date;

public class MyScaleHistoryFragment extends BaseEventBusFragment implements
        OnPageSelectedListener {

    public static final String TAG = MyScaleHistoryFragment.class.getSimpleName();
    /**
     * First page of the history list, sent on first load and after each interval change;
     * requestScaleData also turns page 0 into this.
     */
    public static final int FIRST_PAGE = 1;

    /**
     * Tags group network requests so that each new request cancels the previous one of the same
     * kind through RequestManager.
     */
    private static final String REQUEST_SCALE_DATA_TAG = "req_scale_data";
    private static final String ALL_REQUEST_TAG = "all";

    private ViewPager pager;
    private ViewPagerCircleIndicator pageIndicator;
    private DateSwitcherV3 dateSwitcher;
    private String profileId;
    /**
     * Last non-null filter seen in a RequestEvent; an event without a filter keeps the old one,
     * and interval changes resend it.
     */
    private String filterTag;
    private ScaleListGraphPagerAdapter pagerAdapter;

    /**
     * Cancels every pending request registered under the tag.
     */
    private void cancelGraphRequests(String tag) {
        RequestManager.Instance.cancelRequestsByTag(tag);
    }

    private void cancelScaleDataRequests(String tag) {
        RequestManager.Instance.cancelRequestsByTag(tag);
    }

    private void showDateSwitcherLoading() {
        dateSwitcher.showProgress();
    }

    private void showLoading() {
        dateSwitcher.showProgress();
    }

    private void hideLoading() {
        dateSwitcher.hideProgress();
    }

    /**
     * The event is completed in place, so the same object carried by GraphUpdate holds the
     * resolved start, end and reference.
     */
    public void loadGraph(final Events.RequestEvent event) {
        if (event.from == null) {
            event.from = dateSwitcher.getStartDate();
        }

        if (event.to == null) {
            event.to = dateSwitcher.getEndDate();
        }

        if (event.reference == null) {
            event.reference = dateSwitcher.getDateSwitcheReference();
        }

        // Leaves only the newest graph request pending under this tag before the new one is sent.
        cancelGraphRequests(ALL_REQUEST_TAG);
        showLoading();

        Dao.scale().requestScaleData(ALL_REQUEST_TAG, profileId, event.from, event.to,
                new DataOperationListener<DashboardResponseItem, Exception>() {
                    @Override
                    public void onDataSuccess(final DashboardResponseItem responseItem) {
                        // A non-null response is posted on the UI thread and only while the
                        // fragment is attached; a null response posts an update with neither event
                        // nor data, directly from the calling thread.
                        if (responseItem != null) {
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                BusProvider.getBus().post(
                                        new ScaleEvents.GraphUpdate<>(true, event,
                                                responseItem));
                            }
                        });
                            }
                        } else {
                            BusProvider.getBus().post(
                                    new ScaleEvents.GraphUpdate<>(true, null, null));
                        }
                        onRequestDone();
                    }

                    @Override
                    public void onDataError(Exception error) {
                        // A failure posts the event with no data, unlike the null-response case,
                        // which carries neither.
                        BusProvider.getBus().post(
                                new ScaleEvents.GraphUpdate<>(true, event, null));
                        onRequestDone();
                    }
                });
    }

    @Subscribe
    public void displayFragment(Events.DisplayFixGraphFragment event) {
        // Keeps the indicator, the pager and, when a date is given, the date switcher on the page
        // and day named by the event.
        if (event != null) {
            pageIndicator.selectPage(event.fragmentIndex);
            if (pager != null) {
                pager.setCurrentItem(event.fragmentIndex);
            }
            if (event.date != null) {
                dateSwitcher.setDate(event.date);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_scale_history;
    }

    @Override
    protected void linkUI() {
        super.linkUI();

        pager = views.getViewPager(R.id.pager);
        dateSwitcher = (DateSwitcherV3) views.get(R.id.date_switcher);
        pageIndicator = (ViewPagerCircleIndicator) views.get(R.id.vp_indicator);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        views.getTextView(R.id.txt_fragment_name).setVisibility(View.GONE);

        // The first page is selected and the indicator bound after the adapter is set, so both
        // start on page 0.
        pagerAdapter = new ScaleListGraphPagerAdapter(getFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pageIndicator.setViewPager(pager);

        // Registered on BusProvider's bus here and unregistered in onDestroy; the inherited
        // eventBus is registered in onCreateView.
        BusProvider.getBus().register(this);
        profileId = Dao.profile().getCurrentProfile().getId();
        // The list request runs before the graph request, and both use the interval the switcher
        // shows at creation.
        requestScaleData(new Events.RequestEvent(Dao.profile().getCurrentProfile().getId(), FIRST_PAGE, true));
        loadGraph(new Events.RequestEvent(profileId, dateSwitcher));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registers with the inherited eventBus, on which requestScaleData posts list updates.
        eventBus.register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Subscribe
    public void onToggleDateSwitcherEvent(BooleanValue showDateSwitcher) {
        loadGraph(new Events.RequestEvent(profileId, dateSwitcher));
    }

    @Subscribe
    public void requestScaleData(Events.RequestEvent event) {

        // Only a request with an explicit start shows the progress indicator here; one that takes
        // its dates from the switcher does not.
        cancelScaleDataRequests(REQUEST_SCALE_DATA_TAG);

        if (event.from == null) {
            event.from = dateSwitcher.getStartDate();
        } else {
            showDateSwitcherLoading();
        }
        if (event.to == null) {
            event.to = dateSwitcher.getEndDate();
        }

        if (event.reference == null) {
            event.reference = dateSwitcher.getDateSwitcheReference();
        }

        // Page 0 is treated as the first page.
        if (event.page == 0) {
            event.page = 1;
        }
        if (event.filter != null) {
            filterTag = event.filter;
        }
        // When the end equals DateUtils2.getEndOfDay(from), the interval covers a single day and
        // the switcher is moved to that day.
        if (event.from != null && event.to != null) {
            if (DateUtils2.getEndOfDay(event.from).equals(event.to)) {
                dateSwitcher.setDate(event.from);
            }
        }


        // The holder carries the stored filterTag, not the event's filter, so an earlier filter
        // still applies when the event has none.
        ScaleHistoryDataRequestHolder holder = new ScaleHistoryDataRequestHolder(event.profileId,
                event.from, event.to, event.page, event.limit, filterTag,
                REQUEST_SCALE_DATA_TAG);

        // Success hides the indicator and posts the list update with the resolved event; failure
        // only hides it and defers to the listener's default handling.
        Dao.scale().getScaleHistoryData(holder, new DataOperationListener<DashboardResponseItem, Exception>() {
            @Override
            public void onDataSuccess(DashboardResponseItem responseItem) {
                super.onDataSuccess(responseItem);
                hideLoading();
                eventBus.post(new Events.ListUpdateEvent<>(false, event, responseItem));
            }

            @Override
            public void onDataError(Exception error) {
                hideLoading();
                super.onDataError(error);
            }
        });

        // Only the indicator moves here; the pager itself is not switched.
        if (event.changePage && pageIndicator != null) {
            pageIndicator.selectPage(event.changePageIndex);
        }
    }

    @Subscribe
    public void sendGraphDataRequest(Events.GraphRequestEvent event) {
        loadGraph(new Events.RequestEvent(event.profileId, dateSwitcher));
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Each interval change reloads the first list page, keeping the filter when one is set,
        // and then reloads the graph for the same interval.
        dateSwitcher.setOnDateIntervalChangedListener(new IDateSwitcher.DateIntervalListener() {
            @Override
            public void onDateIntervalChanged(DateSwitcherReference reference, Date startDate, Date endDate) {
                if (filterTag != null) {
                    requestScaleData(new Events.RequestEvent(profileId, FIRST_PAGE,
                            dateSwitcher, filterTag));
                } else {
                    requestScaleData(new Events.RequestEvent(profileId, FIRST_PAGE,
                            dateSwitcher));
                }
                loadGraph(new Events.RequestEvent(profileId, dateSwitcher));

            }
        });
        // Swiping the pager only keeps the indicator in step with the selected page.
        PageListenerInjector.injectListener(pager, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndicator.selectPage(position);
            }
        });

    }

    /**
     * Called after every graph response or error to hide the progress indicator.
     */
    public void onRequestDone() {
        dateSwitcher.hideProgress();
    }
}

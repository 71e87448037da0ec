/*
 * Hosts a view pager of chart pages under a date switcher and answers data requests over an Otto
 * event bus. requestHistory loads the switcher's date range once and posts the result as list, pie
 * and graph update events. Three @Subscribe handlers serve single-view requests, each under its
 * own tag, and cancel any earlier request with that tag, so only the latest answer per view
 * arrives. The fields resumed, menuVisible and pieUpdateEnabled are set by lifecycle callbacks and
 * read by the orientation logic and the pie handler. Page 1 is the only page on which the screen
 * may rotate.
 */
package fr.sybenex.bewellconnect.mytensio.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.mytensio.adapters.TensioChartsPagerAdapter;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util.PageListenerInjector;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.fragments.BaseEventBusFragment;
import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;
import fr.sybenex.bewellconnect.zbase.ui.ViewPagerCircleIndicator;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherV3;

public class TensioHistoryFragment extends BaseEventBusFragment implements OnPageSelectedListener, fr.sybenex.bewellconnect.mytensio.fragments.BusProvider {

    public static final String TAG_DIALOG_SELECT_MODE = "dialog_select_mode";
    public static final String TAG_DIALOG_YES_NO = "dialog_yes_no";
    /**
     * Besides being a request code, this value is the id of the loader that requestHistory
     * destroys after each request.
     */
    public static final int REQ_CODE_BPM = 100;

    public static final String TAG = TensioHistoryFragment.class.getSimpleName();

    /**
     * True between onResume and onPause. updateOrientation reads it.
     */
    private boolean resumed = false;
    /**
     * Mirrors the last value passed to setMenuVisibility. updateOrientation reads it.
     */
    private boolean menuVisible;
    /**
     * While paused, pie results are dropped instead of posted. The bus stays registered until
     * onDestroy, so handlers still run in that state.
     */
    private boolean pieUpdateEnabled = false;

    private String profileId;

    private DateSwitcherV3 dateSwitcher;

    /**
     * Each kind of request has its own tag, so cancelling a pending pie request leaves pending
     * graph, list or full requests untouched.
     */
    private static final String ALL_REQUEST_TAG = "all";
    private static final String PIE_REQUEST_TAG = "pie";
    private static final String LIST_REQUEST_TAG = "list";
    private static final String GRAPH_REQUEST_TAG = "graph";

    private void cancelRequests(String tag) {
        RequestManager.Instance.cancelRequestsByTag(tag);
    }

    /**
     * Rotation is allowed only on page 1, and only when the fragment is not resumed or its menu is
     * visible. For example, page 1 while resumed with the menu hidden gives portrait, and page 0
     * or 2 always gives portrait.
     */
    private void updateOrientation() {
        int position = pageIndicator.getCurrentPage();
        if ((resumed && !menuVisible) || position != 1) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private void beginLoading() {
        dateSwitcher.showProgress();
    }

    public void endLoading() {
        dateSwitcher.hideProgress();
    }

    /**
     * Only the latest full request can answer: any pending "all" request is cancelled first. On
     * success, one response feeds the list, pie and graph views in that order, and then the date
     * switcher's progress is hidden.
     */
    public void requestHistory(final Events.RequestEvent request) {
        // Fields left null are filled from the date switcher, so a caller may pass only a profile
        // id, as reload does.
        if (request.from == null) request.from = dateSwitcher.getStartDate();
        if (request.to == null) request.to = dateSwitcher.getEndDate();
        if (request.reference == null) request.reference = dateSwitcher.getDateSwitcheReference();
        cancelRequests(ALL_REQUEST_TAG);
        beginLoading();
        Dao.tensio().requestTensioData(ALL_REQUEST_TAG, request.profileId,
                request.from, request.to, request.page,
                request.limit, new DataOperationListener<DashboardResponseItem, Exception>() {
                    @Override
                    public void onDataSuccess(DashboardResponseItem data) {
                        // All three events carry the same request, so receivers can read the range
                        // and reference it was made for.
                        eventBus.post(new Events.ListUpdateEvent<>(false, request, data));
                        eventBus.post(new Events.PieUpdateEvent<>(false, request, data, Module.TENSIO));
                        eventBus.post(new Events.GraphUpdateEvent<>(false, request, data));
                        endLoading();
                    }
                });

        getLoaderManager().destroyLoader(REQ_CODE_BPM);
    }

    public void reload(boolean skipAnimation) {
        // Re-requests the switcher's current range for the stored profile. requestHistory fills in
        // every field except the profile id.
        requestHistory(new Events.RequestEvent(profileId));
    }

    public static final String KEY_DATA_CHANEGED = "data_changed";

    @Override
    protected int getLayoutId() {
        return R.layout.mytensio_fragment_main;
    }

    private TensioChartsPagerAdapter pagerAdapter;

    private ViewPagerCircleIndicator pageIndicator;

    @Override
    protected void linkUI() {
        super.linkUI();
        dateSwitcher = (DateSwitcherV3) findViewById(R.id.date_switcher);
        pageIndicator = (ViewPagerCircleIndicator) views.get(R.id.vp_indicator);
        viewPager = views.getViewPager(R.id.vp_main);
    }

    private ViewPager viewPager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any activity result, whatever the request or result code.
        reload(false);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        eventBus = BusProvider.getBus();
        Handler handler = new Handler();

        // The profile id is read once here. Every later reload and date change uses this value.
        profileId = Dao.profile().getCurrentProfile().getId();

        pagerAdapter = new TensioChartsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Starts on page 1, the only page where rotation is allowed.
        viewPager.setCurrentItem(1);
        // The indicator is bound only after the adapter is set, so it sees the pager's pages.
        pageIndicator.setViewPager(viewPager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here pairs with unregistration in onDestroy, which keeps the subscribers
        // active while the fragment is paused.
        eventBus.register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public void onPageSelected(int position) {
        if (pageIndicator != null && pagerAdapter != null) {
            int page = pageIndicator.getCurrentPage();
            if (!(pagerAdapter.getItem(page) == null)) {
                if (pagerAdapter.getItem(page).isAdded())
                    if (pagerAdapter.getItem(page) instanceof OnPageSelectedListener) {
                        ((OnPageSelectedListener) pagerAdapter.getItem(page)).onPageSelected(page);
                    }
            }
            getActivity().setRequestedOrientation(page != 1 ?
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
        pieUpdateEnabled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed must be set before updateOrientation, which reads it.
        this.resumed = true;
        updateOrientation();
        pieUpdateEnabled = true;
    }

    @Subscribe
    public void requestTensioData(final Events.GraphRequestEvent request) {
        if (request.from == null) request.from = dateSwitcher.getStartDate();
        if (request.to == null) request.to = dateSwitcher.getEndDate();
        if (request.reference == null) request.reference = dateSwitcher.getDateSwitcheReference();
        cancelRequests(GRAPH_REQUEST_TAG);
        Dao.tensio().requestTensioData(GRAPH_REQUEST_TAG, request.profileId,
                request.from, request.to, request.page, request.limit,
                new DataOperationListener<DashboardResponseItem, Exception>() {
                    @Override
                    public void onDataSuccess(DashboardResponseItem data) {
                        eventBus.post(new Events.GraphUpdateEvent<>(false, request, data));
                    }
                });
    }

    @Subscribe
    public void requestTensioData(final Events.PieRequestEvent request) {
        if (request.from == null) request.from = dateSwitcher.getStartDate();
        if (request.to == null) request.to = dateSwitcher.getEndDate();
        if (request.reference == null) request.reference = dateSwitcher.getDateSwitcheReference();
        cancelRequests(PIE_REQUEST_TAG);
        Dao.tensio().requestTensioData(PIE_REQUEST_TAG, request.profileId,
                request.from, request.to, request.page, request.limit,
                new DataOperationListener<DashboardResponseItem, Exception>() {
                    @Override
                    public void onDataSuccess(DashboardResponseItem data) {
                        if (pieUpdateEnabled) {
                            eventBus.post(new Events.PieUpdateEvent<>(false, request, data, Module.TENSIO));
                        }
                    }
                });
    }

    @Subscribe
    public void requestTensioData(final Events.ListRequestEvent request) {
        if (request.from == null) request.from = dateSwitcher.getStartDate();
        if (request.to == null) request.to = dateSwitcher.getEndDate();
        if (request.reference == null) request.reference = dateSwitcher.getDateSwitcheReference();
        cancelRequests(LIST_REQUEST_TAG);
        Dao.tensio().requestTensioData(LIST_REQUEST_TAG, request.profileId,
                request.from, request.to, request.page, request.limit,
                new DataOperationListener<DashboardResponseItem, Exception>() {
                    @Override
                    public void onDataSuccess(DashboardResponseItem data) {
                        eventBus.post(new Events.ListUpdateEvent<>(false, request, data));
                    }
                });
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The lambda ignores its arguments. Each new interval starts a full reload through
        // requestHistory, with the event built from the switcher itself.
        dateSwitcher.setOnDateIntervalChangedListener((reference,
                                                        startDate, endDate) ->
                requestHistory(new Events.RequestEvent(profileId, dateSwitcher)));

        // On each page change, the indicator follows the pager and the orientation rule is
        // re-evaluated.
        PageListenerInjector.injectListener(viewPager, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndicator.selectPage(position);
                updateOrientation();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public TensioHistoryFragment() {
        Runnable startLoader = () -> views.getProgressBar(R.id.progressBar).setVisibility(View.VISIBLE);
        Runnable stopLoader = () -> views.getProgressBar(R.id.progressBar).setVisibility(View.INVISIBLE);
    }

    @Subscribe
    public void displayFragment(Events.DisplayGraphFragment event) {
        if (event != null) {
            pageIndicator.selectPage(event.fragmentIndex);
            if (viewPager != null)
                viewPager.setCurrentItem(event.fragmentIndex);
            if (event.date != null) {
                dateSwitcher.setDate(event.date);
            }
        }
    }

    @Subscribe
    public void displayGraph(Events.DisplayFixGraphFragment event) {
        if (event != null) {
            pageIndicator.selectPage(event.fragmentIndex);
            if (viewPager != null)
                viewPager.setCurrentItem(event.fragmentIndex);
            if (event.date != null) {
                dateSwitcher.setDate(event.date);
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        this.menuVisible = visible;
    }

    @Override
    public Bus getBus() {
        return eventBus;
    }
}

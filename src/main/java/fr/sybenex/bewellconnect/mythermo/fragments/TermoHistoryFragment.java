/*
 * Hosts the thermometer history screen: a view pager of child pages, a mode spinner that selects a
 * page by index, and a date switcher whose interval drives data loading. Requests arrive as bus
 * events, from the date switcher, or from activity results. requestTermoData fills any missing
 * dates from the switcher and cancels the previous tagged request. On success it posts graph, list
 * and pie update events for the child pages to consume. The fields created, resumed and
 * menuVisible are set by lifecycle callbacks and decide whether rotation is allowed and whether
 * results are published. The bus is registered in onCreateView and unregistered in onDestroy, and
 * onCreateFinished must run before the pager adapter, handler or spinner are used.
 */
package fr.sybenex.bewellconnect.mythermo.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

import com.dralerio.view.util.FontManager;
import com.squareup.otto.Subscribe;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.mythermo.adapters.TermoFragmentsPagerAdapter;
import fr.sybenex.bewellconnect.mythermo.activities.TermoMainActivity;
import fr.sybenex.bewellconnect.mythermo.data.holders.ThermoItems;
import fr.sybenex.bewellconnect.profile.activities.BetterSpinnerWithoutIndicator;
import fr.sybenex.bewellconnect.adapters2.ArrayAdapters;
import fr.sybenex.bewellconnect.util.PageListenerInjector;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.fragments.BaseEventBusFragment;
import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherV3;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.IDateSwitcher;

import java.util.Date;

public class TermoHistoryFragment extends
        BaseEventBusFragment
        implements OnPageSelectedListener {

    /**
     * Request code checked in onActivityResult; a result carrying it reloads the current interval.
     */
    public static final int REQ_CODE_CHANGE_MEASURE = 101;

	public static final String TAG = "MainFragment";
    public static final String TAG_DIALOG_SELECT_MODE = "dialog_select_mode";
    public static final String TAG_DIALOG_YES_NO = "dialog_yes_no";
    /**
     * Tag shared by every request made in requestTermoData, so the previous one can be cancelled
     * before a new one starts, and all of them are cancelled in onDestroyView.
     */
    private static final String REQUEST_ALL_TAG = "req_all";
    /**
     * Pager index of the graph page; the pager opens on it and returns to it when a request sets
     * changePage.
     */
    private static final int GRAPH_POSITION = 1;
    /**
     * Same index as GRAPH_POSITION; updateOrientation compares against this one.
     */
    private static final int HISTORY_POSITION = 1;
    public static final String KEY_DATA_CHANEGED = "data_changed";
    private DateSwitcherV3 dateSwitcher;
    private Handler handler;
    private TermoFragmentsPagerAdapter pagerAdapter;
    /**
     * True from onCreateFinished until the next onPause; while false, updateOrientation unlocks
     * rotation on page 1 whatever the menu visibility.
     */
    private boolean created = false;
    /**
     * True between onResume and onPause; responses that arrive outside that window publish no
     * events.
     */
    private boolean resumed = false;
    /**
     * Last value passed to setMenuVisibility, read by updateOrientation.
     */
    private boolean menuVisible;
    /**
     * Last page reported by the pager listener; isGraphVisible reads this rather than the pager.
     */
    private int currentPage;
    private BetterSpinnerWithoutIndicator modeSpinner;

    private void setupModeSpinner() {
        // Entry order must match the pager pages, because a spinner click selects the pager item
        // with the same index and onResume shows the entry at the pager's index.
        spinnerItems = new String[]{
                getString(ThermoItems.LIST.
                        thermoItemNameRes),
                getString(ThermoItems.GRAPHIC.
                        thermoItemNameRes),
                getString(ThermoItems.DISTRIBUTION.
                        thermoItemNameRes)};
        modeSpinner.setAdapter(ArrayAdapters.createArrayAdapter(getActivity(), spinnerItems));
        modeSpinner.setTypeface(FontManager.getFontManager(getActivity()).getTypeface(6));
        // Shows the GRAPHIC entry, index 1, matching the page chosen in onCreateFinished.
        modeSpinner.setText(getString(ThermoItems.GRAPHIC.thermoItemNameRes));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) modeSpinner.setDropDownVerticalOffset(8);
    }

    String[] spinnerItems;
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Show progress
     */
    private void startLoading() {
        // Drops any pending hide before posting show; stopLoading does the reverse, so the later
        // of the two calls decides what is posted.
        handler.removeCallbacks(hideRunnable);
        handler.post(showRunnable);
        dateSwitcher.showProgress();
    }

    private void cancelRequests(String tag) {
        RequestManager.Instance.cancelRequestsByTag(tag);
    }

    private int getCurrentPage() {
        return currentPage;
    }

    /**
     * Requires the host activity to be a TermoMainActivity; its current page is taken as the
     * thermo mode.
     */
    private int getThermoMode() {
        return ((TermoMainActivity)getActivity()).getCurrentPage();
    }

    private void updateOrientation() {
        // Reads the pager directly, so the result is correct even when called before the page
        // listener updates currentPage.
        int currentPage = views.getViewPager(R.id.vp_main).getCurrentItem();
        // Rotation is unlocked only on page 1, and only when the menu is visible or created is
        // false (before onCreateFinished or after onPause). For example, page 1 with created true
        // and menuVisible false locks portrait.
        if ((!created || menuVisible) && currentPage == HISTORY_POSITION) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mytermo_fragment_history;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        dateSwitcher = (DateSwitcherV3) findViewById(R.id.date_switcher);
        modeSpinner = (BetterSpinnerWithoutIndicator) views.get(R.id.sp_thermo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_CHANGE_MEASURE) {
            // Reloads with the inherited userId and the switcher; requestTermoData fills in from,
            // to and reference.
            refreshThermoData(new Events.RefreshRequestEvent(userId, dateSwitcher));
        }
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        created = true;
        handler = new Handler();
        // Uses the child fragment manager, so the pager pages are children of this fragment;
        // TermoLinesGraphFragment relies on this when it checks its parent.
        pagerAdapter = new TermoFragmentsPagerAdapter(getChildFragmentManager());
        views.getViewPager(R.id.vp_main).setAdapter(pagerAdapter);
        views.getViewPager(R.id.vp_main).setCurrentItem(GRAPH_POSITION);

        // The first load uses the current profile's id, while later reloads from the date switcher
        // and activity results pass userId.
        requestTermoData(new Events.RequestEvent(Dao.profile().getCurrentProfile().getId(), dateSwitcher));

        setupModeSpinner();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroy, not with onDestroyView.
        eventBus.register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		eventBus.unregister(this);
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests tagged TAG and those started in requestTermoData under REQUEST_ALL_TAG.
        RequestManager.Instance.cancelRequestsByTag(TAG);
        cancelRequests(REQUEST_ALL_TAG);
    }

    @Override
    public void onPageSelected(int position) {

        // Adapter not created yet
        if (pagerAdapter == null) return;

        // Uses the pager's own current item and ignores the position argument; that index is also
        // what gets forwarded to the child page.
        int pageToCallGraphForLandscapeMode = views.getViewPager(R.id.vp_main).getCurrentItem();
        // Forwarded only to a child that is non-null, already added and itself an
        // OnPageSelectedListener.
        if(pagerAdapter.getItem(pageToCallGraphForLandscapeMode)!=null &&
                pagerAdapter.getItem(pageToCallGraphForLandscapeMode).isAdded() &&
                pagerAdapter.getItem(pageToCallGraphForLandscapeMode) instanceof OnPageSelectedListener){
            ((OnPageSelectedListener)pagerAdapter.getItem(pageToCallGraphForLandscapeMode)).onPageSelected(pageToCallGraphForLandscapeMode);
        }

        // Unlike updateOrientation, this ignores created and menuVisible and unlocks rotation
        // whenever the pager shows page 1.
        if (pageToCallGraphForLandscapeMode == GRAPH_POSITION) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing created makes later updateOrientation calls unlock rotation on page 1 without
        // needing the menu to be visible.
        created = false;
        // While false, successful responses still stop the loading indicator but publish no update
        // events.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before resumed is set; it depends only on created, menuVisible and the pager page.
        updateOrientation();
        resumed = true;
        // Three is the count setupModeSpinner gives. The entry at the pager's index becomes the
        // text, e.g. page 2 shows DISTRIBUTION.
        if (modeSpinner.getAdapter().getCount() == 3) {
            modeSpinner.setText((String) modeSpinner.getAdapter().getItem(views.getViewPager(R.id.vp_main).getCurrentItem()),false);
        }
    }

    @Subscribe
    public void refreshThermoData(Events.RefreshRequestEvent event) {
        // A null date keeps the switcher's current date.
        if (event.date != null) {
            dateSwitcher.setDate(event.date);
        }
        requestTermoData(event);
    }

    @Subscribe
    public void requestTermoData(final Events.RequestEvent requestEvent) {
        // Only missing fields are taken from the date switcher, so a caller can request an
        // explicit interval.
        if (requestEvent.from == null) {
            requestEvent.from = dateSwitcher.getStartDate();
        }
        if (requestEvent.to == null) {
            requestEvent.to = dateSwitcher.getEndDate();
        }
        if (requestEvent.reference == null) {
            requestEvent.reference = dateSwitcher.getDateSwitcheReference();
        }
        // Cancelling first means only the newest request's response can publish events.
        cancelRequests(REQUEST_ALL_TAG);
        startLoading();
        Dao.termo().requestTermoData(requestEvent.profileId,
                requestEvent.from,
                requestEvent.to,
                requestEvent.page,
                requestEvent.limit, REQUEST_ALL_TAG, new DataOperationListener<DashboardResponseItem, Exception>() {
                    @Override
                    public void onDataSuccess(DashboardResponseItem data) {
                        // The graph, list and pie subscribers each receive the same data and
                        // request; only the graph event also carries changePage.
                        if (resumed) {
                            eventBus.post(new Events.GraphUpdateEvent<>(false, requestEvent.changePage, requestEvent, data));
                            eventBus.post(new Events.ListUpdateEvent<>(false, requestEvent, data));
                            eventBus.post(new Events.PieUpdateEvent<>(false, requestEvent, data, Module.TERMO));
                        }
                        // Runs whether or not events were posted.
                        stopLoading();
                    }
                });
        // Runs right after the request is started, not when its response arrives.
        if (requestEvent.changePage) {
            views.getViewPager(R.id.vp_main).setCurrentItem(GRAPH_POSITION);
        }
    }


    @Override
    protected void setListeners() {
        super.setListeners();
        dateSwitcher.setOnDateIntervalChangedListener(new IDateSwitcher.DateIntervalListener() {
            @Override
            public void onDateIntervalChanged(DateSwitcherReference reference, Date from, Date to) {
                // Ignores the interval arguments; requestTermoData rereads start, end and
                // reference from the switcher.
                refreshThermoData(new Events.RefreshRequestEvent(userId,dateSwitcher));
            }
        });

        PageListenerInjector.injectListener(views.getViewPager(R.id.vp_main), new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Called before currentPage is updated; updateOrientation reads the pager, not the
                // field.
                updateOrientation();
                currentPage = pos;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        modeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Spinner index equals pager page index.
                views.getViewPager(R.id.vp_main).setCurrentItem(position);
            }
        });
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Stored for updateOrientation; not acted on here.
        this.menuVisible = menuVisible;
    }

    /**
	 * Whether the graph page is shown and the thermo mode is 1
	 */
	public boolean isGraphVisible() {
		// 1 is the main pager's history page. The page comes from the field set by the page
		// listener, not from the pager.
		return getCurrentPage() == GRAPH_POSITION && getThermoMode() == 1;
	}

	/**
     * Hide progress
     */
    public void stopLoading() {
        // Mirror of startLoading; it needs handler, so it cannot run before onCreateFinished.
        handler.removeCallbacks(showRunnable);
        handler.post(hideRunnable);
        dateSwitcher.hideProgress();
    }
}

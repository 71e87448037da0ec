/*
 * Shows glucose readings in a two-page ViewPager (graph at index 0, history at index 1) under a
 * date switcher, and loads dashboard data for the switcher's date range. loadHistory runs on
 * start, on resume when the host activity has a selected date, and on every interval change of the
 * switcher. Each result is posted as a GraphUpdateEvent on an Otto bus, which the fragment takes
 * from the activity in onStart and releases in onStop. Screen orientation is recomputed from the
 * active flag, the menu visibility and the pager position, which the lifecycle callbacks and the
 * page listener keep current.
 */
package fr.sybenex.bewellconnect.mygluco.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;

import com.pnikosis.materialishprogress.ProgressWheel;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;
import fr.sybenex.bewellconnect.mygluco.adapters.GlucoGraphPagerAdapter;
import fr.sybenex.bewellconnect.mygluco.data.events.GlucoseGraphEvent;
import fr.sybenex.bewellconnect.mygluco.data.holders.GlucoDashboardResponse;
import fr.sybenex.bewellconnect.mytensio.fragments.BusProvider;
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

public class GlucoHistoryFragment extends BaseEventBusFragment implements OnPageSelectedListener{

    private static final int GRAPH_POSITION = 0;
    private static final int HISTORY_POSITION = 1;

    public static final String TAG = "GlucoHistoryFragment";

    /**
     * Written only by the page listener; it starts at 0, which equals GRAPH_POSITION, so
     * isGraphPageActive treats an untouched pager as showing the graph.
     */
    private int currentPage;
    private boolean menuVisible;
    /**
     * True from onCreateFinished or onResume until onPause.
     */
    private boolean active = false;

    private GlucoGraphPagerAdapter pagerAdapter;
    private DateSwitcherV3 dateSwitcher;
    private String profileId;
    private ProgressWheel progressWheel;
    private ViewPager viewPager;

    private void hideProgress() {
        progressWheel.setVisibility(View.INVISIBLE);
    }

    private int getCurrentPage(){
        return  currentPage;
    }

    private int getMainActivityTab() {
        // The cast throws ClassCastException if the host activity is not a GlucoMainActivity.
        return ((GlucoMainActivity) getActivity()).getCurrentPage();
    }

    // contains all the logic to decide the current orientation
    private void updateOrientation() {
        int position = viewPager.getCurrentItem();

        // An active fragment with a hidden menu is forced to portrait; otherwise only the graph
        // page may rotate. Example: active and menu visible, position 0 gives UNSPECIFIED,
        // position 1 gives PORTRAIT.
        if (active && !menuVisible) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (position == GRAPH_POSITION) { //first page only
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }


    private void showProgress() {
        progressWheel.setVisibility(View.VISIBLE);
    }

    public void loadHistory(final GlucoseGraphEvent graphEvent) {

        // Every request is sent under TAG, so this drops any request still pending from an earlier
        // call before a new range is asked for.
        RequestManager.Instance.cancelRequestsByTag(TAG);

        showProgress();

        // The profile id is read again here rather than taken from the profileId field or the
        // event.
        Dao.gluco().getGlucoDashboard(TAG, Dao.profile().getCurrentProfile().getId(), graphEvent.from, graphEvent.to,
                new DataOperationListener<GlucoDashboardResponse, Exception>() {
            @Override
            public void onDataSuccess(GlucoDashboardResponse data) {
                hideProgress();
                // The event carries the requesting GlucoseGraphEvent with the data, so receivers
                // can tell which range it answers.
                eventBus.post(new Events.GraphUpdateEvent<>(true, graphEvent, data));
            }

            @Override
            public void onDataError(Exception error) {
                // On failure only the wheel is hidden; no event is posted.
                hideProgress();
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.mygluco_history_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        viewPager = views.getViewPager(R.id.vp_main);
        dateSwitcher = (DateSwitcherV3) findViewById(R.id.date_switcher);
        progressWheel = (ProgressWheel) views.get(R.id.progressBar);

    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        active = true;
        profileId =  Dao.profile().getCurrentProfile().getId();

        pagerAdapter = new GlucoGraphPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Opens on the graph page, the only page where rotation is allowed.
        viewPager.setCurrentItem(GRAPH_POSITION);
    }

    @Override
    public void onPageSelected(int index) {
        // Can be called before onCreateFinished has built the adapter.
        if (pagerAdapter == null) {
            return;
        }

        // The pager's own current item is used, not the index argument; the call is passed on only
        // to a child that is added and implements OnPageSelectedListener.
        int currentIndex = viewPager.getCurrentItem();

        if (pagerAdapter.getItem(currentIndex) != null &&
                pagerAdapter.getItem(currentIndex).isAdded() &&
                pagerAdapter.getItem(currentIndex) instanceof OnPageSelectedListener) {

            ((OnPageSelectedListener) pagerAdapter.getItem(currentIndex)).onPageSelected(currentIndex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        active = true;
        // A resume that follows onStart can load twice; the second call cancels the first through
        // the shared tag.
        Date date = ((GlucoMainActivity) getActivity()).getSelectedDate();
        if (date != null) {
            dateSwitcher.setDate(date);
            loadHistory(new GlucoseGraphEvent(profileId, dateSwitcher));
        }


        //set the orientation when returning to the screen
        updateOrientation();
    }

    @Override
    public void onStart() {
        super.onStart();

        Activity activity = this.activity;
        // Registration happens only when the activity provides a bus, which is why onStop checks
        // for null.
        if (activity instanceof BusProvider) {
            eventBus = ((BusProvider) activity).getBus();
            eventBus.register(this);
        }

        loadHistory(new GlucoseGraphEvent(profileId, dateSwitcher));
    }

    @Override
    public void onStop() {
        super.onStop();

        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    @Subscribe
    public void setDateSwitcherDate(Events.SetDateSwitcherEvent event){
        // A null date is ignored, leaving the switcher unchanged.
        if (event.date != null) {
            dateSwitcher.setDate(event.date);
        }
    }

    @Override
    protected void setListeners() {
        PageListenerInjector.injectListener(viewPager, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //set the orientation for each time the select page is changed
                updateOrientation();
                // updateOrientation reads the pager directly, so calling it before currentPage is
                // stored does not use a stale page.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        dateSwitcher.setOnDateIntervalChangedListener(new IDateSwitcher.DateIntervalListener() {
            @Override
            public void onDateIntervalChanged(DateSwitcherReference reference, Date from, Date to) {
                // The from and to arguments are unused; the event is built from the switcher's own
                // state.
                loadHistory(new GlucoseGraphEvent(profileId, dateSwitcher));
            }
        });
    }


    /**
     * Tracks the menu visibility, used to decide the screen orientation
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        menuVisible = visible;
    }

    public boolean isGraphPageActive() {
        // True only when this fragment's pager shows the graph and the main activity reports tab
        // 1.
        return (getCurrentPage() == GRAPH_POSITION && getMainActivityTab() == 1);
    }


}

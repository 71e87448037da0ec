/*
 * Hosts the coach history pages in a ViewPager with a circle indicator, while a DateSwitcherV3
 * sets the period shown. Each load asks DataManager for data over the switcher's range and
 * requests the profile's sport sessions, posted on the event bus as a SportSessionBatch tagged
 * with the switcher reference id. Loads start in onStart, on a PedometerGoalHolder or
 * DisplayFixGraphFragment event, and 350 ms after the last date interval change; a
 * RequestActivitiesDataEvent reloads only the sessions. Bus registration spans onStart to onStop.
 */
package fr.sybenex.bewellconnect.mycoach.fragments;

import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import fr.sybenex.bewellconnect.mycoach.adapters.MyCoachHistoryPagerAdapter;
import fr.sybenex.bewellconnect.mycoach.data.holders.SportSessionData;
import fr.sybenex.bewellconnect.mycoach.data.logic.DataManager;
import fr.sybenex.bewellconnect.pedometer.holders.PedometerGoalHolder;
import fr.sybenex.bewellconnect.pedometer.holders.PedometerOptions;
import fr.sybenex.bewellconnect.pedometer.holders.DateSwitcherEvent;
import fr.sybenex.bewellconnect.pedometer.holders.RequestActivitiesDataEvent;
import fr.sybenex.bewellconnect.pedometer.holders.PageChangedEvent;
import fr.sybenex.bewellconnect.pedometer.holders.SportSessionBatch;
import fr.sybenex.bewellconnect.util.PageListenerInjector;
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

public class MyCoachHistoryFragment extends BaseEventBusFragment implements OnPageSelectedListener {
    /**
     * Page shown when the fragment is created: the second page, index 1.
     */
    public static final int DEFAULT_PAGE = 1;
    public static final String TAG = MyCoachHistoryFragment.class.getSimpleName();

    private ViewPager pager;
    private ViewPagerCircleIndicator pageIndicator;
    private DateSwitcherV3 dateSwitcher;
    
    /**
     * Read once in onCreateFinished; every later session request in this fragment uses this stored
     * id.
     */
    private String profileId;

    /**
     * Shared by every session request, so each new request cancels any earlier one still pending.
     */
    private static final String REQUEST_SPORT_SESSION_TAG = "req_sport_session_data";


    @Subscribe
    public void displayFragment(final Events.DisplayFixGraphFragment event) {
        // Moves both the indicator and the pager to the requested page, applies the optional date,
        // then reloads for the switcher's current range.
        if (event != null) {
            pageIndicator.selectPage(event.fragmentIndex);
            if (null != pager) {
                pager.setCurrentItem(event.fragmentIndex);
            }
            // Specify date if have it.
            if (event.date != null) {
                dateSwitcher.setDate(event.date);
            }
            dateSwitcher.showProgress();
            // Selects the requested tab of the history list page.
            if (event.fragmentIndex == 0 && event.getSubTabIdx() != -1) {
                ((MyCoachHistoryListFragment) ((MyCoachHistoryPagerAdapter) pager.getAdapter())
                        .getItem(0)).selectTab(event.getSubTabIdx());
            }
            // A new empty holder is enough because getData ignores its argument and reads the
            // range from the date switcher.
            getData(new PedometerGoalHolder());
        }
    }

    @Subscribe
    public void getData(final PedometerGoalHolder goalHolders) {
        Logs.d("MyCoachHistoryFragment", "getData  ->" + dateSwitcher.getStartDate() + " - " + dateSwitcher.getEndDate());
        // Both loads read their range from dateSwitcher; passing null to requestActivitiesData
        // works because that method never reads its event.
        DataManager.getInstance().getData(DataManager.RequestDetails.from(dateSwitcher), false);
        requestActivitiesData(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mycoach_history_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        dateSwitcher = (DateSwitcherV3) views.get(R.id.date_switcher);
        pager = (ViewPager) views.get(R.id.vp_main);
        pageIndicator = (ViewPagerCircleIndicator) views.get(R.id.vp_indicator);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        profileId = Dao.profile().getCurrentProfile().getId();

        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        MyCoachHistoryPagerAdapter adapter = new MyCoachHistoryPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        pageIndicator.setViewPager(pager);

        // Indicator and pager are both set to DEFAULT_PAGE so they start in step; after that the
        // injected page listener keeps the indicator following the pager.
        pageIndicator.selectPage(DEFAULT_PAGE);

        pager.setCurrentItem(DEFAULT_PAGE);
    }


    /**
     * Page changes are handled by the listener injected in setListeners; this callback does
     * nothing.
     */
    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onStart() {
        super.onStart();
        Logs.d(TAG, "historyFrag onStart");
        // Registers before loading, and since every start reloads, returning to the screen
        // refreshes the data for the switcher's current range.
        eventBus.register(this);
        // Get data
        getData(new PedometerGoalHolder());
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    @Produce
    public PedometerOptions produceChartData() {
        // Otto calls this producer when a PedometerOptions subscriber registers; the flag is true
        // only when the switcher reference is DAY.
        return new PedometerOptions(DateSwitcherReference.fromId(dateSwitcher.getDateSwitcheReference().getId()) == DateSwitcherReference.DAY);
    }

    @Subscribe
    public void requestActivitiesData(final RequestActivitiesDataEvent event) {
        // Abort the pending requests with this tag
        RequestManager.Instance.cancelRequestsByTag(REQUEST_SPORT_SESSION_TAG);

        // Request the sport sessions of the selected period.
        final DateSwitcherReference reference = dateSwitcher.getDateSwitcheReference();
        // Sessions are fetched for the switcher's current start and end dates; success posts the
        // loaded sessions and failure posts an empty batch, so subscribers get a batch either way.
        Dao.coach().getSportSessionActivity(profileId, dateSwitcher.getStartDate(),
                dateSwitcher.getEndDate(), REQUEST_SPORT_SESSION_TAG,
                new DataOperationListener<SportSessionData[], Exception>() {

                    /**
                     * Posts the loaded sport sessions.
                     * @param sessionData The new result data.
                     */
                    @Override
                    public void onDataSuccess(SportSessionData[] sessionData) {
                        // The reference id is the one read when the request was made.
                        eventBus.post(new SportSessionBatch(sessionData,
                                reference.getId()));
                    }

                    @Override
                    public void onDataError(Exception error) {
                        // An error becomes an empty batch with the same reference id, so
                        // subscribers see no sessions for that period instead of receiving no
                        // event.
                        eventBus.post(new SportSessionBatch(new SportSessionData[0],
                                reference.getId()));
                    }
                });
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        dateSwitcher.setOnDateIntervalChangedListener(new IDateSwitcher.DateIntervalListener() {

            // A handler on the main looper makes the delayed refresh run on the UI thread.
            private Handler handler = new Handler(Looper.getMainLooper());

            private Runnable refreshTask = new Runnable() {

                @Override
                public void run() {
                    getData(new PedometerGoalHolder());
                    // Subscribers of DateSwitcherEvent reload too.
                    eventBus.post(new DateSwitcherEvent());
                }
            };

            @Override
            public void onDateIntervalChanged(DateSwitcherReference reference, Date start, Date end) {
                dateSwitcher.showProgress();
                // Debounce: each change removes the pending refresh and posts it again 350 ms
                // later, so three changes within 200 ms lead to a single load.
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, 350);
            }
        });
        
        PageListenerInjector.injectListener(pager, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int position) {
                // Select page on indicator
                pageIndicator.selectPage(position);
                // Page 0 re-enables the switcher tabs; other pages post a PageChangedEvent
                // instead.
                if (position == 0) {
                    dateSwitcher.enableTabs();
                } else {
                    eventBus.post(new PageChangedEvent());
                }
            }
        });
    }

    /**
     * Exposes the switcher whose start and end dates every load in this fragment reads.
     */
    public DateSwitcherV3 getDateSwitcher() {
        return dateSwitcher;
    }
}

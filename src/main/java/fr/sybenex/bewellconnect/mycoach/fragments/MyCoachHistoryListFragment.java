/*
 * Shows coach history as lists rather than charts, fed by the same steps/kcal and sleep events and
 * by sport session batches. A tab indicator picks the list: tab 1 shows sport sessions, and every
 * other tab shows the history list filtered by the tab index. Events are dropped while the
 * visibility flag is false, and only while the fragment is started are they received at all. Each
 * adapter reports whether it has data through a listener, which toggles the shared no-data text
 * only when that adapter's list is the one shown.
 */
package fr.sybenex.bewellconnect.mycoach.fragments;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.mycoach.adapters.MyCoachHistoryListAdapter;
import fr.sybenex.bewellconnect.mycoach.adapters.SportSessionAdapter;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.mycoach.data.logic.CoachLogic;
import fr.sybenex.bewellconnect.mycoach.data.logic.DataManager;
import fr.sybenex.bewellconnect.mygluco.views.ElvisTabIndicator;
import fr.sybenex.bewellconnect.pedometer.holders.RequestActivitiesDataEvent;
import fr.sybenex.bewellconnect.pedometer.holders.HistoryFragmentVisibilityChangedEvent;
import fr.sybenex.bewellconnect.pedometer.holders.SportSessionBatch;
import fr.sybenex.bewellconnect.zbase.fragments.BaseEventBusFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCoachHistoryListFragment extends BaseEventBusFragment {
    public static final String TAG = MyCoachHistoryListFragment.class.getSimpleName();
    private ElvisTabIndicator tabIndicator;
    private RecyclerView historyRecyclerView;
    private RecyclerView sportSessionRecyclerView;
    private MyCoachHistoryListAdapter historyAdapter;
    private SportSessionAdapter sportSessionAdapter;
    /**
     * Starts at 0 and is updated by the tab listener; 1 means the sport session list.
     */
    private int selectedTab;
    private boolean visible = true;

    /**
     * Narrows a copy to the parent's date switcher range; without a parent it returns the
     * unfiltered copy.
     */
    private List<Segment> filterSegmentsByDate(List<Segment> data) {

        List<Segment> filteredSegment = new ArrayList<>(data);

        if (getParentFragment() != null) {
            filteredSegment = CoachLogic.filterSegmentsByDateRange(filteredSegment,
                    ((MyCoachHistoryFragment) getParentFragment()).getDateSwitcher().getStartDate(),
                    ((MyCoachHistoryFragment) getParentFragment()).getDateSwitcher().getEndDate());
        }
        Logs.d("##FILTER", "filterByDateRangeFromDatePicker " + data.size() + "->" + filteredSegment.size());
        return filteredSegment;
    }

    /**
     * Keeps exactly one of the two lists visible, according to selectedTab.
     */
    private void updateRecyclerVisibility() {
        // Tab 1 shows the sport sessions
        if (selectedTab != 1) {
            historyRecyclerView.setVisibility(View.VISIBLE);
            sportSessionRecyclerView.setVisibility(View.GONE);
        } else {
            historyRecyclerView.setVisibility(View.GONE);
            sportSessionRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both listeners check selectedTab, so the adapter of the hidden list cannot change the shared
     * no-data text.
     */
    private void setupRecyclerViews() {
        sportSessionAdapter = new SportSessionAdapter(getActivity());
        sportSessionAdapter.setListener(new SportSessionAdapter.SportSessionListener() {
            @Override
            public void onDataChanged(boolean hasData) {
                if (selectedTab == 1) {
                    if (hasData) {
                        sportSessionRecyclerView.setVisibility(View.VISIBLE);
                        views.getTextView(R.id.txt_no_data).setVisibility(View.GONE);
                    } else {
                        sportSessionRecyclerView.setVisibility(View.GONE);
                        views.getTextView(R.id.txt_no_data).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        sportSessionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        sportSessionRecyclerView.setAdapter(sportSessionAdapter);

        historyAdapter = new MyCoachHistoryListAdapter(getActivity());
        historyAdapter.setEmptyStateListener(new MyCoachHistoryListAdapter.EmptyStateListener() {
            @Override
            public void onEmptyChanged(boolean hasData) {
                if (selectedTab != 1) {
                    if (hasData) {
                        historyRecyclerView.setVisibility(View.VISIBLE);
                        views.getTextView(R.id.txt_no_data).setVisibility(View.GONE);
                    } else {
                        historyRecyclerView.setVisibility(View.GONE);
                        views.getTextView(R.id.txt_no_data).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        historyRecyclerView.setAdapter(historyAdapter);
    }

    public void selectTab(int index) {
        tabIndicator.selectTab(index);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mycoach_history_list_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        tabIndicator = (ElvisTabIndicator) views.get(R.id.tab_indicator);

        historyRecyclerView = (RecyclerView) views.get(R.id.rv_mycoach_history);
        sportSessionRecyclerView = (RecyclerView) views.get(R.id.rv_mycoach_history_sport_session);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        // Adapters are created once the views are linked, before any data event can call into
        // them.
        setupRecyclerViews();
    }

    @Subscribe
    public void onHistoryFragmentVisibilityChanged(HistoryFragmentVisibilityChangedEvent sync) {
        visible = sync.getActive();
    }

    @Subscribe
    public void onNewDataReceived(DataManager.NewDataEvent<List<Segment>> event) {
        if (visible) {
            updateRecyclerVisibility();
            Logs.d(TAG, "onNewDataReceived list " + event.data.size());
            // Duplicate removal and date filtering work on a local list, so event.data is left as
            // it arrived.
            List<Segment> data = CoachLogic.removeDuplicateSegments(event.data);
            data = filterSegmentsByDate(data);


            historyAdapter.setSegments(data, event.dateSwitcherId);
        }
    }

    @Subscribe
    public void onSleepDataReceived(DataManager.NewSleepDataEvent sleepEvent) {
        if (visible) {
            updateRecyclerVisibility();
            Logs.d(TAG, "onSleepDataReceived list " + sleepEvent.segments.size() + ",  from=" + sleepEvent.from.toString()
                    + ",  to=" + sleepEvent.to.toString());

            // Sleep segments go to the adapter without duplicate removal or date filtering.
            historyAdapter.setSleepSegments(sleepEvent.segments);
        }
    }

    @Subscribe
    public void onSportSessionDataReceived(SportSessionBatch batch) {
        // Batches that arrive while another tab is selected are dropped. The no-data text is
        // hidden before the adapter's onDataChanged can show it again.
        if (visible && selectedTab == 1) {
            updateRecyclerVisibility();
            views.getTextView(R.id.txt_no_data).setVisibility(View.GONE);
            Logs.d(TAG, "onSportSessionDataReceived list " + batch.sessions.length);

            sportSessionAdapter.setData(batch.sessions, batch.index);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logs.d(TAG, "onStart ");
        // Registered only while started; onStop unregisters from both buses.
        DataManager.getInstance().register(this);
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        DataManager.getInstance().unregister(this);
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        tabIndicator.setOnTabChangeListener(new ElvisTabIndicator.TabChangeListener() {
            @Override
            public void onTabSelected(int lastIndex) {
                selectedTab = lastIndex;
                if (lastIndex != 1) {

                    historyRecyclerView.setVisibility(View.VISIBLE);
                    sportSessionRecyclerView.setVisibility(View.GONE);
                    historyAdapter.applyFilter(lastIndex);
                } else {
                    historyRecyclerView.setVisibility(View.GONE);
                    sportSessionRecyclerView.setVisibility(View.VISIBLE);
                    // Tab 1 posts a RequestActivitiesDataEvent through DataManager instead of
                    // filtering the history adapter.
                    DataManager.getInstance().post(new RequestActivitiesDataEvent());
                }
            }
        });
    }
}

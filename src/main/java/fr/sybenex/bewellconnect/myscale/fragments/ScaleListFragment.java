/*
 * Shows a paged, date-sorted list of the current profile's scale measurements, filtered by the
 * measurement kind picked on two rows of tabs. Picking a tab sets `filter` and posts a request on
 * the event bus. The reply arrives in `updateList`, which filters the page, appends it to
 * `listItems`, re-sorts everything and installs either the default history adapter or a per-kind
 * adapter. Scrolling to the very end posts a request for the next page and detaches the scroll
 * listener until the next reply arrives. The fragment registers on the bus in `onCreateFinished`
 * and unregisters in `onDestroyView`.
 */
package fr.sybenex.bewellconnect.myscale.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;

import com.dralerio.utils.Logs;
import com.paging.listview.PagingBaseAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.history.adapter.ScaleHistoryAdapter;
import fr.sybenex.bewellconnect.history.adapter.ScaleMeasurementListAdapter;
import fr.sybenex.bewellconnect.mygluco.views.ElvisTabIndicator;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleMeasurement;
import fr.sybenex.bewellconnect.myscale.utils.DateComparator;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.fragments.ListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScaleListFragment extends ListFragment {

    /*
     * MEMBERS
     * ********************************************************************************************************************
     */
    private static final String FILTER_BMI = "BMI";
    /**
     * Filter values are sent in every request event and choose the branch taken in `applyFilter`
     * and `filterMeasurements`.
     */
    private static final String FILTER_WEIGHT = "weight";
    private static final String FILTER_ALL = "all";
    private static final String FILTER_WAIST = "waist";
    private static final String FILTER_BONE = "bone";
    private static final String FILTER_FAT = "fat";
    private static final String FILTER_VISCERAL_FAT = "visceral fat";
    private static final String FILTER_WATER = "water";
    private static final String FILTER_MUSCLE = "muscle";
    /**
     * Tab positions: 0–3 are the first row's tabs, and 4–7 are the second row's tabs once
     * `selectFilter` adds 4 to them.
     */
    public static final int INDEX_ALL = 0;
    public static final int INDEX_WEIGHT = 1;
    public static final int INDEX_BMI = 2;
    public static final int INDEX_WAIST = 3;
    public static final int INDEX_FAT = 4;
    public static final int INDEX_MUSCLE = 5;
    public static final int INDEX_BONE = 6;
    public static final int INDEX_WATER = 7;

    /**
     * Starts as "all"; it is read when rebuilding the list and is sent with both the page request
     * and the filter request.
     */
    private String filter = FILTER_ALL;
    /**
     * Wrapped measurements of the latest reply, or null when that reply carried none.
     */
    private List<ScaleMeasurement> measurements;
    private LinearLayout filterContainer;
    private ElvisTabIndicator topFilterIndicator;
    private ElvisTabIndicator secondFilterIndicator;
    private LayoutInflater layoutInflater;
    private View footerView;
    /**
     * Size of `listItems` after the previous reply; 0 marks a fresh start, otherwise it positions
     * the list near the end of the earlier rows.
     */
    private int listPosition = 0;
    /**
     * Number of rows the latest reply added; zero stops paging.
     */
    private int newItemCount = 0;
    /**
     * Kept so that `toggleScrollListener` can reattach the same listener.
     */
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Last page number loaded; `onResume` resets it to 1, and so does a reply that adds no rows.
     */
    private int page;
    /**
     * Rows accumulated across pages; cleared when page 1 arrives.
     */
    private List<Object> listItems;
    /**
     * Rows kept from the current reply only; recreated for each reply before `filterMeasurements`
     * appends to it.
     */
    private List<Object> filteredItems;


    /*
     * ACTIONS
     * ********************************************************************************************************************
     */

    private void applyFilter() {
        // Maps the filter string to its tab index and rebuilds the list with a per-kind adapter;
        // filter holds one value, so at most one branch runs.
        if (filter.equals(FILTER_ALL)) {
            showFilteredList(INDEX_ALL);
        }
        if (filter.equals(FILTER_WEIGHT)) {
            showFilteredList(INDEX_WEIGHT);
        }
        if (filter.equals(FILTER_BMI)) {
            showFilteredList(INDEX_BMI);
        }
        if (filter.equals(FILTER_WAIST)) {
            showFilteredList(INDEX_WAIST);
        }
        if (filter.equals(FILTER_FAT)) {
            showFilteredList(INDEX_FAT);
        }
        if (filter.equals(FILTER_MUSCLE)) {
            showFilteredList(INDEX_MUSCLE);
        }
        if (filter.equals(FILTER_BONE)) {
            showFilteredList(INDEX_BONE);
        }
        if (filter.equals(FILTER_WATER)) {
            showFilteredList(INDEX_WATER);
        }
    }

    /**
     * Inflates both tab rows into the filter container and makes them exclusive: a selection in
     * one row clears every tab in the other.
     */
    private void setupFilters() {
        views.get(R.id.ll_list).setBackgroundResource(R.drawable.tab_indicator_top_border);
        filterContainer.setVisibility(View.VISIBLE);
        View filterLayoutAllParams = getActivity().getLayoutInflater().inflate(R.layout.scale_all_filters, null);
        filterContainer.addView(filterLayoutAllParams);
        View firstFiltersGagroup = filterLayoutAllParams.findViewById(R.id.container_first_filters);
        View secondFiltersGagroup = filterLayoutAllParams.findViewById(R.id.container_second_filters);
        topFilterIndicator = (ElvisTabIndicator) firstFiltersGagroup.findViewById(R.id.tab_indicator);
        secondFilterIndicator = (ElvisTabIndicator) secondFiltersGagroup.findViewById(R.id.tab_indicator_second);
        // The second row starts with nothing selected, so only the first row shows a selection at
        // start.
        secondFilterIndicator.deselectAll();
        if(topFilterIndicator!=null) {
            topFilterIndicator.setOnTabChangeListener(new ElvisTabIndicator.TabChangeListener() {
                @Override
                public void onTabSelected(int currentTab) {
                    if (secondFilterIndicator != null) {
                        // First-row positions are used as they are, so false is passed and no
                        // offset is added.
                        selectFilter(currentTab, false);
                        secondFilterIndicator.deselectAll();
                    }
                }
            });
        }
        if(secondFilterIndicator!=null) {
            secondFilterIndicator.setOnTabChangeListener(new ElvisTabIndicator.TabChangeListener() {
                @Override
                public void onTabSelected(int currentTab) {
                    if (topFilterIndicator != null) {
                        // Passing true makes `selectFilter` shift this row's positions by 4, so
                        // tab 0 here becomes `INDEX_FAT`.
                        selectFilter(currentTab, true);
                        topFilterIndicator.deselectAll();
                    }
                }
            });
        }
    }

    private void resetContainerPadding() {
        views.get(R.id.container_fragment_list).setPadding(0, 0, 0, 0);
    }

    /**
     * Builds the paging trigger that fires when the user reaches the bottom of the list.
     */
    private void attachScrollListener() {
        scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (listView.getChildCount() > 0) {
                    // True only when the adapter's last row is visible and its bottom edge fits
                    // inside the list, meaning the list is scrolled fully to the end.
                    boolean loadMore =
                            listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 &&
                                    listView.getChildAt(listView.getChildCount() - 1)
                                            .getBottom() <= listView.getHeight();

                    if (loadMore) {

                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            // Pre-increment, so after page 1 this requests page 2, with a page
                            // size of 15 and the current filter.
                            eventBus.post(new Events.ListRequestEvent(Dao.profile().getCurrentProfile().getId(), ++page,
                                    15, filter));
                            addFooter();
                            // Detached so that further scroll events cannot post duplicate
                            // requests before the reply; `updateList` reattaches it.
                            listView.setOnScrollListener(null);
                        }
                    }
                }
            }
        };
        listView.setOnScrollListener(scrollListener);
    }

    private void addFooter() {
        if (footerView != null) {
            listView.addFooterView(footerView);
        }
    }

    private void removeFooter() {
        if (footerView != null) {
            // Any exception from removing the footer is logged and dropped, so `updateList`
            // carries on.
            try {
                listView.removeFooterView(footerView);
            } catch (Exception e) {
                Logs.e(e);
            }
        }
    }

    /**
     * Clears the list, maps the tab to a filter, and posts a request for that filter; the result
     * comes back through `updateList`.
     */
    private void selectFilter(int currentTab, boolean topIndicatorSelected) {
        clearAdapter();
        // tabs of the second indicator continue the indexes after the first four
        if (topIndicatorSelected) {
            currentTab += 4;
        }
        switch (currentTab) {
            // For "all", the stored default adapter is shown at once, before the reply arrives.
            case INDEX_ALL:
                filter = FILTER_ALL;
                showAllList();
                break;
            case INDEX_WEIGHT:
                filter = FILTER_WEIGHT;
                break;
            case INDEX_BMI:
                filter = FILTER_BMI;
                break;
            case INDEX_WAIST:
                filter = FILTER_WAIST;
                break;
            case INDEX_FAT:
                filter = FILTER_FAT;
                break;
            case INDEX_MUSCLE:
                filter = FILTER_MUSCLE;
                break;
            case INDEX_BONE:
                filter = FILTER_BONE;
                break;
            case INDEX_WATER:
                filter = FILTER_WATER;
                break;
            default:
                // An unmapped index keeps the previous filter, puts the stored adapter back and
                // disables paging, but the request is still posted.
                restoreAdapter();
                break;
        }
        // Resetting to 0 makes the next reply count as a fresh start, so an empty reply shows the
        // no-data text.
        listPosition = 0;
        eventBus.post(new Events.RequestEvent(Dao.profile().getCurrentProfile().getId(), filter));
    }

    private void toggleScrollListener(boolean attach) {
        // Attaches only if `attachScrollListener` has already built the listener; in every other
        // case paging is switched off.
        if (attach && scrollListener != null) {
            listView.setOnScrollListener(scrollListener);
        } else {
            listView.setOnScrollListener(null);
        }
    }

    private void setDataVisible(boolean visible) {
        if (visible) {
            views.getTextView(R.id.txt_no_data).setVisibility(View.GONE);
            views.getListView(R.id.listView).setVisibility(View.VISIBLE);
        } else {
            views.getTextView(R.id.txt_no_data).setVisibility(View.VISIBLE);
            views.getListView(R.id.listView).setVisibility(View.GONE);
        }
    }

    /**
     * Appends the kept measurements of one page to `filteredItems` according to `filter`.
     */
    private void filterMeasurements(List<ScaleMeasurement> items) {
        switch (filter) {
            case FILTER_WEIGHT:
                for (int i = 0; i < items.size(); i++) {
                    if (Float.valueOf(items.get(i).getWeight()) != null) {
                        // Weight is kept only when above zero: 72.5 is kept, while 0 and -1 are
                        // dropped.
                        if (!(items.get(i).getWeight() <= 0)) {
                            filteredItems.add(items.get(i));
                        }
                    } else {
                        filteredItems.add(items.get(i));
                    }
                }
                break;
            case FILTER_BMI:
                for (int i = 0; i < items.size(); i++) {
                    if (Float.valueOf(items.get(i).getBmi()) != null) {
                        // BMI is kept whenever it is non-zero, so negative values also pass.
                        if (items.get(i).getBmi() != 0)
                            filteredItems.add(items.get(i));
                    } else {
                        filteredItems.add(items.get(i));
                    }
                }
                break;
            default:
                // All other filters keep every measurement of the page.
                filteredItems.addAll(items);
                break;
        }
    }


    private void showFilteredList(int currentPosition) {
        // An empty accumulated list clears the adapter and shows the no-data text instead.
        if (listItems == null || listItems.isEmpty()) {
            listView.setAdapter(null);
            setDataVisible(false);
        } else {
            setDataVisible(true);
            listView.setAdapter(createFilteredAdapter(currentPosition));
            listView.onFinishLoading(false, listItems);
            // `listPosition` still holds the previous size here, so the list selects one row
            // before the old end; for example, 15 selects 14, while 0 stays 0.
            listView.setSelection(listPosition > 0 ? listPosition - 1 : listPosition);
        }
    }

    /**
     * Reuses the adapter stored by `updateList` rather than building a new one.
     */
    private void showAllList() {
        listView.setAdapter(adapter);
        setDataVisible(true);
    }

    private void clearAdapter() {
        listView.setAdapter(null);
    }

    private void restoreAdapter() {
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        toggleScrollListener(false);
    }

    /**
     * Each call builds a new adapter set up for the given tab index.
     */
    public PagingBaseAdapter createFilteredAdapter(int currentPosition) {
        return new ScaleMeasurementListAdapter(currentPosition);
    }

    /*
     * EVENT ACTIONS
     * ********************************************************************************************************************
     */

    @Subscribe
    public void updateList(Events.ListUpdateEvent<DashboardResponseItem> event) {
        // Replies without a request event are ignored.
        if (event.requestEvent != null) {
            setDataVisible(true);
            removeFooter();
            if (listItems == null) {
                listItems = new ArrayList<>();
            }
            // A page-1 reply restarts accumulation and positioning.
            if (event.requestEvent.page == 1) {
                listPosition = 0;
                listItems.clear();
            }
            page = event.requestEvent.page;
            filteredItems = new ArrayList<>();
            // A fresh start with no measurements shows the no-data text and returns early, leaving
            // paging and `listPosition` untouched; an empty later page instead falls through, and
            // paging stops below.
            if ((listPosition == 0 && (event.data == null || ListUtils.isEmpty(event.data.getMeasurements())))) {
                setDataVisible(false);
                return;
            } else {
                newItemCount = 0;
                if (event.data != null && event.data.getMeasurements() != null && !event.data.getMeasurements().isEmpty()) {
                    // Measurements are converted with `Dao.scale().wrap` before filtering.
                    this.measurements = Dao.scale().wrap(event.data.getMeasurements());
                } else {
                    measurements = null;
                }
                if (measurements != null && !measurements.isEmpty()) {
                    filterMeasurements(measurements);
                }
                newItemCount += filteredItems.size();
                listItems.addAll(filteredItems);
                if (listItems != null && !listItems.isEmpty()) {
                    // The whole accumulated list is re-sorted by date, so rows from different
                    // pages interleave by time.
                    Collections.sort(listItems, new DateComparator());
                }
                // On page 1, a reply whose rows were all filtered out shows the no-data text.
                if (filteredItems != null && filteredItems.isEmpty() && event.requestEvent.page == 1) {
                    setDataVisible(false);
                } else
                if (!filter.equals(FILTER_ALL)) {
                    applyFilter();
                } else {
                    setDataVisible(true);
                    // A new default adapter is stored in `adapter` so that `showAllList` and
                    // `restoreAdapter` can reuse it.
                    adapter = createDefaultAdapter();
                    listView.setAdapter(adapter);
                    listView.onFinishLoading(false, listItems);
                    listView.setSelection(listPosition > 0 ? listPosition - 1 : listPosition);
                }
                // No new rows means the end has been reached: page resets to 1 and the scroll
                // listener is removed.
                if (newItemCount == 0) {
                    page = 1;
                    listView.setOnScrollListener(null);
                } else {
                    // Reattaching also restores the listener that `onScroll` detached.
                    attachScrollListener();
                }
                // Updated last, so that the selection above used the previous size.
                listPosition = listItems.size();
            }
        }
    }

    /*
    * LIFECYCLE ACTIONS
    *********************************************************************************************************************
    */
    @Override
    protected void linkUI() {
        super.linkUI();
        filterContainer = (LinearLayout) views.get(R.id.ll_container);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        // Registration lets the bus deliver events to `updateList`; it must be matched by the
        // unregister call in `onDestroyView`.
        eventBus = BusProvider.getBus();
        if (eventBus != null) {
            eventBus.register(this);
        }
        layoutInflater = (LayoutInflater) getActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The progress footer is inflated once, then added for each page request and removed on
        // each reply.
        footerView = layoutInflater.inflate(R.layout.progress_wheel, null);
        resetContainerPadding();
        setupFilters();
        Drawable divider = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.grey_85));
        // A 10 dp inset on both sides keeps the divider short of the list edges.
        divider = new InsetDrawable(divider, DisplayUtils2.fromDpToPx(10), 0, DisplayUtils2.fromDpToPx(10), 0);
        listView.setDivider(divider);
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.listview_divider_height));
        StateListDrawable sld = new StateListDrawable();
        // An empty state list draws nothing, so touched rows show no selector highlight.
        listView.setSelector(sld);
        // This first adapter is not stored in `adapter`; only `updateList` sets that field.
        listView.setAdapter(createDefaultAdapter());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (eventBus != null) {
            eventBus.unregister(this);
        }
        // References are dropped after unregistering, so no later event reaches the released views
        // through this fragment.
        adapter = null;
        listView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts the page count at 1.
        page = 1;
    }

    public PagingBaseAdapter createDefaultAdapter() {
        return new ScaleHistoryAdapter();
    }
}

/*
 * Shows a paged, filterable history of baby scale measurements and feeding details, driven by
 * events on an Otto bus. Tab and spinner choices set the shared filter string and post a
 * RequestEvent. A scroll listener posts ListRequestEvent for later pages, 15 items at a time. Each
 * ListUpdateEvent arrives in updateList, which keeps the matching items of that batch, merges them
 * into allItems sorted by DateComparator, then shows either a history adapter (all filter) or a
 * WeightListAdapter through applySelectedFilter. The scroll listener is removed after each page
 * request and put back only when an update brings new items.
 */
package fr.sybenex.bewellconnect.mybabyscale.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;

import com.dralerio.utils.Logs;
import com.paging.listview.PagingBaseAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.babyscale.adapter.BabyScaleHistoryAdapter;
import fr.sybenex.bewellconnect.babyscale.adapter.WeightListAdapter;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleMeasurement;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.DetailsMeasurement;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FeedingInfo;
import fr.sybenex.bewellconnect.mybabyscale.utils.DateComparator;
import fr.sybenex.bewellconnect.mygluco.views.ElvisTabIndicator;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.fragments.ListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BabyScaleListFragment extends ListFragment {

    /**
     * Filter keys are sent with every request event and also choose the local filtering in
     * collectWeights, filterItems and applySelectedFilter.
     */
    private static final String FILTER_WEIGHT = "weight";
    private static final String FILTER_GROWTH = "growth";
    private static final String FILTER_ALL = "all";
    private static final String FILTER_HEIGHT = "height";
    private static final String FILTER_HEIGHT_CIRC = "headCirc";
    private static final String FILTER_FEEDING_DETAILS = "feedingDetails";
    private static final String FILTER_BREAST_FEEDING = "breastFeeding";
    private static final String FILTER_BOTTLE_BREAST_MILK = "bottleBreastMilk";
    private static final String FILTER_BOTTLE_POWDER_MILK = "bottlePowderMilk";
    private static final String FILTER_BOTTLE = "bottle";
    public static final String MYTAG = "BabyScaleListFragment";
    /**
     * Tab indices handled by onTabSelected, also passed to WeightListAdapter as its type;
     * INDEX_EMPTY is the sentinel that makes showFilteredAdapter show the no-data text.
     */
    public static final int INDEX_ALL = 0;
    public static final int INDEX_WEIGHT = 1;
    public static final int INDEX_HEIGHT = 2;
    public static final int INDEX_BREASTFEEDING = 3;
    public static final int INDEX_DIAPER = 4;
    public static final int INDEX_SLEEP = 5;
    public static final int INDEX_HEIGHT_CIRCUMFERENCE = 6;
    public static final int INDEX_FEEDING_DETAILS = 7;
    public static final int INDEX_BREAST_FEEDING = 8;
    public static final int INDEX_BOTTLE_POWDER_MILK = 9;
    public static final int INDEX_BOTTLE_BREAST_MILK = 10;
    public static final int INDEX_GROWTH = 11;
    public static final int INDEX_BOTTLE = 12;
    public static final int INDEX_EMPTY = -1;
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Last page requested or received; the scroll listener pre-increments it, so page 1 is
     * followed by a request for page 2.
     */
    private int page;
    /**
     * Items kept from the current update only, rebuilt in each updateList call before being merged
     * into allItems.
     */
    private List<Object> filteredItems;
    /**
     * Number of items held before the current update; used to restore the scroll position and,
     * when zero, to tell whether an empty response means no data at all.
     */
    private int listPosition = 0;
    private View progressFooter;
    /**
     * Count of items kept from the latest update; zero stops paging.
     */
    private int newItemCount = 0;
    private LinearLayout container;
    /**
     * All items accumulated across pages; cleared when a page 1 response arrives.
     */
    private List<Object> allItems;
    private View spinnerView;
    private LayoutInflater layoutInflater;

    private String filter = FILTER_ALL;

    /**
     * Maps the current filter to an adapter index; a filter matching no branch, such as the all
     * filter, leaves the adapter unchanged. The breastfeeding filter maps to INDEX_BREASTFEEDING
     * (3), not INDEX_BREAST_FEEDING.
     */
    private void applySelectedFilter() {
        if (filter.equals(FILTER_WEIGHT))
            showFilteredAdapter(INDEX_WEIGHT);
        if (filter.equals(FILTER_GROWTH))
            showFilteredAdapter(INDEX_GROWTH);
        if (filter.equals(FILTER_HEIGHT))
            showFilteredAdapter(INDEX_HEIGHT);
        if (filter.equals(FILTER_HEIGHT_CIRC))
            showFilteredAdapter(INDEX_HEIGHT_CIRCUMFERENCE);
        if (filter.equals(FILTER_FEEDING_DETAILS))
            showFilteredAdapter(INDEX_FEEDING_DETAILS);
        if (filter.equals(FILTER_BREAST_FEEDING))
            showFilteredAdapter(INDEX_BREASTFEEDING);
        if (filter.equals(FILTER_BOTTLE))
            showFilteredAdapter(INDEX_BOTTLE);
    }

    /**
     * Requires container, which linkUI assigns. The tab layout is added to container and each tab
     * change is forwarded to onTabSelected.
     */
    private void setupFilterTabs() {
        views.get(R.id.ll_list).setBackgroundResource(R.drawable.tab_indicator_top_border);

        View filterLayout = getActivity().getLayoutInflater().inflate(R.layout.babyscale_filters, null);
        container.setVisibility(View.VISIBLE);
        container.addView(filterLayout);

        ElvisTabIndicator mTabIndicator = (ElvisTabIndicator) filterLayout.findViewById(R.id.tab_indicator);
        if (mTabIndicator != null)
            mTabIndicator.setOnTabChangeListener(new ElvisTabIndicator.TabChangeListener() {

                @Override
                public void onTabSelected(int index) {

                    BabyScaleListFragment.this.onTabSelected(index);

                }
            });
    }

    private void removeSpinner() {
        // spinnerView keeps its reference after removal, so a later call removes a view that is no
        // longer a child, which ViewGroup ignores.
        if (spinnerView != null)
            container.removeView(spinnerView);
    }

    private void resetContainerPadding() {
        views.get(R.id.container_fragment_list).setPadding(0, 0, 0, 0);
    }

    private void attachLoadMoreListener() {
        scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Rows must be laid out before the last child's bottom can be measured.
                if (listView.getChildCount() > 0) {
                    // the last row is fully visible: request the next page
                    boolean loadMore =
                            listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 &&
                                    listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight();


                    // firstVisibleItem != 0 means a list whose first row is still visible never
                    // pages. Example: 15 rows, first visible 8, 7 visible, 8 + 7 = 15 = total, so
                    // page 2 is requested.
                    if (loadMore && visibleItemCount + firstVisibleItem == totalItemCount && firstVisibleItem != 0) {
                        Logs.d(MYTAG, "onScroll - scroll end reached,   listView.count= " + listView.getAdapter().getCount());
                        eventBus.post(new Events.ListRequestEvent(Dao.profile().getCurrentProfile().getId(), ++page, 15, filter));
                        showFooter();
                        // Removing the listener keeps repeated scroll callbacks from posting the
                        // same page again; updateList puts it back when new items arrive.
                        listView.setOnScrollListener(null);
                    }
                }
            }
        };
        listView.setOnScrollListener(scrollListener);
    }

    private void showFooter() {
        if (progressFooter != null)
            listView.addFooterView(progressFooter);
    }

    private void hideFooter() {
        if (progressFooter != null) {
            // Removal errors are only logged, so updateList carries on rendering.
            try {
                listView.removeFooterView(progressFooter);
            } catch (Exception ex) {
                Logs.e(ex);
            }
        }
    }

    /**
     * Every detail is cast to DetailsMeasurement. Breastfeeding keeps rows with a nonzero left or
     * right duration, bottle keeps rows with a nonzero milk quantity, and any other filter keeps
     * rows with any of the four values nonzero, so all-zero rows are always dropped.
     */
    private void filterItems(Events.ListUpdateEvent<DashboardResponseItem> event) {
        if (filter.equals(FILTER_BREAST_FEEDING)) {
            for (int i = 0; i < event.data.getDetails().size(); i++) {
                FeedingInfo feedingInfo = ((DetailsMeasurement) event.data.getDetails().get(i)).getBabyScaleDetails();

                if (feedingInfo.getLeftSideFeedingMillis() != 0 || feedingInfo.getRightSideFeedingMillis() != 0)
                    filteredItems.add(event.data.getDetails().get(i));
            }
            Logs.d("filter list breastfeedi", filteredItems.size() + "");

        } else if (filter.equals(FILTER_BOTTLE)) {

            for (int i = 0; i < event.data.getDetails().size(); i++) {
                FeedingInfo feedingInfo = ((DetailsMeasurement) event.data.getDetails().get(i)).getBabyScaleDetails();

                if (feedingInfo.getBreastMilkQuantity() != 0 || feedingInfo.getPowderMilkQuantity() != 0)
                    filteredItems.add(event.data.getDetails().get(i));
            }
            Logs.d("filter list bottle", filteredItems.size() + "");

        } else {

            for (int i = 0; i < event.data.getDetails().size(); i++) {
                FeedingInfo feedingInfo = ((DetailsMeasurement) event.data.getDetails().get(i)).getBabyScaleDetails();

                if (feedingInfo.getBreastMilkQuantity() != 0 || feedingInfo.getPowderMilkQuantity() != 0 ||
                        feedingInfo.getLeftSideFeedingMillis() != 0 || feedingInfo.getRightSideFeedingMillis() != 0)
                    filteredItems.add(event.data.getDetails().get(i));
            }
            Logs.d("filter list all", filteredItems.size() + "");

        }
    }

    /**
     * Compares against the same localized strings showSpinner lists; a label matching none leaves
     * filter unchanged.
     */
    private void selectFilterByLabel(String label) {
        if (label.equals(getResources().getString(R.string.babyscale_growth)))
            filter = FILTER_GROWTH;
        if (label.equals(getResources().getString(R.string.general_height_key)))
            filter = FILTER_HEIGHT;
        if (label.equals(getResources().getString(R.string.babyscale_head_circ)))
            filter = FILTER_HEIGHT_CIRC;
        if (label.equals(getResources().getString(R.string.babyscale_feeding_details)))
            filter = FILTER_FEEDING_DETAILS;
        if (label.equals(getResources().getString(R.string.babyscale_breastfeeding)))
            filter = FILTER_BREAST_FEEDING;
        if (label.equals(getResources().getString(R.string.babyscale_bottle_feeding)))
            filter = FILTER_BOTTLE;
    }

    /**
     * Enabling when no listener has been created yet just clears it.
     */
    private void setScrollListenerEnabled(boolean enabled) {
        if (enabled)
            if (scrollListener != null)
                listView.setOnScrollListener(scrollListener);
            else listView.setOnScrollListener(null);
        else listView.setOnScrollListener(null);
    }

    private void setListVisible(boolean vis) {
        if (vis) {
            views.getTextView(R.id.txt_no_data).setVisibility(View.GONE);
            views.getListView(R.id.listView).setVisibility(View.VISIBLE);
        } else {
            views.getTextView(R.id.txt_no_data).setVisibility(View.VISIBLE);
            views.getListView(R.id.listView).setVisibility(View.GONE);
        }
    }

    /**
     * With the weight filter only entries whose weight is not <= 0 are kept, so zero and negative
     * weights are dropped; every other filter takes the whole list.
     */
    private void collectWeights(List<BabyScaleMeasurement> list) {

        if (filter.equals(FILTER_WEIGHT)) {
            for (int i = 0; i < list.size(); i++) {

                if (Float.valueOf(list.get(i).getWeight()) == null || !(list.get(i).getWeight() <= 0))
                    filteredItems.add(list.get(i));
            }
            Logs.d("filter list weight", filteredItems.size() + "");
        } else filteredItems.addAll(list);
    }

    private void showSpinner(int index) {
        // A new spinner is inflated on each call; onTabSelected removes the previous one first
        // through removeSpinner.
        spinnerView = getActivity().getLayoutInflater().inflate(R.layout.babyscale_spinner, null);
        container.addView(spinnerView);

        Spinner spnr = (Spinner) spinnerView.findViewById(R.id.spinner);
        List<String> list = null;

        switch (index) {
            case INDEX_BREASTFEEDING:
                list = Arrays.asList(
                        getResources().getString(R.string.babyscale_feeding_details),
                        getResources().getString(R.string.babyscale_breastfeeding),
                        getResources().getString(R.string.babyscale_bottle_feeding)
                );
                break;
            case INDEX_HEIGHT:
                list = Arrays.asList(
                        getResources().getString(R.string.babyscale_growth),
                        getResources().getString(R.string.general_height_key),
                        getResources().getString(R.string.babyscale_head_circ)
                );
                break;
            default:
                list = Arrays.asList(getResources().getString(R.string.general_height_key),
                        getResources().getString(R.string.babyscale_head_circ));
                break;
        }

        // Overrides getView only to center the label in the collapsed spinner.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), R.layout.babyscale_spinner_item, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view;
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                return view;
            }

        };
        spnr.setAdapter(dataAdapter);

        // Final copy so the anonymous listener can read the list chosen by the switch.
        final List<String> labels = list;
        spnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // A new sub-filter starts from the top; the RequestEvent below is expected to
                // bring a page 1 response that clears allItems.
                listPosition = 0;
                String label = labels.get(position);

                selectFilterByLabel(label);
                // Android Spinner reports its initial selection (position 0) once laid out, so the
                // first label's filter is requested too; onTabSelected sets the same value
                // beforehand.
                eventBus.post(new Events.RequestEvent(Dao.profile().getCurrentProfile().getId(), filter));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    private void showFilteredAdapter(int index) {
        // A missing or empty item list, or INDEX_EMPTY, shows the no-data text instead of an empty
        // list.
        if (allItems == null || allItems.isEmpty() || index == INDEX_EMPTY) {
            listView.setAdapter(null);
            setListVisible(false);
        } else {

            setListVisible(true);
            listView.setAdapter(createFilteredAdapter(index));
            listView.onFinishLoading(false, allItems);
            // listPosition still holds the size before this update, so the last row of the
            // previous batch stays visible. Example: page 1 gives 15 rows with listPosition 0,
            // selection 0; page 2 adds 15 with listPosition 15, selection 14.
            listView.setSelection(listPosition > 0 ? listPosition - 1 : listPosition);
        }
    }

    /**
     * The adapter is cleared first so no rows of the old filter remain while the new request is
     * pending.
     */
    private void onTabSelected(int index) {
        clearAdapter();

        removeSpinner();

        switch (index) {
            case INDEX_ALL:
                filter = FILTER_ALL;
                showAllList();
                break;
            case INDEX_WEIGHT:
                filter = FILTER_WEIGHT;
                // No adapter is set here; the list fills when updateList receives the weight data.
                break;
            case INDEX_HEIGHT:
                filter = FILTER_GROWTH;
                showSpinner(INDEX_HEIGHT);
                break;
            case INDEX_BREASTFEEDING:
                filter = FILTER_FEEDING_DETAILS;
                showSpinner(INDEX_BREASTFEEDING);
                break;
            case INDEX_DIAPER:
            // Diaper and sleep tabs show the no-data text and stop paging, but filter keeps its
            // previous value and is still posted below.
            case INDEX_SLEEP: {
                showFilteredAdapter(INDEX_EMPTY);
                setScrollListenerEnabled(false);
                break;
            }
            default:
                showPagingAdapter();
                break;
        }
        // Reset so an empty response to the request below hides the list in updateList.
        listPosition = 0;

        eventBus.post(new Events.RequestEvent(Dao.profile().getCurrentProfile().getId(), filter));
    }

    private void showAllList() {

        // adapter is assigned only in updateList, so before the first update this shows no
        // adapter.
        listView.setAdapter(adapter);
        setListVisible(true);
        // Listener remains unset if no update has yet attached one.
        setScrollListenerEnabled(true);
    }

    private void clearAdapter() {
        listView.setAdapter(null);
    }

    private void showPagingAdapter() {
        if (adapter != null)
            listView.setAdapter(adapter);
        setScrollListenerEnabled(false);
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        container = (LinearLayout) views.get(R.id.ll_container);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // onDestroyView nulls both adapter and listView, so after a view teardown this branch is
        // skipped.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // Registering makes updateList receive ListUpdateEvent; onDestroyView unregisters.
        eventBus = BusProvider.getBus();
        if (eventBus != null) {
            eventBus.register(this);
        }
        layoutInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressFooter = layoutInflater.inflate(R.layout.progress_wheel, null);

        resetContainerPadding();

        setupFilterTabs();
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.grey_85)));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.listview_divider_height));
        // A StateListDrawable with no states draws nothing, so rows get no pressed highlight.
        listView.setSelector(new StateListDrawable());
        // This adapter is not stored in the adapter field.
        listView.setAdapter(createDefaultAdapter());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (eventBus != null) {
            eventBus.unregister(this);
        }
        adapter = null;
        listView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts paging again from the first page.
        page = 1;
    }

    @Subscribe
    public void updateList(Events.ListUpdateEvent<DashboardResponseItem> event) {
        Logs.e("Update List", " update list data");
        setListVisible(true);
        hideFooter();
        if (allItems == null)
            allItems = new ArrayList<>();

        // Page 1 means a fresh query, so results of a previous filter are dropped.
        if (event.requestEvent.page == 1) {
            listPosition = 0;
            allItems.clear();
        }

        page = event.requestEvent.page;
        filteredItems = new ArrayList<>();

        List<BabyScaleMeasurement> babyList;

        // && binds before ||, so the list is hidden when there is no data at all or both
        // measurements and details are empty, but only if no items are shown yet.
        if (listPosition == 0 && (event.data == null || ListUtils.isEmpty(event.data.getMeasurements()) && ListUtils.isEmpty(event.data.getDetails())))
            setListVisible(false);

        else {
            newItemCount = 0;
            if (event.data != null && event.data.getMeasurements() != null && !event.data.getMeasurements().isEmpty())
                babyList = Dao.babyScale().wrap(event.data.getMeasurements());
            else babyList = null;

            if (babyList != null && !babyList.isEmpty())
                collectWeights(babyList);

            if (event.data != null && event.data.getDetails() != null && !event.data.getDetails().isEmpty())
                filterItems(event);

            // Counts only this batch, after filtering, so a page whose rows are all dropped counts
            // as zero.
            newItemCount += filteredItems.size();

            if (filteredItems != null && !filteredItems.isEmpty())
                Collections.sort(filteredItems, new DateComparator());

            allItems.addAll(filteredItems);
            if (allItems != null && !allItems.isEmpty())
                Collections.sort(allItems, new DateComparator());

            // An empty first page shows the no-data text even if the response held rows that were
            // all filtered out.
            if (filteredItems != null && filteredItems.isEmpty() && event.requestEvent.page == 1)
                setListVisible(false);

            else if (!filter.equals(FILTER_ALL)) {

                applySelectedFilter();
            } else {
                setListVisible(true);
                // Rebuilt on each update and kept in adapter so showAllList and onAttach can
                // reattach it.
                adapter = createDefaultAdapter();
                listView.setAdapter(adapter);
                listView.onFinishLoading(false, allItems);
                listView.setSelection(listPosition > 0 ? listPosition - 1 : listPosition);
            }
            Logs.e(MYTAG, "Update List size= " + allItems.size() + "    currentSize=" + newItemCount);

            // nothing new arrived: stop paging
            if (newItemCount == 0) {
                // Resetting page means the next request starts from the first page; with no
                // listener, scrolling posts nothing more.
                page = 1;
                listView.setOnScrollListener(null);
            } else
                attachLoadMoreListener();

            // Stored for the next update's selection and empty check.
            listPosition = allItems.size();
        }
    }

    /**
     * index is handed unchanged to WeightListAdapter.
     */
    public PagingBaseAdapter createFilteredAdapter(int index) {
        return new WeightListAdapter(index);
    }

    public PagingBaseAdapter createDefaultAdapter() {
        return new BabyScaleHistoryAdapter();
    }
}

/*
 * Shows the current profile's dashboard as a drag-and-drop list of charts for the period chosen in
 * the date switcher. initData builds the list and adapter and starts the first load. loadDashboard
 * asks the dashboard DAO for the period's items, keeps those whose shelf icon supports the
 * dashboard, and starts one loader per module with a serialized args holder. onCreateLoader turns
 * that holder into a ChartLoader. onLoadFinished wraps the chart data in a module-specific
 * ChartItem, orders it by saved position and refreshes the list. Changing the period, pressing
 * retry or returning with a changed-data result runs loadDashboard again.
 */
package fr.sybenex.bewellconnect.dashboard.activities;

import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.data.ChartData;
import com.dralerio.utils.IntentUtil;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.charts.adapters.ChartListAdapter;
import fr.sybenex.bewellconnect.dashboard.adapters.items.ChartItem;
import fr.sybenex.bewellconnect.dashboard.adapters.items.CombinedChartItem;
import fr.sybenex.bewellconnect.dashboard.adapters.items.GoalsChartItem;
import fr.sybenex.bewellconnect.dashboard.adapters.items.LineChartItem;
import fr.sybenex.bewellconnect.dashboard.adapters.items.TermoChartItem;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.ModuleLauncher;
import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.myoxy.chart.OxyArgsHolder;
import fr.sybenex.bewellconnect.myscale.chars.ScaleArgsHolder;
import fr.sybenex.bewellconnect.profile.activities.ProfileV2Activity;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.charts.ChartParserFactory;
import fr.sybenex.bewellconnect.zbase.charts.loaders.ChartLoader;
import fr.sybenex.bewellconnect.zbase.charts.parsers.BarChartParser;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.ArgsHolder;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherV3;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.IDateSwitcher;
import fr.sybenex.bewellconnect.zbase.ui.dragndroplistview.DynamicListView;
import fr.sybenex.bewellconnect.zbase.ui.dragndroplistview.DragNDropListAdapter;
import fr.sybenex.bewellconnect.zbase.ui.indicator.BaseModuleCircleIndicator;
import fr.sybenex.bewellconnect.zbase.ui.indicator.IndicatorEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DashBoardActivity extends BaseMenuActivity implements LoaderManager.LoaderCallbacks<ChartData> {

    /**
     * Used as a key in local storage; onActivityResult resets it to false after reloading.
     */
    public static final String INTENT_DATA_CHANGED = "data_changed";
    public final static String KEY_DASHBOARD_ITEM = "dashboard_item";
    /**
     * Index of the bottom indicator item that onResume marks as checked for this screen.
     */
    private static final int DASHBOARD_BOTTOM_BUTTON_INDEX = 2;
    /**
     * Bundle key shared by loadDashboard, which stores the args holder, and onCreateLoader, which
     * reads it back.
     */
    public static final String KEY_ARGS_HOLDER = "args_holder";
    private DynamicListView listView;
    private DragNDropListAdapter<ChartItem> adapter;
    /**
     * Backing list for both the adapter and listView.setItems. onDataSuccess clears it and
     * onLoadFinished adds to it, so both views see the same items.
     */
    private ArrayList<ChartItem> chartItems;
    private LocalDao localDao;
    private TextView loadingText;
    private DateSwitcherV3 dateSwitcher;
    private List<ShelfIcons> shelfIcons = new ArrayList<>();
    private BaseModuleCircleIndicator indicator;

    /**
     * Loading state: progress bar and loading text shown, retry row and list hidden.
     */
    private Runnable showProgressAndTextImage = new Runnable() {
        @Override
        public void run() {
            viewHolder.getProgressBar(R.id.progressBar).setVisibility(View.VISIBLE);
            viewHolder.getViewGroup(R.id.lay_retry_btn).setVisibility(View.GONE);

            loadingText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

        }
    };

    private Runnable hideProgressAndTextImage = new Runnable() {
        @Override
        public void run() {
            viewHolder.getProgressBar(R.id.progressBar).setVisibility(View.INVISIBLE);
            loadingText.setVisibility(View.GONE);
        }
    };

    /**
     * Copies every ShelfIcons constant so findShelfIcon can look icons up by module.
     */
    private void loadShelfIcons() {
        shelfIcons = new ArrayList<>();
        for (ShelfIcons shelfIcon : ShelfIcons.values()) {
            shelfIcons.add(shelfIcon);
        }
    }

    /**
     * Resets the indicator before setupListeners attaches click handlers to its child views.
     */
    private void initIndicator() {
        indicator.resetIndicator(IndicatorEnum.SHELF_MY_DOC_NORMAL.id);
        setupListeners();
    }

    /**
     * Fades the "no data for period" text in from transparent over 800 ms. It also stops the date
     * switcher progress and hides the list, so the last state is not left spinning.
     */
    private void showNoData() {
        viewHolder.getTextView(R.id.txt_loading).setVisibility(View.VISIBLE);
        viewHolder.getTextView(R.id.txt_loading).setText(getString(R.string.no_data_for_period));

        ObjectAnimator anim = ObjectAnimator.ofFloat(viewHolder.getTextView(R.id.txt_loading), "alpha", 0F, 1f);
        anim.setDuration(800);
        anim.start();
        dateSwitcher.hideProgress();
        listView.setVisibility(View.GONE);
    }

    /**
     * Destroys the loader of every module whose loaderId is non-zero, so charts for the previous
     * period cannot still be delivered. Zero is treated as "no loader".
     */
    private void loadDashboard() {
        for (Module module : Module.values()) {
            if (module.loaderId != 0)
                getLoaderManager().destroyLoader(module.loaderId);
        }
        showLoading();
        String patientId = Dao.profile().getCurrentProfile().getId();
        DateSwitcherReference date = dateSwitcher.getDateSwitcheReference();

        // Any request still pending under the same tag is cancelled, so a slow answer for an older
        // period cannot overwrite this one.
        cancelRequests("dashboardtag");
        Dao.dashboard().getDashboardForPatient(patientId, dateSwitcher.getStartDate(), dateSwitcher.getEndDate(), "dashboardtag", new DataOperationListener<DashboardResponseItem[], Exception>() {
            @Override
            public void onDataSuccess(DashboardResponseItem[] dasboardItems) {
                Logs.e("DashBoard Activity", "on data success, dasboardItems=" + dasboardItems.length);
                listView.setVisibility(View.VISIBLE);
                viewHolder.getViewGroup(R.id.lay_retry_btn).setVisibility(View.GONE);
                ObjectAnimator anim = ObjectAnimator.ofFloat(listView, "alpha", 0f, 1F);
                anim.setDuration(800);
                anim.start();

                // Clears old charts before filtering, so every return below leaves an empty list
                // rather than stale charts.
                chartItems.clear();
                adapter.clear();

                List<DashboardResponseItem> list = filterItems(dasboardItems);

                if (list == null || list.size() == 0) {
                    showNoData();
                    return;
                }

                // Only show charts when at least one item carries measurements or aggregated data
                boolean StringData = false;
                boolean intData = false;
                for (DashboardResponseItem dashboardItem : list) {
                    // SCALE counts as data unconditionally because createArgsHolder always builds
                    // a holder for it from the whole response item.
                    if (dashboardItem.getItem().equals(Module.SCALE.itemName)) {
                        intData = true;
                    } else if (dashboardItem.getMeasurements() != null) {
                        StringData = true;
                    } else if (dashboardItem.hasAggregatedData()) {
                        intData = true;
                    }
                }

                if (!StringData && !intData) {
                    showNoData();
                    return;
                }

                boolean loaderStarted = false;
                for (DashboardResponseItem dashboardItem : list) {
                    Module module = dashboardItem.getModuleItem();
                    if (module == null)
                        continue;

                    // Aggregation falls back to the item's average list when the item has no
                    // aggregation.
                    ArrayList<AggregationVO> aggregationVOs = (ArrayList<AggregationVO>) dashboardItem.getAggregation();
                    if (aggregationVOs == null)
                        aggregationVOs = (ArrayList<AggregationVO>) dashboardItem.getAverage();

                    ArrayList<Measurements> measurementses = (ArrayList<Measurements>) dashboardItem.getMeasurements();
                    // Without raw measurements, each average entry is copied into a Measurements
                    // with the same data and time. This is only used for the emptiness check
                    // below.
                    if (measurementses == null && dashboardItem.getAverage() != null) {
                        measurementses = new ArrayList<>();
                        for (AggregationVO aggregationVO : dashboardItem.getAverage()) {
                            Measurements m = new Measurements();
                            m.setData(aggregationVO.getData());
                            m.setTime(aggregationVO.getTime());

                            measurementses.add(m);
                        }
                    }

                    // Skips modules where both lists are empty per ListUtils.isEmpty, so no loader
                    // runs without data.
                    if (ListUtils.isEmpty(aggregationVOs) && ListUtils.isEmpty(measurementses)) {
                        continue;
                    }

                    Bundle args = new Bundle();
                    ArgsHolder argsHolder = createArgsHolder(module, dashboardItem);
                    if (argsHolder == null)
                        continue;
                    args.putSerializable(KEY_ARGS_HOLDER, argsHolder);

                    // initLoader would reuse an existing loader and ignore the new args.
                    // restartLoader is used then so the loader gets this period's holder.
                    Loader<ChartData> loader = getLoaderManager().getLoader(module.loaderId);
                    if (loader != null) {
                        getLoaderManager().restartLoader(module.loaderId, args, DashBoardActivity.this);
                    } else {
                        getLoaderManager().initLoader(module.loaderId, args, DashBoardActivity.this);
                    }
                    loaderStarted = true;
                }
                // Reached when every item was skipped. Without this the screen would stay in the
                // loading state.
                if (!loaderStarted)
                    showNoData();
            }

            @Override
            public void onDataError(Exception error) {
                hideLoading();
                viewHolder.getViewGroup(R.id.lay_retry_btn).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.txt_loading).setVisibility(View.GONE);
                viewHolder.get(R.id.progressBar).setVisibility(View.INVISIBLE);
                listView.setVisibility(View.GONE);

            }
        });
    }

    private void showLoading() {
        dateSwitcher.showProgress();
        viewHolder.getViewGroup(R.id.lay_retry_btn).setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Linear search over shelfIcons. It returns null when no icon has this module, which makes
     * filterItems drop the item.
     */
    private ShelfIcons findShelfIcon(Module module) {
        for (ShelfIcons icon : shelfIcons) {
            if (icon.getModule() == module) {
                return icon;
            }
        }
        return null;
    }

    /**
     * Picks the chart input per module. Aggregated data is checked before measurements, so an item
     * with both is drawn as a bar chart of the aggregation. Measurements are wrapped by the
     * module's DAO into its own holder type. SCALE always gets a ScaleArgsHolder carrying the
     * whole item. Any other module, or an OXY, TENSIO or TERMO item with neither kind of data,
     * gives null and the caller skips it.
     */
    private ArgsHolder createArgsHolder(Module module, DashboardResponseItem item) {
        GeneralArgsHolder argsHolder = null;
        switch (module) {
            case OXY:
                if (item.hasAggregatedData()) {
                    argsHolder = new BarChartParser.ArgsHolder(1);
                    ((BarChartParser.ArgsHolder) argsHolder).setTitle("Oxygen saturation in Capillary blood by Oximetry");
                    argsHolder.setDataList(item.getAggregation());
                } else if (item.getMeasurements() != null) {
                    argsHolder = new OxyArgsHolder(3);
                    argsHolder.setDataList(Dao.oxy().wrap(item.getMeasurements()));
                }
                break;
            case SCALE:
                argsHolder = new ScaleArgsHolder(4);
                ((ScaleArgsHolder) argsHolder).setResponseItem(item);
                break;
            case TENSIO:
                if (item.hasAggregatedData()) {
                    argsHolder = new BarChartParser.ArgsHolder(1);
                    ((BarChartParser.ArgsHolder) argsHolder).setTitle("SYS/DIA");
                    argsHolder.setDataList(item.getAggregation());
                } else if (item.getMeasurements() != null) {
                    argsHolder = new GeneralArgsHolder(0);
                    argsHolder.setDataList(Dao.tensio().wrapMeassurement(item.getMeasurements()));
                }
                break;
            case TERMO:
                if (item.hasAggregatedData()) {
                    argsHolder = new BarChartParser.ArgsHolder(1);
                    ((BarChartParser.ArgsHolder) argsHolder).setTitle("Body temperature");
                    argsHolder.setDataList(item.getAggregation());
                } else if (item.getMeasurements() != null) {
                    argsHolder = new GeneralArgsHolder(2);
                    argsHolder.setDataList(Dao.termo().wrapMeassurement(item.getMeasurements()));
                }
                break;
        }

        // Context and the date switcher's current reference are only attached to a holder that was
        // created.
        if (argsHolder != null) {
            argsHolder.setContext(this);
            argsHolder.setReference(dateSwitcher.getDateSwitcheReference());
        }

        return argsHolder;
    }

    /**
     * Keeps an item only when it maps to a module and that module's shelf icon exists, is
     * implemented and is dashboard-implemented. The result is empty when shelfIcons holds no
     * entries. Input order is kept.
     */
    private List<DashboardResponseItem> filterItems(DashboardResponseItem[] items) {
        List<DashboardResponseItem> list = new ArrayList<>();

        for (DashboardResponseItem item : items) {
            Module module = item.getModuleItem();
            if (module == null)
                continue;

            ShelfIcons icon = findShelfIcon(module);
            if (icon == null || !icon.isImplemented() || !icon.isDashboardImplemented())
                continue;
            list.add(item);
        }
        return list;
    }

    private void cancelRequests(String tag) {
        RequestManager.Instance.cancelRequestsByTag(tag);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Opening a module from a chart also finishes the dashboard, so back does not return here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                ChartItem item = (ChartItem) DashBoardActivity.this.adapter.getItem(position);
                ModuleLauncher.openModuleFromDashboard(DashBoardActivity.this, item.module);
                finish();

            }
        });

        ((DateSwitcherV3) viewHolder.get(R.id.date_switcher)).setOnDateIntervalChangedListener(new IDateSwitcher.DateIntervalListener() {
            @Override
            public void onDateIntervalChanged(DateSwitcherReference reference, Date start, Date end) {
                loadDashboard();
            }
        });

        // The two items at the old and new positions trade stored orders. Example: a drag from 0
        // to 2 saves the item at 0 with order 2 and the item at 2 with order 0. onLoadFinished
        // reads these back next time.
        listView.setOrderChangeListener(new DynamicListView.OrderChangeListener() {
            @Override
            public void onOrderChanged(int oldPosition, int newPosition) {
                ChartItem item1 = chartItems.get(oldPosition);
                ChartItem item2 = chartItems.get(newPosition);

                localDao.save(item1.getItemType(), newPosition, LocalDao.StorageType.Sp);
                localDao.save(item2.getItemType(), oldPosition, LocalDao.StorageType.Sp);
            }
        });

        viewHolder.getButton(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDashboard();
            }
        });

        // Indicator child 0 opens the profile screen with no transition animation. Child 1 opens
        // the home screen.
        indicator.getChildView(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityPlain(ProfileV2Activity.class);
                overridePendingTransition(0, 0);
            }
        });

        indicator.getChildView(1).setOnClickListener(view -> {
            HomeActivity.open(this);
        });

    }

    /**
     * Public counterpart of showLoading; it leaves list visibility to the callers.
     */
    public void hideLoading() {
        dateSwitcher.hideProgress();
        loadingText.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFinished(Loader<ChartData> loader, ChartData data) {
        // A loader id that maps to no module still ends the loading state, so the spinner does not
        // hang.
        Module module = Module.fromLoaderId(loader.getId());
        if (module == null) {
            hideLoading();
            return;
        }

        // The second argument of load() is the default position when no order was saved
        ChartItem chartItem = null;
        // Each loader result becomes one item type: OXY combined, SCALE line, TENSIO goals and
        // TERMO temperature. Default slots run from 0 to 3 so that unsaved modules do not share a
        // position.
        switch (module) {
            case OXY:
                chartItem = new CombinedChartItem(data, Module.OXY, getApplicationContext());

                chartItem.setOrder(localDao.load(chartItem.getItemType(), 2));

                // Removing before adding relies on ChartItem.equals. An equal item from an earlier
                // delivery is replaced instead of duplicated.
                chartItems.remove(chartItem);
                chartItems.add(chartItem);
                break;
            case SCALE:
                chartItem = new LineChartItem(data, Module.SCALE, getApplicationContext());

                chartItem.setOrder(localDao.load(chartItem.getItemType(), 3));

                chartItems.remove(chartItem);
                chartItems.add(chartItem);
                break;
            case TENSIO:
                // The goals item receives the adapter itself, so the adapter must be a
                // ChartListAdapter, as initData creates it.
                chartItem = new GoalsChartItem(data, Module.TENSIO, (ChartListAdapter) adapter, getApplicationContext());

                chartItem.setOrder(localDao.load(chartItem.getItemType(), 0));

                chartItems.remove(chartItem);
                chartItems.add(chartItem);
                break;
            case TERMO:
                chartItem = new TermoChartItem(data, Module.TERMO, getApplicationContext());

                chartItem.setOrder(localDao.load(chartItem.getItemType(), 1));

                chartItems.remove(chartItem);
                chartItems.add(chartItem);
                break;
        }

        // Re-sorts after every single loader result, so charts appear one by one in their saved
        // order as each loader finishes.
        Collections.sort(chartItems, new ChartItem.ChartItemComparator());

        listView.setItems(chartItems);
        this.adapter.notifyDataSetChanged();
        hideLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The date switcher reloads its dates after any returning activity, before the request
        // code is checked.
        if (dateSwitcher != null) {
            dateSwitcher.reloadDates();
        }

        // Only request code 100 carries a Boolean "data changed" result. When it is true the
        // dashboard reloads and the stored flag is cleared.
        if (requestCode == 100) {
            if (data == null)
                return;

            boolean changed = IntentUtil.getData(data, Boolean.class);
            if (changed) {
                loadDashboard();
                Dao.localDao().save(INTENT_DATA_CHANGED, false, LocalDao.StorageType.Sp);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public Loader<ChartData> onCreateLoader(int i, Bundle bundle) {
        // The bundle is always the one built in loadDashboard, the only place loaders are started
        // in this class.
        ArgsHolder argsHolder = (ArgsHolder) bundle.getSerializable(KEY_ARGS_HOLDER);
        return new ChartLoader(this, ChartParserFactory.getInstance(), argsHolder);
    }

    @Override
    public void onLoaderReset(Loader<ChartData> loader) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        indicator.checkItem(DASHBOARD_BOTTOM_BUTTON_INDEX);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mediator_dashboard_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        dateSwitcher = (DateSwitcherV3) viewHolder.get(R.id.date_switcher);
        listView = (DynamicListView) viewHolder.get(R.id.listView1);
        loadingText = (TextView) viewHolder.get(R.id.txt_loading);
        indicator = (BaseModuleCircleIndicator) viewHolder.get(R.id.vp_custom);
    }

    @Override
    protected void initData() {
        super.initData();
        PageHeaders.newPageHeaderWithCurrentProfile(Module.PROFILE, this).build();

        localDao = new LocalDao(getApplicationContext());

        // The adapter wraps chartItems, the same list onLoadFinished fills, and is set on
        // listView1.
        ListView lv = (ListView) findViewById(R.id.listView1);
        chartItems = new ArrayList<>();
        adapter = new ChartListAdapter(getApplicationContext(), chartItems);
        lv.setAdapter(adapter);
        Handler mHandler = new Handler();
        // loadDashboard starts here, before loadShelfIcons and initIndicator. filterItems only
        // sees the icons once the dashboard response arrives.
        loadDashboard();
        loadShelfIcons();
        initIndicator();
    }
}

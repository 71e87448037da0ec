/*
 * Shows one chart full screen, fed either by FullscreenGraphItemEvent posts on the Otto bus or,
 * for the OXY module, by an event stored in a static field by openFromOxy before launch.
 * fullscreenGraphEvent keeps the chart data, args holder and module, sets up the type chooser
 * once, then either restarts a loader whose result arrives in onLoadFinished or draws the held
 * data at once. For OXY, the chooser switches locally between the main and average series; for
 * other modules the choice is posted back on the bus. Rotating to portrait finishes the screen,
 * and only OXY callers get a result holding the date reference and average flag.
 */
package fr.sybenex.bewellconnect.zbase.activities;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.dralerio.utils.Logs;
import com.dralerio.view.FRadioButton;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.mythermo.views.GraphItem;
import fr.sybenex.bewellconnect.zbase.charts.loaders.ChartLoader;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.ArgsHolder;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.bewellconnect.zbase.charts.ChartParserFactory;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.data.events.FullscreenGraphItemEvent;
import fr.sybenex.bewellconnect.zbase.data.events.FullscreenGraphSelectorItemEvent;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

public class FullscreenGraphActivity extends BaseMenuActivity implements LoaderManager.LoaderCallbacks<ChartData> {

    private static final String TAG = FullscreenGraphActivity.class.getSimpleName();

    private GraphItem graphItem;
    private Bus eventBus;
    private Module module;
    /**
     * Main series currently drawn; replaced by each complete event and each finished load, and
     * nulled when the loader resets.
     */
    protected ChartData chartData;
    private GeneralArgsHolder argsHolder;
    /**
     * Id of the date reference from the last complete event; returned to OXY callers.
     */
    private int dateSwitcherId;

    /**
     * Average series, filled only from OXY events and drawn when the chooser is on a button other
     * than rb_temp_level.
     */
    protected ChartData averageChartData;
    private GeneralArgsHolder averageArgsHolder;
    /**
     * Which OXY series is shown; it is set by events and the chooser, and returned to the caller
     * outside the DAY range.
     */
    private boolean showAverage;

    /**
     * Null until the first complete event has set up the chooser, then true for good, so later
     * events keep the user's selection.
     */
    private Boolean typeChooserInitialized = null;

    public static final int REQ_CODE_FULLSCREEN = 123;

    public static final String KEY_DATESWITCHER_ID = "KEY_DATESWITCHER_ID";
    public static final String KEY_AVERAGE = "KEY_AVERAGE";

    /**
     * Only OXY sets a result: the date reference id always, the average flag only when the range
     * isn't DAY, since DAY hides the chooser. Other modules finish with no result.
     */
    private void finishWithOxyResult() {
        if (module == Module.OXY) {
            Intent data = new Intent();
            if (dateSwitcherId != DateSwitcherReference.DAY.getId()) {
                data.putExtra(KEY_AVERAGE, showAverage);
            }
            data.putExtra(KEY_DATESWITCHER_ID, dateSwitcherId);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    //////////////////////////////////////////////////////////////////////////////
    /// oxy
    //////////////////////////////////////////////////////////////////////////////
    public static FullscreenGraphItemEvent oxyArgs;

    public static final String KEY_MODULE = "KEY_MODULE";

    /**
     * The event travels through the static oxyArgs field rather than the intent; the OXY module
     * extra makes onCreate keep it, and the result comes back to the caller fragment under
     * requestCode.
     */
    public static void openFromOxy(Fragment caller, int requestCode, FullscreenGraphItemEvent args) {
        Intent i = new Intent(caller.getActivity(), FullscreenGraphActivity.class);
        i.putExtra(KEY_MODULE, Module.OXY);
        oxyArgs = args;
        caller.startActivityForResult(i, requestCode);
    }

    //////////////////////////////////////////////////////////////////////////////
    /// end of oxy
    //////////////////////////////////////////////////////////////////////////////

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // graphItem must already be bound by bindViewHolder when this runs, or this lookup fails
        // on a null reference.
        final RadioGroup rgSelector = (RadioGroup) graphItem.findViewById(R.id.view_graph_type_chooser).findViewById(R.id.rg_selector);

        rgSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // OXY swaps series from data already held: rb_temp_level gives the main series,
                // any other button the average. Other modules post the checked id so the data
                // owner can react.
                if (module == Module.OXY) {
                    if (checkedId == R.id.rb_temp_level) {
                        showAverage = false;
                        Logs.d(TAG, "###@setListeners().setData() " + chartData + "," + argsHolder);
                        graphItem.setData(chartData, argsHolder, module);
                    } else {
                        showAverage = true;
                        Logs.d(TAG, "###@setListeners().setData() " + averageChartData + "," + averageArgsHolder);
                        graphItem.setData(averageChartData, averageArgsHolder, module);
                    }
                } else {
                    eventBus.post(new FullscreenGraphSelectorItemEvent(checkedId));
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fullscreen_graph;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        graphItem = (GraphItem) findViewById(R.id.graph_item_);
    }

    /**
     * Back is ignored; rotating to portrait, handled in onConfigurationChanged, closes the screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventBus = BusProvider.getBus();
        // A launch for any module other than OXY drops leftover oxyArgs so initData won't replay
        // stale OXY data; a launch without the module extra keeps it.
        if (getIntent().hasExtra(KEY_MODULE)) {
            if (getIntent().getSerializableExtra(KEY_MODULE) != Module.OXY) {
                oxyArgs = null;
            }
        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public Loader<ChartData> onCreateLoader(int i, Bundle bundle) {
        // Expects the bundle built by restartGraphLoader, with the holder under "args_holder"; a
        // null bundle throws here.
        ArgsHolder dataModel = (ArgsHolder) bundle.getSerializable("args_holder");
        return new ChartLoader(this, ChartParserFactory.getInstance(), dataModel);
    }

    /**
     * Gives the held args holder this context and the event's date reference, then restarts loader
     * 200; restartLoader drops any load still running for that id, so only the newest request's
     * result reaches onLoadFinished.
     */
    void restartGraphLoader(Events.GraphUpdateEvent<DashboardResponseItem> event, Bundle args) {
        argsHolder.setContext(this);
        argsHolder.setReference(DateSwitcherReference.fromId(event.requestEvent.reference.getId()));
        args.putSerializable("args_holder", argsHolder);
        getLoaderManager().restartLoader(200, args, this);
    }

    @Override
    public void onLoadFinished(Loader<ChartData> loader, ChartData chartData) {
        // The loaded data always replaces the main series and is drawn, even while OXY shows the
        // average.
        this.chartData = chartData;
        Logs.d(TAG, "###@onLoadFinished().setData() " + this.chartData + "," + argsHolder);
        graphItem.setData(this.chartData, argsHolder, module);
        graphItem.invalidate();
    }

    @Override
    public void onLoaderReset(Loader<ChartData> loader) {
        // Only the field is cleared; graphItem keeps what it last drew.
        chartData = null;
    }

    /**
     * Runs from the bus while resumed and directly from initData. The OXY average fields are taken
     * before the completeness check, so an OXY event lacking main data still updates them.
     */
    @Subscribe
    public void fullscreenGraphEvent(final FullscreenGraphItemEvent event) {
        if (event != null) {
            if (event.getModule() == Module.OXY) {
                averageChartData = event.getChartDataForAverage();
                averageArgsHolder = event.getArgsHolderForAverage();
                showAverage = event.isAverage();
            }
        }

        // Incomplete events leave the main state, the chooser and the drawing untouched.
        if (event == null ||
                event.getChartData() == null ||
                event.getArgsHolder() == null ||
                event.getModule() == null)
            return;

        chartData = event.getChartData();
        argsHolder = event.getArgsHolder();
        module = event.getModule();
        dateSwitcherId = event.getArgsHolder().getReference().getId();

        // Runs once. A DAY range hides the chooser; for TERMO, BarData preselects rb_temp_level
        // and other data rb_average; for OXY, showAverage picks between them. Other modules leave
        // the chooser as laid out.
        if (typeChooserInitialized == null) {
            if (event.getArgsHolder().getReference().getId() == DateSwitcherReference.DAY.getId()) {
                graphItem.findViewById(R.id.view_graph_type_chooser).setVisibility(View.GONE);
            } else {
                if (module == Module.TERMO) {
                    graphItem.findViewById(R.id.view_graph_type_chooser).setVisibility(View.VISIBLE);
                    ((FRadioButton) (chartData != null && chartData instanceof BarData ?
                            graphItem.findViewById(R.id.view_graph_type_chooser).findViewById(R.id.rb_temp_level) :
                            graphItem.findViewById(R.id.view_graph_type_chooser).findViewById(R.id.rb_average))).setChecked(true);
                } else {
                    if (module == Module.OXY) {
                        graphItem.findViewById(R.id.view_graph_type_chooser).setVisibility(View.VISIBLE);
                        ((FRadioButton) (!showAverage ?
                                graphItem.findViewById(R.id.view_graph_type_chooser).findViewById(R.id.rb_temp_level) :
                                graphItem.findViewById(R.id.view_graph_type_chooser).findViewById(R.id.rb_average))).setChecked(true);
                    }
                }
            }
            typeChooserInitialized = true;
        }

        // With both a request event and args, data is reloaded in the background; otherwise held
        // data is drawn now, using the average only for OXY with showAverage set.
        if (event.getEvent() != null && event.getArgs() != null) {
            restartGraphLoader(event.getEvent(), event.getArgs());
        } else {
            if (module == Module.OXY && showAverage) {
                Logs.d(TAG, "###@fullscreenGraphEvent().setData()1 " + averageChartData + "," + averageArgsHolder);
                graphItem.setData(averageChartData, averageArgsHolder, module);
            } else {
                Logs.d(TAG, "###@fullscreenGraphEvent().setData()2 " + chartData + "," + argsHolder);
                graphItem.setData(chartData, argsHolder, module);
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();

        // Replays the event stored by openFromOxy, since bus delivery starts only once onResume
        // registers.
        if (oxyArgs != null) {
            fullscreenGraphEvent(oxyArgs);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the static hand-off so no later launch sees this event.
        oxyArgs = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause limits bus delivery to the
        // foreground and keeps Otto's register/unregister calls paired.
        eventBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Skips a finish that is already under way, so no second finish or result is issued.
        if (isFinishing()) {
            Logs.d(TAG, "#### onConfigurationChanged(0) isFinishing() ??");
            return;
        }
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                finishWithOxyResult();
                break;
            default:
                Logs.d(TAG, "#### onConfigurationChanged(2) ORIENTATION_LANDSCAPE ??");
                break;
        }
    }
}

/*
 * Runs the blood-pressure module's main screen. A ViewPager of fragments from TensioPagerAdapter
 * is kept in step with a circle indicator, and header buttons open manual entry, info and sharing.
 * The base class must call bindViewHolder, setupListeners and initData in that order.
 * setupListeners needs the pager and indicator bound by bindViewHolder, and initData hands the
 * click listeners built in setupListeners to the header. The activity registers on the shared Otto
 * bus in initData and unregisters in onDestroy. Incoming intents, activity results and bus events
 * pick the page and post DisplayFixGraphFragment events to the graph fragments.
 */
package fr.sybenex.bewellconnect.mytensio.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util.PageListenerInjector;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.mytensio.addmanualdata.TensioAddManualDataActivity;
import fr.sybenex.bewellconnect.mytensio.adapters.TensioPagerAdapter;
import fr.sybenex.bewellconnect.mytensio.data.events.StartMeasurementEvent;
import fr.sybenex.bewellconnect.mytensio.fragments.TensioMeasureFragment;
import fr.sybenex.bewellconnect.mytensio.fragments.BusProvider;
import fr.sybenex.bewellconnect.mytensio.info.MyTensioInfoActivity;
import fr.sybenex.bewellconnect.share.activities.ShareActivity;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.ui.indicator.BaseModuleCircleIndicator;

import java.io.Serializable;
import java.util.Date;

public class TensioMainActivity extends BaseMenuActivity implements BusProvider {

    private static final String TAG = TensioMainActivity.class.getSimpleName();

    /**
     * Request code for the manual-entry screen. onActivityResult never compares against it: any
     * RESULT_OK result except request 1000 takes the same history path.
     */
    private static final int TENSIO_MANUAL_MEASUREMENT = 301;

    /**
     * Intent extra keys that onNewIntent reads to decide which page or action follows a new
     * intent.
     */
    public static final String KEY_FRAGMENT_INDEX = "f_index";
    public static final String MEASUREMENT_FRAGMENT_INDEX = "MEASUREMENT_FRAGMENT_INDEX";
    public static final String SHOW_ADD_DATA = "SHOW_ADD_DATA";
    public static final String KEY_BPM_AVERAGE = "KEY_BPM_AVERAGE";
    /**
     * When this request returns RESULT_OK, the first branch of onActivityResult handles it. The
     * redirect branch runs only for other result codes.
     */
    public static final int REQ_SHOULD_REDIRECT_TO_HISTORY = 309;
    /**
     * Only the presence of this key is checked; its value is ignored.
     */
    public static final String KEY_SHOW_MEASUREMENT_OUTSIDE_RANGE = "KEY_SHOW_MEASUREMENT_OUTSIDE_RANGE";
    public static final int SUMMARY_INDEX = 0;

    private TensioPagerAdapter tensioAdapter;
    private ViewPager viewPager;
    /**
     * Assigned in initData and null before then, which is why onDestroy checks it.
     */
    private Bus mBus;

    private BaseModuleCircleIndicator indicator;

    private View.OnClickListener addClickListener;
    private View.OnClickListener shareClickListener;
    private View.OnClickListener infoClickListener;

    /**
     * measureButton, summaryButton and chartButton are header children picked by position in
     * initData. onPageSelected shows or hides them for each page.
     */
    private View measureButton;
    private View summaryButton;

    private View chartButton;

    /**
     * Selects page 1 when the launching intent carries OPEN_FROM_DASHBOARD=true. It runs after
     * initData's default choice of page 2, so it overrides that choice.
     */
    private void handleDashboardIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getBooleanExtra("OPEN_FROM_DASHBOARD", false)) {
                indicator.checkItem(1);
            }
        }
    }

    /**
     * hasExtra plus a false default means only an explicit redirect=true moves the indicator to
     * page 1.
     */
    private void handleRedirectIntent() {
        if (getIntent().hasExtra("redirect") && getIntent().getBooleanExtra("redirect", false)) {
            indicator.checkItem(1);
        }
    }

    /**
     * Builds a rounded warning dialog styled for the TENSIO module with a single OK button. The
     * same 4dp, converted to pixels, rounds both the dialog and its button, and a touch outside
     * dismisses it.
     */
    private void showOutOfRangeDialog() {
        int buttonCornerAndDialogCorner = DisplayUtils2.fromDpToPx(4);

        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(this, Module.TENSIO);

        builder.setTextAllCaps(false);
        builder.setTitleRes(R.string.general_warning);
        builder.setSubTitleRes(R.string.general_measurement_out_of_range_title);
        builder.setMessageRes(R.string.general_measurement_out_of_range_desc);
        builder.addButton(getString(android.R.string.ok));
        builder.setCornerRadius(buttonCornerAndDialogCorner);
        builder.setButtonCornerRadius(buttonCornerAndDialogCorner);
        builder.setCancelableTouchOutside(true);
        builder.create().show(this);
    }

    private void openInfoScreen() {
        Intent intent = new Intent(this, MyTensioInfoActivity.class);
        this.startActivity(intent);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        PageListenerInjector.injectListener(viewPager, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // NOOP
            }

            // Keeps the indicator and header buttons in step with the page. Measure shows only on
            // page 2, summary only on page 0, and chart everywhere except page 2. For example,
            // page 1 hides measure and summary and shows chart.
            @Override
            public void onPageSelected(int i) {
                indicator.checkItem(i);
                measureButton.setVisibility(i == 2 ? View.VISIBLE : View.GONE);
                summaryButton.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                chartButton.setVisibility(i == 2 ? View.GONE : View.VISIBLE);

                // The 40dp right padding is applied again on every page change, not once.
                summaryButton.setPadding(0,0, AppUtils.dpToPx(40),0);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // NOOP
            }
        });

        // Child 3 of the indicator is used as a home shortcut rather than a page selector.
        View browser_icon = indicator.getChildView(3);

        browser_icon.setOnClickListener(v -> HomeActivity.open(TensioMainActivity.this));

        // These listeners are only created here, so initData must run after this method or the
        // header buttons get null listeners.
        addClickListener = v -> startActivityForResultWithData(TensioAddManualDataActivity.class, TENSIO_MANUAL_MEASUREMENT, new Serializable[]{});

        shareClickListener = v -> ShareActivity.show(this, null);

        infoClickListener = v -> openInfoScreen();
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mytensio_activity_main_new;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        this.viewPager = viewHolder.getViewPager(R.id.vp_main);
        tensioAdapter = new TensioPagerAdapter(getFragmentManager());
        viewPager.setAdapter(tensioAdapter);
        // Keeps fragments up to two pages from the current one alive. Page 0 therefore keeps pages
        // 1 and 2 in memory.
        viewPager.setOffscreenPageLimit(2);
        this.indicator = (BaseModuleCircleIndicator) viewHolder.get(R.id.vp_custom);
    }

    @Override
    protected void initData() {
        // This bus comes from the common BusProvider class, not from the mytensio BusProvider
        // interface this activity implements.
        mBus = fr.sybenex.bewellconnect.common.bus.BusProvider.getBus();
        // mBus is kept so that onDestroy unregisters from this same instance, and getBus returns it
        // through BusProvider.
        mBus.register(this);
        // Adds three extra header buttons in the order add, info, share.
        PageHeaders.newPageHeaderWithCurrentProfile(Module.TENSIO, this)
                        .addExtraButton(R.drawable.ic_add_white_24dp, addClickListener)
                        .addExtraButton(R.drawable.ic_info_pivot, infoClickListener)
                        .addExtraButton(R.drawable.ic_share, shareClickListener)
                        .build();

        PageHeaderLayout headerLayout = (PageHeaderLayout) findViewById(R.id.lay_header);
        // The three buttons are taken at offsets 4, 3 and 2 from the end of the header's children.
        // This depends on the child order the builder above produces, so changing the header
        // buttons changes which views these fields hold.
        measureButton = headerLayout.getChildAt(headerLayout.getChildCount() - 4);
        summaryButton = headerLayout.getChildAt(headerLayout.getChildCount() - 3);
        chartButton =  headerLayout.getChildAt(headerLayout.getChildCount() - 2);

        indicator.setViewPager(viewPager);
        // Page 2 is the default. The two intent handlers that follow may move the screen to page
        // 1, so they must stay after this call.
        indicator.checkItem(2);
        handleRedirectIntent();
        handleDashboardIntent();
    }

    @Subscribe
    public void displayFragment(Events.DisplayGraphFragment event) {
        if(event != null) {
            indicator.checkItem(event.fragmentIndex);
            if (viewHolder.getViewPager(R.id.vp_main) != null) {
                viewHolder.getViewPager(R.id.vp_main).setCurrentItem(event.fragmentIndex);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result from any request except 1000 shows page 1. It posts
        // DisplayFixGraphFragment(1), carrying the returned change_date when the result includes
        // one.
        if ((resultCode == RESULT_OK) && requestCode != 1000) {
            indicator.checkItem(1);
            Events.DisplayFixGraphFragment event = new Events.DisplayFixGraphFragment(1);
            if (data.hasExtra("change_date")) {
                event.date = (Date) data.getExtras().get("change_date");
            }
            fr.sybenex.bewellconnect.common.bus.BusProvider.getBus().post(event);
        } else if (requestCode == REQ_SHOULD_REDIRECT_TO_HISTORY) {
            Events.DisplayFixGraphFragment event = new Events.DisplayFixGraphFragment(1);
            event.date = new Date();
            fr.sybenex.bewellconnect.common.bus.BusProvider.getBus().post(event);
            indicator.checkItem(1);
            TensioMeasureFragment fragment = (TensioMeasureFragment) getFragmentManager().findFragmentByTag(TensioMeasureFragment.TAG);
            fragment.resetState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBus != null) {
            mBus.unregister(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        if (intent.getExtras() != null && intent.getExtras().containsKey(KEY_SHOW_MEASUREMENT_OUTSIDE_RANGE)) {
            showOutOfRangeDialog();
        }

        boolean manualMeasurement = intent.getBooleanExtra(MEASUREMENT_FRAGMENT_INDEX, false);
        boolean addData = intent.getBooleanExtra(SHOW_ADD_DATA, false);
        // -1 means no index was supplied and falls through to the default history path.
        int index = intent.getIntExtra(KEY_FRAGMENT_INDEX, -1);

        if(manualMeasurement) {
            indicator.checkItem(2);

            // Re-attach the measure fragment so that its view is rebuilt
            Fragment fragment = getFragmentManager().findFragmentByTag(TensioMeasureFragment.TAG);
            if (fragment != null) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.detach(fragment);
                ft.attach(fragment);
                ft.commit();
            }
        }
        else if(addData) {
            startActivityForResultWithData(TensioAddManualDataActivity.class, TENSIO_MANUAL_MEASUREMENT, new Serializable[]{});
        } else if (index != -1) {
            indicator.checkItem(index);
        } else {
            // Default path, the same as the history redirect. It shows page 1 with the intent's
            // change_date when present, otherwise the event keeps the date its constructor gave
            // it.
            Events.DisplayFixGraphFragment event = new Events.DisplayFixGraphFragment(1);
            if (intent.getExtras() != null && intent.getExtras().containsKey("change_date")) {
                event.date = (Date) intent.getExtras().get("change_date");
            }
            fr.sybenex.bewellconnect.common.bus.BusProvider.getBus().post(event);
            indicator.checkItem(1);
            TensioMeasureFragment fragment = (TensioMeasureFragment) getFragmentManager().findFragmentByTag(TensioMeasureFragment.TAG);
            fragment.resetState();
        }
    }

    @Subscribe
    public void startMeasurementEvent(StartMeasurementEvent event) {
        if (event != null) {
            this.measureButton.setVisibility(View.GONE);
        }
    }

    @Override
    public Bus getBus() {
        return mBus;
    }

}

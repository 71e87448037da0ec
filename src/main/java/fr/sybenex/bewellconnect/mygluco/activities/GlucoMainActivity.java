/*
 * Drives the glucose module screen: a ViewPager of pages with a circle indicator, and three header
 * buttons whose visibility follows the selected page. Readings come either from a BLE glucometer
 * manager or from an audio dongle controller; both paths store the reading, note which source sent
 * it, and ask the registered StatusCallback to refresh. The activity registers on the shared Otto
 * bus to switch pages and pass on a selected date. setupListeners uses the pager and indicator
 * made in bindViewHolder, and initData hands the listener fields built in setupListeners to the
 * header, so the base class must run them in that order.
 */
package fr.sybenex.bewellconnect.mygluco.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import com.dralerio.utils.Logs;
import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.audio.dongle.AudioDongleController;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util.PageListenerInjector;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.devices.glucometer.GlucoseBleManager;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.mygluco.adapters.GlucoPagerAdapter;
import fr.sybenex.bewellconnect.mygluco.fragments.GlucoMeasureFragment;
import fr.sybenex.bewellconnect.mytensio.fragments.BusProvider;
import fr.sybenex.bewellconnect.share.activities.ShareActivity;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;
import fr.sybenex.bewellconnect.zbase.permissions.MPermissions;
import fr.sybenex.bewellconnect.zbase.ui.indicator.BaseModuleCircleIndicator;

import java.io.Serializable;
import java.util.Date;

import prideno.fr.bleframework.data.glucometer.GlucometerMeasurementData;

public class GlucoMainActivity extends BaseMenuActivity implements BusProvider {

    /**
     * Intent extra holding the page to select on launch; initData falls back to page 2 when it is
     * absent.
     */
    public static final String GLUCO_FRAGMENT_INDEX = "GLUCO_FRAGMENT_INDEX";
    public static final String GLUCO_MEASUREMENT_KEY = "GLUCO_MEASUREMENT_KEY";
    public static final String GLUCO_INDICATOR_KEY = "GLUCO_INDICATOR_KEY";
    /**
     * Request code used when starting the manual entry activity from the add button.
     */
    public static final int GLUCO_MANUAL_DATA_CODE = 501;
    private static final String TAG = "GlucoMainActivity";
    private BaseModuleCircleIndicator indicator;
    private ViewPager viewPager;
    private View.OnClickListener addClickListener, infoClickListener, shareClickListener;

    private GlucoPagerAdapter pagerAdapter;

    private GlucoseBleManager bleManager;
    private AudioDongleController dongleManager;
    /**
     * Records which source delivered the latest measurement; getDeviceInfo branches on it.
     */
    private boolean usingDongle = false;

    private Bus eventBus;
    private Date selectedDate;
    private GlucometerMeasurementData measurement;

    /**
     * Must be set before any reading or dongle message arrives, because onMeasurementReceived and
     * the dongle's onMessage call it without a null check.
     */
    private StatusCallback statusCallback;
    private View addButton;
    private View infoButton;
    private View shareButton;
    private int currentPage;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and drops the activities
     * above it, instead of stacking a new copy.
     */
    public static void restart(Activity activity) {
        Intent intent = new Intent(activity, GlucoMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    private void showHba1cInfo() {
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(this, Module.GLUCO);

        builder.setTitleRes(R.string.mygluco_informations);
        builder.addButtonsFromContext(this, new int[]{android.R.string.ok});
        builder.setMessageRes(R.string.mygluco_hba1c_info);
        builder.create().show(this);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        PageListenerInjector.injectListener(viewPager, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.checkItem(position);

                // For page 0, info and share are shown; for page 1, only share; for page 2, only
                // add; for any higher index, none of the three.
                addButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                infoButton.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                shareButton.setVisibility(position < 2 ? View.VISIBLE : View.GONE);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Indicator slot 3 does not map to a pager page; tapping it opens the home screen.
        indicator.getChildView(3).setOnClickListener(v -> HomeActivity.open(GlucoMainActivity.this));

        bleManager = new GlucoseBleManager(this);
        bleManager.setListener(new GlucoseBleManager.GlucoseMeasurementListener() {
            @Override
            public void onMeasurement(GlucometerMeasurementData data) {
                // Clearing the flag before storing the data lets getDeviceInfo report the BLE
                // device for this reading.
                usingDongle = false;
                onMeasurementReceived(data);
            }

            @Override
            public void onConnectionLost() {
            }
        });

        dongleManager = new AudioDongleController(this);
        dongleManager.setCallback(new AudioDongleController.AudioDongleCallback() {
            @Override
            public void onLog(String status) {
                Logs.d(TAG, "glucoDongleManager - onStatus=" + status);
            }

            @Override
            public void onMeasurement(GlucometerMeasurementData data) {
                usingDongle = true;
                onMeasurementReceived(data);
            }

            @Override
            public void onMessage(String msg) {
                Logs.d(TAG, "onImportantMessages- onStatus=" + msg);
                // Important dongle messages are forwarded to the page that registered the
                // StatusCallback.
                statusCallback.onStatusMessage(msg);
            }
        });

        addClickListener = view -> {
            startActivityForResultWithData(GlucoManualDataActivity.class, GLUCO_MANUAL_DATA_CODE, new Serializable[0]);

            // Page 2 is cast to the measure fragment and, only if it is attached, unregistered
            // from the common bus while manual entry is started.
            Fragment fragment = (GlucoMeasureFragment) pagerAdapter.getItem(2);
            if (fragment != null && fragment.isAdded()) {
                fr.sybenex.bewellconnect.common.bus.BusProvider.getBus().unregister(fragment);
            }
        };

        infoClickListener = view -> showHba1cInfo();
        shareClickListener = view -> ShareActivity.show(GlucoMainActivity.this, null);
    }

    /**
     * Both device paths end here, so the stored measurement always reflects the latest reading
     * from either source before the callback refreshes.
     */
    private void onMeasurementReceived(GlucometerMeasurementData data) {
        Logs.i("GLUCO", "Refresh Activity");
        this.measurement = data;
        statusCallback.onRefresh();
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public GlucometerMeasurementData getMeasurement() {
        return measurement;
    }

    /**
     * Returns a two-element array. BLE source gives the manager's address and name; dongle source
     * gives an empty address and a fixed name; if the flag is false and the BLE manager is null,
     * both entries are null.
     */
    public String[] getDeviceInfo() {
        if (!usingDongle && bleManager != null) {
            return bleManager.getDeviceAddressAndName();
        }

        if (usingDongle && dongleManager != null) {
            return new String[]{"", "GlucoDongle"};
        }

        return new String[]{null, null};
    }

    /**
     * Relies on bleManager having been created in setupListeners.
     */
    public void startMeasuring() {
        bleManager.startScan();
    }

    public void stopMeasuring() {
        bleManager.stopScan();
    }

    public void setStatusCallback(StatusCallback callback) {
        this.statusCallback = callback;
    }

    /**
     * Replaces the stored reading without calling onRefresh, unlike a device reading.
     */
    public void setMeasurement(GlucometerMeasurementData measurement) {
        this.measurement = measurement;
    }

    /**
     * Otto calls this on the common bus. A non-null date is stored and reposted as a
     * SetDateSwitcherEvent, a different event type, so this handler is not triggered again by its
     * own post.
     */
    @Subscribe
    public void displayFragment(Events.DisplayMeasurementFragment event) {
        if (event != null) {
            indicator.checkItem(event.fragmentIndex);

            Date date = event.date;
            if (date != null) {
                this.selectedDate = date;

                fr.sybenex.bewellconnect.common.bus.BusProvider.getBus().post(new Events.SetDateSwitcherEvent(selectedDate));
            }

            if (viewHolder.getViewPager(R.id.vp_main) != null) {
                viewHolder.getViewPager(R.id.vp_main).setCurrentItem(event.fragmentIndex);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the permission request returns through this code, the BLE manager is started
        // again.
        if (requestCode == MPermissions.REQUEST_PERMISSION) {
            bleManager.start();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending network requests, then releases both device managers and unregisters
        // from the bus; bleManager has no null check, so setupListeners must have run.
        super.onDestroy();

        RequestManager.Instance.cancelAllRequests();

        bleManager.release();

        if (eventBus != null) {
            eventBus.unregister(this);
        }
        if (dongleManager != null) {
            dongleManager.release();
        }
        addClickListener = null;
        infoClickListener = null;
        statusCallback = null;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (dongleManager != null) {
            dongleManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Same instance as the common bus fetched in initData; null before initData runs.
     */
    @Override
    public Bus getBus() {
        return eventBus;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mygluco_main_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        viewPager = viewHolder.getViewPager(R.id.vp_main);
        // The adapter uses the framework FragmentManager, matching the android.app.Fragment cast
        // in the add listener.
        this.pagerAdapter = new GlucoPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        this.indicator = (BaseModuleCircleIndicator) viewHolder.get(R.id.vp_custom);
    }

    @Override
    protected void initData() {
        eventBus = fr.sybenex.bewellconnect.common.bus.BusProvider.getBus();
        eventBus.register(this);

        PageHeaders.newPageHeaderWithCurrentProfile(Module.GLUCO, this)
                .addExtraButton(R.drawable.ic_add_white_24dp, addClickListener)
                .addExtraButton(R.drawable.ic_info_pivot, infoClickListener)
                .addExtraButton(R.drawable.ic_share, shareClickListener)
                .build();

        // The extra buttons (add, info, share) sit just before the last header child
        PageHeaderLayout headerLayout = findViewById(R.id.lay_header);
        // Positions count back from the end: with six header children, add is at index 2, info at
        // 3 and share at 4.
        addButton = headerLayout.getChildAt(headerLayout.getChildCount() - 4);
        infoButton = headerLayout.getChildAt(headerLayout.getChildCount() - 3);
        shareButton = headerLayout.getChildAt(headerLayout.getChildCount() - 2);

        // Same child as infoButton; 30 dp of right padding is added on that button only.
        headerLayout.getChildAt(headerLayout.getChildCount() - 3)
                .setPadding(0, 0, AppUtils.dpToPx(30), 0);

        indicator.setViewPager(viewPager);
        // Selecting the indicator item here also sets the starting page through the ViewPager it
        // was just bound to.
        indicator.checkItem(getIntent().getIntExtra(GlucoMainActivity.GLUCO_FRAGMENT_INDEX, 2));
    }

    /**
     * Implemented by a page that wants device status text and a refresh when a new measurement is
     * stored.
     */
    public interface StatusCallback {

        void onStatusMessage(String msg);

        void onRefresh();
    }
}

/*
 * Records a live ECG session. A six-second countdown runs first, then the device stream is drawn
 * into EcgChartView while a chronometer counts. The session ends when the user stops or when four
 * minutes have passed; a summary is then saved and the assign-result screen is shown. setListeners
 * picks up the shared EcgManager's device and installs a producer listener that attaches a
 * DataObserver, built from the chart buffer and an accumulator, whenever a device arrives.
 * onCreateFinished attaches the observer at once if a device is already present. stopRecording
 * runs once per instance, tears the connection down after 500 ms and chooses between the limit
 * dialog and the result screen.
 */
package fr.sybenex.bewellconnect.myecg.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralerio.fragments.BaseFragment;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.ecg.device.BleEcgDevice;
import fr.sybenex.bewellconnect.ecg.device.DataObserver;
import fr.sybenex.bewellconnect.ecg.device.DeviceProducerListener;
import fr.sybenex.bewellconnect.ecg.device.EcgDataAccumulator;
import fr.sybenex.bewellconnect.ecg.device.EcgDevice;
import fr.sybenex.bewellconnect.ecg.device.EcgManager;
import fr.sybenex.bewellconnect.myecg.data.assign.EcgMeasurementData;
import fr.sybenex.bewellconnect.myecg.views.EcgChartView;
import fr.sybenex.bewellconnect.myoxy.info.PulseInfoActivity;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.ui.CountdownCircleView;

import java.util.Date;

public class EcgRealTimeFragment extends BaseFragment {

    public static final String TAG = "Ecgrealtime";

    private static final String KEY_ORIENTATION = "orientation";
    private int circleWidth = 0;
    /**
     * Starts at a value that no Configuration orientation constant takes, so the first
     * onOrientationChanged call always applies a layout.
     */
    private int lastOrientation = -1000;
    private FrameLayout countdownLayout;
    /**
     * Set by the chronometer tick once the limit is passed and cleared whenever a device arrives;
     * stopRecording uses it to choose the limit dialog over the result screen.
     */
    private boolean limitReached = false;
    /**
     * Makes stopRecording idempotent, because the stop button, the landscape stop button, the
     * chart stop callback and the time limit can all reach it.
     */
    private boolean stopped = false;
    private Chronometer chronometer;
    private TextView countdownText;
    /**
     * 4 × 60 × 1000 = 240000 ms, which is four minutes of recording measured from the chronometer
     * base.
     */
    private static final int REAL_TIME_MEASUREMENT_LIMIT = 4 * 60 * 1000;
    private static final int COUNTOWN_SECONDS = 6;
    private static final int STROKE_WIDTH = 10;
    private ImageView stopButton;
    private ImageView playButton;
    private EcgDevice ecgDevice;
    private EcgManager ecgManager;
    /**
     * Null until a device is attached; stopRecording saves a summary only when it is set, and by
     * then ecgDevice is set as well.
     */
    private DataObserver ecgRecorder;
    private CountdownCircleView.CountdownListener countdownListener;

    private EcgChartView chartView;
    private CountdownCircleView countdownCircle;

    public static EcgRealTimeFragment newInstance(boolean orientationPortrait) {
        EcgRealTimeFragment fragment = new EcgRealTimeFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_ORIENTATION, orientationPortrait);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.myecg_realtime_fragment;
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        // setListeners, startCountdown and stopRecording all dereference these fields without null
        // checks.
        countdownText = (TextView) views.get(R.id.tv_countdown);
        countdownCircle = (CountdownCircleView) views.get(R.id.countdown_circle);
        stopButton = (ImageView) views.get(R.id.btn_stop);
        playButton = (ImageView) views.get(R.id.btn_play);
        countdownLayout = views.getFrameLayout(R.id.countdown_layout);
        chartView = (EcgChartView) views.get(R.id.chartView);
        chronometer = (Chronometer) views.get(R.id.chronometer);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onOrientationChanged(newConfig.orientation);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        chronometer.setTypeface(font, Typeface.BOLD);
        // Called on each countdown second with the remaining count. At zero it releases rotation
        // to the user and swaps the countdown text for the stop button.
        countdownListener = (int seconds) -> {
            countdownText.setText(Integer.toString(seconds));
            if (seconds == 0) {
                setSensorOrientation();
                countdownText.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
            }
        };
        stopButton.setOnClickListener((View v) -> {
            onStopPressed();
        });
        views.get(R.id.btn_landscape_stop).setOnClickListener((View v) -> {
            onStopPressed();
        });
        views.get(R.id.btn_info).setOnClickListener((View v) -> {
            openPulseInfo();
        });

        // The chart's own stop callback goes straight to stopRecording, skipping the device sync
        // and pauseDrawing, and is ignored once the fragment is detached.
        chartView.setOnStopListener(() -> {
            if (getActivity() == null) {
                return;
            }
            stopRecording();
        });
        ecgManager = EcgManager.getEcgManager();
        // Setup happens only if a manager already exists; it is then re-initialised, and the
        // device it already holds is taken.
        if (ecgManager != null) {
            EcgManager.init(getActivity());
            ecgManager = EcgManager.getEcgManager();
            ecgManager.initBle();
            ecgDevice = ecgManager.getEcgDevice();
            ecgManager.setProducerListener(new DeviceProducerListener() {
                @Override
                public BleEcgDevice getEcgDevice() {
                    Logs.d(TAG, "..getEcgDevice");
                    // This listener never supplies a device; it only consumes one through
                    // onHaveEcgDevice.
                    return null;
                }

                @Override
                public void onHaveEcgDevice(EcgDevice mEcgDevice) {
                    Logs.d(TAG, "..onHaveEcgDevice");
                    ecgDevice = mEcgDevice;
                    // Every announced device gets a new observer feeding the chart buffer.
                    // fetchData is called before the observer is attached, and the limit flag is
                    // cleared for the new session.
                    ecgRecorder = new DataObserver(chartView.getBuffer(), new EcgDataAccumulator());
                    ecgDevice.fetchData();
                    ecgDevice.withDataObserver(ecgRecorder);
                    limitReached = false;
                }

                @Override
                public void onError(Exception error) {
                    Logs.d(TAG, "..onError");
                    // Only errors whose message contains "device disconnected" jump to the result
                    // screen; all others are only logged.
                    if (error.getMessage() != null && error.getMessage().contains("device disconnected")) {
                        showChildFragment(EcgAssignResultFragment.newInstance());
                    }
                }
            });
        }
        chronometer.setOnChronometerTickListener((Chronometer chronometer1) -> {
            // With the base set at 10000 ms, a tick at 250001 ms gives 240001 > 240000, so the
            // limit flag is set and the stop path runs.
            if (SystemClock.elapsedRealtime() - chronometer1.getBase() > REAL_TIME_MEASUREMENT_LIMIT) {
                limitReached = true;
                onStopPressed();
            }
        });

    }

    private void setUpCountdown() {
        // The circle is a square whose side is circleWidth, the countdown layout's width read in
        // startCountdown, and it is centred in its frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(circleWidth, circleWidth);
        layoutParams.gravity = Gravity.CENTER;

        countdownCircle.setVisibility(View.VISIBLE);
        countdownCircle.setLayoutParams(layoutParams);
        countdownCircle.setCircleWidth(circleWidth);
        countdownCircle.setStrokeWidth(STROKE_WIDTH);
        countdownCircle.setNumberOfSeconds(COUNTOWN_SECONDS);
        countdownCircle.setDefaultPaintColor(R.color.grey_2);
        countdownCircle.setCountdownChanged(countdownListener);
        countdownCircle.invalidate();
    }

    private void onStopPressed() {
        // Asks the device to sync and freezes the chart before the once-only stop logic runs.
        if (ecgDevice != null) {
            ecgDevice.sync();
        }
        if (chartView != null) {
            chartView.pauseDrawing();
        }
        stopRecording();
    }

    private void stopRecording() {
        if (stopped) {
            return;
        }
        stopped = true;
        setPortraitOrientation();
        stopButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        chronometer.stop();
        if (ecgRecorder != null) {
            // The summary is stamped with the current time and the "Real-Time" label, and the
            // device address and name go into the comment fields before the local DAO stores it.
            EcgMeasurementData data = ecgRecorder.getSummaryCollector().buildSummary(System.currentTimeMillis(), "Real-Time");
            data.setComment(ecgDevice.getAddress());
            data.setExtraComment(ecgDevice.getName());
            Dao.ecg().localDao().saveState(data);
        }

        // Disconnecting and destroying the manager are deferred by 500 ms through a Handler on the
        // calling thread's looper, while the dialog or result screen is shown immediately.
        new Handler().postDelayed(() -> {
            if (ecgDevice != null) {
                ecgDevice.disconnect();
            }
            if (ecgManager != null) {
                ecgManager.onDestroy();
            }
        }, 500);
        if (limitReached) {
            showLimitDialog();
        } else {
            showAssignResult();
        }

    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        new Handler();
        // With a device already present the observer is attached now. Otherwise the producer
        // listener is subscribed under TAG, so onHaveEcgDevice attaches the observer later.
        if (ecgDevice != null) {
            ecgRecorder = new DataObserver(chartView.getBuffer(), new EcgDataAccumulator());
            ecgDevice.fetchData();
            ecgDevice.withDataObserver(ecgRecorder);
        } else {
            if (ecgManager != null) {
                ecgManager.getSubscriptions();
                ecgManager.subscribe(TAG, ecgManager.getProducerListener());
            }

        }
        // The layout for the current orientation is applied before the countdown starts.
        onOrientationChanged(getResources().getConfiguration().orientation);
        startCountdown();
    }

    private void setSensorOrientation() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }

    private void startCountdown() {
        // The play button stays invisible, yet keeps its space in the layout, until stopRecording
        // shows it.
        playButton.setVisibility(View.INVISIBLE);
        circleWidth = countdownLayout.getLayoutParams().width;
        setUpCountdown();
        countdownText.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
        countdownCircle.tick();
        countdownCircle.setAnimatedViewPaintColor(R.color.ecg);
        countdownCircle.startAnimation(COUNTOWN_SECONDS);
        countdownCircle.setAnimationStatus(new CountdownCircleView.AnimationListener() {
            @Override
            public void onAnimationStarted() {
            }

            @Override
            public void onAnimationEnded() {
                chartView.resume();
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                chronometer.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                countdownCircle.setAnimatedViewPaintColor(R.color.grey_2);
                countdownCircle.invalidate();
            }

            @Override
            public void onAnimationCancelled() {
                chartView.resume();
                chronometer.start();
            }
        });
    }

    private void showAssignResult() {
        showChildFragment(EcgAssignResultFragment.newInstance());
    }

    private void showChildFragment(BaseFragment fragment) {
        // commitAllowingStateLoss lets this run after the activity has saved its state, for
        // example from a device error callback, without throwing; the transaction can then be
        // lost.
        getChildFragmentManager().beginTransaction().replace(R.id.lay_container, fragment, "EcgAssignResultFragment").addToBackStack(TAG).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logs.d(TAG, "..onDestroy");
        // Restores the portrait lock that setSensorOrientation lifted when the countdown ended.
        setPortraitOrientation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (chartView != null) {
            // Detaching the listener stops the chart from calling stopRecording after the views
            // are gone.
            chartView.setOnStopListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logs.d(TAG, "rt resumed");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logs.d(TAG, "rt restored");
    }

    private void setPortraitOrientation() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void showLimitDialog() {
        // The limit dialog can't be cancelled, so the user must press its single acknowledge
        // button, which leads to the result screen.
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(getActivity(), Module.ECG);
        builder.setTitleRes(R.string.myecg_measurement_limit_popup_title);
        builder.setMessageRes(R.string.myecg_measurement_limit_popup_text);
        builder.addButtonFromContext(getActivity(), R.string.myecg_aknowledge);
        builder.setClickListener((dialogFragment, which) -> {
            showAssignResult();
        });
        BaseRoundDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show(getActivity());
    }

    private void openPulseInfo() {
        Intent in = new Intent(getActivity(), PulseInfoActivity.class);
        in.putExtra("MODULE_COLOR_KEY", Module.ECG);
        startActivity(in);
    }

    private void onOrientationChanged(int orientation) {
        // Layout changes are applied only when the orientation differs from lastOrientation:
        // landscape gets the full-screen layout, and every other value gets the portrait one.
        if (lastOrientation == orientation) {
            return;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandscapeLayout();
        } else {
            showPortraitLayout();
        }
    }

    private void alignChronometerTop() {
        // In landscape the chronometer is pinned to the top of its RelativeLayout;
        // resetChronometerLayout removes that rule again.
        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) views.get(R.id.chronometer).getLayoutParams();
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        views.get(R.id.chronometer).setLayoutParams(btnParams);
    }

    private void resetChronometerLayout() {
        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) views.get(R.id.chronometer).getLayoutParams();
        btnParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        views.get(R.id.chronometer).setLayoutParams(btnParams);
    }

    private void showLandscapeLayout() {
        // Landscape hides the countdown, the hint texts and the date, leaving only the chart, the
        // chronometer and a dedicated stop button.
        setControlsVisibility(View.GONE);
        setStopButtonVisibility(View.VISIBLE);
        alignChronometerTop();
    }

    private void showPortraitLayout() {
        setControlsVisibility(View.VISIBLE);
        setStopButtonVisibility(View.GONE);
        resetChronometerLayout();
        showCurrentDate();
    }

    private void setControlsVisibility(int visibility) {
        // The four views shown in portrait and hidden in landscape.
        int[] forViews = new int[]{R.id.countdown_layout, R.id.txt_extra_info, R.id.txt_rotate, R.id.date_container};
        for (int forView : forViews) {
            views.get(forView).setVisibility(visibility);
        }
    }

    private void setStopButtonVisibility(int visibility) {
        views.get(R.id.btn_landscape_stop).setVisibility(visibility);
    }

    private void showCurrentDate() {
        // Refreshes the date each time the portrait layout is applied.
        views.getTextView(R.id.tv_date).setText(DateUtils2.getOficialDateFormat(new Date(System.currentTimeMillis())));
    }

}

/*
 * Runs a blood-pressure measurement screen that binds to a BLE service, counts down a five-minute
 * sit period, then takes one or three device readings depending on the stored mode, and finally
 * opens a result screen or returns the values to the caller. Control moves through the service's
 * listener callbacks: onMeasurementCount marks step labels, onMeasurementAdded stores each reading
 * in the manual data saver, and animateProgress chains into startWaitCountdown and
 * startMeasurement until measurementCount readings have arrived. The service listener is attached
 * in onServiceConnected, onResume and onPageSelected, and detached in onPause. tensioService stays
 * null until the service connection arrives. Bluetooth on/off events come through a static monitor
 * receiver that is registered in onStart and unregistered in onStop.
 */
package fr.sybenex.bewellconnect.mytensio.fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.dralerio.utils.Logs;
import com.dralerio.utils.Utils;

import fr.sybenex.bewellconnect.AppConfig;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.bluetooth.BluetoothStateMonitor;
import fr.sybenex.bewellconnect.checkupstandalone.zuora.link.LegacyCheckupMarker;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.goals.bloodpressure.BloodPressureGoal;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.mynutriscale.measurement.BlePermissions;
import fr.sybenex.bewellconnect.mytensio.TensioMode;
import fr.sybenex.bewellconnect.mytensio.activities.BloodPressureResultActivity;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;
import fr.sybenex.bewellconnect.mytensio.addmanualdata.TensioAddManualDataCallback;
import fr.sybenex.bewellconnect.mytensio.addmanualdata.TensioManualDataSaver;
import fr.sybenex.bewellconnect.mytensio.ble.Bpm;
import fr.sybenex.bewellconnect.mytensio.ble.BpmListener;
import fr.sybenex.bewellconnect.mytensio.ble.TensioBleService;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.zbase.ble.GooglePlayServicesChecker;
import fr.sybenex.bewellconnect.zbase.ble.PermissionRequester;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;
import fr.sybenex.bewellconnect.zbase.fragments.SubscriptionFragment;
import fr.sybenex.bewellconnect.zbase.views.AssignButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Listens to the BLE service as BpmListener, to the manual data saver as
 * TensioAddManualDataCallback, and to adapter state changes as BluetoothStateListener.
 */
public class TensioMeasureFragment extends SubscriptionFragment implements OnPageSelectedListener, BpmListener, TensioAddManualDataCallback, BluetoothStateMonitor.BluetoothStateListener {

    /**
     * Request code used when starting BloodPressureResultActivity from the "next" button.
     */
    public static final int BLOOD_PREASSURE_ACTIVITY_KEY = 601;
    public static final String TAG = TensioMeasureFragment.class.getSimpleName();
    /**
     * Argument key. When true, an acquired measurement saves the device, rebuilds bpmAverage, and
     * turns the button into an OK that finishes the activity.
     */
    public static final String IS_STARTED_FROM_CHECKUP_KEY = "IS_STARTED_FROM_CHECKUP_KEY";
    /**
     * Step numbers as the device reports them in onMeasurementCount and onMeasurementAdded. Stored
     * slots use these values minus one.
     */
    private static final int FIRST_MEASUREMENT = 1;
    private static final int SECOND_MEASUREMENT = 2;
    private static final int THIRD_MEASUREMENT = 3;
    /**
     * Marks that no sequence is running in currentMeasurementIndex. It also tells animateProgress
     * to stop without scheduling anything.
     */
    private static final int ERROR_MEASUREMENT = -1;
    /**
     * Length of the progress animation per reading, 65 s. onTick divides the elapsed time by 650,
     * so the bar runs from about 2 to 102.
     */
    private static final int GRAPHICAL_COUNTDOWN = 65000;
    private static final int MILLISECONDS_IN_SECOND = 1000;
    private static final int SECONDS_IN_MINUTE = 60;
    /**
     * Sit period of 300000 ms, which is 5 minutes, shown as a minutes/seconds label.
     */
    private static final int SIT_COUNTDOWN = 300000;
    /**
     * Pause of 15 s between readings, used only in three-reading mode.
     */
    private static final int WAIT_COUNTDOWN = 15000;
    /**
     * Delay between sending the single or MAM mode to a Bw1 device and starting the measurement.
     */
    private static final int SET_TENSIO_MODE_DELAY = 2000;
    /**
     * Result code passed to setResult in onSuccess, together with the three KEY_VALUE extras.
     */
    private static final int REQUEST_CODE_TAKE_MEASUREMENT = 2018;
    /**
     * Example: systolic 120, diastolic 80 and pulse 70 give "SYS/DIA 120/80" and "PULSE 70" on two
     * lines.
     */
    private static final String MEASUREMENT_FORMAT = "SYS/DIA %1$d/%2$d \n PULSE %3$d";
    private static final String KEY_VALUE_SYS = "KEY_VALUE_SYS";
    private static final String KEY_VALUE_DIA = "KEY_VALUE_DIA";
    private static final String KEY_VALUE_PULSE = "KEY_VALUE_PULSE";

    /**
     * Kept so that onMeasurementStopped does not open a second error dialog while one is still
     * showing.
     */
    BaseRoundDialog errorDialog;
    /**
     * Null until onServiceConnected, and never cleared on disconnect. Callers check it before use,
     * or assume the service is already bound.
     */
    private TensioBleService.LocalBinder tensioService;
    private boolean serviceBound;
    private TextView sitCountdownText;
    private TextView waitCountdownText;
    private LinearLayout waitCountdownContainer;
    private TextView measurementStep1Text;
    private TextView measurementStep2Text;
    private TextView measurementStep3Text;
    private AssignButton startButton;
    private boolean startedFromCheckup;
    private ProgressBar progressBar;
    /**
     * Number of readings needed before onMeasurementAcquired runs. onCreateFinished sets it to 1
     * in single mode and 3 otherwise.
     */
    private int measurementCount = 3;
    private CountDownTimer graphicalCountDown;
    private CountDownTimer sitCountDown;
    private CountDownTimer waitCountDown;
    private boolean singleMeasurementMode;
    /**
     * Written with its full name because a different class with the same simple name is imported
     * for the static Bluetooth on/off listener.
     */
    private fr.sybenex.bewellconnect.zbase.ble.BluetoothStateMonitor bleStateHelper;
    /**
     * Set when Bluetooth is turned back on. onResume consumes it once the service reports a
     * device.
     */
    private boolean pendingReconnect;
    /**
     * Set true by the first onMeasurementCount. Cleared by onMeasurement and resetState. onStop
     * turns the device off only while it is true.
     */
    private boolean measurementActive;
    private String deviceMac;
    private String deviceModel;
    private TensioManualDataSaver measurementManager;
    /**
     * Last Bpm received. It is sent to the result screen and to the main screen, and returned in
     * onSuccess. In the checkup single flow it is rebuilt from the stored reading.
     */
    private Bpm bpmAverage;
    /**
     * Last index from onMeasurementAdded. The wait countdown's onFinish adds one to choose which
     * step label to mark. ERROR_MEASUREMENT, plus one, matches no step.
     */
    private int currentMeasurementIndex = -1;
    /**
     * Holds the visible snackbar so showRetrySnackbar can dismiss it before showing another one.
     */
    private Snackbar retrySnackbar;
    /**
     * Binding callbacks for TensioBleService. The fragment becomes the listener as soon as the
     * binder arrives.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            tensioService = (TensioBleService.LocalBinder) service;
            serviceBound = true;
            tensioService.setListener(TensioMeasureFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tensio_measurement;
    }


    @Override
    protected void linkUI() {
        super.linkUI();

        // Caches the views that countdowns and callbacks update repeatedly.
        sitCountdownText = views.getTextView(R.id.txt_sit_countdown);
        waitCountdownText = views.getTextView(R.id.txt_wait_countdown);
        waitCountdownContainer = views.getLinearLayout(R.id.ll_wait_countdown_container);
        measurementStep1Text = views.getTextView(R.id.txt_measurement_1);
        measurementStep2Text = views.getTextView(R.id.txt_measurement_2);
        measurementStep3Text = views.getTextView(R.id.txt_measurement_3);
        startButton = (AssignButton) findViewById(R.id.btn_start);
        progressBar = views.getProgressBar(R.id.graphical_count_down);


    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        // The mode comes from local settings, with AppConfig's code as the default. The same
        // lookup is repeated in other callbacks rather than reading singleMeasurementMode.
        if (Dao.settings().localDao().getTensioMode(AppConfig.getDefaultTensioModeCode()) == TensioMode.SINGLE.code) {
            singleMeasurementMode = true;
            // Single mode hides the three-step layout, so only the single result line is used.
            views.getLinearLayout(R.id.lay_mam_measurements).setVisibility(View.GONE);
            measurementCount = 1;
        } else {
            singleMeasurementMode = false;
            views.getLinearLayout(R.id.lay_mam_measurements).setVisibility(View.VISIBLE);
            measurementCount = 3;
        }
        // Keeps the screen on through the five-minute sit period and the measurement.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startedFromCheckup = getArguments() != null && getArguments().getBoolean(IS_STARTED_FROM_CHECKUP_KEY, false);

        bleStateHelper = new fr.sybenex.bewellconnect.zbase.ble.BluetoothStateMonitor(getActivity());


        // Binds the service only after the Bluetooth and permission checks pass, so tensioService
        // may still be null while the sit countdown runs.
        startBleService();


        startSitCountdown();

        measurementManager = new TensioManualDataSaver(this);

        // Static registration. This fragment receives adapter on/off events through the receiver
        // registered in onStart.
        BluetoothStateMonitor.setListener(this);

    }


    @Override
    public void onDestroy() {
        // Cancels the sit, wait and progress timers so their callbacks stop touching views after
        // destruction.
        stopAllTimers();
        // Unbinds only if a connection was made. serviceBound is reset so it cannot unbind twice.
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
        bleStateHelper.release();
        super.onDestroy();
    }

    @Override
    public void onPageSelected(int position) {
        // Forces portrait mode and reattaches the listener when this page becomes visible in its
        // pager.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (tensioService != null) {
            tensioService.setListener(this);
        }
    }

    @Override
    public void onPause() {
        // Detaches the listener while paused, so device callbacks do not update a hidden UI.
        if (tensioService != null) {
            tensioService.setListener(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tensioService != null) {
            tensioService.setListener(this);
        }

        // After Bluetooth is turned back on, waits until a device is known. It then replays the
        // connection to restore mac and model, and calls onMeasurementFailed to re-enable Start
        // and resend the mode.
        if (pendingReconnect) {
            if (tensioService != null && tensioService.getDevice() != null) {
                pendingReconnect = false;
                onDeviceConnected(tensioService.getDevice().getBleDevice().getAddress(),
                        tensioService.getDevice().getBleDevice().getName());
                onMeasurementFailed();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens for adapter state changes only between onStart and onStop. The matching
        // unregister is in onStop.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        getActivity().registerReceiver(BluetoothStateMonitor.mReceiver, filter);

    }

    @Override
    public void onStop() {
        // If the fragment stops mid-measurement, a connected Bw1 device is switched off. The
        // service's stored readings are cleared 2 s later.
        if (tensioService != null && measurementActive) {
            if (tensioService.isBw1Connected()) {
                tensioService.getDevice().turnOff();
            }
            new Handler().postDelayed(() -> tensioService.clearMeasurements(), 2000);

        }
        getActivity().unregisterReceiver(BluetoothStateMonitor.mReceiver);
        super.onStop();
    }

    /**
     * Called through TensioAddManualDataCallback by the saver. It logs the event, posts a marker
     * on the bus, and sets the activity result from bpmAverage, which must be non-null here.
     */
    @Override
    public void onSuccess() {
        MixpanelTracker.getInstance().trackProfileEvent("MEASURE_DEVICE_MYTENSIO", Dao.profile().getCurrentProfile().getId());

        BusProvider.getBus().post(new LegacyCheckupMarker());

        Intent returnIntent = new Intent();

        returnIntent.putExtra(KEY_VALUE_SYS, bpmAverage.systolic);
        returnIntent.putExtra(KEY_VALUE_DIA, bpmAverage.diastolic);
        returnIntent.putExtra(KEY_VALUE_PULSE, bpmAverage.pulse);
        getActivity().setResult(REQUEST_CODE_TAKE_MEASUREMENT, returnIntent);

    }

    @Override
    public void onMeasurementNotStarted() {
        onMeasurementStopped();
        currentMeasurementIndex = ERROR_MEASUREMENT;
    }

    @Override
    public void onDeviceTurnedOff() {

        // The device reporting that it turned off is shown as a low-battery warning.
        showLowBatteryDialog();

    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The button's role depends on its current label: start measurement, next to the result
        // screen, or OK to finish.
        views.getButton(R.id.btn_start).setOnClickListener((view) -> {

            String buttonText = views.getButton(R.id.btn_start).getText().toString();
            if (buttonText.equals(getString(R.string.tensio_start_measure))) {
                resetStepLabels();
                startMeasurement();
            } else if (buttonText.equals(getString(R.string.tensio_next_lbl))) {
                // Copies the saver's measurement array into a serializable ArrayList for the
                // result screen.
                ArrayList individualMeasurements = new ArrayList<>(Arrays.asList(measurementManager.getMeasurements()));
                Intent intent = new Intent(getActivity(), BloodPressureResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("BPM_AVERAGE_KEY", bpmAverage);
                bundle.putString("DEVICE_MAC_KEY", deviceMac);
                bundle.putString("DEVICE_MODEL_KEY", deviceModel);
                bundle.putBoolean("SINGLE_MEASUREMENTS_KEY", singleMeasurementMode);
                bundle.putSerializable("INDIVIDUAL_MEASUREMENTS_KEY", individualMeasurements);
                intent.putExtras(bundle);
                startActivityForResult(intent, BLOOD_PREASSURE_ACTIVITY_KEY);
            } else if (buttonText.equals(getString(android.R.string.ok))) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onBluetoothOff() {
        // Bluetooth off stops any run: the UI and state reset, Start is disabled, and the
        // service's stored readings are cleared before the warning opens.
        resetMeasurementUi();
        resetState();
        setStartButtonEnabled(false);
        if (tensioService != null) {
            tensioService.clearMeasurements();
        }

        // A 4 dp corner radius is used for the dialog and its button, as in the other dialogs
        // here.
        int cornerSize = DisplayUtils2.fromDpToPx(4);
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(getActivity(), Module.TENSIO);
        builder.setTitleRes(R.string.general_warning);
        builder.addButton(getString(R.string.general_ok));
        builder.setMessageRes(R.string.general_bluetooth_warning);
        builder.setCornerRadius(cornerSize);
        builder.setButtonCornerRadius(cornerSize);
        builder.create().show(getActivity());


    }


    @Override
    public void onBluetoothOn() {
        // The flag is set even if the service is not bound yet. onResume clears it only when a
        // device is available.
        pendingReconnect = true;
        if (tensioService != null) {
            tensioService.startScan();
        }
    }


    /**
     * Ends a complete run. The button label depends on startedFromCheckup, and the service's
     * readings are cleared so the next run starts empty.
     */
    private void onMeasurementAcquired() {
        if (startedFromCheckup) {
            startButton.setText(getString(android.R.string.ok));
        } else {
            startButton.setText(getString(R.string.tensio_next_lbl));
        }
        startButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        views.getTextView(R.id.txt_measurement_info_message).setText(R.string.tensio_measurement_acquired);
        if (startedFromCheckup) {
            Logs.d(TAG, "##### flow started from check up when you select, for example, rapid heartbeat");
            // The mode is saved as the string "SINGLE" or "MAM", together with the mac and model
            // captured in onDeviceConnected.
            measurementManager.saveConnectedDevice(singleMeasurementMode ? "SINGLE" : "MAM", deviceMac, deviceModel);
            updateBpmFromMeasurements();
        }
        tensioService.clearMeasurements();
    }

    private void startBleService() {
        // Starts and binds the service through serviceConnection, so tensioService is filled in
        // asynchronously.
        Runnable action = () -> TensioBleService.startService(getActivity(), serviceConnection);
        // If Bluetooth is present and on, only the permission is requested. Otherwise the user is
        // asked to enable Bluetooth, and the permission is requested afterwards.
        if (BlePermissions.hasBleFeatureAndBluetoothEnabled(getActivity().getApplicationContext())) {
            ensurePermissionThen(action);
        } else {
            ensureBluetoothEnabled(action);
        }
    }

    /**
     * Uses the same gating as startBleService, but only rescans when the service is already bound.
     */
    private void retryBleConnection() {
        Runnable action = () -> {
            if (tensioService != null) {
                tensioService.startScan();
            }
        };
        if (BlePermissions.hasBleFeatureAndBluetoothEnabled(getActivity())) {
            ensurePermissionThen(action);
        } else {
            ensureBluetoothEnabled(action);
        }
    }


    private void returnToMainScreen() {
        // Brings an existing TensioMainActivity to the front (clear top, single top). It copies
        // this activity's extras and adds the out-of-range flag and bpmAverage.
        Intent mainIntent = new Intent(activity, TensioMainActivity.class);
        mainIntent.putExtra("KEY_SHOW_MEASUREMENT_OUTSIDE_RANGE", true);
        mainIntent.putExtras(getActivity().getIntent().getExtras());
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainIntent.putExtra("MEASUREMENT_FRAGMENT_INDEX", true);
        mainIntent.putExtra("KEY_BPM_AVERAGE", bpmAverage);
        activity.startActivity(mainIntent);
    }


    /**
     * Restores the info message for the current mode, resets the three step icons to their
     * numbered form, and clears the step texts and single result lines.
     */
    private void resetStepLabels() {
        if (singleMeasurementMode) {
            views.getTextView(R.id.txt_measurement_info_message).setText(R.string.tensio_single_measurement_message);
        } else {
            views.getTextView(R.id.txt_measurement_info_message).setText(R.string.tensio_measurement_message);
        }
        measurementStep1Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_step_1, 0, 0, 0);
        measurementStep2Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_step_2, 0, 0, 0);
        measurementStep3Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_step_3, 0, 0, 0);
        views.getTextView(R.id.txt_single_measurement).setVisibility(View.GONE);
        views.getTextView(R.id.txt_single_measurement_result).setVisibility(View.GONE);

        measurementStep1Text.setText("");
        measurementStep2Text.setText("");
        measurementStep3Text.setText("");
    }

    /**
     * Only in single mode with at least one stored reading. Entries 0, 1 and 2 of the first
     * measurement become systolic, diastolic and pulse. The irregular flag is the inverse of the
     * pulse entry's regularHeartBeat.
     */
    private void updateBpmFromMeasurements() {
        if (singleMeasurementMode && measurementManager.getMeasurements().length > 0) {
            bpmAverage = new Bpm((int) measurementManager.getMeasurements()[0].tensioMeasurements[0].value,
                    (int) measurementManager.getMeasurements()[0].tensioMeasurements[1].value,
                    (int) measurementManager.getMeasurements()[0].tensioMeasurements[2].value,
                    !measurementManager.getMeasurements()[0].tensioMeasurements[2].regularHeartBeat);
        }
    }

    private void showLowBatteryDialog() {
        int cornerSize = DisplayUtils2.fromDpToPx(4);
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(activity, Module.TENSIO);
        builder.setTitleRes(R.string.tensio_warning);
        builder.setMessageRes(R.string.tensio_low_battery);
        builder.addButton(activity.getString(R.string.general_ok));
        builder.setTextAllCaps(false);
        builder.setCornerRadius(cornerSize);
        builder.setButtonsOrientation(LinearLayout.HORIZONTAL);
        builder.setButtonCornerRadius(cornerSize);
        builder.setClickListener((dialog, which) -> {
            // Button index 0 is the only button added, OK. It resets the UI and state back to the
            // sit countdown.
            if (which == 0) {
                resetMeasurementUi();
                resetState();
            }
        });

        builder.create().show(activity);
    }


    private void setStepOneDone() {
        measurementStep1Text.setText(R.string.tensio_steps_taken_first);
    }

    /**
     * Stops the sit and wait countdowns, then runs the 65 s progress timer for one reading.
     */
    private void startMeasurementCountdown() {
        hideSitCountdown();
        cancelWaitCountdown();
        graphicalCountDown = new CountDownTimer(GRAPHICAL_COUNTDOWN, MILLISECONDS_IN_SECOND) {
            @Override
            public void onFinish() {
                // When the timer ends, the wait countdown starts 2.7 s later for a Bw1 device, or
                // immediately otherwise. In single mode startWaitCountdown returns at once.
                if (tensioService.isBw1Connected()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startWaitCountdown();
                        }
                    }, 2700);
                } else {
                    startWaitCountdown();
                }

            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with 32500 ms left, elapsed is 32500, divided by 650 gives 50, plus 2
                // gives progress 52.
                progressBar.setProgress((int) ((GRAPHICAL_COUNTDOWN - millisUntilFinished) / 650.f) + 2);

            }
        }.start();
    }

    private void startMeasurement() {

        // A Bw1 device first receives the current mode, and measuring starts SET_TENSIO_MODE_DELAY
        // ms later. Other devices start at once.
        if (tensioService.isBw1Connected()) {
            if (Dao.settings().localDao().getTensioMode(AppConfig.getDefaultTensioModeCode()) == TensioMode.SINGLE.code) {
                tensioService.setSingleMode();
            } else {
                tensioService.setMamMode();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    beginMeasuring();
                }
            }, SET_TENSIO_MODE_DELAY);
        } else {
            beginMeasuring();
        }

    }

    private void beginMeasuring() {
        // Asks the service to measure, then starts the progress timer, resets the bar to 0 and
        // hides the button until a result or reset.
        tensioService.startMeasurement();
        startMeasurementCountdown();
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        startButton.setVisibility(View.GONE);
    }

    private void setStepTwoDone() {

        measurementStep2Text.setText(R.string.tensio_steps_taken_second);

    }

    private void startSitCountdown() {
        sitCountdownText.setVisibility(View.VISIBLE);
        // Cancels any previous sit timer so only one updates the label. onFinish does nothing, so
        // the last tick's text stays.
        if (sitCountDown != null) {
            sitCountDown.cancel();
        }
        sitCountDown = new CountDownTimer(SIT_COUNTDOWN, MILLISECONDS_IN_SECOND) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onTick(long millisUntilFinished) {

                // Example: 125000 ms left gives 125000/60000 = 2 minutes and 125 % 60 = 5 seconds,
                // shown as 2'05''.
                int minutes = ((int) millisUntilFinished / (SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND));
                int seconds = ((int) (millisUntilFinished / MILLISECONDS_IN_SECOND) % SECONDS_IN_MINUTE);

                // Ticks that arrive after the activity is finishing or detached skip getString.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    String countdownText = getString(R.string.tensio_sit_lbl) + "\n" + minutes + "'" + (seconds > 9 ? seconds : "0" + seconds) + "''";
                    sitCountdownText.setText(countdownText);
                }
            }
        }.start();

    }

    private void setStepThreeDone() {
        measurementStep3Text.setText(R.string.tensio_steps_taken_third);
    }


    private void startWaitCountdown() {
        // Single mode has no pause between readings. There the run ends through animateProgress
        // calling onMeasurementAcquired.
        if (singleMeasurementMode)
            return;

        waitCountdownContainer.setVisibility(View.VISIBLE);

        waitCountDown = new CountDownTimer(WAIT_COUNTDOWN, MILLISECONDS_IN_SECOND) {
            @Override
            public void onFinish() {
                // Marks the label of the step after the last added reading. For example, after
                // reading 1 it marks step two, then starts the next measurement.
                if (currentMeasurementIndex + 1 == FIRST_MEASUREMENT) {
                    setStepOneDone();
                } else if (currentMeasurementIndex + 1 == SECOND_MEASUREMENT) {
                    setStepTwoDone();
                } else if (currentMeasurementIndex + 1 == THIRD_MEASUREMENT) {
                    setStepThreeDone();
                }
                startMeasurement();
            }

            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division truncates, so 14999 ms shows as 14.
                int seconds = (int) millisUntilFinished / MILLISECONDS_IN_SECOND;

                waitCountdownText.setText(String.valueOf(seconds));
            }
        }.start();
    }

    private void stopAllTimers() {
        // Used on destroy: hides and cancels the sit countdown, then does the measurement UI
        // reset, which also cancels the wait and progress timers.
        hideSitCountdown();
        cancelWaitCountdown();
        resetMeasurementUi();
    }

    private void resetMeasurementUi() {
        // Returns the screen to its pre-measurement look: wait countdown hidden, button shown, bar
        // at 0 and hidden, progress timer cancelled.
        cancelWaitCountdown();
        startButton.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        if (null != graphicalCountDown)
            graphicalCountDown.cancel();
    }

    private void hideSitCountdown() {
        sitCountdownText.setVisibility(View.GONE);
        if (sitCountDown != null) {
            sitCountDown.cancel();
        }
    }

    private void cancelWaitCountdown() {
        waitCountdownContainer.setVisibility(View.GONE);
        if (waitCountDown != null) {
            waitCountDown.cancel();
        }
    }


    /**
     * Selects the message of the retry snackbar. LOW_BATTERY also disables the OK action's rescan.
     */
    private enum RetrySnackbarContent {
        NO_DEVICES_FOUND,
        GATT_ERROR,
        LOST_DEVICE,
        LOW_BATTERY,
        ENABLE_BLE,

    }

    /**
     * Every case disables Start. The snackbar stays until it is tapped or its action is used. The
     * action rescans except for LOW_BATTERY, and tapping the snackbar body dismisses it.
     */
    private Snackbar createRetrySnackbar(RetrySnackbarContent content) {
        String message = null;
        switch (content) {
            case NO_DEVICES_FOUND:
                message = getString(R.string.general_no_devices_found) + " " + getString(R.string.general_scan_again);
                setStartButtonEnabled(false);
                break;
            case LOST_DEVICE:
                message = getString(R.string.general_connection_lost) + " " + getString(R.string.general_scan_again);
                setStartButtonEnabled(false);
                break;
            case GATT_ERROR:
                message = getString(R.string.tensio_turn_off);
                setStartButtonEnabled(false);
                break;
            case LOW_BATTERY:
                message = getString(R.string.tensio_low_battery);
                setStartButtonEnabled(false);
                break;
            case ENABLE_BLE:
                message = getString(R.string.tensio_enable_ble);
                setStartButtonEnabled(false);
                break;
        }

        View rootView = getActivity().findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.general_ok, (view) -> {
            if (content != RetrySnackbarContent.LOW_BATTERY)
                retryBleConnection();
        });
        snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.subscribe_bw));
        snackbar.getView().setBackgroundColor(Color.WHITE);
        snackbar.getView().setOnClickListener((view) -> snackbar.dismiss());
        return snackbar;
    }

    private void ensureBluetoothEnabled(Runnable action) {
        // Asks the helper to turn Bluetooth on. On success the permission step runs the action. On
        // refusal the UI resets, Start is disabled, and the ENABLE_BLE snackbar asks the user
        // again.
        bleStateHelper.requestEnable(new fr.sybenex.bewellconnect.zbase.ble.BluetoothStateMonitor.BluetoothStateListener() {
            @Override
            public void onEnabled() {
                ensurePermissionThen(action);
            }

            @Override
            public void onDisabled() {

                resetMeasurementUi();
                setStartButtonEnabled(false);
                showRetrySnackbar(RetrySnackbarContent.ENABLE_BLE);
            }
        });
    }

    /**
     * In single mode the reading goes to the single result line with a done icon. Otherwise it
     * fills step one, which is reused for the first of three readings.
     */
    private void showSingleResult(Bpm data) {
        TextView view;
        String newValue;
        if (Dao.settings().localDao().getTensioMode(AppConfig.getDefaultTensioModeCode()) == TensioMode.SINGLE.code) {
            views.getTextView(R.id.txt_single_measurement).setVisibility(View.GONE);
            views.getTextView(R.id.txt_single_measurement_result).setVisibility(View.VISIBLE);
            views.getTextView(R.id.txt_single_measurement_result).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_step_done, 0, 0, 0);
            view = views.getTextView(R.id.txt_single_measurement_result);
            newValue = String.format(MEASUREMENT_FORMAT, data.systolic, data.diastolic, data.pulse);
        } else {
            measurementStep1Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_step_done, 0, 0, 0);
            view = measurementStep1Text;
            newValue = String.format(MEASUREMENT_FORMAT, data.systolic, data.diastolic, data.pulse);
        }
        view.setText(newValue);
    }

    private void showRetrySnackbar(RetrySnackbarContent content) {
        // Dismisses any snackbar that is shown or queued, so at most one retry message is visible.
        if (retrySnackbar != null && retrySnackbar.isShownOrQueued()) {
            retrySnackbar.dismiss();
            retrySnackbar = null;
        }
        retrySnackbar = createRetrySnackbar(content);
        retrySnackbar.show();
    }

    private void ensurePermissionThen(Runnable action) {
        // The action runs only from onGranted. This callback defines no handling for refusal.
        GooglePlayServicesChecker.newPermissionRequester().requestPermission(getActivity(), new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    private void setStepTwoResult(Bpm data) {
        measurementStep2Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_step_done, 0, 0, 0);
        measurementStep2Text.setText(String.format(MEASUREMENT_FORMAT, data.systolic, data.diastolic, data.pulse));
    }

    private void setStartButtonEnabled(boolean enabled) {
        // An enabled button uses the tensio colour and a disabled one uses body_other, drawn as a
        // rounded shape with the button_radius dimension.
        int bgResId = enabled ? R.color.tensio : R.color.body_other;
        int dynamicBg = ContextCompat.getColor(getActivity(), bgResId);

        int radius = getActivity().getResources().getDimensionPixelSize(R.dimen.button_radius);

        Drawable dynamicDrawable = Utils.createRoundButtonDrawable(radius, dynamicBg);
        startButton.setEnabled(enabled);
        startButton.setBackground(dynamicDrawable);
    }

    private void setStepThreeResult(Bpm data) {
        measurementStep3Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_step_done, 0, 0, 0);
        measurementStep3Text.setText(String.format(MEASUREMENT_FORMAT, data.systolic, data.diastolic, data.pulse));
    }


    /**
     * Replaces the 65 s timer with a 1 s timer ticking every 50 ms. Each tick sets the bar to the
     * starting progress plus 2 plus up to 100. Example: starting at 40 with 500 ms elapsed gives
     * 40 + 2 + 50 = 92. ProgressBar clamps values above its maximum.
     */
    private void animateProgress(int measurementIndex) {
        if (graphicalCountDown != null) {
            graphicalCountDown.cancel();
        }
        int finalStartProgress = progressBar.getProgress();
        graphicalCountDown = new CountDownTimer(MILLISECONDS_IN_SECOND, MILLISECONDS_IN_SECOND / 20) {
            @Override
            public void onTick(long millisUntilFinished) {

                int addToProgress = (int) ((MILLISECONDS_IN_SECOND - millisUntilFinished) / 10.f);

                progressBar.setProgress(finalStartProgress + 2 + addToProgress);
            }

            @Override
            public void onFinish() {
                // ERROR_MEASUREMENT ends the animation with no further step.
                if (measurementIndex == ERROR_MEASUREMENT) {
                    return;
                }

                // Example in three-reading mode: index 1 or 2 leads to the wait countdown, and
                // index 3 equals measurementCount and finishes the run.
                if (measurementIndex < measurementCount) {
                    if (tensioService.isBw1Connected()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startWaitCountdown();

                            }
                        }, 2700);
                    } else {
                        startWaitCountdown();
                    }
                } else {
                    onMeasurementAcquired();
                }
            }
        }.start();
    }

    /**
     * Checks the reading against the current profile's blood-pressure and heart-rate goals. If any
     * of the three values is OUTSIDE_BOUNDS, it navigates to the main screen itself and returns
     * true.
     */
    private boolean isOutsideRange(Bpm data) {
        MeasurementColor diastolicColor = new BloodPressureGoal(Dao.profile().getCurrentProfile()).diastolicColor(data.diastolic);
        MeasurementColor systolicColor = new BloodPressureGoal(Dao.profile().getCurrentProfile()).systolicColor(data.systolic);
        MeasurementColor pulseColor = new HeartRateGoals(Dao.profile().getCurrentProfile()).getColor(data.pulse);
        if (diastolicColor == MeasurementColor.OUTSIDE_BOUNDS ||
                systolicColor == MeasurementColor.OUTSIDE_BOUNDS ||
                pulseColor == MeasurementColor.OUTSIDE_BOUNDS) {
            returnToMainScreen();
            return true;
        }
        return false;
    }

    /**
     * Final result from the service. It clears the active flag, keeps the data as bpmAverage, and
     * stores it in slot THIRD_MEASUREMENT with the tag string "4". Resetting the index makes a
     * pending wait countdown mark no step.
     */
    @Override
    public void onMeasurement(Bpm data) {
        measurementActive = false;
        bpmAverage = data;
        measurementManager.storeMeasurement(THIRD_MEASUREMENT, new Date().getTime(), "4", data.systolic, data.diastolic, data.pulse, data.irregular);
        currentMeasurementIndex = ERROR_MEASUREMENT;
    }


    @Override
    public void onMeasurementAdded(Bpm data, int index) {
        // The range check happens first. An out-of-range reading leaves the screen and is neither
        // stored nor animated.
        if (isOutsideRange(data)) {
            returnToMainScreen();
            return;
        }
        currentMeasurementIndex = index;
        // Single mode always stores in slot 0 with tag "1". In three-reading mode, index 1, 2 or 3
        // is stored at slot index minus one with the matching tag, and other indexes are only
        // animated.
        if (Dao.settings().localDao().getTensioMode(AppConfig.getDefaultTensioModeCode()) == TensioMode.SINGLE.code) {
            showSingleResult(data);
            measurementManager.storeMeasurement(FIRST_MEASUREMENT - 1, new Date().getTime(), "1", data.systolic, data.diastolic, data.pulse, data.irregular);

        } else {
            if (index == FIRST_MEASUREMENT) {
                showSingleResult(data);
                measurementManager.storeMeasurement(FIRST_MEASUREMENT - 1, new Date().getTime(), "1", data.systolic, data.diastolic, data.pulse, data.irregular);

            } else if (index == SECOND_MEASUREMENT) {
                setStepTwoResult(data);
                measurementManager.storeMeasurement(SECOND_MEASUREMENT - 1, new Date().getTime(), "2", data.systolic, data.diastolic, data.pulse, data.irregular);

            } else if (index == THIRD_MEASUREMENT) {
                setStepThreeResult(data);
                measurementManager.storeMeasurement(THIRD_MEASUREMENT - 1, new Date().getTime(), "3", data.systolic, data.diastolic, data.pulse, data.irregular);

            }
        }

        animateProgress(index);
    }

    @Override
    public void onDeviceConnected(String mac, String model) {
        // Captured for the result screen and for saveConnectedDevice.
        deviceMac = mac;
        deviceModel = model;
    }

    /**
     * Only false shows the GATT_ERROR snackbar.
     */
    @Override
    public void onScanningChanged(boolean scanning) {
        if (!scanning) {
            showRetrySnackbar(RetrySnackbarContent.GATT_ERROR);
        }
    }

    @Override
    public void onFailure() {
        // Reports through a toast that the saver could not send the measurement.
        Toast.makeText(getActivity(), R.string.general_measurement_sent_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMeasurementCount(int count) {
        // A reading is under way from this point, so onStop will switch the device off if the
        // screen goes away.
        measurementActive = true;
        // Single mode just reveals its in-progress line. In three-reading mode, counts 1 to 3 mark
        // the matching step as taken.
        if (Dao.settings().localDao().getTensioMode(AppConfig.getDefaultTensioModeCode()) == TensioMode.SINGLE.code) {
            views.getTextView(R.id.txt_single_measurement).setVisibility(View.VISIBLE);
        } else {
            if (count == FIRST_MEASUREMENT) {
                setStepOneDone();
            } else if (count == SECOND_MEASUREMENT) {
                setStepTwoDone();

            } else if (count == THIRD_MEASUREMENT) {
                setStepThreeDone();
            }
        }

    }

    @Override
    public void onScanStarted() {

    }

    @Override
    public void onScanTimeout() {
        // No device was found within the scan time, so Start is disabled and a rescan is offered.
        showRetrySnackbar(RetrySnackbarContent.NO_DEVICES_FOUND);
    }

    @Override
    public void onDeviceDisconnected() {


    }

    @Override
    public void onMeasurementFailed() {
        // Re-enables Start and resends the mode to a connected Bw1 device, so the next Start can
        // measure at once.
        setStartButtonEnabled(true);
        if (tensioService.isBw1Connected()) {
            if (Dao.settings().localDao().getTensioMode(AppConfig.getDefaultTensioModeCode()) == TensioMode.SINGLE.code) {
                tensioService.setSingleMode();
            } else {
                tensioService.setMamMode();
            }

        }
    }

    @Override
    public void onMeasurementStopped() {

        // Skipped while the error dialog is showing, so repeated stop events open no second
        // dialog.
        if (errorDialog == null || !errorDialog.isShowing()) {
            resetMeasurementUi();
            resetState();
            // Switches a connected Bw1 device off and clears the service's readings 2 s later, as
            // onStop does.
            if (tensioService.isBw1Connected()) {
                tensioService.getDevice().turnOff();
            }
            new Handler().postDelayed(() -> tensioService.clearMeasurements(), 2000);
            int cornerSize = DisplayUtils2.fromDpToPx(4);
            BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(getActivity(), Module.TENSIO);
            builder.setTitleRes(R.string.tensio_error);
            builder.addButton(getString(R.string.mythermo_ok));
            builder.setMessageRes(R.string.tensio_error_taking_measurement);
            builder.setCornerRadius(cornerSize);
            builder.setButtonCornerRadius(cornerSize);
            errorDialog = builder.create();
            errorDialog.show(getActivity());

        }


    }

    /**
     * Public reset to the initial state: not active, labels cleared, button back to "start
     * measure" and enabled, and the sit countdown restarted from 5 minutes.
     */
    public void resetState() {
        measurementActive = false;
        resetStepLabels();
        startButton.setText(R.string.tensio_start_measure);
        setStartButtonEnabled(true);
        startSitCountdown();
    }
}

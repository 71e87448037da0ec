/*
 * Takes a temperature reading, either from a Bluetooth thermometer or entered by hand, and shows
 * it with a goal colour and smiley before sending it for the current or a chosen profile. The mode
 * comes from the fragment arguments. In BLE mode a BluetoothScanController scans, and readings
 * arrive on the bus as ThermometerEvent or TemperatureData; both go through displayMeasurement.
 * The assign button either saves at once or opens ProfileChooserActivity, whose result calls
 * sendMeasurement. RxTemperatureSaver reports back through onSuccess or onError, and both clear
 * the send flags. The temperature and date fields hold the last accepted reading and are what gets
 * sent.
 */
package fr.sybenex.bewellconnect.mythermo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.checkupstandalone.zuora.link.LegacyCheckupMarker;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.goals.temperature.TemperatureGoal;
import fr.sybenex.bewellconnect.mythermo.addmanualdata.RxTemperatureSaver;
import fr.sybenex.bewellconnect.mythermo.addmanualdata.SaveResultListener;
import fr.sybenex.bewellconnect.mythermo.addmanualdata.TemperatureSaver;
import fr.sybenex.bewellconnect.mythermo.bluetooth.BluetoothScanController;
import fr.sybenex.bewellconnect.mythermo.views.BluetoothAnimation;
import fr.sybenex.bewellconnect.mythermo.views.PersonalGoalBox;
import fr.sybenex.bewellconnect.profile.activities.ProfileChooserActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.settings.units.UnitFormat;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.settings.units.converters.ConverterFactory;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;
import fr.sybenex.bewellconnect.zbase.fragments.DateTimePickerFragment;
import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;
import fr.sybenex.bewellconnect.zbase.fragments.SubscriptionFragment;
import fr.sybenex.bewellconnect.zbase.permissions.MPermissions;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import prideno.fr.bleframework.data.TemperatureData;
import prideno.fr.bleframework.event.common.BLEDeviceStateEvent;
import prideno.fr.bleframework.event.thermometer.ThermometerEvent;

public class TermoMeasureFragment extends SubscriptionFragment implements OnPageSelectedListener, SaveResultListener {

    /**
     * Measurement source, passed in the arguments under KEY_MODE as its numeric id.
     */
    public enum Mode {
        MANUAL(1),
        BLE(2);

        private int id;

        Mode(int id) {
            this.id = id;
        }

        /**
         * Linear lookup over the two values. An unknown id throws IllegalArgumentException, so
         * only ids obtained from getId should be stored.
         */
        public static Mode fromId(int id) {
            for (Mode mode : values()) {
                if (mode.id == id) return mode;
            }

            throw new IllegalArgumentException("id is not recognized");
        }

        public int getId() {
            return this.id;
        }
    }

    public static final String KEY_MODE = "mode";

    private static final String TAG = TermoMeasureFragment.class.getSimpleName();
    private static final int REQUEST_CODE_TAKE_MEASUREMENT = 2018;
    private static final String KEY_VALUE = "ckup_key_value";
    private static final String KEY_DATE = "ckup_key_date";
    /**
     * Display value of the last reading that passed the range check. checkOutOfRange compares
     * against it when deciding whether to show the warning again.
     */
    private float lastTemperature = 0;

    /**
     * Current reading in the user's selected unit, rounded as shown on screen; sendMeasurement
     * converts it back before saving.
     */
    private float temperature;
    private ProfileListResponse profile;
    private TemperatureSaver presenter;

    private PersonalGoalBox goalBox;
    private Button assignButton;
    private BluetoothAnimation bleAnimation;

    /**
     * When true, the assign button saves for the current profile and onSuccess closes the
     * activity; when false, the button opens the profile chooser.
     */
    private boolean assignToSelf;
    /**
     * Each of these three flags marks one path that started a send; onError and onSuccess clear
     * all of them.
     */
    private boolean profileSelected = false;
    private boolean sentManually = false;
    private boolean sentToSelf = false;

    private BaseRoundDialog roundDialog;
    public BluetoothScanController bleController;
    private LoadingDialog progressDialog;
    private boolean visibleToUser;
    private Mode mode;

    private DateTimePickerFragment.DateTimePickerListener pickerListener;

    /**
     * Time sent with the value. It is reset to now on each accepted BLE reading and set by the
     * picker in manual mode.
     */
    private Date date = new Date();

    /**
     * Empty until a ThermometerEvent arrives. onSuccess compares deviceModel to choose the
     * tracking event, so the field must not become null.
     */
    private String deviceMac = "";
    private String deviceModel = "";

    /**
     * Hands the date and value back to the host activity, using REQUEST_CODE_TAKE_MEASUREMENT as
     * the result code rather than RESULT_OK.
     */
    private void saveResult() {
        Intent i = new Intent();
        i.putExtra(KEY_DATE, date);
        i.putExtra(KEY_VALUE, temperature);
        getActivity().setResult(REQUEST_CODE_TAKE_MEASUREMENT, i);
    }

    private void showDatePicker() {
        DateTimePickerFragment f = new DateTimePickerFragment();
        // pickerListener is assigned in setListeners, and this method is only called from handlers
        // set up in that same method.
        f.setListener(pickerListener);
        f.setThemeColor(R.color.termo);
        f.show(getFragmentManager(), "SUBLIME_PICKER");
    }

    private void showProgress() {
        // The dialog is not cancellable, so hideProgress must run on both save outcomes or the
        // dialog stays up.
        progressDialog = LoadingDialog.show(getActivity(), null, false);
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void resetDate() {
        date = new Date();
        updateDateText();
    }

    private void showTemperature(float temp) {
        enableAssignButton();

        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        float temperatureRounded = temp;

        double temp2 = temp;

        // Round-trips the value through UnitFormat.format with 1 and a default-locale NumberFormat
        // parse, so the stored temperature equals the text shown. If parsing fails, the unrounded
        // value is kept and the error is only logged.
        try {
            Number num = formatter.parse(UnitFormat.format(temp2, 1));
            temperatureRounded = num.floatValue();
        } catch (ParseException e) {
            Logs.e(e);
        }

        temperature = temperatureRounded;

        int background = R.drawable.ic_temp_measure_green;
        int smile = 0;

        // The goal colour is computed on the default-unit value, so a reading shown in another
        // unit is converted back before grading.
        UnitValue value = Units.temp();
        value.setFromSelectedUnit(temp2);
        temp2 = value.getValue();

        TemperatureGoal goal = new TemperatureGoal(Dao.profile().getCurrentProfile());
        MeasurementColor color = goal.colorForTemperature((float) temp2);
        // ORANGE maps to the yellow drawable and the middle smiley, and RED to the red drawable
        // and the last smiley. Any other colour keeps green and the first smiley.
        switch (color) {
            case ORANGE:
                background = R.drawable.ic_temp_measure_yellow;
                smile = 1;
                break;
            case RED:
                background = R.drawable.ic_temp_measure_red;
                smile = 2;
                break;
        }

        setSmileSelection(smile);
        views.getTextView(R.id.txt_temperature).setText(AppUtils.formatFloat(temperatureRounded));
        views.get(R.id.lay_temperature).setBackgroundResource(background);
        views.get(R.id.btn_assign_to).setEnabled(true);
    }

    /**
     * Returns true when the goal reports OUTSIDE_BOUNDS for the default-unit value. The warning
     * dialog is built once and then reused.
     */
    private boolean checkOutOfRange(double temp) {
        if (isOutOfBounds(temp)) {
            if (roundDialog == null) {
                int padding = DisplayUtils2.fromDpToPx(4);
                BaseRoundDialog.Builder builder =
                        new BaseRoundDialog.Builder(getActivity(), Module.TERMO);
                builder.setTitleRes(R.string.general_warning);
                builder.addButton(getString(R.string.mythermo_ok));
                builder.setSubTitleRes(R.string.general_measurement_out_of_range_title);
                builder.setMessageRes(R.string.general_measurement_out_of_range_desc);
                builder.setTitlePadding(padding);
                builder.setExtraMargin(padding);
                roundDialog = builder.create();
            }
            // Shows the warning only if it is not already visible and the current display value
            // differs from the last accepted reading. An in-range reading dismisses any open
            // warning.
            if (!roundDialog.isShowing() && lastTemperature != temperature) {
                roundDialog.show(getActivity());
            }
            return true;
        } else {
            if (roundDialog != null) roundDialog.dismiss();
        }
        return false;
    }

    /**
     * temp is in tenths. With unit 0, 372 becomes 37.2 and is taken as the default unit. With unit
     * 1, the value is divided by ten and passed through the temperature converter first. The
     * result is then converted to the selected unit for display.
     */
    private void displayMeasurement(int temp, int unit) {
        // Resetting first means a hidden, out-of-range or ignored reading leaves the neutral
        // display and a disabled assign button.
        resetDisplay();
        Logs.d(TAG, "displayMeasurement(), temperature= " + temp);

        // Readings that arrive while the page is not visible are dropped after the reset.
        if (!visibleToUser) return;

        double temperatureInCelsius;
        if (unit == 1) {
            double temperatureFahrenheit = (temp / 10D);
            temperatureInCelsius = ConverterFactory.getInstance().getConverter("temperature")
                    .convert(temperatureFahrenheit, 4, 3);
        } else {
            temperatureInCelsius = (temp / 10D);
        }

        Logs.d(TAG, "displayMeasurement()   temperatureInCelsius=" + temperatureInCelsius);
        UnitValue value = Units.temp();
        // The computed value is taken as the default unit, and getValue returns it in the user's
        // selected unit for display and sending.
        value.setFromDefaultUnit(temperatureInCelsius);

        temperature = (float) value.getValue();
        Logs.d(TAG, "displayMeasurement()   temperature in UI=" + temperature);

        // The range check uses the default-unit value, while temperature already holds the
        // selected-unit value.
        boolean off = checkOutOfRange(temperatureInCelsius);

        bleAnimation.stopAnimation();

        // An out-of-range reading stops the animation but leaves the date, the display and
        // lastTemperature unchanged, and does not restart the scan.
        if (off) return;

        resetDate();
        showTemperature(temperature);

        // The scan is restarted only after an accepted reading.
        bleController.restartScanIfNeeded();

        new TemperatureGoal(Dao.profile().getCurrentProfile()).colorForTemperature((float) temperatureInCelsius);

        lastTemperature = temperature;
    }


    private boolean isOutOfBounds(double temperature) {
        TemperatureGoal goal = new TemperatureGoal(Dao.profile().getCurrentProfile());
        MeasurementColor color = goal.colorForTemperature((float) temperature);
        return color == MeasurementColor.OUTSIDE_BOUNDS;
    }

    /**
     * The selected smiley is fully opaque and the other two are at half opacity. The radio group
     * must have at least three children, and an index outside 0..2 dims all three.
     */
    private void setSmileSelection(int selectedIndex) {
        RadioGroup smiley = (RadioGroup) views.get(R.id.rg_smile);
        for (int i = 0; i < 3; i++) {
            float alpha = (i == selectedIndex) ? 1f : 0.5f;
            smiley.getChildAt(i).setAlpha(alpha);
        }
    }

    /**
     * Neutral state, used before each reading and whenever the page is hidden.
     */
    private void resetDisplay() {
        views.getTextView(R.id.txt_temperature).setText("0");
        views.get(R.id.lay_temperature).setBackgroundResource(R.drawable.ic_temp_measure_green);
        setSmileSelection(0);
        assignButton.setEnabled(false);
        assignButton.setAlpha(.5f);
    }

    private void updateDateText() {
        String dateStr = DateUtils2.getOficialDateFormatWithLocale(date);
        views.getTextView(R.id.txt_date).setText(dateStr);

        // Showing a date also ends the scanning animation, both after a reading and after a picker
        // choice.
        bleAnimation.stopAnimation();
    }

    private void enableAssignButton() {
        // Because of the early return, the alpha is only restored when the button goes from
        // disabled to enabled.
        if (assignButton.isEnabled()) return;
        assignButton.setEnabled(true);
        assignButton.setAlpha(1);
    }

    private void enableTouches() {
        // Called on resume and after a failed send, so the window accepts touches again.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }


    /**
     * Converts the displayed value back from the selected unit before saving. It sends the
     * profile's id and monitoring key, the date, and the device MAC and model, which stay empty
     * until a ThermometerEvent arrives. The result comes back to onSuccess or onError.
     */
    private void sendMeasurement() {
        UnitValue value = Units.temp();
        value.setFromSelectedUnit(temperature);
        double temp = value.getValue();
        showProgress();
        presenter.saveConnectedTemperature(profile.getId(), profile.getMonitoringKey(), temp, date, deviceMac, deviceModel);
    }

    @Override
    public void onError() {
        hideProgress();
        Toast.makeText(getActivity(), R.string.mythermo_enter_data_fail_send_msrt_msg,
                Toast.LENGTH_SHORT).show();

        // Touches are re-enabled only when one of the send paths was in progress. All flags are
        // then cleared for the next attempt.
        if (profileSelected || sentToSelf || sentManually) {
            enableTouches();
        }

        profileSelected = false;
        sentToSelf = false;
        sentManually = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.termo_measurement_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();

        goalBox = (PersonalGoalBox) views.get(R.id.personal_goal_box);
        // Kept in a field because resetDisplay and enableAssignButton change its enabled state and
        // alpha.
        assignButton = (Button) views.get(R.id.btn_assign_to);
        bleAnimation = (BluetoothAnimation) views.get(R.id.view_ble_animation);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without arguments the mode is BLE; with arguments but no KEY_MODE entry, it defaults to
        // MANUAL.
        if (getArguments() != null) {
            int id = getArguments().getInt(KEY_MODE, Mode.MANUAL.getId());
            mode = Mode.fromId(id);
        } else {
            mode = Mode.BLE;
        }

        if (mode == Mode.BLE) {
            // Created before super.onActivityCreated, so the controller already exists during the
            // base class setup. MANUAL mode leaves it null, which onCreateFinished, onPause,
            // onResume, onDestroy and setUserVisibleHint check for.
            bleController = new BluetoothScanController(this);
        }


        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ProfileChooserActivity.REQ_CODE:
                // Profile picked in ProfileChooserActivity
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                // The chosen profile replaces the current one and the measurement is sent for it
                // at once. A cancelled or empty result sends nothing.
                this.profile = (ProfileListResponse) data
                        .getSerializableExtra("selected_profile");
                profileSelected = true;
                sendMeasurement();
                break;
            // Both a permission result and the enable-Bluetooth result retry the permission check
            // and the scan, whatever the result code.
            case MPermissions.REQUEST_PERMISSION:
            case BluetoothScanController.REQUEST_ENABLE_BT:
                // Scan
                bleController.requestPermissionsAndScan();
                break;
        }
    }

    @Subscribe
    public void onBLEDeviceStateEvent(BLEDeviceStateEvent event) {
        String log = event.getMac() + "&" + event.getConnectionState();
        Logs.d(TAG, "onBLEDeviceStateEvent() " + log);

        // States 0, 3 and 4 restart the searching animation, and state 5 stops it. Other states
        // are only logged.
        switch (event.getConnectionState()) {
            case 0:
            case 3:
            case 4:
                Logs.d(TAG,
                        "onBLEDeviceStateEvent() CONNECTION_STATE_DISCONNECTING|CONNECTION_STATE_DISCONNECTED|CONNECTION_STATE_GATT_FAILED");

                bleAnimation.startAnimation();
                break;
            case 5:
                Logs.d(TAG, "onBLEDeviceStateEvent() CONNECTION_STATE_READY_FOR_COMMAND");

                bleAnimation.stopAnimation();
                break;
        }
    }

    @Override
    protected void onCreateFinished() {
        // Keep screen on
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Default recipient of the measurement. The profile chooser or the assign button can
        // replace it before sending.
        profile = Dao.profile().getCurrentProfile();

        views.getTextView(R.id.txt_metrics).setText(Units.temp().getLabel());

        setSmileSelection(0);

        goalBox.updateGoalTexts();

        // In BLE mode the date text reads connecting until a reading resets the date to now. In
        // manual mode it shows the current time at once.
        if (mode == Mode.BLE) {
            bleAnimation.showContent();
            views.getTextView(R.id.txt_date).setText(R.string.mythermo_connecting);
        } else {
            resetDate();
        }

        if (bleController != null) {
            bleController.requestPermissionsAndScan();
        }


        // Registered here and again in onResume; unregistered only in onDestroy.
        BusProvider.getBus().register(this);

        bleAnimation.startAnimation();

        // Created last; sendMeasurement and onDestroy rely on it being set.
        presenter = new RxTemperatureSaver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bleController != null) {
            bleController.release();
        }

        BusProvider.getBus().unregister(this);
        presenter.dispose();
    }

    @Override
    public void onPageSelected(int position) {
        // Locks the screen to portrait whenever this page is selected.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPause() {
        super.onPause();

        BluetoothScanController temp = bleController;
        if (temp != null) {
            temp.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        BusProvider.getBus().register(this);

        BluetoothScanController temp = bleController;
        if (temp != null) {
            temp.onResume();
        }

        enableTouches();
    }

    //region SaveResultListener

    @Override
    public void onSuccess() {
        hideProgress();
        Toast.makeText(getActivity(), R.string.general_measurement_sent_successfully,
                Toast.LENGTH_SHORT).show();

        // The device model reported by the scanner selects the tracking event; an empty model
        // falls through to the generic event.
        if (deviceModel.equals("BW-MTX1")) {
            MixpanelTracker.getInstance().trackProfileEvent("MEASURE_DEVICE_MYTHERMO_POCKET",
                    profile.getId());
        } else {
            MixpanelTracker.getInstance().trackProfileEvent("MEASURE_DEVICE_MYTHERMO",
                    profile.getId());
        }

        // After the save is reported, the checkup marker, the activity result and a refresh
        // request dated with the measurement are issued in that order.
        BusProvider.getBus().post(new LegacyCheckupMarker());

        saveResult();

        Events.RefreshRequestEvent req = new Events.RefreshRequestEvent(Dao.profile().getCurrentProfile().getId(), true, date);
        BusProvider.getBus().post(req);


        // Only the self-assign path closes the activity; the flags are cleared either way.
        if (assignToSelf) {
            getActivity().finish();
        }

        profileSelected = false;
        this.sentToSelf = false;
        sentManually = false;
    }

    //endregion

    @Subscribe
    public void onTemperatureData(final TemperatureData data) {
        // Integer division by ten, then displayMeasurement divides by ten again with unit 0. For
        // example, 3725 becomes 372 and is shown as 37.2 in the default unit.
        int t = data.getTemperature() / 10;
        displayMeasurement(t, 0);
    }

    @Subscribe
    public void onThermometerEvent(ThermometerEvent thermometerEvent) {
        // Records the sender so sendMeasurement and onSuccess can attach the MAC and model. The
        // unit carried by the reading selects the conversion in displayMeasurement.
        deviceMac = thermometerEvent.getMac();
        deviceModel = bleController.getDeviceName();
        Logs.d(TAG, "onThermometerEvent(), deviceModel= " + deviceModel);
        displayMeasurement(thermometerEvent.getThermometerData().getTemperature(),
                thermometerEvent.getThermometerData().getUnit());
    }

    @Override
    protected void setListeners() {

        views.get(R.id.btn_assign_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Self-assign sends at once for the current profile. Otherwise the chooser
                // receives the date and value, and its answer returns through onActivityResult.
                if (assignToSelf) {
                    profile = Dao.profile().getCurrentProfile();
                    sentToSelf = true;
                    sendMeasurement();
                } else {
                    ProfileChooserActivity.showActivity(getActivity(),
                            fr.sybenex.bewellconnect.dashboard.controllers.modules.Module.TERMO,
                            date, temperature);
                }
            }
        });
        views.get(R.id.txt_date).setOnClickListener(view -> {

            // In BLE mode the date comes from the time of the reading and cannot be edited.
            if (mode == Mode.BLE) return;

            showDatePicker();
        });

        pickerListener = new DateTimePickerFragment.DateTimePickerListener() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onDateTimeRecurrenceSet(int year, int month, int day, int hour, int minute, SublimeRecurrencePicker.RecurrenceOption option, String recurrencePattern) {
                // The calendar starts from now, so seconds and milliseconds keep the current
                // time's values. The month is applied as given to the zero-based Calendar.MONTH.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);

                date = calendar.getTime();
                updateDateText();
            }

            @Override
            public void onReopenRequested() {
                showDatePicker();
            }
        };

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        // The hint can arrive before the views exist. The visibility flag is stored first so
        // displayMeasurement still honours it.
        if (views == null) return;

        if (isVisibleToUser) {


            if (bleController != null) {
                bleController.onResume();
            }

            goalBox.updateGoalTexts();
        } else {
            // When hidden, scanning pauses and the display returns to the connecting state, so a
            // stale reading is not shown when the page comes back.
            if (bleController != null) {
                bleController.onPause();
            }

            bleAnimation.showContent();
            views.getTextView(R.id.txt_date).setText(R.string.mythermo_connecting);

            resetDisplay();
        }
    }
}

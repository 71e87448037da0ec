/*
 * A form screen where the user picks a measurement date and time, an SpO2 value and a pulse value
 * through picker dialogs, then saves them. The header's validate button checks that all three
 * items show text, opens a loading dialog and passes the stored values to OxyMeasurementSaver. The
 * saver reports back through the SaveResultListener callbacks on this activity. On success the
 * measurement date goes back to the caller in the result intent and the screen finishes; on
 * failure a message is shown and the main oxy screen is restarted. The int fields and
 * measurementDate are what get sent, while the items only display them.
 */
package fr.sybenex.bewellconnect.myoxy.addmanualdata;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.dralerio.utils.IntentUtil;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.goals.oxygen.GoalGradingTable;
import fr.sybenex.bewellconnect.myoxy.activities.MyOxyMainActivity;
import fr.sybenex.bewellconnect.mytensio.dialogs.PickerDialogForOneNumber;
import fr.sybenex.bewellconnect.mythermo.views.ManualDataItem;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.SubscriptionActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;
import fr.sybenex.bewellconnect.zbase.fragments.DateTimePickerFragment;

import java.util.Calendar;
import java.util.Date;

public class MyOxyAddManualDataActivity extends SubscriptionActivity implements SaveResultListener {
    public static final String PULSE = "pulse";
    private LoadingDialog loadingDialog;
    private ManualDataItem dateTimeItem;
    private ManualDataItem spo2Item;
    private ManualDataItem pulseItem;
    private Date measurementDate;
    private ManualDataSaver saver;

    /**
     * Zero means no value has been picked yet, which makes the pickers open on their default
     * values of 95 and 70.
     */
    private int spo2Value = 0;
    private int pulseValue = 0;

    private View.OnClickListener saveClickListener;

    /**
     * Checks the text shown by the items, not the int fields; the date item always has text once
     * refreshDateItem has run in initData.
     */
    private boolean isFormValid(){
        return !dateTimeItem.getValue().isEmpty() && !spo2Item.getValue().isEmpty() && !pulseItem.getValue().isEmpty();
    }

    private void showMandatoryToast(){
        Toast toast = Toast.makeText(MyOxyAddManualDataActivity.this, getString(R.string.oxy_data_spo_pulse_manadatory), Toast.LENGTH_SHORT);
        // Toast.getView can return null on newer Android versions, and then the message keeps its
        // default alignment.
        TextView messageTextView = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        if (messageTextView != null) messageTextView.setGravity(Gravity.CENTER);
        toast.show();
    }

    /**
     * The loading dialog opened here is dismissed only by onSuccess or onSaveError, once the saver
     * answers.
     */
    private void saveData(){
        showLoadingDialog();
        saver.saveManualOxyData(spo2Value, pulseValue, measurementDate);
    }

    private void returnResult() {
        Intent intent = new Intent();
        // The caller receives the measurement date that was saved, not the date the save finished.
        IntentUtil.addData(intent, measurementDate);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Receives the picker's result and stores it in measurementDate, the value that saveData
     * sends.
     */
    DateTimePickerFragment.DateTimePickerListener dateTimeListener = new DateTimePickerFragment.DateTimePickerListener() {
        @Override
        public void onDateTimeSet(int year, int month, int day, int hour, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
            // The calendar starts at the current moment, and only year, month, day, hour and
            // minute are overwritten. Seconds and milliseconds therefore keep the values of the
            // moment the dialog returned.
            final Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            measurementDate = calendar.getTime();
            refreshDateItem();
        }

        @Override
        public void onReopen() {
            // A fresh picker replaces the closed one, with the same listener and theme.
            showDateTimePicker();
        }

        @Override
        public void onCancelled() {

        }
    };

    private void showDateTimePicker(){
        DateTimePickerFragment dateTimePicker = new DateTimePickerFragment();
        dateTimePicker.setListener(dateTimeListener);
        dateTimePicker.initPickerOptions();
        dateTimePicker.setThemeColor(R.color.oxy);
        dateTimePicker.show(getFragmentManager(), "SUBLIME_PICKER");
    }

    private void showPulsePicker() {
        // The allowed range comes from the current profile's heart rate goals, from the orange
        // minimum up to the hyper limit; the int casts drop any fraction.
        HeartRateGoals heartRateGoals = new HeartRateGoals(Dao.profile().getCurrentProfile());
        int min = (int) heartRateGoals.getOrangeMin();
        int max = (int) heartRateGoals.getHyperLimit();
        PickerDialogForOneNumber picker = new PickerDialogForOneNumber();
        picker.configure(getString(R.string.tensio_enter_pulse) + " (bpm)",
                Module.OXY, min, max, pulseValue != 0 ? pulseValue : 70);
        picker.setValueListener(pulse -> {
            pulseItem.setValue(pulse + " " + getString(R.string.unit_bpm));
            pulseValue = pulse;
        });
        picker.show(this);
    }

    private void showSpo2Picker() {
        PickerDialogForOneNumber picker = new PickerDialogForOneNumber();
        // The profile's grading table supplies the limits, and the upper one is treated as
        // exclusive. For example, {80, 101} gives a picker from 80 to 100.
        int[] goodLimits = new GoalGradingTable(Dao.profile().getCurrentProfile()).getPickerValues();
        picker.configure(getString(R.string.oxy_enter_spo2_dialog_title),
                Module.OXY, goodLimits[0], goodLimits[1] - 1, spo2Value != 0 ? spo2Value : 95);
        picker.setValueListener(spo2 -> {
            spo2Item.setValue(spo2 + " " + getString(R.string.percent_label));
            spo2Value = spo2;
        });
        picker.show(this);
    }

    private void showLoadingDialog() {
        loadingDialog = LoadingDialog.show(this, null, false);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    private void refreshDateItem() {
        if (measurementDate == null)
            measurementDate = new Date(System.currentTimeMillis());
        dateTimeItem.setValue(measurementDate);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Saving goes ahead only when all three items are filled; otherwise the user gets the
        // mandatory-fields toast.
        saveClickListener = view -> {
            if (isFormValid())
                saveData();
            else
                showMandatoryToast();
        };

        dateTimeItem.setCallback(new ManualDataItem.Listener() {
            @Override
            public void onItemClick() {
                showDateTimePicker();
            }

            @Override
            public void onValueChanged(Double value) {

            }
        });

        spo2Item.setCallback(new ManualDataItem.Listener() {
            @Override
            public void onItemClick() {
                showSpo2Picker();
            }

            @Override
            public void onValueChanged(Double value) {

            }
        });

        pulseItem.setCallback(new ManualDataItem.Listener() {
            @Override
            public void onItemClick() {
                showPulsePicker();
            }

            @Override
            public void onValueChanged(Double value) {

            }
        });
    }

    @Override
    public void onSaveError(){
        dismissLoadingDialog();
        // The activity is not finished here. MyOxyMainActivity.restart takes over from this
        // screen.
        Toast.makeText(this, R.string.mythermo_enter_data_fail_send_msrt_msg, Toast.LENGTH_SHORT).show();
        MyOxyMainActivity.restart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made at the end of initData.
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onSuccess() {
        dismissLoadingDialog();
        Toast.makeText(this, R.string.general_measurement_sent_successfully, Toast.LENGTH_SHORT).show();
        // The analytics event is sent only after the server has confirmed the save.
        MixpanelTracker.getInstance().trackEvent("MEASURE_MANUAL_MYOXY");
        hideLoadingDialog();
        returnResult();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.myoxy_add_manual_data_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        dateTimeItem = (ManualDataItem) viewHolder.get(R.id.manual_data_oxy);
        spo2Item = (ManualDataItem) viewHolder.get(R.id.manual_data_spo);
        pulseItem = (ManualDataItem) viewHolder.get(R.id.manual_data_pulse);
    }

    @Override
    protected void initData() {
        super.initData();

        // The activity passes itself as the listener, so the saver's results arrive in onSuccess
        // and onSaveError.
        saver = new OxyMeasurementSaver(this);

        // The header button gets whatever saveClickListener holds at this point, so setupListeners
        // must already have assigned it.
        PageHeaders.newPageHeaderWithCurrentProfile(Module.OXY, this)
                .addExtraButton(R.drawable.ic_top_bar_validate, saveClickListener)
                .build();

        // Must run after bindViewHolder, so that dateTimeItem exists and gets today's date.
        refreshDateItem();
        // Only the numeric items are centred; the date item keeps its own alignment.
        spo2Item.setGravityCenter();
        pulseItem.setGravityCenter();

        BusProvider.getBus().register(this);
    }
}

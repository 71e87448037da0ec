/*
 * Screen for entering a temperature by hand: the user picks a date and time and a temperature
 * through dialogs, then the header's validate button saves it. State lives in measurementDate and
 * temperature; the date defaults to now, and the temperature stays 0 until the picker sets it.
 * Saving converts the value from the selected unit, shows a loading dialog and hands off to an
 * RxTemperatureSaver, whose callbacks come back to onSuccess or onError here. On success the
 * activity returns the measurement date and finishes. The header built in initData uses
 * onSaveClickListener, so setupListeners must have run first.
 */
package fr.sybenex.bewellconnect.mythermo.addmanualdata;

import android.app.Activity;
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
import fr.sybenex.bewellconnect.mytensio.dialogs.NumberPickerForTemperatureDialog;
import fr.sybenex.bewellconnect.mythermo.views.ManualDataItem;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.activities.SubscriptionActivity;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;
import fr.sybenex.bewellconnect.zbase.fragments.DateTimePickerFragment;

import java.util.Calendar;
import java.util.Date;

public class TermoAddManualDataActivity extends SubscriptionActivity
        implements SaveResultListener {

    private static final String TAG_ENTER_TEMPERATURE_DIALOG = "TAG_ENTER_TEMPERATURE_DIALOG";
    private ManualDataItem dateTimeItem;
    private ManualDataItem temperatureItem;
    private DateTimePickerFragment.DateTimePickerListener dateTimePickerListener;
    private View.OnClickListener onSaveClickListener;
    /**
     * Chosen measurement time; updateDateItem fills it with the current time, and the date picker
     * replaces it.
     */
    private Date measurementDate;
    /**
     * Value as shown to the user, in the selected unit; 0 means not picked yet.
     */
    private double temperature;
    private LoadingDialog progressDialog;
    private TemperatureSaver temperatureSaver;

    @Override
    protected int getLayoutId() {
        return R.layout.termo_add_manual_data_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        dateTimeItem = (ManualDataItem) viewHolder.get(R.id.manual_data_date_time);
        temperatureItem = (ManualDataItem) viewHolder.get(R.id.manual_data_temperature);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        dateTimePickerListener = new DateTimePickerFragment.DateTimePickerListener() {
            @Override
            public void onDatePickerRequested() {
                showDatePicker();
            }

            @Override
            public void onDateTimeSet(int year, int month, int day, int hour, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
                // The calendar starts from now, so seconds and milliseconds keep the current
                // time's values. The month is stored as given, so it must follow Calendar's
                // zero-based numbering, where 0 is January.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                measurementDate = calendar.getTime();
                updateDateItem();
            }

            @Override
            public void onCancelled() {
            }
        };

        onSaveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validity is judged from the text shown in the two items, not from the fields, so
                // both values must be displayed before a save starts.
                if (hasRequiredData())
                    saveMeasurement();
                else
                    showMandatoryMessage();
            }
        };

        dateTimeItem.setCallback(new ManualDataItem.Listener() {
            @Override
            public void onItemClick() {
                showDatePicker();
            }

            @Override
            public void onValueChanged(Double value) {
            }
        });

        temperatureItem.setCallback(new ManualDataItem.Listener() {
            @Override
            public void onItemClick() {
                showTemperaturePicker();
            }

            @Override
            public void onValueChanged(Double value) {
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        PageHeaders.newPageHeaderWithCurrentProfile(Module.TERMO, this)
                .addExtraButton(R.drawable.ic_top_bar_validate, onSaveClickListener)
                .build();

        // Shows the current time at start, so only the temperature still needs picking.
        updateDateItem();
        temperatureItem.setGravityCenter();

        // This registration is undone in onDestroy.
        BusProvider.getBus().register(this);

        // Created last; onDestroy calls dispose on it, so initData must have run before the
        // activity is destroyed.
        temperatureSaver = new RxTemperatureSaver(this);
    }

    private boolean hasRequiredData() {
        return !dateTimeItem.getValue().isEmpty() && !temperatureItem.getValue().isEmpty();
    }

    private void saveMeasurement() {
        // Fallback in case no date was set, although updateDateItem normally sets one at start.
        if (measurementDate == null) {
            measurementDate = new Date();
        }
        // Converts the displayed value from the selected unit and rounds it. The local variable
        // shadows the field, so the field keeps the displayed value in case of a retry.
        UnitValue tempValue = Units.temp();
        tempValue.setFromSelectedUnit(temperature);
        double temperature = tempValue.getRoundedValue();

        showProgress();
        temperatureSaver.saveTemperature(temperature, measurementDate);
    }

    private void returnResult() {
        Intent data = new Intent();

        // The caller receives the measurement date in the result intent.
        IntentUtil.addData(data, measurementDate);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void showDatePicker() {
        DateTimePickerFragment dtpf = new DateTimePickerFragment();
        dtpf.setListener(dateTimePickerListener);
        dtpf.setupDefaults();
        dtpf.setThemeColor(R.color.termo);
        dtpf.show(getFragmentManager(), "SUBLIME_PICKER");
    }

    private void showMandatoryMessage() {
        Toast t = Toast.makeText(this, getString(R.string.mythermo_data_and_temperature_manadatory), Toast.LENGTH_SHORT);
        // A text toast has no view from SDK 30 on, and the message view may be absent from the toast
        // layout, so centering is skipped when it is not found.
        TextView v = t.getView() == null ? null : (TextView) t.getView().findViewById(android.R.id.message);
        if (v != null) v.setGravity(Gravity.CENTER);
        t.show();
    }

    private void showTemperaturePicker() {
        NumberPickerForTemperatureDialog dialog = new NumberPickerForTemperatureDialog();
        dialog.setValueListener(new NumberPickerForTemperatureDialog.TemperatureSetListener() {
            @Override
            public void onTemperatureSet(double temperatureValue) {
                temperature = temperatureValue;
                // The display text is the formatted number plus the current unit label, and this
                // text is what makes hasRequiredData pass.
                temperatureItem.setValue(AppUtils.formatDouble(temperature)
                        + " " + Units.temp().getLabel());
            }
        });
        // A reading of 0 counts as unset, so the dialog opens on its own default value instead.
        if (temperature != 0) dialog.setCurrentTemperature(temperature);
        dialog.show(getFragmentManager(), TAG_ENTER_TEMPERATURE_DIALOG);
    }

    private void showProgress() {
        progressDialog = LoadingDialog.show(this, null, false);
    }

    private void hideProgress() {
        // Guards against a callback arriving when no dialog is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void updateDateItem() {
        // Sets the date only when none is chosen, so a picked date survives later calls.
        if (measurementDate == null) measurementDate = new Date(System.currentTimeMillis());
        dateTimeItem.setValue(measurementDate);
    }

    @Override
    public void onSuccess() {
        hideProgress();

        Toast.makeText(this, R.string.general_measurement_sent_successfully, Toast.LENGTH_SHORT).show();

        // Records an analytics event for a manual thermometer measurement.
        MixpanelTracker.getInstance().trackEvent("MEASURE_MANUAL_MYTHERMO");

        DateUtils2.getHoursBetween(measurementDate, new Date());
        hideLoadingDialog();
        returnResult();
    }

    @Override
    public void onError() {
        hideProgress();
        // Only the dialog is closed; the screen keeps its values so the user can retry the save.
        Toast.makeText(this, R.string.mythermo_enter_data_fail_send_msrt_msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BusProvider.getBus().unregister(this);
        // Drops the pending save callback so it cannot reach the destroyed activity.
        temperatureSaver.dispose();
    }
}

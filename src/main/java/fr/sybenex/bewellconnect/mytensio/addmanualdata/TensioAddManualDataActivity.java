/*
 * Screen where the user enters one blood-pressure reading by hand. The date and time,
 * systolic/diastolic and pulse are each picked in a dialog, and each dialog writes both the
 * displayed item and the matching field. The header's validate button checks the three items and
 * hands the values to TensioManualDataSaver, which answers through onSuccess or onFailure. Either
 * answer, or a resume after the save was requested, finishes the screen with or without a result.
 * The event bus is registered in initData and unregistered in onDestroy.
 */
package fr.sybenex.bewellconnect.mytensio.addmanualdata;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.dralerio.utils.IntentUtil;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.mytensio.dialogs.NumberPickerForSysDiaDialog;
import fr.sybenex.bewellconnect.mytensio.dialogs.PickerDialogForOneNumber;
import fr.sybenex.bewellconnect.mythermo.views.ManualDataItem;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.SubscriptionActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.fragments.DateTimePickerFragment;

import java.util.Calendar;
import java.util.Date;

public class TensioAddManualDataActivity extends SubscriptionActivity implements fr.sybenex.bewellconnect.mytensio.addmanualdata.TensioAddManualDataCallback {

    // ------------------------------------------------------------------------
    // // Constants

    public static final String CHANGE_DATE = "change_date";

    // ------------------------------------------------------------------------
    // // Logs

    private static final String TAG = TensioAddManualDataActivity.class.getSimpleName();

    // ------------------------------------------------------------------------
    // // View holder items

    private ManualDataItem dateTimeItem;
    private ManualDataItem sysDiaItem;
    private ManualDataItem pulseItem;

    private View.OnClickListener validateClickListener;

    // ------------------------------------------------------------------------
    // // Private variables

    private Date measureDate;

    /**
     * Each is null until its picker returns; after that, the picker starts from the stored value
     * instead of its default.
     */
    private Integer systolic, diastolic, pulse;

    private TensioManualDataSaver saver;
    /**
     * Nothing in this class sets it, so the pulse reading is always saved with its flag true.
     */
    private boolean skipHeartRate = false;

    /**
     * Set once the validate button has handed the values to the saver.
     */
    private boolean saveRequested = false;

    private void showMandatoryError() {
        final Toast toast = Toast.makeText(this, getString(R.string.tensio_add_manual_data_tensio_manadatory), Toast.LENGTH_SHORT);
        // Toast.getView can return null, and then the message is shown without centring.
        TextView messageView = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
        if (messageView != null) messageView.setGravity(Gravity.CENTER);
        toast.show();
    }

    /**
     * Checks only the displayed texts. The pickers set text and fields together, so a valid form
     * also means systolic, diastolic and pulse are set. The date item is filled by refreshDateItem
     * in initData.
     */
    private boolean isFormValid() {
        return !dateTimeItem.getValue().isEmpty() //
                && !sysDiaItem.getValue().isEmpty() //
                && !pulseItem.getValue().isEmpty();
    }

    /**
     * Puts measureDate into the intent both through IntentUtil.addData and under CHANGE_DATE,
     * while onSuccess sets only the CHANGE_DATE extra.
     */
    private void returnResult() {
        final Intent intent = new Intent();
        IntentUtil.addData(intent, measureDate);
        intent.putExtra(CHANGE_DATE, measureDate);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    // ------------------------------------------------------------------------
    // // Pickers
    private void showDatePicker() {
        final DateTimePickerFragment picker = new DateTimePickerFragment();
        picker.setListener(dateTimePickerListener);
        picker.enableDateAndTime();
        picker.setThemeColor(R.color.tensio);
        picker.show(getFragmentManager(), "SUBLIME_PICKER");
    }

    DateTimePickerFragment.DateTimePickerListener dateTimePickerListener = new DateTimePickerFragment.DateTimePickerListener() {

        @Override
        public void onDateTimeSet(int year, int month, int day, int hour, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
            // The Calendar starts at the current instant, so seconds and milliseconds keep their
            // current values; month is passed straight to Calendar.MONTH, which counts from zero.
            final Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            // refreshDateItem then shows the new date; it replaces measureDate only when it is
            // null.
            measureDate = cal.getTime();
            refreshDateItem();
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onReopen() {
            showDatePicker();
        }
    };

    private void showPulsePicker() {
        // The range comes from the profile's heart-rate goals, with the double limits cut to int;
        // the wheel starts at the last picked pulse, or at 70.
        final HeartRateGoals goals = new HeartRateGoals(Dao.profile().getCurrentProfile());
        final int min = (int) goals.getOrangeMin();
        final int max = (int) goals.getHyperLimit();

        final PickerDialogForOneNumber pulsePicker = new PickerDialogForOneNumber();
        final String title = getString(R.string.tensio_enter_pulse2) + " (bpm)";
        final Module module = Module.TENSIO;
        final int startValue = pulse != null ? pulse : 70;
        pulsePicker.configure(title, module, min, max, startValue);
        pulsePicker.setValueListener(pickedValue -> {
            pulseItem.setValue(pickedValue + " " + getString(R.string.unit_bpm));
            pulse = pickedValue;
        });
        pulsePicker.show(this);
    }

    private void showSysDiaPicker() {
        final NumberPickerForSysDiaDialog sysDiaPicker = new NumberPickerForSysDiaDialog();

        final String title = getString(R.string.tensio_enter_sys_dia_lbl);
        // Both wheels share the 0 to 299 range and start at 120 over 75 until a value has been
        // picked.
        final int min = 0;
        final int max = 299;
        final int startValueSystolic = systolic != null ? systolic : 120;
        final int startValueDiastolic = diastolic != null ? diastolic : 75;

        sysDiaPicker.configure(title, min, max, startValueSystolic, startValueDiastolic, true, false);

        sysDiaPicker.setValueListener((pickedValueSystolic, pickedValueDiastolic) -> {
            sysDiaItem.setValue(pickedValueSystolic + "/" + pickedValueDiastolic + " " + getString(R.string.unit_mmHg));
            systolic = pickedValueSystolic;
            diastolic = pickedValueDiastolic;
        });

        sysDiaPicker.show(this);
    }

    // ------------------------------------------------------------------------
    // // Utility methods

    private void refreshDateItem() {
        // Defaults to now, so the date item is never empty after initData.
        if (measureDate == null) measureDate = new Date(System.currentTimeMillis());
        dateTimeItem.setValue(measureDate);
    }


    // ------------------------------------------------------------------------
    // // Base class overrides

    @Override
    protected int getLayoutId() {
        return R.layout.tensio_add_manual_data_activity;
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // The header button receives this listener in initData, so setupListeners must run before
        // initData or the button gets null. It also needs bindViewHolder to have set the three
        // items.
        validateClickListener = v -> {
            if (isFormValid()) {
                Logs.d(TAG, "##### flow for add manual data");
                // Unboxes the three Integers and reads measureDate; isFormValid and
                // refreshDateItem ensure all of them are set.
                saver.saveTensioMeasurements(systolic, diastolic, pulse, skipHeartRate, measureDate.getTime());
                // Lets onResume finish the screen if the activity comes back to the foreground
                // after this point.
                saveRequested = true;
            } else {
                showMandatoryError();
            }
        };
        dateTimeItem.setCallback(new ManualDataItem.Listener() {
            @Override
            public void onValueChanged(Double value) {
            }

            @Override
            public void onItemClick() {
                showDatePicker();
            }
        });
        sysDiaItem.setCallback(new ManualDataItem.Listener() {
            @Override
            public void onValueChanged(Double value) {
            }

            @Override
            public void onItemClick() {
                showSysDiaPicker();
            }
        });
        pulseItem.setCallback(new ManualDataItem.Listener() {
            @Override
            public void onValueChanged(Double value) {
            }

            @Override
            public void onItemClick() {
                showPulsePicker();
            }
        });

    }

    @Override
    public void onFailure() {
        // Finishes without setResult, so the caller gets the default cancelled result.
        hideLoadingDialog();
        Toast.makeText(this, getString(R.string.general_fail_to_send_measurement), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the values have been handed to the saver, resuming ends the screen at once through
        // returnResult, without calling the saver again.
        if (saveRequested && systolic != null && diastolic != null && pulse != null) {
            hideLoadingDialog();
            returnResult();
        }
    }

    @Override
    public void onSuccess() {
        // Records the event and confirms to the user, then returns RESULT_OK with the measurement
        // date under CHANGE_DATE.
        MixpanelTracker.getInstance().trackEvent("MEASURE_MANUAL_MYTENSIO");
        Toast.makeText(this, getString(R.string.general_measurement_send_succesfully), Toast.LENGTH_SHORT).show();
        hideLoadingDialog();

        final Intent intent = new Intent();
        intent.putExtra(CHANGE_DATE, measureDate);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        // The three items are looked up here; setupListeners and isFormValid use them and would
        // fail if this had not run.
        dateTimeItem = (ManualDataItem) viewHolder.get(R.id.manual_data_date_time);
        sysDiaItem = (ManualDataItem) viewHolder.get(R.id.manual_data_sys_dia);
        pulseItem = (ManualDataItem) viewHolder.get(R.id.manual_data_pulse);
    }

    @Override
    protected void initData() {
        super.initData();
        PageHeaders.newPageHeaderWithCurrentProfile(Module.TENSIO, this).addExtraButton(R.drawable.ic_top_bar_validate, validateClickListener).build();
        Dao.profile().getCurrentProfile();
        // The saver captures the current profile's id and monitoring key when it is built.
        saver = new TensioManualDataSaver(this);
        // Fills the date item with the current time before the user opens the picker.
        refreshDateItem();

        BusProvider.getBus().register(this);
    }
}

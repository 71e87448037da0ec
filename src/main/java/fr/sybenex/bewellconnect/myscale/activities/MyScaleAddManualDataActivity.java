/*
 * Lets the user enter a weight, an optional waist size and a measurement date, then sends them for
 * a profile. bindViewHolder wires the three ManualDataItem rows and limits input length,
 * setupListeners creates the save and date listeners, and initData builds the header with the save
 * button and loads the current profile. Saving validates the inputs, then submits at once when one
 * profile is cached, or opens ProfileChooserActivity and submits from onActivityResult. Values are
 * converted from the user's selected units before sending, and on success the current profile is
 * updated before the activity finishes.
 */
package fr.sybenex.bewellconnect.myscale.activities;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.dralerio.ui.PageHeader;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.mythermo.views.ManualDataItem;
import fr.sybenex.bewellconnect.profile.activities.ProfileChooserActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.FieldValidator.ValidatorBuilder;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;
import fr.sybenex.bewellconnect.zbase.fragments.DateTimePickerFragment;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyScaleAddManualDataActivity extends BaseActivity {

    /**
     * These limits are in the default units; validateInputs converts them into the user's selected
     * units with setFromDefaultUnit before using them as bounds.
     */
    private static final int MAX_WEIGHT = 300;
    private static final int MIN_VALUE = 1;
    private static final int MAX_WAIST = 200;

    private ManualDataItem dateItem;
    private ManualDataItem weightItem;
    private ManualDataItem waistItem;

    private Date measureDate = new Date();
    private ProfileListResponse profile;
    protected LoadingDialog progressDialog;
    private View.OnClickListener saveClickListener;

    /**
     * Used both when the date row is tapped and when the picker asks to be shown again; a chosen
     * date replaces measureDate and refreshes the row.
     */
    DateTimePickerFragment.DateTimePickerListener pickerCallback = new DateTimePickerFragment.DateTimePickerListener() {
        @Override
        public void onPickerRequested() {
            showDatePicker();
        }

        @Override
        public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute,
                                  SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
            // The calendar starts from the current time and only year through minute are replaced,
            // so the seconds and milliseconds of the moment of picking remain; monthOfYear is set
            // as given, zero-based.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            measureDate = c.getTime();
            refreshDateDisplay();
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scale_add_manual;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        dateItem = (ManualDataItem) viewHolder.get(R.id.mdi_date);
        weightItem = (ManualDataItem) viewHolder.get(R.id.mdi_weight);
        waistItem = (ManualDataItem) viewHolder.get(R.id.mdi_waist);
        weightItem.setVisibleInputValidation();
        waistItem.setVisibleInputValidation();

        weightItem.setVisibleInputValidation();
        waistItem.setVisibleInputValidation();

        weightItem.setEdtUnit(Units.weight().getLabel());
        waistItem.setEdtUnit(Units.length().getLabel());

        // Weight accepts up to 5 typed characters, such as "123.4", and waist up to 4, such as
        // "98.5".
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(5);
        weightItem.getEditText().setFilters(filters);

        InputFilter[] filtersWaist = new InputFilter[1];
        filtersWaist[0] = new InputFilter.LengthFilter(4);
        waistItem.getEditText().setFilters(filtersWaist);

        waistItem.getEditTextWithValidation().setDigits(4, 1);
        weightItem.getEditTextWithValidation().setDigits(4, 1);

        waistItem.setSkipValidation(true);
        weightItem.setSkipValidation(true);
    }

    @Override
    protected void initData() {
        super.initData();

        PageHeader.PageHeaderBuilder builder = PageHeaders.newPageHeaderWithCurrentProfile(Module.SCALE, this);
        // saveClickListener is read here, so setupListeners must have assigned it before initData
        // runs, or the button gets no listener.
        builder.addExtraButton(R.drawable.ic_done_white, saveClickListener);
        builder.build();

        profile = Dao.profile().getCurrentProfile();
        refreshDateDisplay();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Nothing is sent unless both fields pass validation; only then does the profile choice
        // and submission start.
        saveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    chooseProfileAndSubmit();
                }
            }
        };


        dateItem.setCallback(new ManualDataItem.Listener() {
            @Override
            public void onItemClick() {
                showDatePicker();
            }

            @Override
            public void onValueChanged(Double value) {

            }
        });
    }

    private void chooseProfileAndSubmit() {
        // Check if there are multiple profiles, if so, the user should choose for which profile to send data
        // otherwise the entered data will be sent for the only profile the user has
        if (Dao.profile().getCachedProfiles().length == 1) {
            submitManualData();
        } else {
            ProfileChooserActivity.showActivity(this, Module.SCALE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the chooser's request code triggers a submission; a cancelled
        // chooser leaves the form as it was.
        switch (resultCode) {
            case RESULT_OK:
                // request code used by the profile chooser
                if (requestCode == ProfileChooserActivity.REQ_CODE) {
                    // The chosen profile replaces the one loaded in initData, so the data and the
                    // later profile update go to that profile.
                    profile = (ProfileListResponse) data.getSerializableExtra("selected_profile");
                    submitManualData();
                }
                break;
        }
    }

    private void showDatePicker() {
        DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment();
        dateTimePickerFragment.setCallback(pickerCallback);
        dateTimePickerFragment.setDateTimeMode();
        dateTimePickerFragment.setAccentColor(R.color.scale);
        dateTimePickerFragment.show(getFragmentManager(), "SUBLIME_PICKER");
    }

    private void refreshDateDisplay() {
        if (measureDate == null)
            measureDate = new Date(System.currentTimeMillis());

        dateItem.setValue(measureDate);
    }

    private boolean validateInputs() {
        // Weight is mandatory and must lie between 1 and the converted 300 limit; the cast
        // truncates the converted maximum, so a limit of 661.4 in the selected unit becomes 661.
        ValidatorBuilder weightValidator = new ValidatorBuilder(weightItem.getEditText());

        weightValidator.setMandatory();
        UnitValue weight = Units.weight();
        weight.setFromDefaultUnit(MAX_WEIGHT);
        weightValidator.setMaxValue((int) weight.getValue());
        weightValidator.setMinValue(MIN_VALUE);
        if(!weightValidator.build().validate()) {
            return false;
        }

        // Unlike weight, waist has no setMandatory call; its range is 1 to the converted 200
        // limit, truncated to an int in the same way.
        ValidatorBuilder waistValidator = new ValidatorBuilder(waistItem.getEditText());
        UnitValue waist = Units.length();
        waist.setFromDefaultUnit(MAX_WAIST);
        waistValidator.setMaxValue((int) waist.getValue());
        waistValidator.setMinValue(MIN_VALUE);
        if(!waistValidator.build().validate()) {
            return false;
        }

        return true;
    }

    private void submitManualData() {
        // The dialog is dismissed on every path that ends the request, and onPause also dismisses
        // it.
        progressDialog = LoadingDialog.show(this, null, false);
        // weight is mandatory so no need to check if this EditText is empty
        float enteredValue = parseFloatInput(weightItem.getEditText());
        UnitValue weightUnitValue = Units.weight();
        // The converted value is what gets sent and what is stored on the profile.
        weightUnitValue.setFromSelectedUnit(enteredValue);
        double enteredWeight = weightUnitValue.getValue();

        // waist is optional, so null is sent when its EditText is empty
        Float enteredWaist = waistItem.getEditText().getText().toString().isEmpty() ? null : parseFloatInput(waistItem.getEditText());
        Double waistUnit;
        if (enteredWaist != null) {
            UnitValue waistUnitValue = Units.length();
            waistUnitValue.setFromSelectedUnit(enteredWaist);
            waistUnit = waistUnitValue.getValue();
        } else {
            waistUnit = null;
        }

        // Waist is sent as a Float, or as null when the field was left empty.
        Dao.scale().sendManualScaleData(this, profile.getId(), profile.getMonitoringKey(),
                measureDate, enteredWeight, waistUnit != null ? waistUnit.floatValue() : null, new DataOperationListener() {
                    @Override
                    public void onDataSuccess(Object ebbResult) {
                        MixpanelTracker.getInstance().trackProfileEvent("MEASURE_MANUAL_MYSCALE", profile.getId());
                        // A null result still takes this success path: the toast reports failure,
                        // but the refresh flag, the profile update and finish all run as they do
                        // for a non-null result.
                        String message = ebbResult != null
                                ? getString(R.string.general_measurement_sent_successfully)
                                : getString(R.string.general_measurement_sent_failed);
                        Toast.makeText(MyScaleAddManualDataActivity.this, message, Toast.LENGTH_SHORT).show();

                        final ProfileListResponse p = Dao.profile().getCurrentProfile(); // get the currently selected profile
                        // The refresh flag is saved whichever profile received the data.
                        Dao.profile().saveRefreshFlag(true);
                        if (p.getId().equals(profile.getId())) {
                            // we only update the fields on detail screen if the selected profile
                            // is the same as the one for which we add manual data
                            p.setSVWeight((float) enteredWeight);

                            if (waistUnit != null) {
                                p.setFloatWaist(waistUnit.floatValue());
                            }

                            // The entered weight is stored first and then replaced by the newest
                            // measurement's weight if the request returns any, so the profile
                            // keeps the latest measurement even when the entered date is older.
                            Dao.dashboard().requestLastMeasurements(Module.SCALE, new DataOperationListener<Measurements[], Exception>() {
                                @Override
                                public void onDataSuccess(Measurements[] dataObject) {
                                    if (dataObject != null && dataObject.length != 0) {
                                        // get the weight
                                        float weight = dataObject[0].toScaleData().getScaleData().bodyWeight;
                                        // update the profile's weight with the last measurement
                                        p.setSVWeight(weight);
                                    }

                                    progressDialog.dismiss();
                                    Intent measureIntent = new Intent(MyScaleAddManualDataActivity.this, MyScaleMainActivity.class);
                                    // "change_date" returns the measurement date to the caller;
                                    // the branch for another profile sends no date.
                                    measureIntent.putExtra("change_date", measureDate);
                                    setResult(RESULT_OK, measureIntent);
                                    finish();
                                }

                                @Override
                                public void onDataError(Exception error) {
                                    // On a refresh error the activity closes without setResult, so
                                    // the caller receives the default result.
                                    progressDialog.dismiss();
                                    finish();
                                }
                            });

                        } else {
                            progressDialog.dismiss();
                            Intent measureIntent = new Intent(MyScaleAddManualDataActivity.this, MyScaleMainActivity.class);
                            setResult(RESULT_OK, measureIntent);
                            finish();
                        }
                    }

                    @Override
                    public void onDataError(Object o) {
                        // On a send failure the activity stays open with the entered values so the
                        // user can retry.
                        progressDialog.dismiss();
                        Toast.makeText(MyScaleAddManualDataActivity.this,
                                R.string.general_measurement_sent_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    private float parseFloatInput(EditText editText) {
        // replace with the localized decimal separator
        String stringValue = editText.getText().toString().
                replace(',', DecimalFormatSymbols.getInstance().getDecimalSeparator()).
                replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator());

        // Text that cannot be parsed is logged and gives 0.
        float floatValue = 0;
        try {
            NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
            Number number = format.parse(stringValue);
            floatValue = number.floatValue();
        } catch (ParseException pe) {
            Logs.e(pe);
        }
        return floatValue;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here stops the dialog from outliving the activity's window when the user
        // leaves during a request.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

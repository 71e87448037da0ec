/*
 * Screen for setting a weight goal. It shows the current and ideal weight and lets the user enter
 * a target weight or BMI, each converted into the other using the profile height. The user also
 * picks a target date and saves through the presenter. initData builds the presenter and asks it
 * to load goals, and the presenter answers through the EditGoalsView callbacks. Profiles with an
 * enrollment get an overlay blocking edits and no save button. The weight and BMI watchers react
 * only to the focused field, so text one sets in the other does not echo back.
 */
package fr.sybenex.bewellconnect.myscale.editgoals;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.util2.DecimalUtils;
import fr.sybenex.bewellconnect.util2.StringUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalDialogs;
import fr.sybenex.bewellconnect.myscale.data.logic.ScaleLogic;
import fr.sybenex.bewellconnect.mythermo.views.ManualDataItem;
import fr.sybenex.bewellconnect.profile.data.holders.BmiIndicator;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.fragments.DateTimePickerFragment;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyScaleEditGoalsActivity extends BaseActivity implements EditGoalsView {

    /**
     * restoreItem is bound but always hidden.
     */
    private ManualDataItem weightItem, bmiItem, dateItem, restoreItem;

    private UnitValue weightMeasure;
    private NumberFormat numberFormat;
    /**
     * Loaded goal weight in the default unit; 0 means no goal was loaded.
     */
    private double goalWeight;
    /**
     * Defaults to the current moment until a goal is loaded or a date is picked.
     */
    private Date goalDate = new Date();
    /**
     * Reused by showGoalData; when the goal date cannot be parsed, it keeps its current time.
     */
    private Calendar calendar = Calendar.getInstance();

    private ProfileListResponse profile;
    private EditGoalsPresenter presenter;
    private View.OnClickListener saveClickListener;
    /**
     * Label widths measured after layout and used to give all three labels the same width.
     */
    private int weightLabelWidth, bmiLabelWidth, dateLabelWidth;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myscale_edit_goals;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        bmiItem = (ManualDataItem) viewHolder.get(R.id.mdi_bmi_goal);
        weightItem = (ManualDataItem) viewHolder.get(R.id.mdi_weight_goal);
        dateItem = (ManualDataItem) viewHolder.get(R.id.mdi_date);
        restoreItem = (ManualDataItem) viewHolder.get(R.id.manual_data_restore);

        weightItem.setVisibleInputValidation();
        bmiItem.setVisibleInputValidation();
        dateItem.setVisibleInputValidation();

        weightItem.clearValidation();
        bmiItem.clearValidation();
        dateItem.clearValidation();

        weightItem.setEdtUnit(Units.weight().getLabel());
        bmiItem.setEdtUnit("");
        dateItem.setEdtUnit("");

        // The date field is enabled but not focusable, so a tap reaches its click listener to open
        // the picker instead of showing a keyboard.
        dateItem.getEditText().setFocusable(false);
        dateItem.getEditText().setEnabled(true);

        // Both numeric fields are capped at 5 characters in addition to the digit rule set on
        // their validating text fields.
        InputFilter[] bmiFilter = new InputFilter[1];
        bmiFilter[0] = new InputFilter.LengthFilter(5);
        bmiItem.getEditText().setFilters(bmiFilter);

        InputFilter[] weightFilter = new InputFilter[1];
        weightFilter[0] = new InputFilter.LengthFilter(5);
        weightItem.getEditText().setFilters(weightFilter);

        weightItem.getEditTextWithValidation().setDigits(4, 1);
        bmiItem.getEditTextWithValidation().setDigits(4, 1);

        weightItem.getTextViewLabelName().setTypeface(null, Typeface.BOLD);
        bmiItem.getTextViewLabelName().setTypeface(null, Typeface.BOLD);
        dateItem.getTextViewLabelName().setTypeface(null, Typeface.BOLD);
        restoreItem.getTextViewLabelName().setTypeface(null, Typeface.BOLD);

        weightItem.getEditText().setHintTextColor(ContextCompat.getColor(this, R.color.black));
        bmiItem.getEditText().setHintTextColor(ContextCompat.getColor(this, R.color.black));
        dateItem.getEditText().setHintTextColor(ContextCompat.getColor(this, R.color.black));

        this.restoreItem.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        // The header's save button is given whatever saveClickListener holds when this runs; the
        // listener is assigned in setupListeners.
        if (Dao.profile().getCurrentProfile().getEnrollment() != null) {
            PageHeaders.newPageHeaderWithCurrentProfile(Module.SCALE, this).build();
        } else {
            PageHeaders.newPageHeaderWithCurrentProfile(Module.SCALE, this)
                    .addExtraButton(R.drawable.ic_done_white, saveClickListener).build();
        }

        weightMeasure = Units.weight();
        numberFormat = NumberFormat.getInstance(Locale.getDefault());
        // The profile must be set before showIdealWeight and before any watcher computes BMI from
        // its height.
        profile = Dao.profile().getCurrentProfile();
        presenter = new WeightGoalPresenter(this);

        showIdealWeight();
        presenter.loadGoals();

        applyLabelStyles();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Enrolled profiles see the fl_block_editing overlay and get no save handler.
        if (Dao.profile().getCurrentProfile().getEnrollment() != null) {
            viewHolder.get(R.id.fl_block_editing).setVisibility(View.VISIBLE);
            saveClickListener = null;
        } else {
            saveClickListener = view -> {
                // isFormComplete marks an empty or zero weight field with an error. The module
                // dialog shown here is dismissed again by showSaveError, showLockedGoalsDialog or
                // onGoalSaved.
                if (isFormComplete()) {
                    BWCApp.getApp().showTopModuleDialog(Module.SCALE);
                    // The weight is passed as typed, in the user's selected unit.
                    presenter.saveGoal(parseWeightInput(weightItem.getEditText()), goalDate);
                }
            };
        }

        dateItem.getEditText().setOnClickListener(view -> showDatePicker());

        weightItem.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips changes the user did not type, such as setText calls from the BMI watcher,
                // to avoid a loop between the two fields.
                if (!weightItem.getEditText().hasFocus()) {
                    return;
                }
                if (!StringUtils.isEmpty(weightItem.getEditText())) {
                    try {
                        double value = DecimalUtils.parseLocaleDouble(weightItem.getEditText().getText().toString());
                        // A weight of 0 clears the BMI. Otherwise the typed value is taken in the
                        // selected unit and converted to the default unit before BMI is computed;
                        // a BMI of 0 leaves the field unchanged.
                        if (value == 0) {
                            bmiItem.getEditText().setText("");
                        } else {
                            weightMeasure.setFromSelectedUnit(value);
                            float bmi = ScaleLogic.getBMIFromWeight(weightMeasure.getValue(), profile.getFloatHeight());
                            if (bmi != 0.0f) {
                                bmiItem.getEditText().setText(String.format("%.1f", bmi));
                            }
                        }
                    } catch (NumberFormatException ex) {
                        // Text the locale parser rejects is replaced by "0." with the cursor at
                        // the end.
                        weightItem.getEditText().setText("0.");
                        weightItem.getEditText().setSelection(weightItem.getEditText().getText().length());
                    }
                } else {
                    bmiItem.getEditText().setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        bmiItem.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!bmiItem.getEditText().hasFocus()) {
                    return;
                }
                // A non-empty BMI is turned into a weight through setWeightFromBmi.
                if (!StringUtils.isEmpty(bmiItem.getEditText())) {
                    try {
                        float bmi = DecimalUtils.parseLocaleFloat(bmiItem.getEditText().getText().toString());
                        setWeightFromBmi(bmi);
                    } catch (NumberFormatException ex) {
                        bmiItem.getEditText().setText("0.");
                        bmiItem.getEditText().setSelection(bmiItem.getEditText().getText().length());
                    }
                } else {
                    // Clearing the BMI restores the loaded goal weight, or an empty field when no
                    // goal was loaded.
                    EditText weightEditText = weightItem.getEditText();
                    String weightText;
                    if (goalWeight == 0) {
                        weightText = "";
                    } else {
                        weightMeasure.setFromDefaultUnit(goalWeight);
                        weightText = formatWeight(weightMeasure.getValue());
                    }
                    weightEditText.setText(weightText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Only the picked year, month and day are applied to a fresh calendar. The time of day stays
     * the current time, and the hour, minute and recurrence arguments are ignored.
     */
    DateTimePickerFragment.DateTimePickerListener dateTimeListener = new DateTimePickerFragment.DateTimePickerListener() {
        @Override
        public void onDateTimeSet(int year, int month, int day, int hour, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            goalDate = calendar.getTime();
            showGoalDate();
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onRequestPicker() {
            showDatePicker();
        }
    };

    @Override
    public void showSaveError() {
        BWCApp.getApp().dismissModuleDialog();
        Toast.makeText(this, R.string.general_goal_send_error_msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showGoalData(double[] goal, String goalDate) {
        // If the date string does not parse, the calendar keeps its previous time and that becomes
        // goalDate.
        Date date = DateUtils2.parseDate(goalDate);
        if (date != null) {
            calendar.setTime(date);
        }
        if (goal.length > 0) {
            // The goal weight is read from index 1 of the array, in the default unit. It is
            // narrowed to float before being stored and used for the BMI.
            goalWeight = (float) goal[1];
            weightMeasure.setFromDefaultUnit(goalWeight);
            weightItem.getEditText().setText(formatWeight(weightMeasure.getValue()));
            // BMI is computed from the default-unit weight, whereas the field shows the converted
            // value.
            float bmiValue = ScaleLogic.getBMIFromWeight(goalWeight, profile.getFloatHeight());
            bmiItem.getEditText().setText(String.format("%.1f", bmiValue));
        }
        this.goalDate = calendar.getTime();
        this.showGoalDate();
    }

    @Override
    public void showLockedGoalsDialog() {
        BWCApp.getApp().dismissModuleDialog();
        GoalDialogs.showLockedGoalsDialog(this, null, Module.SCALE);
    }

    @Override
    public void onGoalSaved() {
        Toast.makeText(this, R.string.general_goal_send_success_msg, Toast.LENGTH_SHORT).show();
        MixpanelTracker.getInstance().trackEvent("MYSCALE_OBJECTIVE");
        BWCApp.getApp().dismissModuleDialog();
        setResult(Activity.RESULT_OK);
        // Sets the profile refresh flag, then returns RESULT_OK before closing.
        Dao.profile().saveRefreshFlag(true);
        finish();
    }

    private boolean isFormComplete() {
        // validateRequired returns true when the field fails, hence the negation.
        return !validateRequired(weightItem.getEditText()) && goalDate != null;
    }

    private void showGoalDate(){
        String format = DateUtils2.formatDateForDisplay(goalDate);
        dateItem.getEditText().setText(format);
        dateItem.getUnitsTextView().setVisibility(View.GONE);
    }

    private void applyLabelStyles() {
        super.initComponents();

        TextView txtWeight = viewHolder.getTextView(R.id.txt_actual_weight);
        TextView txtIdealWeight = viewHolder.getTextView(R.id.txt_ideal_weight);

        txtWeight.setTypeface(null, Typeface.BOLD);
        txtIdealWeight.setTypeface(null, Typeface.BOLD);

        alignLabelWidths();
    }

    private void alignLabelWidths() {
        weightItem.getTextViewLabelName().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each label listener records its width once and then removes itself.
                weightLabelWidth = weightItem.getTextViewLabelName().getWidth();
                weightItem.getTextViewLabelName().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        bmiItem.getTextViewLabelName().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bmiLabelWidth = bmiItem.getTextViewLabelName().getWidth();
                bmiItem.getTextViewLabelName().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        dateItem.getTextViewLabelName().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dateLabelWidth = dateItem.getTextViewLabelName().getWidth();
                dateItem.getTextViewLabelName().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Uses whatever weight and BMI widths have been recorded when the date label lays
                // out, counting unrecorded ones as 0. The same params object from the weight label
                // is then set on all three labels.
                int maxWidth = Math.max(Math.max(weightLabelWidth, bmiLabelWidth), dateLabelWidth);
                if (maxWidth != 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) weightItem.getTextViewLabelName().getLayoutParams();
                    params.width = maxWidth;

                    weightItem.getTextViewLabelName().setLayoutParams(params);
                    bmiItem.getTextViewLabelName().setLayoutParams(params);
                    dateItem.getTextViewLabelName().setLayoutParams(params);
                }
            }
        });
    }

    private void showIdealWeight() {
        double actualWeight = profile.getWeightAsDouble();
        float bmi = ScaleLogic.getBMI(profile);
        double idealWeight = ScaleLogic.getIdealWeight(profile);

        UnitValue measure = Units.weight();
        measure.setFromDefaultUnit(actualWeight);
        measure.formatWithDigits(1);
        measure.appendLabel();
        measure.showIn(viewHolder, R.id.txt_actual_weight);

        measure = Units.weight();
        measure.setFromDefaultUnit(idealWeight);
        measure.formatWithDigits(1);
        measure.appendLabel();

        String string = measure.getText();
        // The BMI line is added only when BmiIndicator classifies the value as defined.
        if (BmiIndicator.forValue(bmi) != BmiIndicator.UNDEFINED) {
            string += "\n" + getString(R.string.myscale_bmi_upper) + " = "
                    + formatBmi(bmi);
        }
        viewHolder.getTextView(R.id.txt_ideal_weight).setText(string);
    }

    private void showDatePicker() {
        final DateTimePickerFragment datePickerFragment = new DateTimePickerFragment();

        datePickerFragment.setRequestCode(100);
        // The picker's date range is anchored at the current moment.
        datePickerFragment.setDateRange(new Date(), datePickerFragment.getDateRangeValidator());
        datePickerFragment.setDefaults();
        datePickerFragment.setDateTimeListener(dateTimeListener);
        datePickerFragment.enableRecurrence();
        datePickerFragment.setThemeColor(R.color.scale);
        datePickerFragment.show(getFragmentManager(), "SUBLIME_PICKER");
    }

    private float parseWeightInput(EditText editText) {
        return DecimalUtils.parseLocaleFloat(editText.getText().toString());
    }

    private String formatWeight(double weight) {
        // A weight of 0 shows as "-". Any other weight gets one decimal in the default locale, so
        // 72.46 shows as "72.5".
        return weight == 0 ? "-" : String.format("%.1f", weight);
    }

    private String formatBmi(float bmi) {
        // NaN is shown as "0". A whole value such as 25.0 shows as "25", and 22.47 is rounded to
        // one decimal before formatting.
        if (Float.isNaN(bmi)) {
            bmi = 0;
        }
        int floorValue = (int) bmi;
        return bmi == floorValue ? Integer.toString(floorValue) : AppUtils.formatDouble(DecimalUtils.round(bmi, 1));
    }

    private void setWeightFromBmi(float bmi) {
        // A BMI of 0 clears the weight. A computed weight of 0 leaves the field untouched, and any
        // other result is taken as default-unit and converted for display.
        if (bmi == 0) {
            weightItem.getEditText().setText("");
        } else {
            float newWeight = ScaleLogic.getWeightFromBMI(bmi, profile.getFloatHeight());
            if (newWeight == 0) {
                return;
            }
            weightMeasure.setFromDefaultUnit(newWeight);
            weightItem.getEditText().setText(formatWeight(weightMeasure.getValue()));
        }
    }

    private boolean validateRequired(EditText editText) {
        // An empty field or one that parses to 0 gets the mandatory-field error and focus, and the
        // method returns true.
        if (editText.getText().toString().isEmpty() || DecimalUtils.parseLocaleFloat(editText.getText().toString()) == 0) {
            editText.setError(getString(R.string.general_field_mandatory));
            editText.requestFocus();
            return true;
        }

        return false;
    }
}

/*
 * Shows the glucometer reading held by the host GlucoMainActivity, grades it against the current
 * profile's glucose goals for a meal time slot, and lets the user add details, change the slot and
 * send the reading to a chosen profile. A reading arrives through the activity's status callback
 * (initMeasurement) or a page change (displayMeasurement). The day plan, loaded asynchronously, is
 * combined with the reading's timestamp in updateTimeSlot to pick a slot, and
 * refreshTimeSlotDisplay turns that slot into a label, goal bounds and an indicator icon. Sending
 * goes through a profile chooser whose result calls sendMeasurement; its success loads the
 * tendency, posts the day info and then clears the reading. The reading, slot, bounds, profile,
 * medications and the two info lists are shared fields, replaced on each new reading and on reset.
 */
package fr.sybenex.bewellconnect.mygluco.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volleyV2.VolleyError;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.github.mikephil.charting.data.CombinedData;
import com.pnikosis.materialishprogress.ProgressWheel;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.goals.gluco.GlucoGrading;
import fr.sybenex.bewellconnect.goals.gluco.GlucoseGoals;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoDetailsActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMainActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoSettingsDayPlanificationActivity;
import fr.sybenex.bewellconnect.mygluco.data.MealTimeSlot;
import fr.sybenex.bewellconnect.mygluco.data.MealType;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayAdditionalInfoResponse;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayPlanning;
import fr.sybenex.bewellconnect.mygluco.data.holders.GlucoTendencyResponse;
import fr.sybenex.bewellconnect.mygluco.data.holders.Medication;
import fr.sybenex.bewellconnect.mygluco.data.logic.TimeSlot;
import fr.sybenex.bewellconnect.mygluco.dialogs.AfterMidnightDialog;
import fr.sybenex.bewellconnect.mygluco.dialogs.TimeSlotPickerDialog;
import fr.sybenex.bewellconnect.profile.activities.ProfileChooserActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.profile.dialogs.BaseRoundDialogWithPicture;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.util2.StringUtils;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.fragments.DateTimePickerFragment;
import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;
import fr.sybenex.bewellconnect.zbase.fragments.SubscriptionFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import prideno.fr.bleframework.data.glucometer.GlucometerMeasurementData;

public class GlucoMeasureFragment extends SubscriptionFragment
        implements LoaderManager.LoaderCallbacks<CombinedData>, OnPageSelectedListener {

    public static final String TAG = "GlucoMeasureFragment";
    private static final String CODE = "gluco";
    /**
     * Request code for the details screen; onActivityResult handles it next to request code 12.
     */
    public static final int DETAILS_ACTIVITY_CODE = 901;

    /**
     * Null until the first day-plan load succeeds; while null, updateTimeSlot does nothing and the
     * slot stays at its default.
     */
    private DayPlanning dayPlanning;
    /**
     * Starts as the current time and is replaced by the date-time picker; the after-midnight check
     * in assignProfile and the date label read it.
     */
    private Date selectedDate = new Date();
    /**
     * Holds a meal index and a time index that refreshTimeSlotDisplay uses as positions in
     * mealTypeNames and timeSlotNames, so both must stay inside those arrays.
     */
    private TimeSlot timeSlot = TimeSlot.defaultTimeSlot();
    private String[] mealTypeNames;
    private String[] timeSlotNames;
    /**
     * Goal bounds for the slot last shown by refreshTimeSlotDisplay; sendMeasurement grades the
     * reading against them, so they are null until a slot has been displayed.
     */
    private GoalSettings glucoBounds;
    /**
     * Profile the reading is sent for: set from the chooser result, otherwise filled with the
     * current profile when first needed.
     */
    private ProfileListResponse profile;

    private TextView timeSlotText;
    private ProgressWheel progressWheel;
    /**
     * Reading shared with GlucoMainActivity; null means there is nothing to send, which the button
     * handlers check before acting.
     */
    private GlucometerMeasurementData measurement;
    private List<Medication> medications = new ArrayList<>();
    /**
     * Both info lists are only ever given ArrayList instances here, which buildDetailsIntent
     * relies on when it casts them; they are null until initMeasurement runs.
     */
    private List<String> additionalTimeslotInfo;
    private List<String> additionalDayInfo;

    /**
     * Drawable of the last grading, passed on to the details screen so it can show the same
     * indicator.
     */
    private int indicatorResId;

    DateTimePickerFragment.DateTimePickerListener pickerListener = new DateTimePickerFragment.DateTimePickerListener() {
        @Override
        public void onCancelled() {
        }

        @Override
        public void onRestartRequested() {
            showDateTimePicker();
        }

        @Override
        public void onDateTimeRecurrenceSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
            // The calendar starts at the current moment, so seconds and milliseconds keep their
            // current values and only year, month, day, hour and minute are overwritten.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            selectedDate = calendar.getTime();

            // loadTimeSlotInfo reads the reading's timestamp before this block replaces it with
            // the chosen time; the later slot computation and the send use the new timestamp.
            if (measurement != null) {
                loadTimeSlotInfo();
                measurement.setTimestamp(selectedDate.getTime());
            }
            views.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormat(selectedDate));
        }
    };
    private boolean tendencyInfoShown = false;
    private TimeSlot tendencyTimeSlot = TimeSlot.defaultTimeSlot();

    @Override
    protected int getLayoutId() {
        return R.layout.mygluco_measure_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        // Cached here because refreshTimeSlotDisplay, clearTimeSlotText and the progress methods
        // use these views directly.
        timeSlotText = (TextView) views.get(R.id.txt_timeslot);
        progressWheel = (ProgressWheel) views.get(R.id.progressBar);
    }

    @Override
    protected void setListeners() {

        // Details need a reading; the result comes back under DETAILS_ACTIVITY_CODE and replaces
        // the medications and info lists.
        views.get(R.id.btn_add_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (measurement == null) {
                    Toast.makeText(getActivity(), R.string.mygluco_no_measurement_detected, Toast.LENGTH_LONG).show();
                    return;
                }
                startActivityForResult(buildDetailsIntent(), DETAILS_ACTIVITY_CODE);
            }
        });

        views.get(R.id.imv_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the day-plan settings screen; onResume reloads the plan when the gluco Dao
                // reports its dialog-shown flag.
                showActivity(GlucoSettingsDayPlanificationActivity.class);
            }
        });

        // Only a held reading can be assigned; otherwise a toast explains that none was detected.
        views.get(R.id.btn_assign_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (measurement != null) {
                    assignProfile();
                } else {
                    Toast.makeText(getActivity(), R.string.mygluco_no_measurement_detected, Toast.LENGTH_LONG).show();
                }
            }
        });

        views.get(R.id.txt_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        views.get(R.id.txt_timeslot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current slot, and a choice overrides the slot computed
                // from the day plan until updateTimeSlot runs again.
                TimeSlotPickerDialog timeSlotPickerDialog = TimeSlotPickerDialog.newInstance(timeSlot);
                timeSlotPickerDialog.setOnTimeSlotSelectedListener(new TimeSlotPickerDialog.TimeSlotSelectedListener() {
                    @Override
                    public void onTimeSlotSelected(TimeSlot ts) {
                        timeSlot = ts;
                        // Redraws the label and recomputes the goal bounds and indicator for the
                        // chosen slot, reading the current glucose value.
                        refreshTimeSlotDisplay();
                    }
                });
                timeSlotPickerDialog.show(activity);
            }
        });
    }

    private void loadDayPlanning() {
        // Fetches the current profile's day plan; only onDataSuccess is overridden, and it stores
        // the plan and recomputes the slot, which has an effect only once a reading is also held.
        Dao.gluco().getDayPlan(Dao.profile().getCurrentProfile().getId(), new DataOperationListener<DayPlanning, Exception>() {
            @Override
            public void onDataSuccess(DayPlanning data) {
                dayPlanning = data;
                updateTimeSlot();
            }
        });
    }

    private Intent buildDetailsIntent() {
        Intent intent = new Intent(activity, GlucoDetailsActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing details activity to the top instead of
        // stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("GLUCO_MEASUREMENT_KEY", (double) measurement.getGlucose());
        intent.putExtra("GLUCO_INDICATOR_KEY", indicatorResId);
        intent.putStringArrayListExtra("DETAILS_ADDITIONAL_TIMESLOT_INFO_KEY", (ArrayList<String>) additionalTimeslotInfo);
        intent.putStringArrayListExtra("DETAILS_ADDITIONAL_DAY_INFO_KEY", (ArrayList<String>) additionalDayInfo);
        // Medications are copied into a fresh ArrayList because the field is typed as List and the
        // parcelable extra needs an ArrayList.
        intent.putParcelableArrayListExtra("DETAILS_MEDICAL_SELECTED_LIST_KEY", new ArrayList<>(medications));
        return intent;
    }

    private void clearTimeSlotText() {
        // Placeholder shown until a slot has been computed or picked.
        timeSlotText.setText("-");
    }

    private void showOutOfRangeDialog() {

        // A 4 dp value converted to pixels, used for both the title padding and the extra margin.
        int marginPx = DisplayUtils2.fromDpToPx(4);

        BaseRoundDialog.Builder outOfRangeDialog = new BaseRoundDialog.Builder(getActivity(), Module.GLUCO);
        // Touching outside does not close the warning; the user must press the single OK button.
        outOfRangeDialog.setCancelableTouchOutside(false);
        outOfRangeDialog.setTitleRes(R.string.general_warning);
        outOfRangeDialog.setSubTitleRes(R.string.general_measurement_out_of_range_title);
        outOfRangeDialog.setMessageRes(R.string.general_measurement_out_of_range_desc);
        outOfRangeDialog.addButton(getString(android.R.string.ok));
        outOfRangeDialog.setTitlePadding(marginPx);
        outOfRangeDialog.setExtraMargin(marginPx);
        outOfRangeDialog.create().show(getActivity());

        // The reading is dropped as soon as the dialog is shown, without waiting for OK, so an
        // out-of-range value can never reach assign or send.
        resetMeasurement();

        views.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormatWithLocale(new Date()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((GlucoMainActivity) getActivity()).setStatusCallback(new GlucoMainActivity.StatusCallback() {
            @Override
            public void onRefresh() {
                initMeasurement();
                views.getTextView(R.id.txt_important_message).setText("");
            }

            @Override
            public void onStatusMessage(String message) {
                views.getTextView(R.id.txt_important_message).setText(message);
            }
        });
    }

    /**
     * Takes the activity's current reading and starts it with empty medications and info lists, so
     * details entered for an earlier reading are not carried over.
     */
    private void initMeasurement() {

        measurement = ((GlucoMainActivity) getActivity()).getMeasurement();
        medications = new ArrayList<>();
        additionalTimeslotInfo = new ArrayList<>();
        additionalDayInfo = new ArrayList<>();

        // A null reading skips the range check; displayMeasurement and updateTimeSlot both ignore
        // null, so the screen is left as it was.
        if (measurement != null && isOutOfRange(measurement)) {
            showOutOfRangeDialog();
            return;
        }

        displayMeasurement(measurement);
        updateTimeSlot();
    }

    /**
     * Sends the day's additional info for the measurement date, then clears the current measurement.
     */
    private void refreshAdditionalInfo() {
        // Reads profile and measurement when the request is built, so both must be set;
        // sendMeasurement guarantees this before calling it.
        Dao.gluco().postDayAdditionalInfo(profile.getId(), additionalDayInfo, new Date(measurement.getTimestamp()), new DataOperationListener<DayAdditionalInfoResponse, VolleyError>() {
            @Override
            public void onDataSuccess(DayAdditionalInfoResponse data) {
                super.onDataSuccess(data);
                resetMeasurement();
            }
        });
    }

    private void updateDateText() {
        // Uses the locale-aware format, while the picker callback and displayMeasurement use
        // getOficialDateFormat.
        views.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormatWithLocale(selectedDate));
    }

    private void assignProfile() {
        // When the after-midnight dialog applies to the selected date and day plan, the profile
        // chooser opens only after the user clicks one of its composite buttons, whatever its
        // index.
        if (AfterMidnightDialog.shouldShow(selectedDate, dayPlanning)) {
            AfterMidnightDialog.getInstance(getActivity(), selectedDate, dayPlanning, new BaseRoundDialog.OnCompositeClickListener() {
                @Override
                public void onCompositeClick(DialogFragment dialog, int compositeIndex) {
                    ProfileChooserActivity.showActivity(getActivity(), GlucoMeasureFragment.this, Module.GLUCO, measurement);
                }
            }).show(getActivity());
        } else {
            ProfileChooserActivity.showActivity(getActivity(), this, Module.GLUCO, measurement);
        }
    }

    private void showDateTimePicker() {
        // Results return through pickerListener; the gluco colour tints the picker, and the
        // SUBLIME_PICKER tag identifies it in the fragment manager.
        DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment();
        dateTimePickerFragment.setCallback(pickerListener);
        dateTimePickerFragment.setColorRes(R.color.gluco);
        dateTimePickerFragment.show(getFragmentManager(), "SUBLIME_PICKER");
    }

    private void showMeasurementFragment() {
        // Resets the date label to now, then posts a bus event carrying the sent reading's date.
        views.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormatWithLocale(new Date()));
        BusProvider.getBus().post(new Events.DisplayMeasurementFragment(1, new Date(measurement.getTimestamp())));
    }

    private void showProgress() {
        progressWheel.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressWheel.setVisibility(View.GONE);
    }

    private void showTendencyDialog(GlucoTendencyResponse tendencyResponse) {
        // The tendency dialog is built from tendencyTimeSlot, the slot captured in loadTendency,
        // not from the current field.
        String tendency = tendencyResponse.getTendency();
        final View tendencyView = getActivity().getLayoutInflater().inflate(R.layout.dialog_tendency_indicator, null);
        String meal = StringUtils.capitalizeString(getString(MealType.getById(tendencyTimeSlot.getMeal()).timeResId));
        // A result of -1 means this time index has no label, so the prefix is empty and the title
        // begins with a space.
        int timeSlotResId = MealTimeSlot.getStringResById(tendencyTimeSlot.getTime());
        // The slot is the one the tendency was asked for, since the send may have reset the
        // field by now. From here on timeSlot is this local label string, which hides the field.
        String timeSlot = (timeSlotResId != -1) ? StringUtils.capitalizeString(getString(timeSlotResId)) : "";
        // With a time label A and a meal label B, the title reads "A B " followed by the tendency
        // string resource.
        String title = timeSlot + " " + meal + " " + getString(R.string.mygluco_tendency);


        tendencyView.findViewById(R.id.imv_tendency_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown flag lives on the fragment, not on the inflated view, so its value
                // carries over from one tendency dialog to the next.
                tendencyView.findViewById(R.id.info_layout).setVisibility(tendencyInfoShown ? View.GONE : View.VISIBLE);
                tendencyInfoShown = !tendencyInfoShown;
            }
        });

        ((TextView) tendencyView.findViewById(R.id.txt_tendency)).setText(title);

        // "No Tendency" returns before the dialog is built, so no dialog appears; any string not
        // matched below still shows the dialog with the icons as the layout defines them.
        if ("No Tendency".equals(tendency)) {
            return;
        } else if ("Hyper".equals(tendency)) {
            tendencyView.findViewById(R.id.imv_tendency_hypo).setVisibility(View.GONE);
            tendencyView.findViewById(R.id.imv_tendency_hyper).setVisibility(View.VISIBLE);
        } else if ("Hypo".equals(tendency)) {
            tendencyView.findViewById(R.id.imv_tendency_hypo).setVisibility(View.VISIBLE);
            tendencyView.findViewById(R.id.imv_tendency_hyper).setVisibility(View.GONE);
        } else if ("+/-".equals(tendency)) {
            tendencyView.findViewById(R.id.imv_tendency_hypo).setVisibility(View.VISIBLE);
            tendencyView.findViewById(R.id.imv_tendency_hyper).setVisibility(View.VISIBLE);
        }

        // Names the profile the reading was sent for, which may differ from the current profile.
        String profileName = getString(R.string.mygluco_tendency_for) + " " + profile.getFirstAndLastName();
        BaseRoundDialogWithPicture.Builder tendencyDialog = new BaseRoundDialogWithPicture.Builder(getActivity(), Module.GLUCO);
        tendencyDialog.setTitle(profileName);
        tendencyDialog.setView(tendencyView);
        tendencyDialog.addButtonFromResource(getActivity(), android.R.string.ok);
        tendencyDialog.build().show(getActivity());
    }

    private boolean isOutOfRange(GlucometerMeasurementData measurement) {
        // Goals come from the current profile, not from the profile chosen for sending; only
        // OUTSIDE_BOUNDS counts as out of range.
        GlucoseGoals glucoseGoals = new GlucoseGoals(Dao.profile().getCurrentProfile());
        return glucoseGoals.getColor(measurement.getGlucose()) == MeasurementColor.OUTSIDE_BOUNDS;
    }

    private void displayMeasurement(GlucometerMeasurementData measurement) {
        if (measurement != null) {
            UnitValue glucose = Units.glucose();
            // The reading is stored in the default unit and converted to the user's chosen unit,
            // shown with one decimal.
            glucose.setFromDefaultUnit(measurement.getGlucose());
            glucose.formatWithDigits(1);
            String measurementFormat = glucose.getText();

            views.getTextView(R.id.txt_glucose).setText(String.valueOf(measurementFormat));
            views.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormat(new Date(measurement.getTimestamp())));

            // Starts the day-info request for the reading's date, which also disables the details
            // button until it answers.
            loadTimeSlotInfo();
        }
    }

    private void setAddDetailsEnabled(boolean enabled) {
        views.get(R.id.btn_add_details).setEnabled(enabled);
    }

    private void sendMeasurement(boolean showTendency) {
        if (measurement != null) {
            // Grades against glucoBounds as set by the last refreshTimeSlotDisplay, so the sent
            // grading matches the indicator on screen.
            String grading = GlucoGrading.getGrading(glucoBounds, measurement.getGlucose()).grading;
            String mealCode = MealType.getById(timeSlot.getMeal()).code;
            // Meal and time indexes are turned into the codes the server expects for the slot.
            String timeSlotCode = MealTimeSlot.getCodeById(timeSlot.getTime());

            if (profile == null) {
                profile = Dao.profile().getCurrentProfile();
            }

            // Device info entries 0 and 1 are sent as two separate fields, so the array must hold
            // at least two values.
            String[] measurementInfo = ((GlucoMainActivity) getActivity()).getDeviceInfo();

            Dao.gluco().postGlucoseRecord(profile.getId(), profile.getMonitoringKey(), measurement.getGlucose(), measurement.getTimestamp(), mealCode, timeSlotCode, grading, medications, additionalTimeslotInfo, "Connected Device", measurementInfo[0], measurementInfo[1], new DataOperationListener() {
                @Override
                public void onDataSuccess(Object data) {
                    MixpanelTracker.getInstance().trackProfileEvent("MEASURE_DEVICE_MYGLUCO", profile.getId());
                    // A null result is reported as a failed send, yet the chain below still runs
                    // in both cases.
                    Toast.makeText(getActivity(), data != null ? R.string.general_measurement_sent_successfully : R.string.general_measurement_sent_failed, Toast.LENGTH_SHORT).show();
                    // loadTendency captures the slot now, before refreshAdditionalInfo's success
                    // resets it to the default.
                    loadTendency();
                    refreshAdditionalInfo();
                    // Still reads the reading synchronously; it is only cleared later, in the
                    // success callback of the day-info post.
                    showMeasurementFragment();
                }
            });
        }
    }

    private void resetMeasurement() {
        // The activity's copy is cleared too, so onPageSelected and later refreshes do not show
        // the old reading again.
        measurement = null;
        ((GlucoMainActivity) getActivity()).setMeasurement(measurement);
        medications = new ArrayList<>();
        timeSlot = TimeSlot.defaultTimeSlot();
        // Disabling the slot label stops the slot picker until updateTimeSlot enables it for a new
        // reading; profile and glucoBounds are left unchanged.
        views.get(R.id.txt_timeslot).setEnabled(false);
        additionalDayInfo = new ArrayList<>();
        additionalTimeslotInfo = new ArrayList<>();
        views.getTextView(R.id.txt_glucose).setText("--");
        views.getImageView(R.id.imv_indicator).setImageResource(android.R.color.transparent);
    }


    private void updateTimeSlot() {
        // Runs from both the day-plan load and initMeasurement, so whichever of the two finishes
        // last computes the slot from the reading's timestamp.
        if (dayPlanning != null && measurement != null) {
            views.get(R.id.txt_timeslot).setEnabled(true);
            timeSlot = TimeSlot.computeTimeSlot(dayPlanning, measurement.getTimestamp());
            refreshTimeSlotDisplay();
        }
    }

    private void refreshTimeSlotDisplay() {
        // Meal index 2, for example, selects the third entry of the meal-type array loaded in
        // onCreateFinished.
        String mealTypeLabel = mealTypeNames[timeSlot.getMeal()];
        String timeSlotLabel = timeSlotNames[timeSlot.getTime()];

        // A "-" time entry means the slot has no timing, so only the meal is shown; with meal A
        // and time B the label reads "A-B".
        if (timeSlotLabel.equals("-")) {
            timeSlotText.setText(mealTypeLabel);
        } else {
            timeSlotText.setText(String.format("%s-%s", mealTypeLabel, timeSlotLabel));
        }

        // Bounds for this slot are stored so that sendMeasurement grades the reading the same way
        // as the indicator drawn below.
        glucoBounds = new GlucoseGoals(Dao.profile().getCurrentProfile()).getGoalForSlot(timeSlot);
        GlucoGrading grading = GlucoGrading.getGrading(glucoBounds, measurement.getGlucose());
        indicatorResId = grading.indicatorResId;
        views.getImageView(R.id.imv_indicator).setImageResource(indicatorResId);
        switch (grading) {
            case HYPER_ORANGE:
            case HYPER_RED:
            case HYPO_ORANGE:
            case HYPO_RED:
            default:
                break;
        }

        // Fills in the current profile so sendMeasurement and loadTendency have one even before
        // the chooser returns.
        if (profile == null) {
            profile = Dao.profile().getCurrentProfile();
        }
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // Keeps the screen on while this fragment's activity is open, so the display stays awake
        // during a measurement.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The name arrays are loaded before loadDayPlanning starts, since its asynchronous success
        // may reach refreshTimeSlotDisplay, which indexes them.
        mealTypeNames = getResources().getStringArray(R.array.gluco_meal_type);
        timeSlotNames = getResources().getStringArray(R.array.gluco_time_slot);
        views.getTextView(R.id.txt_glucose_unit).setText(Units.glucose().getLabel());
        updateDateText();
        clearTimeSlotText();
        loadDayPlanning();
        BusProvider.getBus().register(this);
    }

    @Override
    public Loader<CombinedData> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<CombinedData> loader, CombinedData data) {

    }

    @Override
    public void onLoaderReset(Loader<CombinedData> loader) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 12 carries a serializable selected_profile extra; a cancel or missing data
            // returns early, so nothing is sent and the reading stays.
            case 12:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                profile = (ProfileListResponse) data.getSerializableExtra("selected_profile");
                sendMeasurement(false);
                break;

            case DETAILS_ACTIVITY_CODE:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }

                // Replaces medications and both info lists with what the details screen returned;
                // the medication list comes back through an unchecked cast.
                medications = (List<Medication>) data.getExtras().get("DETAILS_MEDICAL_SELECTED_LIST_KEY");
                additionalDayInfo = data.getExtras().getStringArrayList("DETAILS_ADDITIONAL_DAY_INFO_KEY");
                additionalTimeslotInfo = data.getExtras().getStringArrayList("DETAILS_ADDITIONAL_TIMESLOT_INFO_KEY");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the bus the fragment joined in onCreateFinished and onResume.
        BusProvider.getBus().unregister(this);
    }

    /**
     * Loads the additional day info for the measurement date.
     */
    public void loadTimeSlotInfo() {
        // The progress wheel shows and the details button stays disabled until the request
        // answers, and both error and success restore them, so details cannot open with stale day
        // info.
        showProgress();
        setAddDetailsEnabled(false);
        Dao.gluco().getDayAdditionalInfo(Dao.profile().getCurrentProfile().getId(), new Date(measurement.getTimestamp()), new DataOperationListener<List<String>, VolleyError>() {
            @Override
            public void onDataError(VolleyError error) {
                super.onDataError(error);
                hideProgress();
                setAddDetailsEnabled(true);
            }

            @Override
            public void onDataSuccess(List<String> data) {
                super.onDataSuccess(data);
                hideProgress();
                // Copied into a new ArrayList so the field keeps the ArrayList type that
                // buildDetailsIntent casts to.
                additionalDayInfo = new ArrayList<>(data);
                setAddDetailsEnabled(true);
            }
        });
    }

    public void loadTendency() {
        String profileId = profile.getId();
        // Saves the slot for showTendencyDialog, because the send chain may reset timeSlot before
        // this response arrives.
        tendencyTimeSlot = timeSlot;
        String meal = MealType.getById(timeSlot.getMeal()).code;
        // firstSlot is true only for time index 0.
        boolean firstSlot = timeSlot.getTime() == 0;
        Dao.gluco().getGlucoTendency(profileId, meal, firstSlot, new DataOperationListener<GlucoTendencyResponse, Exception>() {
            @Override
            public void onDataSuccess(GlucoTendencyResponse data) {
                showTendencyDialog(data);
                super.onDataSuccess(data);
            }
        });
    }

    @Override
    public void onPageSelected(int position) {
        // Re-displays whatever reading the activity holds, whatever the position; unlike
        // initMeasurement, it runs no range check and does not recompute the slot.
        displayMeasurement(((GlucoMainActivity) getActivity()).getMeasurement());
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((GlucoMainActivity) getActivity()).stopMeasuring();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
        // The flag triggers a single reload of the day plan and is then cleared, so later resumes
        // skip the reload until it is set again.
        if (Dao.gluco().getDialogShown()) {
            loadDayPlanning();
            Dao.gluco().setDialogShown(false);
        }
        ((GlucoMainActivity) getActivity()).startMeasuring();
    }
}

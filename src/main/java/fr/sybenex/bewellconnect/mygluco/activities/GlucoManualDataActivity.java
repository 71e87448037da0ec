/*
 * Collects one glucose reading typed in by hand, together with the medications taken, notes for
 * the meal time slot and notes for the whole day, and posts them for the current profile. Glucose
 * values and medications arrive over the event bus from the two tab fragments, while the date,
 * time slot and notes are edited here and kept in fields that the save path reads. Saving first
 * checks that there is something to send, may ask about a reading after midnight, and then posts
 * the measurement before the day notes, or only the day notes when nothing else was entered. After
 * a measurement is posted, the meal tendency is fetched and shown in a dialog. The screen is
 * closed either by the day-notes callback or by that dialog's button.
 */
package fr.sybenex.bewellconnect.mygluco.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import com.android.volleyV2.VolleyError;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.util2.StringUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.gluco.GlucoGrading;
import fr.sybenex.bewellconnect.goals.gluco.GlucoseGoals;
import fr.sybenex.bewellconnect.mygluco.adapters.AdditionalInfoAdapter;
import fr.sybenex.bewellconnect.mygluco.data.MealTimeSlot;
import fr.sybenex.bewellconnect.mygluco.data.MealType;
import fr.sybenex.bewellconnect.mygluco.data.events.MeasureIndex;
import fr.sybenex.bewellconnect.mygluco.data.events.MedicationList;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayAdditionalInfoResponse;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayPlanning;
import fr.sybenex.bewellconnect.mygluco.data.holders.GlucoTendencyResponse;
import fr.sybenex.bewellconnect.mygluco.data.holders.Medication;
import fr.sybenex.bewellconnect.mygluco.data.logic.TimeSlot;
import fr.sybenex.bewellconnect.mygluco.dialogs.AddTimeslotInfoDialog;
import fr.sybenex.bewellconnect.mygluco.dialogs.AfterMidnightDialog;
import fr.sybenex.bewellconnect.mygluco.dialogs.TimeSlotPickerDialog;
import fr.sybenex.bewellconnect.mygluco.fragments.GlucoDetailsMeasurementFragment;
import fr.sybenex.bewellconnect.mygluco.fragments.GlucoDetailsMedicationFragment;
import fr.sybenex.bewellconnect.mygluco.views.ElvisTabIndicator;
import fr.sybenex.bewellconnect.profile.dialogs.BaseRoundDialogWithPicture;
import fr.sybenex.bewellconnect.zbase.activities.SubscriptionActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.fragments.DateTimePickerFragment;
import fr.sybenex.bewellconnect.zbase.views.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import prideno.fr.bleframework.data.glucometer.GlucometerMeasurementData;

public class GlucoManualDataActivity extends SubscriptionActivity implements AddTimeslotInfoDialog.InfoSelectedListener{

  /**
   * Tag string; nothing in this class reads it.
   */
  public static final String TAG = "GlucoMeasureFragment";
  /**
   * Request code that onActivityResult matches before it reads the result extras.
   */
  public static final int DETAILS_ACTIVITY_CODE = 901;
  private TextView timeSlotText;
  private ElvisTabIndicator tabIndicator;
  private View.OnClickListener saveClickListener;
  /**
   * Order must match the tab positions given by the tab indicator, because showFragment indexes
   * this array with the tab position.
   */
  private String[] fragmentTags;
  /**
   * Indexed by the meal id and time id of a TimeSlot in updateTimeSlotLabel, so the resource
   * arrays must hold an entry for every id in use.
   */
  private String[] mealTypeLabels;
  private String[] timeSlotLabels;
  /**
   * Date the user chose for the reading; it starts as the moment the activity object is created,
   * and updateDate copies it into the measurement timestamp.
   */
  private Date date = new Date();
  private DayPlanning dayPlanning;
  /**
   * Starts at the default slot and is later replaced either by the computed slot or by the user's
   * pick; loadTendency and sendMeasurement read it.
   */
  private TimeSlot timeSlot = TimeSlot.defaultTimeSlot();
  /**
   * Glucose goal for the current slot; it is recomputed on every updateTimeSlotLabel and used for
   * grading.
   */
  private GoalSettings goal;
  /**
   * Draft reading filled in by the UI and bus events; it is created in initData, and most methods
   * assume it is non-null after that.
   */
  private GlucometerMeasurementData measurement;
  private List<Medication> medications = new ArrayList<>();
  private List<String> slotInfo = new ArrayList<>();
  private List<String> dayInfo = new ArrayList<>();
  /**
   * Copy of the day notes as loaded from the server, used as the baseline in
   * hasAdditionalInfoChanges.
   */
  private List<String> originalDayInfo = new ArrayList<>();
  private ExpandableHeightGridView slotInfoGrid;
  private ExpandableHeightGridView dayInfoGrid;
  private TextView addTimeSlotDetailsText;
  private TextView addDayDetailsText;
  private AdditionalInfoAdapter slotAdapter;
  private AdditionalInfoAdapter dayAdapter;
  /**
   * Toggled by the info icon in the tendency dialog to show or hide its explanation layout.
   */
  boolean tendencyInfoShown = false;
  /**
   * Checked by the day-info callback so the screen stays open while this dialog is visible.
   */
  private BaseRoundDialogWithPicture tendencyDialog;

  DateTimePickerFragment.DateTimePickerListener pickerListener = new DateTimePickerFragment.DateTimePickerListener() {
    @Override public void onCancelled() {
    }

    @Override
    public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
      // Starts from the current time, so seconds and milliseconds keep the values of the moment of
      // picking, and only the fields set below are replaced.
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.YEAR, year);
      calendar.set(Calendar.MONTH, monthOfYear);
      calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
      calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
      calendar.set(Calendar.MINUTE, minute);
      date = calendar.getTime();
      // Before initData has created the measurement only the label is updated; after that the
      // timestamp moves and the day notes are reloaded for the new day.
      if (measurement != null) {
        updateDate();
        measurement.setTimestamp(date.getTime()); //update measurement timestamp when user picks a date
        loadAdditionalInfo();
      }
      viewHolder.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormat(date));
      //user made manual selection, so we must update timeslot
      updateTimeSlot();
    }

    @Override
    public void onDatePickerRequested() {
      showDatePicker();
    }
  };

  /**
   * Both fragments go into the same container. Executing the pending transaction at once makes
   * them findable by tag, which showFragment needs immediately.
   */
  private void setupFragments() {
    fragmentTags = new String[]{"GlucoDetailsMeasurementFragment", "GlucoDetailsMedicationFragment"};
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    ft.add(R.id.lay_fragment_container, new GlucoDetailsMeasurementFragment(), "GlucoDetailsMeasurementFragment");
    ft.add(R.id.lay_fragment_container, new GlucoDetailsMedicationFragment(), "GlucoDetailsMedicationFragment");
    ft.commit();
    getFragmentManager().executePendingTransactions();
    showFragment(0);
  }

  /**
   * Day notes are left out here on purpose: if only they are set, saveData posts them alone
   * instead of posting a measurement.
   */
  private boolean hasMeasurementData() {
    return measurement.getGlucose() > 0 || !ListUtils.isEmpty(medications) || !ListUtils.isEmpty(slotInfo);
  }

  /**
   * True when the day notes differ from the loaded baseline; for example a baseline of one note
   * and a current list of two gives true from the size check alone.
   */
  private boolean hasAdditionalInfoChanges() {
    return dayInfo.size() != originalDayInfo.size() || ListUtils.getDiffCount(dayInfo, originalDayInfo) > 0 || ListUtils.getDiffCount(originalDayInfo, dayInfo) > 0;
  }

  /**
   * A missing measurement or a zero glucose skips grading; every grading, including the listed
   * ones, falls through to the default and reaches saveData.
   */
  private void gradeAndSubmit() {
    if (measurement == null) {
      saveData();
      return;
    }
    if (measurement.getGlucose() == 0) {
      saveData();
      return;
    }
    GlucoGrading grading = GlucoGrading.getGrading(goal, measurement.getGlucose());
    switch (grading) {
      case HYPER_ORANGE:
      case HYPER_RED:
      case HYPO_ORANGE:
      case HYPO_RED:
      default: saveData();
    }
  }

  /**
   * Needs both the day planning and the measurement; until both exist the label stays as set by
   * resetTimeSlotLabel. It overwrites any slot the user picked by hand.
   */
  private void updateTimeSlot() {
    if (dayPlanning != null && measurement != null) {
      viewHolder.get(R.id.txt_timeslot).setEnabled(true);
      timeSlot = TimeSlot.computeTimeSlot(dayPlanning, measurement.getTimestamp());
      updateTimeSlotLabel();
    }
  }

  private void updateInfoVisibility() {
    addDayDetailsText.setVisibility(dayInfo.size() > 0 ? View.GONE :  View.VISIBLE);
    addTimeSlotDetailsText.setVisibility(slotInfo.size() > 0 ? View.GONE : View.VISIBLE);
    viewHolder.get(R.id.lay_editSlotInfo).setVisibility(slotInfo.size() > 0 ? View.VISIBLE : View.GONE);
    viewHolder.get(R.id.lay_editDayInfo).setVisibility(dayInfo.size() > 0 ? View.VISIBLE : View.GONE);
  }

  /**
   * A time label of "-" shows the meal alone; otherwise the two labels are joined with a hyphen,
   * for example meal label M and time label T give "M-T". The goal is refreshed here, so any
   * change of slot also changes the grading.
   */
  private void updateTimeSlotLabel() {
    String mealText = mealTypeLabels[timeSlot.getMeal()];
    String timeText = timeSlotLabels[timeSlot.getTime()];
    if (timeText.equals("-")) {
      timeSlotText.setText(mealText);
    } else {
      timeSlotText.setText(String.format("%s-%s", mealText, timeText));
    }
    GlucoseGoals glucoseGoals = new GlucoseGoals(Dao.profile().getCurrentProfile());
    goal = glucoseGoals.getGoalForSlot(timeSlot);
  }

  /**
   * When the planning arrives, the slot is computed from it; a failure is ignored and leaves the
   * label as it was.
   */
  private void loadDayPlanning() {
    Dao.gluco().getDayPlan(Dao.profile().getCurrentProfile().getId(), new DataOperationListener<DayPlanning, Exception>() {
      @Override public void onDataSuccess(DayPlanning response) {
        dayPlanning = response;
        updateTimeSlot();
      }

      @Override public void onDataError(Exception error) {
      }
    });
  }

  /**
   * Posts the display event before finishing, so the event carries the date chosen on this screen.
   */
  private void closeScreen() {
    notifyMeasurementDisplay();
    finish();
  }

  private void resetTimeSlotLabel() {
    timeSlotText.setText("-");
  }

  /**
   * Shows the module progress dialog, which the callbacks of the two post calls dismiss again.
   */
  private void saveData() {
    BWCApp.getApp().showTopModuleDialog(Module.GLUCO);
    if (hasMeasurementData()) {
      sendMeasurement();
    } else {
      sendDayInfo();
    }
  }

  /**
   * Grading and codes are taken from the current goal and slot at send time. On error only the
   * progress dialog is closed and the screen stays open for another try. On success the tendency
   * request and the day-notes post both start, and both end up deciding whether the screen closes.
   */
  private void sendMeasurement() {
    String grading = GlucoGrading.getGrading(goal, measurement.getGlucose()).grading;
    String mealTypeCode = MealType.getById(timeSlot.getMeal()).code;
    String timeSlotCode = MealTimeSlot.getCodeById(timeSlot.getTime());
    Dao.gluco().postGlucoseRecord(Dao.profile().getCurrentProfileId(), Dao.profile().getCurrentProfile().getMonitoringKey(), measurement.getGlucose(),
        measurement.getTimestamp(), mealTypeCode, timeSlotCode, grading, medications,
        slotInfo, "Manual Data", null, null, new DataOperationListener() {
          @Override
          public void onDataError(Object response) {
            BWCApp.getApp().dismissModuleDialog();
          }

          @Override
          public void onDataSuccess(Object response) {
            MixpanelTracker.getInstance().trackEvent("MEASURE_MANUAL_MYGLUCO");
            // A success callback with a null response still shows the failure message.
            Toast.makeText(GlucoManualDataActivity.this, response != null ? R.string.general_measurement_sent_successfully : R.string.general_measurement_sent_failed, Toast.LENGTH_SHORT).show();
            loadTendency();
            sendDayInfo();
          }
        });
  }

  private void sendDayInfo() {
    // Day notes are keyed by the day of the measurement timestamp.
    Dao.gluco().postDayAdditionalInfo(Dao.profile().getCurrentProfileId(), dayInfo, new Date(measurement.getTimestamp()), new DataOperationListener<DayAdditionalInfoResponse, VolleyError>() {
      @Override
      public void onDataError(VolleyError response) {
        Toast.makeText(GlucoManualDataActivity.this , R.string.general_error_occurred , Toast.LENGTH_SHORT).show();
        BWCApp.getApp().dismissModuleDialog();
      }

      @Override
      public void onDataSuccess(DayAdditionalInfoResponse response) {
        super.onDataSuccess(response);
        // When the tendency dialog is showing, its OK button closes the screen instead.
        if (tendencyDialog == null || !tendencyDialog.isVisible()) {
          closeScreen();
        }
        // The progress dialog is dismissed only while the activity is still open.
        if (!GlucoManualDataActivity.this.isFinishing()) {
          BWCApp.getApp().dismissModuleDialog();
        }
      }
    });
  }


  /**
   * Keeps the date label and the measurement timestamp in step with the date field.
   */
  private void updateDate() {
    String formatedDate = DateUtils2.getOficialDateFormat(date);
    viewHolder.getTextView(R.id.txt_date).setText(formatedDate);
    measurement.setTimestamp(date.getTime());
  }

  /**
   * A new adapter is built on each call so the grid shows the current list. The grid is expanded
   * to full height and disabled, so notes are changed only through the add and edit dialogs.
   */
  private void showDayInfo() {
    dayAdapter = new AdditionalInfoAdapter(this, dayInfo, false, dayInfo, false);
    dayInfoGrid.setAdapter(dayAdapter);
    dayInfoGrid.setExpanded(true);
    dayInfoGrid.setEnabled(false);
    updateInfoVisibility();
  }

  private void showSlotInfo() {
     slotAdapter = new AdditionalInfoAdapter(this, slotInfo, true, slotInfo, false);
    slotInfoGrid.setAdapter(slotAdapter);
    slotInfoGrid.setExpanded(true);
    slotInfoGrid.setEnabled(false);
    updateInfoVisibility();
  }

  /**
   * Any button of the after-midnight dialog goes on to grading, because the listener ignores the
   * index.
   */
  private void checkMidnightThenGrade() {
    if (AfterMidnightDialog.shouldShow(date, dayPlanning)) {
      AfterMidnightDialog.getInstance(this, date, dayPlanning, new BaseRoundDialog.OnCompositeClickListener() {
        @Override public void onCompositeClick(DialogFragment fragment, int index) {
          gradeAndSubmit();
        }
      }).show(this);
    } else {
      gradeAndSubmit();
    }
  }

  private void showDatePicker() {
    DateTimePickerFragment pickerFragment = new DateTimePickerFragment();
    pickerFragment.setListener(pickerListener);
    pickerFragment.useDateTimeMode();
    pickerFragment.setAccentColor(R.color.gluco);
    pickerFragment.show(getFragmentManager(), "SUBLIME_PICKER");
  }

  /**
   * The 1 and the chosen date are passed unchanged to whatever subscribes to this event.
   */
  private void notifyMeasurementDisplay() {
    //notify measurement display fragment
    BusProvider.getBus().post(new Events.DisplayMeasurementFragment(1, date));
  }

  /**
   * Detaches every fragment except the chosen one and then attaches it, so exactly one tab shows;
   * the transaction runs synchronously.
   */
  private void showFragment(int position) {
    Fragment fragment = getFragmentManager().findFragmentByTag(fragmentTags[position]);
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    for (int i = 0; i < fragmentTags.length; i++) {
      if (i != position) {
        ft.detach(getFragmentManager().findFragmentByTag(fragmentTags[i]));
      }
    }
    ft.attach(fragment);
    ft.commit();
    getFragmentManager().executePendingTransactions();
  }

  /**
   * Builds the title text from the time label and meal label of the current slot; when the time
   * has no string resource, the label is empty and the text starts with a space.
   */
  private void showTendencyDialog(GlucoTendencyResponse response) {
    String tendency = response.getTendency();
    final View dialogView = getLayoutInflater().inflate(R.layout.dialog_tendency_indicator, null);
    String timeSlot = StringUtils.capitalizeString(getString(MealType.getById(this.timeSlot.getMeal()).timeResId));
    int timSlotMealTimeId = MealTimeSlot.getStringResById(this.timeSlot.getTime());
    String slotMealTimeLabel = timSlotMealTimeId != -1 ? StringUtils.capitalizeString(getString(timSlotMealTimeId)) : "";
    final String tendView = slotMealTimeLabel + " " + timeSlot +  " " + getString(R.string.mygluco_tendency);

    dialogView.findViewById(R.id.imv_tendency_info).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialogView.findViewById(R.id.info_layout).setVisibility(tendencyInfoShown ? View.GONE : View.VISIBLE);
        tendencyInfoShown = !tendencyInfoShown;
      }
    });


    ((TextView) dialogView.findViewById(R.id.txt_tendency)).setText(tendView);
    // an unknown tendency still shows the dialog, without indicator changes
    int type = -1;
    // Maps the server's tendency string to a display type; strings not listed keep type -1.
    switch (tendency) {
      case "No Tendency":
        type = 0;
        break;
      case "Hyper":
        type = 1;
        break;
      case "Hypo":
        type = 2;
        break;
      case "+/-":
        type = 3;
        break;
    }
    switch (type) {
      // No tendency returns without building or showing the dialog, so the screen is then closed
      // only by the day-notes callback.
      case 0:
        return;
      case 1:
        dialogView.findViewById(R.id.imv_tendency_hypo).setVisibility(View.GONE);
        dialogView.findViewById(R.id.imv_tendency_hyper).setVisibility(View.VISIBLE);
        break;
      case 2:
        dialogView.findViewById(R.id.imv_tendency_hypo).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.imv_tendency_hyper).setVisibility(View.GONE);
        break;
      case 3:
        dialogView.findViewById(R.id.imv_tendency_hypo).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.imv_tendency_hyper).setVisibility(View.VISIBLE);
        break;
    }
    String title = getString(R.string.mygluco_tendency_for) + " " + Dao.profile().getCurrentProfile().getFirstAndLastName();
    BaseRoundDialogWithPicture.Builder builder = new BaseRoundDialogWithPicture.Builder(this, Module.GLUCO);
    builder.setTitle(title);
    builder.setView(dialogView);

    builder.addButtonFromResource(this, android.R.string.ok);
    builder.setClickListener(new BaseRoundDialog.OnCompositeClickListener() {
      @Override
      public void onCompositeClick(DialogFragment fragment, int index) {
        // The single OK button has index 0 and closes the screen.
        if (index == 0) {
          closeScreen();
        }
      }
    });
    tendencyDialog = builder.build();
    tendencyDialog.show(this);
  }

  /**
   * Refuses to save when there is neither measurement data nor a change to the day notes.
   */
  private void saveMeasurement() {
    if (!hasMeasurementData() && !hasAdditionalInfoChanges()) {
      Toast.makeText(this, R.string.mygluco_save_err, Toast.LENGTH_SHORT).show();
      return;
    }
    checkMidnightThenGrade();
  }

  /**
   * The current list is handed to the dialog; the selection comes back through onInfoSelected,
   * with the day flag telling which list to replace.
   */
  private void showAdditionalInfoDialog(boolean isDayInfo) {
    AddTimeslotInfoDialog.Builder builder = new AddTimeslotInfoDialog.Builder();
    builder.withContext(this);
    builder.withSelectedInfo(isDayInfo ? dayInfo : slotInfo);
    builder.setTitle(isDayInfo ? R.string.mygluco_day_additional_info : R.string.mygluco_time_slot_additional_info);
    builder.withDayType(isDayInfo);
    builder.build().show(this);
  }

  /**
   * Listeners are attached to views bound in bindViewHolder.
   */
  @Override protected void setupListeners() {
    tabIndicator.setOnTabChangeListener(new ElvisTabIndicator.TabChangeListener() {
      @Override public void onTabSelected(int position) {
        showFragment(position);
      }
    });
    viewHolder.get(R.id.imv_fav).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivityPlain(GlucoSettingsDayPlanificationActivity.class);
      }
    });
    viewHolder.get(R.id.lay_date).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showDatePicker();
      }
    });
    viewHolder.get(R.id.txt_timeslot).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        TimeSlotPickerDialog dialog = TimeSlotPickerDialog.newInstance(timeSlot);
        // A manual pick replaces the computed slot and goal until the date or the day planning
        // changes again.
        dialog.setOnTimeSlotSelectedListener(new TimeSlotPickerDialog.TimeSlotSelectedListener() {
          @Override public void onTimeSlotSelected(TimeSlot slot) {
            timeSlot = slot;
            updateTimeSlotLabel();
          }
        });
        dialog.show(GlucoManualDataActivity.this);
      }
    });
    // initData passes this field to the page header button, so the header gets the listener only
    // if this method has run first.
    saveClickListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        saveMeasurement();
      }
    };
    viewHolder.get(R.id.txt_add_timeslot_details).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAdditionalInfoDialog(false);
      }
    });

    viewHolder.get(R.id.txt_add_day_details).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAdditionalInfoDialog(true);
      }
    });
    viewHolder.getImageButton(R.id.imb_editDayInfo).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAdditionalInfoDialog(true);
      }
    });
    viewHolder.getImageButton(R.id.imb_editSlotInfo).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAdditionalInfoDialog(false);
      }
    });
  }

  /**
   * Shows the progress dialog and fetches the day notes for the date of the measurement timestamp;
   * the measurement must already exist.
   */
  public void loadAdditionalInfo() {
    BWCApp.getApp().showTopModuleDialog(Module.GLUCO);
    Dao.gluco().getDayAdditionalInfo(Dao.profile().getCurrentProfile().getId(), new Date(measurement.getTimestamp()), new DataOperationListener<List<String>, VolleyError>() {
      @Override
      public void onDataSuccess(List<String> response) {

        super.onDataSuccess(response);
        BWCApp.getApp().dismissModuleDialog();
        dayInfo = new ArrayList<>(response);
        // A separate copy, so later edits to dayInfo do not also change the baseline.
        originalDayInfo = new ArrayList<> (dayInfo);
        showDayInfo();
      }

      @Override
      public void onDataError(VolleyError response) {
        super.onDataError(response);
        // On error the notes are shown as empty, while the baseline keeps its previous value.
        dayInfo = new ArrayList<>();
        showDayInfo();
        BWCApp.getApp().dismissModuleDialog();
      }
    });
  }


  public GlucometerMeasurementData getMeasurement() {
    return measurement;
  }

  /**
   * Grades the current glucose against the goal of the current slot and returns that grading's
   * indicator resource.
   */
  public int getIndicatorResId() {
    return GlucoGrading.getGrading(goal, measurement.getGlucose()).indicatorResId;

  }

  public void loadTendency() {
    String profileId = Dao.profile().getCurrentProfileId();
    String mealType = MealType.getById(timeSlot.getMeal()).code;
    // Time id 0 is sent as the fasting case.
    boolean isFasting = timeSlot.getTime() == 0;

    // Only the success case is handled here.
    Dao.gluco().getGlucoTendency(profileId, mealType, isFasting, new DataOperationListener<GlucoTendencyResponse, Exception>() {
      @Override
      public void onDataSuccess(GlucoTendencyResponse response) {
        // The day info save may already have closed the screen.
        if (!isFinishing()) {
          showTendencyDialog(response);
        }
      }
    });
  }

  @Override
  public void onInfoSelected(List<String> selectedItems, boolean isDayInfo){
    // The dialog's list replaces the field itself, so the dialog and this activity may share the
    // same list object.
    if (isDayInfo) {
      dayInfo = selectedItems;
      showDayInfo();
    } else {
      slotInfo = selectedItems;
      showSlotInfo();
    }
    updateInfoVisibility();
  }

  //------------------------------------ ACTIVITY LIFECYCLE --------------------------------------//
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Replaces medications and both note lists from the result extras; the grids are not redrawn
    // here.
    if (requestCode == DETAILS_ACTIVITY_CODE && resultCode == Activity.RESULT_OK && data != null) {
      medications = (List<Medication>) data.getExtras().get("DETAILS_MEDICAL_SELECTED_LIST_KEY");
      dayInfo = data.getExtras().getStringArrayList("DETAILS_ADDITIONAL_DAY_INFO_KEY");
      slotInfo = data.getExtras().getStringArrayList("DETAILS_ADDITIONAL_TIMESLOT_INFO_KEY");
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Matches the bus registration made in initData.
    BusProvider.getBus().unregister(this);
  }

  @Override public void onResume() {
    super.onResume();
    // Reloads the day planning only while the gluco DAO's dialog-shown flag is set, then clears
    // the flag so that one set causes one reload.
    if (Dao.gluco().getDialogShown()) {
      loadDayPlanning();
      Dao.gluco().setDialogShown(false);
    }
  }
  //------------------------------ BUS ---------------------------------//
  @Subscribe public void setGlucoData(MeasureIndex data) {
    // Glucose index posted by the measurement tab; a value above zero counts as measurement data
    // when saving.
    measurement.setGlucose(data.getIndex());
  }

  @Subscribe public void setMedicationData(MedicationList data) {
    // Replaces the medication list with the one posted by the medication tab.
    medications = data.getMedications();
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_gluco_manual_data;
  }
  /**
   * Caches the views that later methods use directly instead of looking them up through
   * viewHolder.
   */
  @Override protected void bindViewHolder() {
    super.bindViewHolder();
    tabIndicator = (ElvisTabIndicator) viewHolder.get(R.id.indicator);
    timeSlotText = (TextView) viewHolder.get(R.id.txt_timeslot);
    slotInfoGrid = (ExpandableHeightGridView) viewHolder.get(R.id.gv_slotInfo);
    dayInfoGrid = (ExpandableHeightGridView) viewHolder.get(R.id.gv_dayInfo);
    addDayDetailsText = viewHolder.getTextView(R.id.txt_add_day_details);
    addTimeSlotDetailsText = viewHolder.getTextView(R.id.txt_add_timeslot_details);
  }
  @Override protected void initData() {
    super.initData();
    // Registered before the fragments are created, so their bus events reach setGlucoData and
    // setMedicationData.
    BusProvider.getBus().register(this);
    // Label arrays are loaded before loadDayPlanning, whose callback indexes them.
    mealTypeLabels = getResources().getStringArray(R.array.gluco_meal_type);
    timeSlotLabels = getResources().getStringArray(R.array.gluco_time_slot);
    PageHeaders.newPageHeaderWithCurrentProfile(Module.GLUCO, this)
      .addExtraButton(R.drawable.ic_top_bar_validate, saveClickListener)
      .build();
    //create an empty measurement - it will hold the values modified by the UI
    measurement = new GlucometerMeasurementData(null, 0L);
    measurement.setTimestamp(new Date().getTime()); //make sure we have a date
    // Fragments are set up after the measurement exists, and before the date and day notes that
    // read it.
    setupFragments();
    // Overwrites the timestamp set just above with the date field.
    updateDate();
    resetTimeSlotLabel();
    loadDayPlanning();
    updateInfoVisibility();
    // Loads the day notes and the baseline used to detect changes to them.
    loadAdditionalInfo();
  }
}

/*
 * Screen for creating or editing a pedometer alarm (time, type and repeat days) and writing it to
 * the connected device. Every widget listener changes the shared `alarm` object directly, and
 * `selectedDate` holds the picked time until `syncAlarmTime` copies its hour and minute into
 * `alarm`. Saving goes through `AlarmSyncManager.saveAlarmAt` with `alarmIndex`, behind a loading
 * dialog. On success the alarm is returned to the caller as the activity result. On failure a
 * snackbar explains the error.
 */
package fr.sybenex.bewellconnect.mycoach.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.google.android.material.snackbar.Snackbar;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.pedometer.alarms.sync.SyncCallback;
import fr.sybenex.bewellconnect.pedometer.alarmsync2.AlarmSyncManager;
import fr.sybenex.bewellconnect.connection.PedometerDeviceHolder;
import fr.sybenex.bewellconnect.mycoach.reminders.exceptions.PedometerDisconnectedException;
import fr.sybenex.bewellconnect.mycoach.reminders.exceptions.PedometerTimeoutException;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;
import fr.sybenex.bewellconnect.zbase.fragments.DateTimePickerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;

public class MyCoachCreateHrAlarmActivity extends BaseActivity {

	public static final String ALARM_INDEX = "alarmIndex";
	public static final String EDITED_ALARM = "editedAlarm";

	private ViewGroup container;
	private TextView timeView;
	private RadioGroup alarmTypeGroup;
	private CheckedTextView mondayCheck;
	private CheckedTextView tuesdayCheck;
	private CheckedTextView wednesdayCheck;
	private CheckedTextView thursdayCheck;
	private CheckedTextView fridayCheck;
	private CheckedTextView saturdayCheck;
	private CheckedTextView sundayCheck;

	/**
	 * Slot on the device to write to: taken from the edited alarm, or from the `ALARM_INDEX` extra
	 * (default 0) for a new alarm.
	 */
	private int alarmIndex;
	private View.OnClickListener saveClickListener;
	/**
	 * Fresh alarm for the create path; `initData` replaces it with the deserialized alarm when
	 * editing.
	 */
	private PedometerVFAlarm alarm = new PedometerVFAlarm();

	/**
	 * Null until a time is picked or loaded; `getSelectedCalendar` falls back to the current time
	 * in that case.
	 */
	private Date selectedDate;
	private LoadingDialog loadingDialog;
	private AlarmSyncManager alarmWriter;
	private Snackbar snackbar;

	/**
	 * The Custom type and any type not listed fall through to the "other" button. Checking a
	 * button fires the group's listener set in `setupListeners`, which writes the matching type
	 * back into `alarm`.
	 */
	private void showAlarmType() {
		RadioButton radioButton;
		switch (alarm.getType()) {
			case PedoVFAlarmTypeGetup:
				radioButton = viewHolder.getRadioButton(R.id.rb_rising);
				break;
			case PedoVFAlarmTypeWorkout:
				radioButton = viewHolder.getRadioButton(R.id.rb_sport);
				break;
			case PedoVFAlarmTypeMedicine:
				radioButton = viewHolder.getRadioButton(R.id.rb_medicine);
				break;
			default:
				radioButton = viewHolder.getRadioButton(R.id.rb_other);
				break;
		}
		radioButton.setChecked(true);
	}


	/**
	 * Builds a full date from the picker, with seconds and milliseconds zeroed. Only its hour and
	 * minute reach the alarm, through `syncAlarmTime`, so a picked 07:30 gives hour 7 and minute
	 * 30.
	 */
	DateTimePickerFragment.DateTimePickerListener timePickerListener = new DateTimePickerFragment.DateTimePickerListener() {
		@Override
		public void onDateTimeSet(int year, int month,
								  int dayOfMonth, int hourOfDay, int minute,
								  SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
								  String recurrenceRule) {

			Calendar cal = Calendar.getInstance();

			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			selectedDate = cal.getTime();

			// Update the UI and the alarm to reflect the time set.
			syncAlarmTime();

		}

		// Choosing nothing or cancelling leaves both `selectedDate` and the alarm unchanged.
		@Override
		public void onNoneSelected() {
		}

		@Override
		public void onCancelled() {
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.mycoach_create_hr_alarm_activity;
	}

	@Override
	protected void bindViewHolder() {
		super.bindViewHolder();
		container = (ViewGroup) findViewById(R.id.lay_container);
		timeView = (TextView) findViewById(R.id.tv_date);
		alarmTypeGroup = (RadioGroup) findViewById(R.id.rg_alarm_type);
		mondayCheck = (CheckedTextView) findViewById(R.id.ck_mon);
		tuesdayCheck = (CheckedTextView) findViewById(R.id.ck_tue);
		wednesdayCheck = (CheckedTextView) findViewById(R.id.ck_wed);
		thursdayCheck = (CheckedTextView) findViewById(R.id.ck_thu);
		fridayCheck = (CheckedTextView) findViewById(R.id.ck_fri);
		saturdayCheck = (CheckedTextView) findViewById(R.id.ck_sat);
		sundayCheck = (CheckedTextView) findViewById(R.id.ck_sun);

		setupWeekdayLabels();

	}

	/**
	 * Labels the day boxes with abbreviated weekday names in the default locale, for example "Mon"
	 * through "Sun" in English. It starts on the Monday of the current week and steps forward one
	 * day per box.
	 */
	private void setupWeekdayLabels() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE");
		Calendar calendar = Calendar.getInstance();

		// Setting Monday as the first day before moving to `getFirstDayOfWeek` puts the calendar
		// on Monday whatever the locale's own week start is.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		mondayCheck.setText(simpleDateFormat.format(calendar.getTime()));
		calendar.add(Calendar.DAY_OF_WEEK, 1);
		tuesdayCheck.setText(simpleDateFormat.format(calendar.getTime()));
		calendar.add(Calendar.DAY_OF_WEEK, 1);
		wednesdayCheck.setText(simpleDateFormat.format(calendar.getTime()));
		calendar.add(Calendar.DAY_OF_WEEK, 1);
		thursdayCheck.setText(simpleDateFormat.format(calendar.getTime()));
		calendar.add(Calendar.DAY_OF_WEEK, 1);
		fridayCheck.setText(simpleDateFormat.format(calendar.getTime()));
		calendar.add(Calendar.DAY_OF_WEEK, 1);
		saturdayCheck.setText(simpleDateFormat.format(calendar.getTime()));
		calendar.add(Calendar.DAY_OF_WEEK, 1);
		sundayCheck.setText(simpleDateFormat.format(calendar.getTime()));
	}

	@Override
	protected void initData() {
		super.initData();

		// `saveClickListener` is passed here, so it must already have been assigned by
		// `setupListeners`; a null listener would leave the done button without an action.
		PageHeaders.newPageHeaderWithCurrentProfile(Module.COACH, this)
				.addExtraButton(R.drawable.ic_done_white, saveClickListener)
				.build();

		// Edit path: the alarm, its index, time, type and days all come from the passed alarm.
		// Create path: visible, Custom, enabled defaults, and `syncAlarmTime` stamps the current
		// time because `selectedDate` is still null.
		if (getIntent().getSerializableExtra(EDITED_ALARM) != null) {
			alarm = (PedometerVFAlarm) getIntent().getSerializableExtra(EDITED_ALARM);
			alarmIndex = alarm.getIndex();
			showAlarmTime();
			showAlarmType();
			checkRepetitionDays();
		} else {
			alarmIndex = getIntent().getIntExtra(ALARM_INDEX, 0);
			alarm.setDisplayState(PedometerVFAlarm.PedoVFAlarmDisplayState.PedoVFAlarmDisplayStateVisible);
			alarm.setType(PedometerVFAlarm.PedoVFAlarmType.PedoVFAlarmTypeCustom);
			alarm.setAlarmEnable(true);
			syncAlarmTime();
		}

	}

	/**
	 * Only checks boxes and never unchecks them, so it relies on the day views starting unchecked.
	 */
	private void checkRepetitionDays(){
		if(alarm.isMondayRepetition()){
			mondayCheck.setChecked(true);
		}
		if(alarm.isTuesdayRepetition()){
			tuesdayCheck.setChecked(true);
		}
		if(alarm.isWednesdayRepetition()){
			wednesdayCheck.setChecked(true);
		}
		if(alarm.isThursdayRepetition()){
			thursdayCheck.setChecked(true);
		}
		if(alarm.isFridayRepetition()){
			fridayCheck.setChecked(true);
		}
		if(alarm.isSaturdayRepetition()){
			saturdayCheck.setChecked(true);
		}
		if(alarm.isSundayRepetition()){
			sundayCheck.setChecked(true);
		}
	}


	/**
	 * Wraps the stored hour and minute in today's date so they can be formatted with the locale's
	 * short time pattern.
	 */
	private void showAlarmTime(){
		selectedDate = createDate(alarm.getHour(),
				alarm.getMinute());

		SimpleDateFormat timeFormatter = new SimpleDateFormat(DateUtils2.getShortLocaleTimePattern());
		String time = timeFormatter.format(selectedDate);
		timeView.setText(DateUtils2.formatAMPMasSubscript(time));
	}

	private void showTimePicker() {
		DateTimePickerFragment df = new DateTimePickerFragment();
		df.enableTimePicker();
		df.disableRecurrencePicker();

		df.setListener(timePickerListener);
		df.setAccentColor(R.color.coach);
		df.show(getFragmentManager(), "SUBLIME_PICKER");
	}

	/**
	 * Cancelling the dialog stops the writer's pending requests. The null check covers a cancel
	 * before any writer has been created.
	 */
	private void showLoadingDialog() {
		loadingDialog = LoadingDialog.show(this, null, true);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

				if (alarmWriter != null) {
					alarmWriter.cancelPendingRequests();
				}

			}
		});
	}

	/**
	 * Clearing the field makes a second call a no-op.
	 */
	private void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	/**
	 * Besides returning the calendar, this refreshes the time label, so every caller also updates
	 * the display.
	 */
	private Calendar getSelectedCalendar() {
		if (selectedDate == null){
			selectedDate = new Date(System.currentTimeMillis());
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(selectedDate);
		SimpleDateFormat timeFormatter = new SimpleDateFormat(DateUtils2.getShortLocaleTimePattern());
		String time = timeFormatter.format(selectedDate);
		timeView.setText(DateUtils2.formatAMPMasSubscript(time));
		return calendar;
	}

	private void syncAlarmTime(){
		Calendar selectedCalendar = getSelectedCalendar();
		alarm.setHour(selectedCalendar.get(Calendar.HOUR_OF_DAY));
		alarm.setMinute(selectedCalendar.get(Calendar.MINUTE));
	}

	/**
	 * Refuses to save with no repeat day selected. After that, writing happens only when the
	 * holder has a device.
	 */
	private void saveAlarm() {

		if (!alarm.isMondayRepetition()
				&& !alarm.isTuesdayRepetition()
				&& !alarm.isWednesdayRepetition()
				&& !alarm.isThursdayRepetition()
				&& !alarm.isFridayRepetition()
				&& !alarm.isSaturdayRepetition()
				&& !alarm.isSundayRepetition()) {
			Toast.makeText(MyCoachCreateHrAlarmActivity.this, getString(R.string.mycouch_alarm_please_select_a_day), Toast.LENGTH_SHORT).show();
			return;
		}

		GenericDevice device = PedometerDeviceHolder.getInstance().getDevice();
		if (device != null) {
			showLoadingDialog();
			// The held device is cast to `PedometerVF`, and a new writer is created for each save,
			// so the cancel listener always targets the latest one.
			alarmWriter = new AlarmSyncManager((PedometerVF) device);
			// Both callbacks close the loading dialog first. Success returns the alarm under
			// "KEY_NEW_ALARM" with `RESULT_OK` and closes the screen.
			alarmWriter.saveAlarmAt(alarm, alarmIndex, new SyncCallback() {
				@Override
				public void onFail(Exception e) {
					hideLoadingDialog();
					showError(e);
				}

				@Override
				public void onSuccess() {
					hideLoadingDialog();
					Toast.makeText(MyCoachCreateHrAlarmActivity.this, getString(R.string.mycoach_success_save), Toast.LENGTH_SHORT).show();
					Bundle bundle = new Bundle();
					bundle.putSerializable("KEY_NEW_ALARM", alarm);
					setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
					finish();
				}
			});
		}
	}

	/**
	 * Dismisses any earlier snackbar so only one is shown at a time. The message stays until the
	 * user taps the snackbar or its dismiss action, and it wraps to at most four lines.
	 */
	private void showMessage(int message){
		if(snackbar!=null){
			snackbar.dismiss();
		}
		snackbar = Snackbar.make(container, message, Snackbar.LENGTH_INDEFINITE);
		View snackView = snackbar.getView();
		snackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snackbar.dismiss();
			}
		});
		TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
		textView.setMaxLines(4);
		snackbar
				.setAction(R.string.mycoach_dismiss, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						snackbar.dismiss();
					}
				});
		TextView dismiss =  (TextView)snackbar.getView().findViewById(R.id.snackbar_action);
		dismiss.setTextColor(Color.WHITE);
		snackbar.show();
	}

	/**
	 * A disconnect or timeout gets its own message; a null or any other exception shows the
	 * generic error.
	 */
	private void showError(Exception e) {
		if (e != null) {
			if (e instanceof PedometerDisconnectedException) {
				showMessage(R.string.mycoach_reminder_disconnected_err);
				return;
			}

			if (e instanceof PedometerTimeoutException) {
				showMessage(R.string.mycoach_reminder_timeout);
				return;
			}
		}
		showMessage(R.string.general_error_occurred);
	}

	@Override
	protected void setupListeners() {
		super.setupListeners();
		saveClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAlarm();
			}
		};

		timeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker();
			}
		});

		// Reads the box state before toggling it: an unchecked box sets that day's repetition to
		// true, a checked one clears it. The view is then toggled so the box and the alarm agree.
		// Reversing that order would invert every day.
		View.OnClickListener dayClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switch (v.getId()) {
					case R.id.ck_fri:
						if (isUnchecked(v)) {
							alarm.setFridayRepetition(true);
						} else {
							alarm.setFridayRepetition(false);
						}
						break;
					case R.id.ck_mon:
						if (isUnchecked(v)) {
							alarm.setMondayRepetition(true);
						} else {
							alarm.setMondayRepetition(false);
						}
						break;
					case R.id.ck_sat:
						if (isUnchecked(v)) {
							alarm.setSaturdayRepetition(true);
						} else {
							alarm.setSaturdayRepetition(false);
						}
						break;
					case R.id.ck_sun:
						if (isUnchecked(v)) {
							alarm.setSundayRepetition (true);
						} else {
							alarm.setSundayRepetition(false);
						}
						break;
					case R.id.ck_thu:
						if (isUnchecked(v)) {
							alarm.setThursdayRepetition(true);
						} else {
							alarm.setThursdayRepetition(false);
						}
						break;
					case R.id.ck_tue:
						if (isUnchecked(v)) {
							alarm.setTuesdayRepetition(true);
						} else {
							alarm.setTuesdayRepetition(false);
						}
						break;
					case R.id.ck_wed:
						if (isUnchecked(v)) {
							alarm.setWednesdayRepetition(true);
						} else {
							alarm.setWednesdayRepetition(false);
						}
						break;
				}
				((CheckedTextView) v).toggle();
			}
		};

		mondayCheck.setOnClickListener(dayClickListener);
		tuesdayCheck.setOnClickListener(dayClickListener);
		wednesdayCheck.setOnClickListener(dayClickListener);
		thursdayCheck.setOnClickListener(dayClickListener);
		fridayCheck.setOnClickListener(dayClickListener);
		saturdayCheck.setOnClickListener(dayClickListener);
		sundayCheck.setOnClickListener(dayClickListener);

		// The "other" button and any unlisted id map to the Custom type.
		alarmTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					case R.id.rb_medicine:
						alarm.setType(PedometerVFAlarm.PedoVFAlarmType.PedoVFAlarmTypeMedicine);
						break;
					case R.id.rb_rising:
						alarm.setType(PedometerVFAlarm.PedoVFAlarmType.PedoVFAlarmTypeGetup);
						break;
					case R.id.rb_sport:
						alarm.setType(PedometerVFAlarm.PedoVFAlarmType.PedoVFAlarmTypeWorkout);
						break;
					default:
						alarm.setType(PedometerVFAlarm.PedoVFAlarmType.PedoVFAlarmTypeCustom);
						break;
				}
			}
		});

	}

	/**
	 * Assumes the clicked view is a `CheckedTextView`; any other view would throw on the cast.
	 */
	private boolean isUnchecked(View v) {
		CheckedTextView currentCheckedTextView = (CheckedTextView) v;
		return !currentCheckedTextView.isChecked();
	}

	/**
	 * Uses today's date with the given hour and minute, zeroing the smaller fields so formatting
	 * shows exactly that time.
	 */
	private Date createDate(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

}

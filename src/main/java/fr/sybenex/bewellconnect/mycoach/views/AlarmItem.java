/*
 * Edits three pedometer alarm slots in one row: radio buttons pick the slot, and seven day
 * toggles, a time label that opens a date-time picker and an on/off switch all read from and write
 * into alarms[selectedIndex]. Construction inflates the layout, applies the icon and title from
 * XML attributes and labels the day toggles. Nothing can be edited until setAlarms accepts a
 * three-element array, loads the chosen slot into the views and only then attaches the listeners.
 * Changing the radio reloads the views from the new slot, and the picker callback writes the
 * chosen hour and minute back into it.
 */
package fr.sybenex.bewellconnect.mycoach.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.dralerio.utils.Logs;
import com.dralerio.utils.Utils;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.fragments.DateTimePickerFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;

public class AlarmItem extends RelativeLayout
{
	private static final String TAG = AlarmItem.class.getSimpleName();

	/**
	 * Values accepted by setIconAndTitle and by the iconType attribute; updateIconAndTitle maps
	 * them, in this order, to the rising, sleeping, eating and bell drawables.
	 */
	public final static int IC_ALARM_RISING = 0;
	public final static int IC_ALARM_SLEEPING = 1;
	public final static int IC_ALARM_EATING = 2;
	public final static int IC_ALARM_GENERIC = 3;

	/**
	 * Placeholder shared by every instance until setAlarms succeeds, and isConfigured compares
	 * against it by identity. Listeners are attached only in setAlarms, so the UI never writes
	 * into this shared array.
	 */
	public final static PedometerAlarm[] DUMMY = new PedometerAlarm[]{new PedometerAlarm(), new PedometerAlarm(), new PedometerAlarm()};

	/**
	 * Stays null when the view is built without attributes, and updateIconAndTitle then leaves the
	 * layout's icon untouched.
	 */
	private Integer iconType;
	private String title;
	private ImageView iconView;
	private TextView titleView;
	private TextView dateView;
	private TextView alarmNameView;
	private CheckedTextView mondayCheck;
	private CheckedTextView tuesdayCheck;
	private CheckedTextView wednesdayCheck;
	private CheckedTextView thursdayCheck;
	private CheckedTextView fridayCheck;
	private CheckedTextView saturdayCheck;
	private CheckedTextView sundayCheck;
	private View titleLayout;
	private ToggleButton alarmSwitch;
	private RadioGroup alarmRadioGroup;
	private RadioButton firstRadio;

	private Date alarmDate;
	private PedometerAlarm[] alarms = DUMMY;
	/**
	 * Index of the edited slot, -1 until ensureRadioSelected or the radio listener sets it to 0, 1
	 * or 2. Handlers that index alarms call ensureRadioSelected first, and the picker callback
	 * only runs after the time label's click did, so -1 is never used as an index.
	 */
	private int selectedIndex = -1;
	private Context context;

	/**
	 * Builds a Date from the picked fields with seconds and milliseconds zeroed and stores it in
	 * alarmDate. saveDateToAlarm then refreshes the label and copies the hour and minute into the
	 * selected slot. Dismiss and cancel leave the slot unchanged.
	 */
	DateTimePickerFragment.DateTimePickerListener dateTimeListener = new DateTimePickerFragment.DateTimePickerListener() {
		@Override
		public void onDateTimeSet(int year, int month, int day, int hour, int min,
								  SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
								  String recurrenceRule) {
			Calendar c = Calendar.getInstance();

			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.DAY_OF_MONTH, day);
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, min);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);

			alarmDate = c.getTime();
			saveDateToAlarm();
		}

		@Override
		public void onDismiss(){
		}

		@Override
		public void onCancel(){
		}
	};

	/**
	 * Instances created in code skip readAttributes, so iconType and title stay null until
	 * setIconAndTitle is called.
	 */
	public AlarmItem(Context context)
	{
		super(context);
		this.context = context;
		inflateLayout();
	}

	public AlarmItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		// Attributes are read before inflating because inflateLayout immediately applies iconType
		// and title to the views.
		readAttributes(attrs);
		inflateLayout();
	}

	public AlarmItem(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
		readAttributes(attrs);
		inflateLayout();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AlarmItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		readAttributes(attrs);
		inflateLayout();
	}

	private void readAttributes(AttributeSet attrs)
	{
		if (attrs == null)
			return;

		// Styleable index 0 gives the icon type, defaulting to 0 (the rising icon), and index 2
		// gives the title; the TypedArray is recycled straight after reading.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CoachAlarmItem);
		iconType = a.getInt(0, 0);
		title = a.getString(2);
		a.getString(1);
		a.recycle();
	}

	/**
	 * Reports the state before the click handler toggles the view, so the handler stores the
	 * opposite of what is currently shown.
	 */
	private boolean isUnchecked(View v) {
		return !((CheckedTextView) v).isChecked() ;
	}

	/**
	 * Requesting focus on the title layout after hiding the keyboard takes focus away from
	 * whichever field held it.
	 */
	private void hideKeyboardAndFocus(View clickedView)
	{
		Utils.hideKeyboard(clickedView);
		titleLayout.requestFocus();
	}

	/**
	 * Used after a toggle in the day handler and before enabling in the switch handler, so an
	 * alarm with no day cannot stay switched on.
	 */
	private boolean anyDayChecked()
	{
		return mondayCheck.isChecked() || tuesdayCheck.isChecked() || wednesdayCheck.isChecked() || thursdayCheck.isChecked() ||
			fridayCheck.isChecked() || saturdayCheck.isChecked() || sundayCheck.isChecked();
	}

	private void inflateLayout()
	{
		// findViews must fill the fields before updateIconAndTitle and setDayLabels use them.
		inflate(getContext(), R.layout.mycouch_alarm_item, this);
		findViews();
		updateIconAndTitle();
		setDayLabels();
	}

	private void findViews() {
		iconView = (ImageView) findViewById(R.id.iv_icon);
		titleView = (TextView) findViewById(R.id.tv_alarm);
		dateView = (TextView) findViewById(R.id.tv_date);
		alarmNameView = (TextView) findViewById(R.id.txt_alarm);
		mondayCheck = (CheckedTextView) findViewById(R.id.ck_mon);
		tuesdayCheck = (CheckedTextView) findViewById(R.id.ck_tue);
		wednesdayCheck = (CheckedTextView) findViewById(R.id.ck_wed);
		thursdayCheck = (CheckedTextView) findViewById(R.id.ck_thu);
		fridayCheck = (CheckedTextView) findViewById(R.id.ck_fri);
		saturdayCheck = (CheckedTextView) findViewById(R.id.ck_sat);
		sundayCheck = (CheckedTextView) findViewById(R.id.ck_sun);
		titleLayout = findViewById(R.id.lay_title);
		alarmSwitch = (ToggleButton) findViewById(R.id.tg_switch_alarm);
		alarmRadioGroup = (RadioGroup) findViewById(R.id.rg_no_alarm);
		firstRadio = (RadioButton) findViewById(R.id.rb_1);
		RadioButton secondRadio = (RadioButton) findViewById(R.id.rb_2);
		RadioButton thirdRadio = (RadioButton) findViewById(R.id.rb_3);
	}

	/**
	 * Guarantees a usable selectedIndex. With no radio checked it checks the first one and picks
	 * slot 0. With a radio checked but no index yet, it derives the index: rb_3 gives 2, rb_2
	 * gives 1 and any other id gives 0. Once the radio listener is attached, checking rb_1 here
	 * also fires it and reloads the views from slot 0.
	 */
	private void ensureRadioSelected() {
		if (alarmRadioGroup.getCheckedRadioButtonId() == -1) {
			firstRadio.setChecked(true);
			selectedIndex = 0;
		} else if (selectedIndex == -1) {
			int checkedId = alarmRadioGroup.getCheckedRadioButtonId();
			selectedIndex = (checkedId == R.id.rb_2) ? 1 : (checkedId == R.id.rb_3) ? 2 : 0;
		}
	}

	private void setDayLabels()
	{
		// Labels use the locale's short weekday names starting from Monday of the current week.
		// Setting DAY_OF_WEEK to the first day of the week and then adding one day per toggle
		// walks from Monday to Sunday, whatever the locale's own first day is.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE"); // day of week
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

		mondayCheck.setText(sdf.format(cal.getTime()));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		tuesdayCheck.setText(sdf.format(cal.getTime()));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		wednesdayCheck.setText(sdf.format(cal.getTime()));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		thursdayCheck.setText(sdf.format(cal.getTime()));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		fridayCheck.setText(sdf.format(cal.getTime()));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		saturdayCheck.setText(sdf.format(cal.getTime()));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		sundayCheck.setText(sdf.format(cal.getTime()));
	}

	/**
	 * Icon types outside 0 to 3 keep the current drawable. The slot label is the alarm string plus
	 * selectedIndex + 1, so slot index 1 shows a suffix of 2.
	 */
	private void updateIconAndTitle()
	{
		if (iconType != null)
		{
			switch (iconType)
			{
				case 0:
					iconView.setImageResource(R.drawable.ic_alarm_rising);
					break;
				case 1:
					iconView.setImageResource(R.drawable.ic_alarm_sleeping);
					break;
				case 2:
					iconView.setImageResource(R.drawable.ic_alarm_eating);
					break;
				case 3:
					iconView.setImageResource(R.drawable.ic_alarm_bell);
					break;
			}
		}

		if (title != null)
			titleView.setText(title);

		alarmNameView.setText(getContext().getString(R.string.mycoach_alarm) + (selectedIndex + 1));
	}

	/**
	 * Runs on every successful setAlarms. Each setter replaces the previous listener, so repeated
	 * calls do not stack handlers.
	 */
	private void setListeners()
	{
		// CheckedTextView does not toggle itself on click, so the handler first writes the new day
		// state into the slot (the inverse of the pre-click state) and then toggles the view to
		// match. Unchecking the last day forces the switch off, which runs the switch handler and
		// clears generalEnable.
		OnClickListener checkClick = new OnClickListener() {
			@Override
			public void onClick(View view) {
				ensureRadioSelected();
				switch (view.getId()) {

					case R.id.ck_mon:
						if (isUnchecked(view)) {
							alarms[selectedIndex].setMondayEnable(true);
						} else {
							alarms[selectedIndex].setMondayEnable(false);
						}
						break;

						case R.id.ck_tue:
							if (isUnchecked(view)) {
								alarms[selectedIndex].setTuesDayEnable(true);
							} else {
								alarms[selectedIndex].setTuesDayEnable(false);
							}
						break;

						case R.id.ck_wed:
							if(isUnchecked(view)){
								alarms[selectedIndex].setWednesdayEnable(true);
							}else{
								alarms[selectedIndex].setWednesdayEnable(false);
							}
						break;

						case R.id.ck_thu:
							if(isUnchecked(view)){
								alarms[selectedIndex].setThursdayEnable(true);
							}else{
								alarms[selectedIndex].setThursdayEnable(false);
							}
						break;

						case R.id.ck_fri:
							if(isUnchecked(view)) {
								alarms[selectedIndex].setFridayEnable(true);
							}else {
								alarms[selectedIndex].setFridayEnable(false);
							}
						break;

						case R.id.ck_sat:
							if(isUnchecked(view)) {
								alarms[selectedIndex].setSaturdayEnable(true);
							}
							else {
								alarms[selectedIndex].setSaturdayEnable(false);
							}
						break;

						case R.id.ck_sun:
							if(isUnchecked(view)) {
								alarms[selectedIndex].setSundayEnable(true);
							}
							else {
								alarms[selectedIndex].setSundayEnable(false);
							}
						break;
				}

				((CheckedTextView) view).toggle();

				if (!anyDayChecked())
					alarmSwitch.setChecked(false);
			}
		};

		mondayCheck.setOnClickListener(checkClick);
		tuesdayCheck.setOnClickListener(checkClick);
		wednesdayCheck.setOnClickListener(checkClick);
		thursdayCheck.setOnClickListener(checkClick);
		fridayCheck.setOnClickListener(checkClick);
		saturdayCheck.setOnClickListener(checkClick);
		sundayCheck.setOnClickListener(checkClick);

		dateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ensureRadioSelected();
				showDateTimePicker();
			}
		});

		findViewById(R.id.lay_alarm_item).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboardAndFocus(view);
			}
		});

		// Turning the switch on with no day checked shows a toast naming the title and switches
		// back off, which re-enters this handler with enabled false, so the slot stays disabled.
		// Otherwise the switch state is copied to the selected slot's generalEnable.
		alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
				ensureRadioSelected();
				if ((enabled) && (!anyDayChecked())) {
					Toast.makeText(context, context.getString(R.string.couch_alarm_please_select_a_day, titleView.getText().toString()), Toast.LENGTH_SHORT).show();
					alarmSwitch.setChecked(false);
					alarms[selectedIndex].setGeneralEnable(false);
				}
				else {
					alarms[selectedIndex].setGeneralEnable(enabled);
				}
			}
		});

		// Selecting a radio changes the edited slot and reloads every view from it; an unknown id
		// falls back to slot 0.
		alarmRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radio, int radioId) {
				switch(radioId) {
					case R.id.rb_1:
						selectedIndex = 0;
						break;
					case R.id.rb_2:
						selectedIndex = 1;
						break;
					case R.id.rb_3:
						selectedIndex = 2;
						break;
					default:
						selectedIndex = 0;
						break;
				}
				updateFromAlarm();
			}
		});
	}

	/**
	 * The view's context must be a BaseActivity, because the picker is shown through its fragment
	 * manager; results arrive through dateTimeListener.
	 */
	private void showDateTimePicker()
	{
		DateTimePickerFragment fragment = new DateTimePickerFragment();

		fragment.setCallback(dateTimeListener);
		fragment.setAccentColor(R.color.coach);
		fragment.applyPickerMode();
		fragment.applyDisplayOptions();

		fragment.show(((BaseActivity) context).getFragmentManager(), "SUBLIME_PICKER");
	}

	/**
	 * Rebuilds alarmDate as today at the slot's start hour and minute, then sets the label, day
	 * toggles and switch from the slot. setChecked on the day toggles does not fire their click
	 * handler. setChecked on the switch does fire its change listener when the state changes,
	 * which writes generalEnable back to the same slot.
	 */
	private void updateFromAlarm()
	{
		PedometerAlarm alarm = alarms[selectedIndex];
		Calendar c = Calendar.getInstance();

		c.set(Calendar.HOUR_OF_DAY, alarm.getStartHour());
		c.set(Calendar.MINUTE, alarm.getStartMinute());
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		this.alarmDate = c.getTime();

		updateDateDisplay();
		alarmNameView.setText(getContext().getString(R.string.mycoach_alarm) + (selectedIndex + 1));
		mondayCheck.setChecked(alarm.isMondayEnable());
		tuesdayCheck.setChecked(alarm.isTuesDayEnable());
		wednesdayCheck.setChecked(alarm.isWednesdayEnable());
		thursdayCheck.setChecked(alarm.isThursdayEnable());
		fridayCheck.setChecked(alarm.isFridayEnable());
		saturdayCheck.setChecked(alarm.isSaturdayEnable());
		sundayCheck.setChecked(alarm.isSundayEnable());
		alarmSwitch.setChecked(alarm.isGeneralEnable());
	}

	/**
	 * True once setAlarms has accepted an array, since only that replaces the DUMMY reference.
	 */
	public boolean isConfigured()
	{
		return (alarms != DUMMY);
	}

	/**
	 * Falls back to the current time when no date is set. It formats the time with the locale's
	 * short time pattern, passes the text through DateUtils2.formatAMPMasSubscript, and returns a
	 * Calendar on alarmDate for saveDateToAlarm.
	 */
	private Calendar updateDateDisplay()
	{
		if (alarmDate == null) {
			alarmDate = new Date(System.currentTimeMillis());
		}

		Calendar c = Calendar.getInstance();
		c.setTime(alarmDate);

		DateFormat formatter = new SimpleDateFormat(DateUtils2.getShortLocaleTimePattern());

		String s = formatter.format(alarmDate);
		s = DateUtils2.formatAMPMasSubscript(s);

		dateView.setText(s);
		return c;
	}

	/**
	 * Start and end get the same hour and minute: a pick of 07:30 stores start 7:30 and end 7:30
	 * in the selected slot.
	 */
	private void saveDateToAlarm()
	{
		Calendar c = updateDateDisplay();

		alarms[selectedIndex].setStartHour(c.get(Calendar.HOUR_OF_DAY));
		alarms[selectedIndex].setStartMinute(c.get(Calendar.MINUTE));
		alarms[selectedIndex].setEndHour(c.get(Calendar.HOUR_OF_DAY));
		alarms[selectedIndex].setEndMinute(c.get(Calendar.MINUTE));
	}

	public PedometerAlarm[] getAlarms()
	{
		return alarms;
	}

	/**
	 * Rejects null, arrays whose length is not 3 and arrays with a null slot, logging and keeping
	 * the previous array. An accepted array is stored as is, so edits in the view change the
	 * caller's alarms. On the first call, loading the slot runs before any listener exists.
	 */
	public void setAlarms(PedometerAlarm[] alarms)
	{
		if ((alarms == null) || (alarms.length != 3) || (alarms[0] == null) || (alarms[1] == null) || (alarms[2] == null)) {
			Logs.e(TAG, "setAlarms() invalid alarms " + alarms);
			return;
		}
		this.alarms = alarms;
		setVisibility(VISIBLE);
		ensureRadioSelected();
		updateFromAlarm();
		setListeners();
	}

	/**
	 * Sets the icon, then replaces the title with the matching reminder string. For other values
	 * the icon is kept and the title falls back to the XML title, if any.
	 */
	public void setIconAndTitle(int i) {
		iconType = i;
		updateIconAndTitle();

		switch (i)
		{
			case 0:
				titleView.setText(R.string.mycoach_reminder_rising);
				break;
			case 1:
				titleView.setText(R.string.mycouch_reminder_sleeping);
				break;
			case 2:
				titleView.setText(R.string.mycoach_reminder_eating);
				break;
			case 3:
				titleView.setText(R.string.mycoach_alarm);
				break;
		}
	}
}

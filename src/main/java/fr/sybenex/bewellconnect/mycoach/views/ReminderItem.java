/*
 * Custom row view that edits one pedometer alarm: it inflates its layout, labels seven day toggles
 * with the locale's weekday names, and shows the alarm's start time, end time and repeat period.
 * setReminder binds an alarm, redraws every label from it and only then attaches click listeners,
 * so before that call the row shows defaults and the UI cannot change anything. Day clicks, time
 * picks and repeat picks write straight into the bound alarm and post an EventV2HRSomethingChanged
 * on the bus. A time pick is a two-step handshake: the clicked label stores its target in
 * pendingPickTarget, then the picker callback hands the chosen time to onTimePicked, which writes
 * start or end and clears the target.
 */
package fr.sybenex.bewellconnect.mycoach.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.pedometer.holders.EventV2HRSomethingChanged;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.util2.DecimalUtils;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.dialogs.ThemedPickerDialog;
import fr.sybenex.bewellconnect.zbase.fragments.DateTimePickerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;

public class ReminderItem extends RelativeLayout
{
    /**
     * Values for pendingPickTarget that tell onTimePicked which end of the time window a picker
     * result belongs to; -1 means no pick is pending.
     */
    private static final int PENDING_SET_START_DATE = 1;
    private static final int PENDING_SET_END_DATE = 2;
    private int pendingPickTarget = -1;

    private static final String TAG = ReminderItem.class.getSimpleName();
    public static final int IC_SPORT = 0;
    public static final int IC_DRINKING = 1;
    public static final int IC_SEDENTARY = 2;

    /**
     * Chosen by the XML attribute or by setIconAndTitle; while null, or when outside 0 to 2,
     * updateIcon leaves the layout's own icon in place.
     */
    private Integer iconType;
    private String title;
    private Context context;

    private ImageView icon;
    private TextView reminderText;
    private TextView repeatText;
    private CheckedTextView mondayBox, tuesdayBox, wednesdayBox, thursdayBox, fridayBox, saturdayBox, sundayBox;
    private TextView startText, endText;

    /**
     * Starts as the shared static DUMMY sentinel; hasReminder and showRepeatPicker compare against
     * it by reference to tell whether a real alarm has been bound.
     */
    private PedometerAlarm reminder = DUMMY;

    /**
     * Only the time of day is meaningful; both dates sit on the day they were built. They stay
     * null until setReminder or a pick fills them, and isStartBeforeEnd and
     * isRepeatLongerThanRange need both.
     */
    private Date startDate, endDate;

    /**
     * Bounds in minutes for the repeat picker, 1 to 255 by default; setRepeatRange can override
     * either bound.
     */
    private int repeatMin = REPEAT_EACH_MIN, repeatMax = REPEAT_EACH_MAX;

    private static final int REPEAT_EACH_MIN = 1;
    private static final int REPEAT_EACH_MAX = 255;

    /**
     * Every constructor keeps the context for later string and dialog use; those given attributes
     * read them before initView so the icon type and title are known when the children are built.
     */
    public ReminderItem(Context context) { super(context); this.context = context; initView(); }
    public ReminderItem(Context context, AttributeSet attrs) { super(context, attrs); this.context = context; readAttributes(attrs); initView(); }
    public ReminderItem(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); this.context = context; readAttributes(attrs); initView(); }

    @TargetApi(21)
    public ReminderItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        readAttributes(attrs);
        initView();
    }

    /**
     * Gives the state the box will have after the click: the listener calls this before toggling,
     * so a box that is unchecked now means the day becomes enabled.
     */
    private boolean isViewUnchecked(View view)
    {
        return !((CheckedTextView)view).isChecked();
    }

    /**
     * Receives the result of the time picker opened by showTimePicker; the cancel and dismiss
     * callbacks leave pendingPickTarget untouched.
     */
    DateTimePickerFragment.DateTimePickerListener pickerListener = new DateTimePickerFragment.DateTimePickerListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onDateTimeSet(int year, int month, int day, int hr, int min, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
            // Year, month, day and recurrence arguments are ignored, so the calendar keeps today's
            // date; seconds and milliseconds are cleared so start and end compare by hour and
            // minute only.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hr);
            c.set(Calendar.MINUTE, min );
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            onTimePicked(c.getTime());
            BusProvider.getBus().post(new EventV2HRSomethingChanged());
        }

        @Override
        public void onDismiss() {

        }
    } ;

    /**
     * Index 0 is the icon type and index 1 the title; if the attribute set exists but lacks an
     * icon, the default 0 selects IC_SPORT, while a null set leaves both fields null.
     */
    private void readAttributes(AttributeSet attrs)
    {
        if ( attrs == null ) return;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CoachReminderItem);
        iconType = a.getInt(0, 0);
        title = a.getString(1);
        a.recycle();
    }

    /**
     * A null time falls back to now. Each branch keeps its own Date copy, shows it in the locale's
     * short time pattern and stores hour and minute in the alarm; with no pending target nothing
     * is written, and the reset means a later result without a fresh click is ignored.
     */
    private void onTimePicked(Date time)
    {
        if ( time == null ) time = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);

        if ( pendingPickTarget == PENDING_SET_START_DATE )
        {
            startDate = new Date(time.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat(DateUtils2.getShortLocaleTimePattern());
            String dateStr = sdf.format(startDate);
            startText.setText(DateUtils2.formatAMPMasSubscript(dateStr));

            reminder.setStartHour(calendar.get(Calendar.HOUR_OF_DAY));
            reminder.setStartMinute(calendar.get(Calendar.MINUTE));
        }
        else
        if ( pendingPickTarget == PENDING_SET_END_DATE )
        {
            endDate = new Date(time.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat(DateUtils2.getShortLocaleTimePattern());
            String dateStr = sdf.format(endDate);
            endText.setText(DateUtils2.formatAMPMasSubscript(dateStr));

            reminder.setEndHour(calendar.get(Calendar.HOUR_OF_DAY));
            reminder.setEndMinute(calendar.get(Calendar.MINUTE));
        }

        // reset
        pendingPickTarget = -1;
    }

    /**
     * The children must be found before the icon, title and day labels are applied to them. The
     * repeat label starts at 1 whatever repeatMin is.
     */
    private void initView()
    {
        inflate(getContext(), R.layout.mycouch_reminder_item, this);

        findViews();

        updateIcon();

        if ( title != null ) reminderText.setText(title);

        setDayLabels();

        repeatText.setText(Html.fromHtml(context.getString(R.string.mycoach_reminder_repeat_duration, "1")));

    }

    private void findViews()
    {
        icon = (ImageView) findViewById(R.id.iv_icon);
        reminderText = (TextView) findViewById(R.id.tv_reminder);
        repeatText = (TextView) findViewById(R.id.tv_repeat_each_duration);
        mondayBox = (CheckedTextView) findViewById(R.id.ck_mon);
        tuesdayBox = (CheckedTextView) findViewById(R.id.ck_tue);
        wednesdayBox = (CheckedTextView) findViewById(R.id.ck_wed);
        thursdayBox = (CheckedTextView) findViewById(R.id.ck_thu);
        fridayBox = (CheckedTextView) findViewById(R.id.ck_fri);
        saturdayBox = (CheckedTextView) findViewById(R.id.ck_sat);
        sundayBox = (CheckedTextView) findViewById(R.id.ck_sun);
        startText = (TextView) findViewById(R.id.tv_start);
        endText = (TextView) findViewById(R.id.tv_end);
    }

    private void setDayLabels()
    {
        // Moving the calendar to the first day of a Monday-first week and adding one day at a time
        // yields the locale's short weekday names in Monday-to-Sunday order, whatever today is.
        final SimpleDateFormat sdf = new SimpleDateFormat("EEE");
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        mondayBox.setText(sdf.format(c.getTime()));
        c.add(Calendar.DAY_OF_WEEK, 1);
        tuesdayBox.setText(sdf.format(c.getTime()));
        c.add(Calendar.DAY_OF_WEEK, 1);
        wednesdayBox.setText(sdf.format(c.getTime()));
        c.add(Calendar.DAY_OF_WEEK, 1);
        thursdayBox.setText(sdf.format(c.getTime()));
        c.add(Calendar.DAY_OF_WEEK, 1);
        fridayBox.setText(sdf.format(c.getTime()));
        c.add(Calendar.DAY_OF_WEEK, 1);
        saturdayBox.setText(sdf.format(c.getTime()));
        c.add(Calendar.DAY_OF_WEEK, 1);
        sundayBox.setText(sdf.format(c.getTime()));
    }

    /**
     * The alarm counts as enabled overall when at least one box is checked; the click listener
     * calls this after toggling, so it sees the new states.
     */
    private void updateGeneralEnable()
    {
        reminder.setGeneralEnable(mondayBox.isChecked() || tuesdayBox.isChecked() || wednesdayBox.isChecked() || thursdayBox.isChecked() || fridayBox.isChecked() || saturdayBox.isChecked() || sundayBox.isChecked());
    }

    private void updateIcon()
    {
        if ( iconType != null )
        {
            switch (iconType.intValue())
            {
                case IC_SPORT: icon.setImageResource(R.drawable.ic_reminder_sport); break;
                case IC_DRINKING: icon.setImageResource(R.drawable.ic_reminder_drink); break;
                case IC_SEDENTARY: icon.setImageResource(R.drawable.ic_reminder_sedentary); break;
            }
        }
    }

    /**
     * Called on every setReminder; setOnClickListener replaces the previous listeners, so repeated
     * binding does not stack handlers.
     */
    private void setupListeners()
    {
        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Example: Monday unchecked is clicked, so setMondayEnable(true) runs, the box
                // toggles to checked, the event is posted and general enable becomes true.
                int day = 0;
                switch ( view.getId() )
                {
                    case R.id.ck_mon: reminder.setMondayEnable(isViewUnchecked(view)); day = Calendar.MONDAY; break;
                    case R.id.ck_tue: reminder.setTuesDayEnable(isViewUnchecked(view)); day = Calendar.TUESDAY; break;
                    case R.id.ck_wed: reminder.setWednesdayEnable(isViewUnchecked(view)); day = Calendar.WEDNESDAY; break;
                    case R.id.ck_thu: reminder.setThursdayEnable(isViewUnchecked(view)); day = Calendar.THURSDAY; break;
                    case R.id.ck_fri: reminder.setFridayEnable(isViewUnchecked(view)); day = Calendar.FRIDAY; break;
                    case R.id.ck_sat: reminder.setSaturdayEnable(isViewUnchecked(view)); day = Calendar.SATURDAY; break;
                    case R.id.ck_sun: reminder.setSundayEnable(isViewUnchecked(view)); day = Calendar.SUNDAY; break;
                }
                CheckedTextView v = (CheckedTextView) view;
                v.toggle();

                BusProvider.getBus().post(new EventV2HRSomethingChanged());

                if (day != 0) {
                    v.isChecked();
                }
                updateGeneralEnable();
            }
        };

        mondayBox.setOnClickListener(listener);
        tuesdayBox.setOnClickListener(listener);
        wednesdayBox.setOnClickListener(listener);
        thursdayBox.setOnClickListener(listener);
        fridayBox.setOnClickListener(listener);
        saturdayBox.setOnClickListener(listener);
        sundayBox.setOnClickListener(listener);

        // Each time label records which end it edits before opening the shared picker;
        // onTimePicked reads and clears that record.
        startText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingPickTarget = PENDING_SET_START_DATE;
                showTimePicker();
            }
        });

        endText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingPickTarget = PENDING_SET_END_DATE;
                showTimePicker();
            }
        });

        repeatText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRepeatPicker();
            }
        });

        // Rebinds the current alarm, which redraws every field from its stored values and rewires
        // the listeners.
        findViewById(R.id.lay_title).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setReminder(getReminder());
            }
        });
    }

    /**
     * The context must be a BaseActivity for the cast to succeed. Only the time part is used and
     * recurrence is hidden; the result arrives through pickerListener.
     */
    private void showTimePicker()
    {
        DateTimePickerFragment pickerFragment = new DateTimePickerFragment();
        pickerFragment.useTimePicker();
        pickerFragment.hideRecurrence();
        pickerFragment.setThemeColor(R.color.coach);
        pickerFragment.setCallback(pickerListener);
        pickerFragment.show(((BaseActivity) context).getFragmentManager(), "SUBLIME_PICKER");
    }

    /**
     * The picker spans repeatMin to repeatMax and opens on the alarm's period, or on repeatMin
     * while no alarm is bound; only the single-value callback acts.
     */
    private void showRepeatPicker()
    {
        ThemedPickerDialog.Builder pickerBuilder = new ThemedPickerDialog.Builder(context, Module.COACH);
        pickerBuilder.setFirstPickerDecimalRange(DecimalUtils.roundToOneDecimal(repeatMin), DecimalUtils.roundToOneDecimal(repeatMax), false);
        pickerBuilder.setFirstPickerValueDecimal(DecimalUtils.roundToOneDecimal(reminder != DUMMY ? reminder.getRepeatPeriod() : repeatMin), false);
        pickerBuilder.setTitleResId(R.string.mycoach_reminder_repeat);
        ThemedPickerDialog picker = pickerBuilder.build();
        picker.setListener(new ThemedPickerDialog.OnValuePickedListener() {
            @Override
            public void onValuesPicked(double[] values, String units) {

            }

            @Override
            public void onValuePicked(double value, String unit) {
                BusProvider.getBus().post(new EventV2HRSomethingChanged());
                // The picked double is truncated, so 2.9 would store 2 minutes.
                reminder.setRepeatPeriod((int) value);
                repeatText.setText(Html.fromHtml(context.getString(R.string.mycoach_reminder_repeat_duration, (int) value)));
            }
        });
        picker.show((BaseActivity) context);
    }


//region PUBLIC API

    public boolean hasAnyDayEnabled()
    {
        // Reads the alarm's day flags, not the boxes; with no alarm bound it reports the shared
        // DUMMY's flags.
        return reminder.isMondayEnable() || reminder.isTuesDayEnable() || reminder.isWednesdayEnable() || reminder.isThursdayEnable() || reminder.isFridayEnable() || reminder.isSaturdayEnable() || reminder.isSundayEnable();
    }

    public boolean hasReminder()
    {
        return reminder != DUMMY;
    }

    /**
     * Window length is the end minus start in whole minutes; returns true when the repeat period
     * is shorter. Example: 09:00 to 10:30 gives 90, so a period of 30 is true and 120 is false. An
     * end before the start gives a negative window and false for any non-negative period.
     */
    public boolean isRepeatLongerThanRange()
    {
        long start = startDate.getTime();
        int endRangeMin = (int) ((endDate.getTime() - start)/(60*1000));
        return reminder.getRepeatPeriod() < endRangeMin;
    }

    /**
     * Strict comparison, so equal start and end times return false.
     */
    public boolean isStartBeforeEnd()
    {
        return startDate.before(endDate);
    }

    /**
     * Returns the live object that the UI edits, so the caller sees later changes.
     */
    public PedometerAlarm getReminder()
    {
        return reminder;
    }

    /**
     * Updates the icon and replaces the title with the built-in string for that type; other values
     * change neither.
     */
    public void setIconAndTitle(int iconType)
    {
        this.iconType = iconType;
        updateIcon();
        switch ( iconType )
        {
            case IC_SPORT: reminderText.setText(R.string.mycoach_reminder_sport); break;
            case IC_DRINKING: reminderText.setText(R.string.mycoach_reminder_drink); break;
            case IC_SEDENTARY: reminderText.setText(R.string.mycoach_reminder_sedentary); break;
        }
    }

    /**
     * A null alarm is logged and ignored, leaving visibility and the previous binding unchanged.
     */
    public void setReminder(PedometerAlarm alarm)
    {
        if ( alarm != null )
        {
            reminder = alarm;
            setVisibility(View.VISIBLE);
        }
        else
        {
            Logs.e(TAG, "setReminder() invalid reminder " + alarm);
            return;
        }

        updateIcon();

        Date date = new Date(System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        c.set(Calendar.HOUR_OF_DAY, reminder.getStartHour());
        c.set(Calendar.MINUTE, reminder.getStartMinute() );
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Dates are rebuilt on today's date from the stored hour and minute.
        startDate = c.getTime();

        // Reusing the calendar keeps today's date and the cleared seconds; an end hour before the
        // start hour gives an endDate earlier than startDate, not one on the next day.
        c.set(Calendar.HOUR_OF_DAY, reminder.getEndHour() );
        c.set(Calendar.MINUTE, reminder.getEndMinute() );
        endDate = c.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat(DateUtils2.getShortLocaleTimePattern());
        String dateStr = sdf.format(startDate);
        startText.setText(DateUtils2.formatAMPMasSubscript(dateStr));

        sdf = new SimpleDateFormat(DateUtils2.getShortLocaleTimePattern());
        dateStr = sdf.format(endDate);
        endText.setText(DateUtils2.formatAMPMasSubscript(dateStr));
        repeatText.setText(Html.fromHtml(context.getString(R.string.mycoach_reminder_repeat_duration, reminder.getRepeatPeriod())));

        // setChecked does not fire the click listener, so loading the boxes neither changes the
        // alarm nor posts events.
        mondayBox.setChecked(reminder.isMondayEnable());
        tuesdayBox.setChecked(reminder.isTuesDayEnable());
        wednesdayBox.setChecked(reminder.isWednesdayEnable());
        thursdayBox.setChecked(reminder.isThursdayEnable());
        fridayBox.setChecked(reminder.isFridayEnable());
        saturdayBox.setChecked(reminder.isSaturdayEnable());
        sundayBox.setChecked(reminder.isSundayEnable());

        // Listeners are attached last, once every field reflects the bound alarm.
        setupListeners();
    }

    /**
     * One placeholder shared by all instances, used to mean that no alarm is bound.
     */
    public static final PedometerAlarm DUMMY = new PedometerAlarm();

    /**
     * <p>Affects the repeat picker</p>
     *
     * @param min minutes
     * @param max minutes
     */
    public void setRepeatRange(int min, int max)
    {
        // Passing -1 keeps the current bound; for example setRepeatRange(-1, 60) keeps the minimum
        // at 1 and lowers the maximum to 60 for the next picker.
        if ( min != -1 ) this.repeatMin = min;
        if ( max != -1 ) this.repeatMax = max;
    }

//endregion

}

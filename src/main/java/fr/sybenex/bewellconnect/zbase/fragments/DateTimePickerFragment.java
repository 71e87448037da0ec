package fr.sybenex.bewellconnect.zbase.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker dialog of the modules. It shows a date picker, a time picker or both,
 * within the allowed dates, and hands the choice to its listener. A date and time later than now,
 * while future dates are not allowed, is refused: the listener is asked to reopen the picker.
 */
public class DateTimePickerFragment extends DialogFragment {

    private static final int MODE_DATE_TIME = 0;
    private static final int MODE_DATE = 1;
    private static final int MODE_TIME = 2;

    private DateTimePickerListener listener;
    private int mode = MODE_DATE_TIME;
    private int colorRes;
    private String title;
    private int titleColorRes;
    private final Calendar selected = Calendar.getInstance();
    private Date minDate;
    private Date maxDate;
    private int yearRange;
    private boolean futureMode;
    private boolean recurrence = true;
    private int requestCode;

    private DatePicker datePicker;
    private TimePicker timePicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(getActivity());
        datePicker.init(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH), null);
        applyDateLimits();
        timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getActivity()));
        timePicker.setCurrentHour(selected.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(selected.get(Calendar.MINUTE));
        datePicker.setVisibility(mode == MODE_TIME ? View.GONE : View.VISIBLE);
        timePicker.setVisibility(mode == MODE_DATE ? View.GONE : View.VISIBLE);
        content.addView(datePicker);
        content.addView(timePicker);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(content);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPicked();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancelled();
                        }
                    }
                });
        if (title != null) {
            SpannableString coloured = new SpannableString(title);
            if (titleColorRes != 0) {
                coloured.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), titleColorRes)), 0,
                        title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.setTitle(coloured);
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (colorRes != 0) {
                    int color = ContextCompat.getColor(getActivity(), colorRes);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                }
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * The earliest and latest selectable days: the range set, else the year range counted from
     * today (forward when future dates are allowed, back otherwise); no day after today unless
     * future dates are allowed.
     */
    private void applyDateLimits() {
        Calendar now = Calendar.getInstance();
        Date min = minDate;
        Date max = maxDate;
        if (yearRange > 0) {
            Calendar bound = Calendar.getInstance();
            if (futureMode) {
                bound.setTime(min != null ? min : now.getTime());
                bound.add(Calendar.YEAR, yearRange);
                max = max != null ? max : bound.getTime();
            } else {
                bound.add(Calendar.YEAR, -yearRange);
                min = min != null ? min : bound.getTime();
            }
        }
        if (!futureMode && (max == null || max.after(now.getTime()))) {
            max = now.getTime();
        }
        if (min != null) {
            datePicker.setMinDate(min.getTime());
        }
        if (max != null) {
            datePicker.setMaxDate(max.getTime());
        }
    }

    private void onPicked() {
        if (mode != MODE_TIME) {
            selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        if (mode != MODE_DATE) {
            selected.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            selected.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        }
        if (listener == null) {
            return;
        }
        if (mode == MODE_DATE_TIME && !futureMode && selected.after(Calendar.getInstance())) {
            listener.onReopen();
            return;
        }
        listener.onDateTimeSet(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH),
                selected.get(Calendar.DAY_OF_MONTH), selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE),
                recurrence ? SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT : null, null);
    }

    public void setListener(DateTimePickerListener listener) {
        this.listener = listener;
    }

    public void setCallback(DateTimePickerListener listener) {
        setListener(listener);
    }

    public void setDateTimeListener(DateTimePickerListener listener) {
        setListener(listener);
    }

    /**
     * The colour resource of the dialog's buttons.
     */
    public void setThemeColor(int colorRes) {
        this.colorRes = colorRes;
    }

    public void setAccentColor(int colorRes) {
        setThemeColor(colorRes);
    }

    public void setColor(int colorRes) {
        setThemeColor(colorRes);
    }

    public void setColorRes(int colorRes) {
        setThemeColor(colorRes);
    }

    public void setModuleColor(int colorRes) {
        setThemeColor(colorRes);
    }

    public void setTitle(String title, int colorRes) {
        this.title = title;
        this.titleColorRes = colorRes;
    }

    /**
     * Both pickers: a date and its time.
     */
    public void useDateTimeMode() {
        mode = MODE_DATE_TIME;
    }

    public void setDateTimeMode() {
        useDateTimeMode();
    }

    public void enableDateAndTime() {
        useDateTimeMode();
    }

    public void enableTimeSelection() {
        useDateTimeMode();
    }

    /**
     * The date picker alone; the time given to the listener is the current one.
     */
    public void setDateMode() {
        mode = MODE_DATE;
    }

    public void enableDateOnly() {
        setDateMode();
    }

    /**
     * The time picker alone, on today's date.
     */
    public void useTimePicker() {
        mode = MODE_TIME;
    }

    public void enableTimePicker() {
        useTimePicker();
    }

    public void applyTimeOptions() {
        useTimePicker();
    }

    public void applyPickerMode() {
        useTimePicker();
    }

    /**
     * The listener then gets the recurrence option of the choice (it does not repeat).
     */
    public void enableRecurrence() {
        recurrence = true;
    }

    /**
     * The listener then gets no recurrence option.
     */
    public void hideRecurrence() {
        recurrence = false;
    }

    public void disableRecurrencePicker() {
        hideRecurrence();
    }

    /**
     * The default options, which show no recurrence; mode and dates stay as set.
     */
    public void applyDefaultOptions() {
        hideRecurrence();
    }

    public void applyDisplayOptions() {
        applyDefaultOptions();
    }

    public void initPickerOptions() {
        applyDefaultOptions();
    }

    public void setupDefaults() {
        applyDefaultOptions();
    }

    public void setDefaults() {
        applyDefaultOptions();
    }

    /**
     * The date and time the pickers open on.
     */
    public void setSelectedDate(Calendar calendar) {
        selected.setTimeInMillis(calendar.getTimeInMillis());
    }

    public void setCalendar(Calendar calendar) {
        setSelectedDate(calendar);
    }

    /**
     * The selectable days; a range that ends after today, or has no end, allows future dates.
     */
    public void setDateRange(Date min, Date max) {
        this.minDate = min;
        this.maxDate = max;
        this.futureMode = max == null || max.after(new Date());
    }

    /**
     * The latest selectable day of the range set, or null when it has no end.
     */
    public Date getDateRangeValidator() {
        return maxDate;
    }

    public void setFutureMode(boolean futureMode) {
        this.futureMode = futureMode;
    }

    /**
     * The number of years the selectable days span.
     */
    public void setYearRange(int years) {
        this.yearRange = years;
    }

    public void startFromToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        minDate = today.getTime();
    }

    /**
     * Tells this picker apart from the owner's other pickers.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * What the picker tells its owner. Each event has several names; a listener overrides the one
     * it uses, and each name hands on to the next. Months count from 0, as in Calendar.
     */
    public abstract static class DateTimePickerListener {

        public void onDateTimeSet(int year, int month, int day, int hour, int minute,
                                  SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
            onDateTimeRecurrenceSet(year, month, day, hour, minute, recurrenceOption, recurrenceRule);
        }

        public void onDateTimeRecurrenceSet(int year, int month, int day, int hour, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
        }

        /**
         * The user left the picker without a choice.
         */
        public void onCancelled() {
            onCancel();
        }

        public void onCancel() {
            onNoneSelected();
        }

        public void onNoneSelected() {
        }

        /**
         * The choice was refused: the owner shows the picker again.
         */
        public void onReopen() {
            onReopenRequested();
        }

        public void onReopenRequested() {
            onRestartRequested();
        }

        public void onRestartRequested() {
            onDatePickerRequested();
        }

        public void onDatePickerRequested() {
            onDateTimeRequested();
        }

        public void onDateTimeRequested() {
            onPickerRequested();
        }

        public void onPickerRequested() {
            onRequestPicker();
        }

        public void onRequestPicker() {
        }

        /**
         * The picker closed, after a choice or not.
         */
        public void onDismiss() {
            onDismissed();
        }

        public void onDismissed() {
        }
    }
}

/*
 * Two-field date range picker. Tapping "from" or "to" opens a date-only picker dialog. A picked
 * day at midnight goes through a validator and, if accepted, is stored, shown and reported to the
 * listener. The layout is inflated lazily on first attach, and dates set earlier are kept in
 * fields and shown then. The default validator rejects future dates and "to" before "from", and
 * adds a limit of one year between the two.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.ClickThrottle;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.fragments.DateTimePickerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePeriodView extends LinearLayout {

    /**
     * The average Gregorian year in ms: 365.2425 days × 86,400,000.
     */
    private static final long ONE_YEAR_MS = 31556952000L;
    private static final int ERR_TO_BEFORE_FROM = 1;
    private static final int ERR_DATE_IN_FUTURE = 2;
    private final SimpleDateFormat dateFormat =
            new SimpleDateFormat(DateUtils2.getDateFormatOficial(), Locale.getDefault());
    private Date fromDate = null;
    private Date toDate = null;
    private TextView fromView;
    private TextView toView;
    private boolean selectingFrom = false;
    private int moduleColor = R.color.sublime_bar_color;
    private OnDatePeriodChangedListener listener;
    private boolean lazyValidation;
    private Date rangeMin;
    /**
     * Each check is skipped when its date is null. The first failure shows a toast and returns
     * false. The order is: future "from", future "to", then "to" before "from".
     */
    private final DateComparison defaultValidator = new DateComparison() {
        @Override public boolean isBefore(Date fromDate, Date toDate) {
            Date now = new Date();
            if (fromDate != null && fromDate.after(now)) {
                showValidationError(ERR_DATE_IN_FUTURE);
                return false;
            }

            if (toDate != null && toDate.after(now)) {
                showValidationError(ERR_DATE_IN_FUTURE);
                return false;
            }

            if (toDate != null && fromDate != null && toDate.before(fromDate)) {
                showValidationError(ERR_TO_BEFORE_FROM);
                return false;
            }

            return true;
        }
    };
    /**
     * Runs the default checks first, then rejects spans over ONE_YEAR_MS in either direction with
     * its own toast.
     */
    private DateComparison validator = new DateComparison() {
        @Override public boolean isBefore(Date fromDate, Date toDate) {

            boolean fromBefore = defaultValidator.isBefore(fromDate, toDate);
            if (!fromBefore) return false;

            long diff = 0;
            if (toDate != null && fromDate != null) {
                diff = Math.abs(fromDate.getTime() - toDate.getTime());
                if (diff > ONE_YEAR_MS) {
                    Toast.makeText(getContext(), R.string.share_one_year, Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            return true;
        }
    };

    public DatePeriodView(Context context) {
        super(context);
    }

    public DatePeriodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePeriodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void showValidationError(int error) {
        // An unknown error code falls back to the generic error string.
        int errorMessage = R.string.error;

        switch (error) {
            case ERR_TO_BEFORE_FROM:
                errorMessage = R.string.error_share_to_before_from;
                break;
            case ERR_DATE_IN_FUTURE:
                errorMessage = R.string.general_error_future_date;
                break;
        }

        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    private void showDatePicker(Date selectedDate) {
        final DateTimePickerFragment fragment = new DateTimePickerFragment();
        if (rangeMin != null) {
            // Dates are limited to rangeMin through the current moment; without rangeMin there is
            // no limit.
            fragment.setDateRange(rangeMin, new Date()); // Limit the selectable dates
        }
        fragment.enableDateOnly();
        fragment.applyDefaultOptions();
        fragment.setModuleColor(moduleColor);

        fragment.setListener(new DateTimePickerFragment.DateTimePickerListener() {
            @Override public void onDateTimeSet(int year, int month, int dayOfMonth, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                onDateSelected(cal.getTime());
            }

            @Override public void onCancel() {
                if (selectingFrom) {
                    // selectedDate is the value held when the picker opened, so cancelling puts
                    // the field back without touching the text or the listener.
                    fromDate = selectedDate;
                } else {
                    toDate = selectedDate;
                }
            }

            @Override public void onReopen() {
                // Reopening uses the original value again, not a date picked in between.
                showDatePicker(selectedDate);
            }
        });

        // The view's context must be an Activity, or this cast fails.
        fragment.show(((Activity) getContext()).getFragmentManager(), "SUBLIME_PICKER");
    }

    private void setFromDateText(Date selectedDate) {
        // toView is tested because both text views are found together in findViews. Before
        // inflation, only the field is kept, and onAttachedToWindow shows it later.
        if (toView == null) {
            // This is good when the view is still not inflated.
            this.fromDate = selectedDate;
            return;
        }

        fromView.setText(selectedDate != null ? new SimpleDateFormat(DateUtils2.getShortLocaleDatePattern())
                .format(selectedDate) : getContext().getString(R.string.add_date));
        this.fromDate = selectedDate;
    }

    private void setToDateText(Date selectedDate) {
        if (toView == null) {
            // This is good when the view is still not inflated.
            this.toDate = selectedDate;
            return;
        }

        toView.setText(selectedDate != null ? new SimpleDateFormat(DateUtils2.getShortLocaleDatePattern())
                .format(selectedDate) : getContext().getString(R.string.add_date));

        this.toDate = selectedDate;
    }

    private void onDateSelected(Date selectedDate) {

        // A rejected pick leaves both the field and the text unchanged and does not notify the
        // listener. With lazy validation, every pick is accepted and callers can check
        // isRangeValid later.
        if (!lazyValidation) {
            if (selectingFrom) {
                if (!validator.isBefore(selectedDate, toDate)) {
                    return;
                }
            } else {
                if (!validator.isBefore(fromDate, selectedDate)) {
                    return;
                }
            }
        }

        if (selectingFrom) {
            setFromDateText(selectedDate);
        } else {
            setToDateText(selectedDate);
        }

        if (listener != null) {
            // Receives both dates after the update, plus which end changed.
            listener.onDatePeriodChanged(fromDate, toDate, selectingFrom);
        }
    }

    public boolean isRangeValid() {
        // May show the same toasts as an interactive pick when the range fails.
        return validator.isBefore(fromDate, toDate);
    }

    protected void findViews() {
        fromView = (TextView) findViewById(R.id.txt_from);
        toView = (TextView) findViewById(R.id.txt_to);
    }

    protected void setClickListeners() {
        fromView.setOnClickListener(new OnClickListener() {
            private ClickThrottle clickThrottle = new ClickThrottle();

            @Override public void onClick(View v) {
                if (!clickThrottle.tryAcquire()) {
                    return;
                }

                // selectingFrom is set after the dialog is shown; the picker's callbacks read it
                // only when the user acts, so they see the right side.
                showDatePicker(fromDate);
                selectingFrom = true;
            }
        });

        toView.setOnClickListener(new OnClickListener() {
            private ClickThrottle clickThrottle = new ClickThrottle();

            @Override public void onClick(View v) {
                if (!clickThrottle.tryAcquire()) {
                    return;
                }

                showDatePicker(toDate);
                selectingFrom = false;
            }
        });
    }

    public DateComparison getDefaultDateValidator() {
        return defaultValidator;
    }

    public Date getFromDate() {
        return fromDate;
    }

    protected int getLayoutId() {
        return R.layout.date_period_view;
    }

    public Date getToDate() {
        return toDate;
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Inflation and listener setup run only on the first attach; later attaches just refresh
        // both texts from the fields.
        if (toView == null) {
            inflate(getContext(), getLayoutId(), this);
            findViews();
            setClickListeners();
        }

        setFromDateText(fromDate);
        setToDateText(toDate);
    }

    public void setDateFormat(SimpleDateFormat sdf) {
    }

    public void setDateValidator(DateComparison validator) {
        // A null validator is rejected because onDateSelected and isRangeValid call it without a
        // null check.
        if (validator == null) {
            throw new IllegalArgumentException("Impossible to set null validator");
        }
        this.validator = validator;
    }

    public void setFromToDates(Date from, Date to) {
        // Sets both dates directly, without validation or a listener call.
        setToDateText(to);
        setFromDateText(from);
    }

    public void setModuleColor(int moduleColor) {
        this.moduleColor = moduleColor;
    }

    public void setOnDatePeriodChanged(OnDatePeriodChangedListener listener) {
        this.listener = listener;
    }

    public void setRangeMin(Date rangeMin) {
        // Stored after passing through DateUtils2.getStartOfCurrentDay, then used as the picker's
        // lower bound.
        this.rangeMin = DateUtils2.getStartOfCurrentDay(rangeMin);
    }

    public void setUseLasyValidation(boolean lasyValidation) {
        this.lazyValidation = lasyValidation;
    }

    public interface OnDatePeriodChangedListener {
        void onDatePeriodChanged(Date fromDate, Date toDate, boolean isSelectingFrom);
    }
}

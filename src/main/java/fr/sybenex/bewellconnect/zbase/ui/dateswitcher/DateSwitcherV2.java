package fr.sybenex.bewellconnect.zbase.ui.dateswitcher;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.ui.XStateButton;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateSwitcherV2 extends LinearLayout implements Serializable, View.OnClickListener, XStateButton.StateChangedListener, DatePickerDialog.OnDateSetListener {

    private static final int MAX_STATES = 4;

    /**
     * Default state key, used when no `stateKey` attribute is given.
     */
    public static final String STATE_DEFAULT_KEY = "state_def_key";

    private ViewHolder views;

    private Map<DateSwitcherReference, Date> lastVisitedDays;

    private String profileKey;

    private DateIntervalListener dateIntervalListener;

    private int dayReferenceState;

    /**
     * In case we need to put more than 1 {@link DateSwitcherV2} widget on a single page we should have a unique key
     * saved in the local saved memory, otherwise will have some conflict on switching each.
     */
    private String stateKey;

    private Date startDate;

    private Date endDate;

    private LocalDao localDao;

    private Calendar calendar;

    private boolean displayTwoDays;

    private int moduleColor;

    public DateSwitcherV2(Context context) {
        super(context);

        lastVisitedDays = new HashMap<>(MAX_STATES);
        displayTwoDays = false;

        // In the layout editor, setup is skipped, so views and the stored state stay unset.
        if (!isInEditMode()) {
            setup(context, null);
        }
    }

    public DateSwitcherV2(Context context, AttributeSet attrs) {

        super(context, attrs);

        lastVisitedDays = new HashMap<>(MAX_STATES);
        displayTwoDays = false;

        if (!isInEditMode()) {
            setup(context, attrs);
        }
    }

    public DateSwitcherV2(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        lastVisitedDays = new HashMap<>(MAX_STATES);
        displayTwoDays = false;

        if (!isInEditMode()) {
            setup(context, attrs);
        }
    }

    /**
     * Called on creating the object and basically is used to make the object work
     */
    private void setup(Context context, AttributeSet attrs) {

        View.inflate(context, R.layout.date_switcher_widget, this);

        views = new ViewHolder(this);

        if (attrs == null) {
            stateKey = STATE_DEFAULT_KEY;
        } else {

            /**
             * Used to create a custom `stateKey` if it is primented, otherwise it will be
             * attached to the default one
             */
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DateSwitcher, 0, 0);

            /**
             * Parse the `stateKey`
             */
            stateKey = a.getString(R.styleable.DateSwitcher_stateKey);

            // A missing or empty attribute falls back to the shared default key.
            if (TextUtils.isEmpty(stateKey))
                stateKey = STATE_DEFAULT_KEY;

            a.recycle();
        }

        localDao = new LocalDao(getContext());

        profileKey = getCurrentProfileKey();

        // The state must be loaded before applyRange, which reads dayReferenceState and saves it
        // back.
        loadState();

        startDate = getDefaultStartDate();

        calendar = Calendar.getInstance();

        // This must be set before the first applyRange, since the week range starts on
        // getFirstDayOfWeek.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        // The calendar must exist before this call, since applyRange reuses it.
        applyRange(0);

        onStateChanged(dayReferenceState);

        initListeners();
    }

    /**
     * Used to init the operations to be applied to the widget
     */
    private void initListeners() {
        views.getImageButton(R.id.btn_left_arrow).setOnClickListener(this);
        views.getImageButton(R.id.btn_manual).setOnClickListener(this);
        views.getButton(R.id.btn_plus).setOnClickListener(this);
        views.getButton(R.id.btn_minus).setOnClickListener(this);
        views.getTextView(R.id.txt_date).setOnClickListener(this);
    }

    /**
     * This method is used to view the `startDate`, or both dates when `endDate` is given
     */
    private void showDateRange(String pattern, Date startDate, Date endDate) {

        // Names in the pattern are formatted in US English whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);

        if (endDate != null) {
            views.getTextView(R.id.txt_date)
                    .setText(String.format("%s - %s", format.format(startDate), format.format(endDate)));
        } else
            views.getTextView(R.id.txt_date).setText(format.format(startDate));
    }

    /**
     * This function is used to clear minutes, seconds and milliseconds from the
     * passed input calendar.
     */
    private void clearTimeFields(Calendar calendar) {
        for (int field : new int[] {Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
            calendar.clear(field);
        }
    }

    /**
     * Used to apply the range for the dates
     */
    private DateSwitcherReference applyRange(int plusMinus) {

        DateSwitcherReference reference = DateSwitcherReference.fromId(dayReferenceState);

        if (startDate == null) {
            startDate = getDefaultStartDate();
        }

        if (endDate == null) {
            endDate = new Date();
        }

        calendar.setTime(startDate);
        // Minutes and smaller fields are cleared before any reference arithmetic; each case sets
        // the hour itself when needed.
        clearTimeFields(calendar);

        switch (reference) {

            case DAY:

                calendar.add(Calendar.DAY_OF_MONTH, plusMinus);

                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
                clearTimeFields(calendar);

                // startDate and endDate are changed in place with setTime, so a Date obtained from
                // getStartDate or getEndDate changes on later navigation.
                startDate.setTime(calendar.getTime().getTime());

                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                // Seconds and milliseconds are set to their maximum, so the end of a range is
                // hh:59:59.999.
                calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
                calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));

                endDate.setTime(calendar.getTime().getTime());

                // The label shows the previous day and the selected day, using the week format,
                // but endDate still covers only the selected day.
                if (displayTwoDays) {

                    calendar.setTime(startDate);

                    calendar.add(Calendar.DAY_OF_MONTH, -1);

                    Date yesterday = calendar.getTime();

                    showDateRange(DateSwitcherReference.WEEK.getDateLabelFormat(), yesterday, startDate);
                } else {

                    showDateRange(reference.getDateLabelFormat(), startDate, null);
                }
                break;

            case MONTH:

                calendar.add(Calendar.MONTH, plusMinus);

                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));

                clearTimeFields(calendar);

                startDate.setTime(calendar.getTime().getTime());

                // getActualMaximum gives the real last day, from 28 to 31 depending on month and
                // year.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
                calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));

                endDate.setTime(calendar.getTime().getTime());

                showDateRange(reference.getDateLabelFormat(), startDate, null);
                break;

            case WEEK:

                // With the first day of the week set to Monday, this moves to the Monday of the
                // same week: a Wednesday gives that week's Monday at midnight, the hour of startDate,
                // and the end becomes next Monday minus one day, so Sunday at 23:59:59.999.
                calendar.add(Calendar.WEEK_OF_MONTH, plusMinus);

                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

                clearTimeFields(calendar);
                startDate.setTime(calendar.getTime().getTime());

                calendar.add(Calendar.WEEK_OF_MONTH, +1);
                calendar.add(Calendar.DAY_OF_MONTH, -1);

                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
                calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));

                endDate.setTime(calendar.getTime().getTime());

                showDateRange(reference.getDateLabelFormat(), startDate, endDate);
                break;

            case YEAR:

                calendar.add(Calendar.YEAR, plusMinus);

                calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMinimum(Calendar.DAY_OF_YEAR));

                clearTimeFields(calendar);
                startDate.setTime(calendar.getTime().getTime());

                // This is day 365, or 366 in a leap year.
                calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));

                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
                calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));

                endDate.setTime(calendar.getTime().getTime());

                showDateRange(reference.getDateLabelFormat(), startDate, null);
                break;
        }

        // A copy is stored because startDate is changed in place on every later navigation.
        lastVisitedDays.put(reference, new Date(startDate.getTime()));
        saveState();

        return reference;
    }

    /**
     * Used to load the last state of the day/week/month/year and view it based on the provided
     * `stateKey`, in case if `stateKey` is not provided, will use the default state
     */
    private void loadState() {
        // The key combines profile and widget key, so each profile and each widget has its own
        // stored view; DAY is used when nothing is stored.
        dayReferenceState = localDao.load(profileKey + stateKey, Integer.valueOf(DateSwitcherReference.DAY.id)).intValue();
    }

    /**
     * Used to ensure we have synced the correct startDate between `month` and `year`
     */
    private void syncStartDate() {
        if (lastVisitedDays.containsKey(DateSwitcherReference.MONTH) &&
                lastVisitedDays.containsKey(DateSwitcherReference.YEAR)) {

            final Date dtMonth = lastVisitedDays.get(DateSwitcherReference.MONTH);
            final Date dtYear = lastVisitedDays.get(DateSwitcherReference.YEAR);

            final Calendar calMonth = Calendar.getInstance();
            calMonth.setTime(dtMonth);

            final Calendar calYear = Calendar.getInstance();
            calYear.setTime(dtYear);

            if (calMonth.get(Calendar.YEAR) == calYear.get(Calendar.YEAR)) {
                // startDate now refers to the Date stored in the map; applyRange then changes it
                // in place and replaces the map entry with a fresh copy.
                startDate = dtMonth;
            }
        }
    }

    /**
     * Used to save the current state of display day/week/month/year view
     */
    private void saveState() {
        localDao.save(profileKey + stateKey, Integer.valueOf(dayReferenceState), LocalDao.StorageType.Sp);
    }

    /**
     * Used to get the current day based on the `startDate` attached to the view
     */
    private int getCurrentDay() {
        // These getters reset the shared calendar; applyRange always sets it again from startDate
        // first.
        calendar.setTime(startDate);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Used to get the current month of the `startDate`.
     */
    private int getCurrentMonth() {
        calendar.setTime(startDate);
        return calendar.get(Calendar.MONTH);
    }

    /**
     * Used to get the current profile key to store data on common data persistent storage , e. SharedPreferences
     */
    private String getCurrentProfileKey() {
        return Dao.profile().getCurrentProfile().getId();
    }

    /**
     * Used to get the current year of the `startDate`.
     */
    private int getCurrentYear() {
        calendar.setTime(startDate);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * On the application first run the `startDate` will not be presented, the user will see today
     * date presented, that why we set the default value for the `startDate` to the today's date.
     */
    private Date getDefaultStartDate() {

        final Calendar calendar = Calendar.getInstance();
        clearTimeFields(calendar);

        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));

        return calendar.getTime();
    }

    public void reload() {
        loadState();
        // The range is re-based on the current date before the stored state is applied.
        startDate = getDefaultStartDate();
        onStateChanged(dayReferenceState);
        applyRange(0);
    }

    @Override
    public void onStateChanged(int state) {

        // This must be computed before dayReferenceState is overwritten, because it compares the
        // previous state with the new one.
        boolean syncWithYear = dayReferenceState == DateSwitcherReference.YEAR.id &&
                state == DateSwitcherReference.MONTH.id;

        dayReferenceState = state;

        if (startDate == null || endDate == null)
            loadState();

        if (syncWithYear) {
            // When going from year to month, this restores the last visited month if it lies in
            // the same year, instead of the first month that the year range left in startDate.
            syncStartDate();
        }

        DateSwitcherReference reference = applyRange(0);

        views.getTextView(R.id.txt_date_references_lbl).setText(reference.label);

        if (dateIntervalListener != null) {
            dateIntervalListener.onIntervalChanged(reference, startDate, endDate);
        }
    }

    public DateSwitcherReference getDateSwitcheReference() {
        return DateSwitcherReference.fromId(dayReferenceState);
    }

    /**
     * Use it to get the `endDate` of the current widget.
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * Use it to get the `startDate` of the current widget.
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Used to get teh state key of the current instance of the `DateSwitcherV2`
     */
    public String getStateKey() {
        return stateKey;
    }

    @Override
    public void onClick(View v) {

        boolean invoke = false;

        int state;

        switch (v.getId()) {

            case R.id.txt_date:

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), this, getCurrentYear(), getCurrentMonth(), getCurrentDay());

                // This depends on the platform date picker layout having a LinearLayout as its
                // first child.
                LinearLayout ll = (LinearLayout) datePickerDialog.getDatePicker().getChildAt(0);

                // moduleColor stays 0 until setModuleColor is called.
                ll.getChildAt(0).setBackgroundColor(moduleColor);

                datePickerDialog.show();
                break;

            case R.id.btn_left_arrow:

                // This moves back one unit of the current reference; btn_manual moves forward one.
                applyRange(-1);

                invoke = true;
                break;

            case R.id.btn_manual:

                applyRange(+1);

                invoke = true;
                break;

            case R.id.btn_plus:

                // Plus stops at the last state and never wraps to the first.
                if (dayReferenceState == MAX_STATES - 1) {
                    return;
                }

                state = dayReferenceState + 1;

                state = state % MAX_STATES;

                onStateChanged(state);

                break;

            case R.id.btn_minus:

                // Minus stops at state 0 and never wraps to the last.
                if (dayReferenceState == 0) {
                    return;
                }

                state = dayReferenceState - 1;

                if (state >= 0) {

                    state = state % MAX_STATES;

                    onStateChanged(state);
                } else {

                    state += MAX_STATES;

                    onStateChanged(state);
                }
                break;
        }

        // State buttons notify through onStateChanged, so only the arrow buttons notify here.
        if (invoke) {
            if (dateIntervalListener != null) {
                dateIntervalListener.onIntervalChanged(DateSwitcherReference.fromId(dayReferenceState), startDate, endDate);
            }
        }
    }

    /**
     * The current implementation will display / save only the day/month/year no other values
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month is zero-based, as DatePicker gives it; hour and other fields keep their
        // earlier values until applyRange normalises the range.
        calendar.set(year, month, day);
        startDate.setTime(calendar.getTime().getTime());
        applyRange(0);
        if (dateIntervalListener != null) {
            dateIntervalListener.onIntervalChanged(DateSwitcherReference.fromId(dayReferenceState), startDate, endDate);
        }
        saveState();
    }

    public void setDisplayTwoDays(boolean displayTwoDays) {
        this.displayTwoDays = displayTwoDays;
        applyRange(0);
    }

    public void setModuleColor(int color) {
        // 0 selects the default bar colour; any other value is taken as a colour resource id, not
        // a colour value.
        if (color == 0) {
            moduleColor = ContextCompat.getColor(getContext(), R.color.sublime_bar_color);
        } else {
            moduleColor = ContextCompat.getColor(getContext(), color);
        }
    }

    /**
     * Used to setup the listener when the current object `DateSwitcherV2` will notify the parent about
     * any changes on the selected intervals.
     */
    public void setOnDateIntervalChangedListener(DateIntervalListener dateIntervalListener) {
        this.dateIntervalListener = dateIntervalListener;
    }

    /**
     * Used to set a state key
     */
    public void setStateKey(String stateKey) {
        this.stateKey = stateKey;
        // The stored state is read again under the new key.
        reload();
    }

    /**
     * Use this when need from your interface to be notified about any clicks on the states e. `Day` or
     * on the forward or backward navigation.
     */
    public interface DateIntervalListener {

        /**
         * Used to get the changed date interval on clicking on any button on this widget.
         */
        void onIntervalChanged(DateSwitcherReference reference, Date startDate, Date endDate);
    }
}

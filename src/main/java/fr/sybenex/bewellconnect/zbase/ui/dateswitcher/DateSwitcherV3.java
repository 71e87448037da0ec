/*
 * A compound date-range selector: a tab strip picks a granularity (day, week, month or year),
 * previous and next arrows step the range by one unit, and tapping the date label opens a date
 * picker. Every path ends in updateRange. It turns the current anchor into a start and an end
 * instant and redraws the label. It then persists start, end and the selected state to LocalDao
 * under configurable keys, so a later instance resumes where this one stopped. A separate previous
 * date, also persisted, anchors the week and month views at step 0 and moves in step with the
 * arrows. The listener is told of the new interval after tab changes, arrow clicks and picker
 * choices.
 */
package fr.sybenex.bewellconnect.zbase.ui.dateswitcher;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.dralerio.view.util.ViewHolder;
import com.pnikosis.materialishprogress.ProgressWheel;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.ViewUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateSwitcherV3 extends LinearLayout implements IDateSwitcher {

    /**
     * Range bounds. updateRange rewrites these Date objects in place with setTime, so a reference
     * returned by getStartDate or getEndDate follows later navigation until loadDates, setToday,
     * setStartDate or restoreLastVisitedDate assigns a new object.
     */
    Date startDate;
    Date endDate;
    /**
     * Shared scratch calendar reused by updateRange, setDate, onDateSet and the getCurrent
     * helpers. Most of them set its time first; onDateSet instead overwrites only the date fields
     * and keeps whatever time of day was left in it.
     */
    Calendar calendar;
    LocalDao localDao;
    DateIntervalListener dateIntervalListener;
    /**
     * Set when the tab at position 0 is chosen. The next DAY computation at step 0 then starts
     * from previousDate, and it clears the flag only when previousDate is non-null.
     */
    private boolean isFromTab = false;
    /**
     * Index of the selected granularity, used both as a tab position and as the
     * DateSwitcherReference id; persisted under stateKey.
     */
    int dayReferenceState;
    /**
     * Gate for arrows, picker and tab changes, toggled by enable and disable.
     */
    boolean isEnabled;
    TabLayout tabLayout;
    int moduleColor;
    /**
     * From the layout attribute. It hides the tab strip, moves the range to today at creation, and
     * blocks the next arrow while today is shown.
     */
    boolean hideDateSwitcher;
    String startDateKey;
    String endDateKey;
    String previousDateKey;
    /**
     * Persisted anchor for recomputing a range at step 0. The WEEK and MONTH branches start from
     * it, and so does DAY right after a tab-0 selection. Arrow steps move it by the same amount as
     * the range.
     */
    Date previousDate;
    String stateKey;
    ViewHolder views;
    boolean displayTwoDays = false;
    /**
     * Start of the last range computed for each granularity, so that switching from YEAR back to
     * MONTH can return to the month last shown.
     */
    Map<DateSwitcherReference, Date> lastVisitedDays = new HashMap<>(4);
    /**
     * Last tab selected while enabled, used to undo a tab change made while disabled; null until
     * the first enabled selection.
     */
    Integer previousTab = null;

    public DateSwitcherV3(Context context) {
        super(context);
        readAttributes(null);
    }

    public DateSwitcherV3(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public DateSwitcherV3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DateSwitcherV3(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    /**
     * Moves previousDate by the same calendar unit as an arrow step and persists it, keeping the
     * anchor in line with the range. A MONTH step of -1 from day 15 gives day 15 of the previous
     * month; day 31 clamps to the last day of a shorter month.
     */
    private void shiftPreviousDate(int field, int amount){
        Calendar cal = Calendar.getInstance();
        cal.setTime(previousDate);
        cal.add(field, amount);
        previousDate = cal.getTime();
        localDao.save(previousDateKey, previousDate.getTime(), LocalDao.StorageType.Sp);
    }

    /**
     * Runs from every constructor. It reads the storage keys, falling back to the interface
     * defaults when an attribute is empty, then the module color and hide flag. Without attributes
     * the keys stay null and the other methods default them when used. It then restores the state,
     * inflates the layout and computes the first range.
     */
    private void readAttributes(AttributeSet attrs) {
        moduleColor = ContextCompat.getColor(getContext(), R.color.sublime_bar_color);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DateSwitcher);
            startDateKey = ta.getString(R.styleable.DateSwitcher_startDateKey);
            startDateKey = TextUtils.isEmpty(startDateKey) ? START_DAY_DEFAULT_KEY : startDateKey;
            endDateKey = ta.getString(R.styleable.DateSwitcher_endDateKey);
            endDateKey = TextUtils.isEmpty(endDateKey) ? END_DAY_DEFAULT_KEY : endDateKey;
            previousDateKey = ta.getString(R.styleable.DateSwitcher_previousDateKey);
            previousDateKey = TextUtils.isEmpty(previousDateKey) ? PREVIOUS_DEFAULT_KEY : previousDateKey;
            stateKey = ta.getString(R.styleable.DateSwitcher_stateKey);
            stateKey = TextUtils.isEmpty(stateKey) ? STATE_DEFAULT_KEY : stateKey;
            ta.recycle();

            ta = getContext().obtainStyledAttributes(attrs, R.styleable.DateSwitcherV3);
            moduleColor = ta.getColor(R.styleable.DateSwitcherV3_moduleColor, ContextCompat.getColor(getContext(), R.color.sublime_bar_color));
            hideDateSwitcher = ta.getBoolean(R.styleable.DateSwitcherV3_hideDateSwitcher, false);
            ta.recycle();
        }

        //INITIALIZE
        isEnabled = true;
        localDao = new LocalDao(getContext());
        /**
         * Restore the last selected tab
         */
        stateKey = TextUtils.isEmpty(stateKey) ? STATE_DEFAULT_KEY : stateKey;
        // Stored state, 0 when nothing was saved; it is also the tab selected at the end of this
        // method.
        dayReferenceState = localDao.load(stateKey, 0);
        // The WEEK branch of updateRange relies on the Monday first day set just below to place
        // the start of each week.
        calendar = Calendar.getInstance();
        /**
         * Weeks start on Monday
         */
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        /**
         * Inflate and setup layout
         */
        views = new ViewHolder(inflate(getContext(), R.layout.date_switcher_v3, this));
        // setupViews assigns tabLayout, which the tab restore below and disableTabs/enableTabs
        // need.
        setupViews();
        // Attached before the stored tab is selected, so that selection goes through onTabSelected
        // when it changes the current tab.
        setupListeners();

        /*
            Load the stored dates and compute the current range
         */
        navigate(0);
        // In hide mode the range moves to the current date whatever was stored.
        if (hideDateSwitcher) {
            setToday();
        }
        // getTabAt returns null when the stored index has no tab, so an out-of-range state leaves
        // the selection as it is.
        TabLayout.Tab tab = tabLayout.getTabAt(dayReferenceState);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Builds the range for the current granularity from an anchor shifted by step units, where 0
     * only recomputes. It writes into the existing startDate and endDate objects, updates the
     * label, records lastVisitedDays and persists everything through saveState. DAY (after a tab-0
     * selection), WEEK and MONTH take previousDate as the step-0 anchor, while YEAR always works
     * from startDate. Needs startDate and endDate non-null, and previousDate too for WEEK and
     * MONTH at step 0.
     */
    private DateSwitcherReference updateRange(int step) {
        Date startDate, endDate;
        // These locals point at the same Date objects as the fields, so the setTime calls below
        // change the fields too.
        startDate = this.startDate;
        endDate = this.endDate;
        DateSwitcherReference reference = DateSwitcherReference.fromId(dayReferenceState);
        calendar.setTime(startDate);
        switch (reference) {
            case DAY:
                // A tab-0 selection with step 0 jumps to previousDate once; otherwise the day
                // moves by step from startDate. This branch also stores the day as previousDate
                // afterwards, so switching to WEEK or MONTH next shows the week or month
                // containing it.
                if (isFromTab && step == 0 && previousDate != null) {
                    calendar.setTime(previousDate);
                    this.isFromTab = false;
                } else {
                    calendar.add(Calendar.DATE, step);
                }

                /*
                * start of the current day
                 * */
                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
                clearTimeFields();
                startDate.setTime(calendar.getTime().getTime());
                /*
                * last hour and minute of the current day
                 * */
                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
                calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
                // The end is the last millisecond of the day. For example, any time on 14 March
                // gives a range of 14 March 00:00:00.000 to 23:59:59.999.
                endDate.setTime(calendar.getTime().getTime());
                // Two-day mode labels yesterday and the selected day with the WEEK format, while
                // the range itself still covers only the selected day.
                if (displayTwoDays) {
                    calendar.setTime(startDate);
                    calendar.add(Calendar.DATE, -1);
                    Date yesterdayDate = calendar.getTime();
                    updateDateLabel(DateSwitcherReference.WEEK.getDateLabelFormat(), yesterdayDate, startDate);
                } else {
                    updateDateLabel(reference.getDateLabelFormat(), startDate, null);
                }
                //save to global SP
                savePreviousDate();
                break;
            case WEEK:
                // At step 0 the week is rebuilt around previousDate; an arrow step moves the range
                // and previousDate by the same number of weeks.
                if (step == 0) {
                    calendar.setTime(previousDate);
                } else {
                    calendar.add(Calendar.WEEK_OF_MONTH, step);
                    shiftPreviousDate(Calendar.WEEK_OF_MONTH, step);
                }
                /*
                * first day of the current week, minutes, seconds and milliseconds cleared
                 * */
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
                clearTimeFields();
                startDate.setTime(calendar.getTime().getTime());

                /*
                * last day of the current week, last hour and minute
                 * */
                calendar.add(Calendar.WEEK_OF_MONTH, 1);
                calendar.add(Calendar.DATE, -1);
                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
                calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
                endDate.setTime(calendar.getTime().getTime());
                updateDateLabel(reference.getDateLabelFormat(), startDate, endDate);
                break;
            case MONTH:
                // Same anchor rule as WEEK, counted in months.
                if (step == 0) {
                    calendar.setTime(previousDate);
                } else {
                    calendar.add(Calendar.MONTH, step);
                    shiftPreviousDate(Calendar.MONTH, step);
                }
                /*
                * first day of the current month, minutes, seconds and milliseconds cleared
                 * */
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
                clearTimeFields();
                startDate.setTime(calendar.getTime().getTime());

                /*
                * last day of the current month, last hour and minute
                 * */
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
                calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
                // getActualMaximum follows the month. A 30-day month runs from day 1 00:00:00.000
                // to day 30 23:59:59.999, and February ends on day 28 or 29.
                endDate.setTime(calendar.getTime().getTime());
                updateDateLabel(reference.getDateLabelFormat(), startDate, null);
                break;
            case YEAR:
                // YEAR ignores previousDate at step 0; a non-zero step still shifts previousDate
                // by the same number of years.
                calendar.add(Calendar.YEAR, step);
                if (step != 0) {
                    shiftPreviousDate(Calendar.YEAR, step);
                }
                /*
                * first day of the current year, minutes, seconds and milliseconds cleared
                 * */
                calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMinimum(Calendar.DAY_OF_YEAR));
                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
                clearTimeFields();
                startDate.setTime(calendar.getTime().getTime());

                /*
                * last day of the current year, last hour and minute
                 * */
                calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
                calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
                // A leap year ends on day 366 and others on day 365, so the range always closes on
                // the last day of the year at 23:59:59.999.
                endDate.setTime(calendar.getTime().getTime());
                updateDateLabel(reference.getDateLabelFormat(), startDate, null);
                break;
        }

        // A copy is stored so later in-place changes to startDate don't alter the recorded value.
        this.lastVisitedDays.put(reference, new Date(startDate.getTime()));
        //save new range
        saveState();
        return reference;
    }

    /**
     * These three getters feed the date picker's initial selection from startDate; the month is
     * 0-based, as DatePickerDialog takes it.
     */
    private int getCurrentDay() {
        calendar.setTime(startDate);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    private int getCurrentMonth() {
        calendar.setTime(startDate);
        return calendar.get(Calendar.MONTH);
    }

    private int getCurrentYear() {
        calendar.setTime(startDate);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Calendar.clear leaves each field unset, and getTime then resolves it to 0, giving :00.000
     * after the hour is set.
     */
    private void clearTimeFields() {
        for (int field : new int[]{Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
            calendar.clear(field);
        }
    }

    /**
     * Applies the module color to the tab indicator and progress wheel; in hide mode only the tab
     * strip is hidden here.
     */
    private void setupViews() {
        tabLayout = (TabLayout) views.get(R.id.tl_dateswitcher);
        tabLayout.setSelectedTabIndicatorColor(moduleColor);
        ((ProgressWheel)views.get(R.id.progressBar)).setBarColor(moduleColor);
        if (hideDateSwitcher) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used when moving from YEAR to MONTH. If both have been visited and the stored month lies in
     * the stored year, startDate becomes that month's start and is saved as previousDate, so the
     * MONTH branch at step 0 shows that month. A stored month in a different year than the year
     * view restores nothing.
     */
    private void restoreLastVisitedDate() {
        if (lastVisitedDays.containsKey(DateSwitcherReference.MONTH) && lastVisitedDays.containsKey(DateSwitcherReference.YEAR)) {
            Date lastMonth = lastVisitedDays.get(DateSwitcherReference.MONTH);
            Date lastYear = lastVisitedDays.get(DateSwitcherReference.YEAR);
            Calendar monthCal = Calendar.getInstance();
            monthCal.setTime(lastMonth);
            Calendar yearCal = Calendar.getInstance();
            yearCal.setTime(lastYear);
            if (monthCal.get(Calendar.YEAR) == yearCal.get(Calendar.YEAR)) {
                startDate = lastMonth;
                savePreviousDate();
            }
        }
    }

    /**
     * Stores startDate as the anchor and reads it back into a new Date, so previousDate never
     * shares an object with startDate and in-place range updates leave it unchanged.
     */
    private void savePreviousDate(){
        previousDateKey = !TextUtils.isEmpty(previousDateKey) ? previousDateKey : PREVIOUS_DEFAULT_KEY;
        localDao.save(previousDateKey, startDate.getTime(), LocalDao.StorageType.Sp);
        previousDate = new Date(localDao.load(previousDateKey, 0l));
    }

    private void setupListeners() {
        ((TabLayout) views.get(R.id.tl_dateswitcher)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // While disabled, the tab change is undone below instead of recomputing the range.
                if(isEnabled) {
                    int position = tab.getPosition();
                    // Position 0 marks the next DAY computation to start from previousDate.
                    if(position == 0) {
                        DateSwitcherV3.this.isFromTab = true;
                    }
                    onStateChanged(position);
                    // Recorded after onStateChanged, so a revert while disabled returns to the
                    // last tab that actually took effect.
                    previousTab = tab.getPosition();
                } else {
                    // switching is disabled: go back to the previously selected tab
                    if(previousTab != null) {
                        // This select fires onTabSelected again while still disabled; that nested
                        // call then targets the tab already selected.
                        tabLayout.getTabAt(previousTab).select();
                    }
                }
            }
        });
        // Both arrows go to onClick below, which tells them apart by view id.
        views.get(R.id.tv_dateswitcher_previous).setOnClickListener(this);
        views.get(R.id.tv_dateswitcher_next).setOnClickListener(this);
        views.getTextView(R.id.tv_datewsitcher_date).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isEnabled) {
                    // Opens on startDate's day and reports the choice back through onDateSet.
                    DatePickerDialog dialog = new DatePickerDialog(getContext(), DateSwitcherV3.this, getCurrentYear(), getCurrentMonth(), getCurrentDay());
                    // Days after the current moment can't be picked.
                    dialog.getDatePicker().setMaxDate(new Date().getTime());
                    // When the picker's view tree holds other than three EditText views, the first
                    // child of its first child is tinted with the module color.
                    if (ViewUtils.countViewsOfType((ViewGroup) dialog.getDatePicker().getRootView(), EditText.class) != 3) {
                        ((LinearLayout) dialog.getDatePicker().getChildAt(0)).getChildAt(0).setBackgroundColor(moduleColor);
                    }
                    dialog.show();
                }
            }
        });
    }

    /**
     * Blocks arrows, picker and tab changes; the view stays visible and the current range is kept.
     */
    public void disable() {
        this.isEnabled = false;
    }

    @Override
    public void onStateChanged(int state) {
        // Computed before the state is overwritten, since it compares the old and new granularity.
        boolean fromYearToMonth = this.dayReferenceState == DateSwitcherReference.YEAR.id && state == DateSwitcherReference.MONTH.id;
        this.dayReferenceState = state;
        // Covers a call made before any dates were loaded.
        if (startDate == null || endDate == null) {
            loadDates();
        }
        if (fromYearToMonth) {
            restoreLastVisitedDate();
        }
        // Step 0 recomputes the range for the new granularity without moving it.
        DateSwitcherReference reference = updateRange(0);

        if (dateIntervalListener != null) {
            dateIntervalListener.onDateIntervalChanged(reference, startDate, endDate);
        }
    }

    /**
     * With an end date the label reads "start - end". Otherwise, in hide mode on the current day
     * it shows the today text and greys the next arrow. Any other single date is formatted with
     * the arrow turned black.
     */
    protected void updateDateLabel(String stampFormat, Date startDate, Date endDate) {
        SimpleDateFormat sdf;
        String presentedStartDate;
        sdf = new SimpleDateFormat(stampFormat, Locale.getDefault());
        presentedStartDate = sdf.format(startDate);

        if (endDate != null) {
            String presentedEndDate = sdf.format(endDate);
            views.getTextView(R.id.tv_datewsitcher_date).setText(presentedStartDate + " - " + presentedEndDate);
            return;
        }

        if (hideDateSwitcher && DateUtils2.isToday(startDate)) {
            views.getTextView(R.id.tv_dateswitcher_next).setTextColor(getResources().getColor(R.color.calendar_disabled_text_color_light));
            views.getTextView(R.id.tv_datewsitcher_date).setText(getContext().getString(R.string.today));
        } else {
            views.getTextView(R.id.tv_datewsitcher_date).setText(presentedStartDate);
            views.getTextView(R.id.tv_dateswitcher_next).setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * The given Date object becomes startDate and is then changed in place by updateRange; the
     * listener isn't notified.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
        savePreviousDate();
        //now must advance the navigation to set the date
        updateRange(0);
        invalidate();
    }

    /**
     * Disables the tab views at indices 1 to 3 in the strip's first child, leaving index 0 usable;
     * enableTabs re-enables all four. Needs at least four tabs.
     */
    public void disableTabs() {
        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1).setEnabled(false);
        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(2).setEnabled(false);
        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(3).setEnabled(false);
    }

    /**
     * Loads the stored dates on first use, then shifts by step units; the constructor calls it
     * with 0 to show the stored range.
     */
    protected void navigate(int step) {
        if (startDate == null || endDate == null) {
            loadDates();
        }
        updateRange(step);
    }

    public void enable() {
        this.isEnabled = true;
    }

    public void enableTabs() {
        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0).setEnabled(true);
        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1).setEnabled(true);
        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(2).setEnabled(true);
        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(3).setEnabled(true);
    }

    /**
     * Moves the range to the one containing the current moment for the selected granularity,
     * without notifying the listener.
     */
    public void setToday() {
        startDate = new Date();
        savePreviousDate();
        updateRange(0);
        invalidate();
    }

    /**
     * Replaces the Date objects with stored values but neither recomputes the range nor updates
     * the label.
     */
    public void reloadDates() {
        loadDates();
        invalidate();
    }

    /**
     * For each of start, end and anchor, a stored 0 counts as missing and is replaced by the
     * current time.
     */
    protected void loadDates() {
        startDateKey = !TextUtils.isEmpty(startDateKey) ? startDateKey : START_DAY_DEFAULT_KEY;
        endDateKey = !TextUtils.isEmpty(endDateKey) ? endDateKey : END_DAY_DEFAULT_KEY;
        previousDateKey = !TextUtils.isEmpty(previousDateKey) ? previousDateKey : PREVIOUS_DEFAULT_KEY;

        long storedStart = localDao.load(startDateKey, 0l);
        this.startDate = new Date(storedStart == 0l ? System.currentTimeMillis() : storedStart);
        long storedEnd = localDao.load(endDateKey, 0l);
        this.endDate = new Date(storedEnd == 0l ? System.currentTimeMillis() : storedEnd);
        long storedPrevious = localDao.load(previousDateKey, 0l);
        this.previousDate = new Date(storedPrevious == 0l ? System.currentTimeMillis() : storedPrevious);
    }

    @Override
    public DateSwitcherReference getDateSwitcheReference() {
        return DateSwitcherReference.fromId(dayReferenceState);
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Persists the current range and the selected state
     */
    protected void saveState() {
        // Keys are defaulted here too, because an instance built without attributes starts with
        // null keys.
        startDateKey = !TextUtils.isEmpty(startDateKey) ? startDateKey : START_DAY_DEFAULT_KEY;
        endDateKey = !TextUtils.isEmpty(endDateKey) ? endDateKey : END_DAY_DEFAULT_KEY;
        stateKey = !TextUtils.isEmpty(stateKey) ? stateKey : STATE_DEFAULT_KEY;
        localDao.save(startDateKey, startDate.getTime(), LocalDao.StorageType.Sp);
        localDao.save(endDateKey, endDate.getTime(), LocalDao.StorageType.Sp);
        localDao.save(stateKey, dayReferenceState, LocalDao.StorageType.Sp);
    }

    public void showProgress() {
        views.get(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        views.get(R.id.progressBar).setVisibility(View.INVISIBLE);
    }

    /**
     * Previous always steps back. Next is refused while the range ends after now, as for the
     * current week or month, and in hide mode while the shown day is today. Only an actual step
     * notifies the listener.
     */
    @Override
    public void onClick(View v) {
        boolean dateChanged = false;
        if(isEnabled) {
            if (v.getId() == R.id.tv_dateswitcher_next) {
                if (hideDateSwitcher && DateUtils2.isToday(startDate)) {
                    return;
                }
                // no navigation into the future
                if (endDate.compareTo(new Date()) > 0) {
                    return;
                }
                navigate(1);
                dateChanged = true;
            } else if (v.getId() == R.id.tv_dateswitcher_previous) {
                navigate(-1);
                dateChanged = true;
            }
            if (dateChanged && dateIntervalListener != null) {
                dateIntervalListener.onDateIntervalChanged(DateSwitcherReference.fromId(dayReferenceState), startDate, endDate);
            }
        }
    }

    /**
     * savePreviousDate makes the picked day the anchor, so WEEK and MONTH also centre on it.
     * updateRange then snaps the kept time of day to the range bounds.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(year, monthOfYear, dayOfMonth);
        startDate.setTime(calendar.getTime().getTime());
        savePreviousDate();
        updateRange(0);
        if (dateIntervalListener != null) {
            dateIntervalListener.onDateIntervalChanged(DateSwitcherReference.fromId(dayReferenceState), startDate, endDate);
        }
        saveState();
    }

    /**
     * Forces DAY granularity on the given day. It writes start and end and persists them with the
     * state. It clears the tab flag and previousDate and selects the tab whose index equals the
     * DAY id. It then rebuilds the range, which also stores the day as previousDate.
     */
    public void setDate(Date date) {
        startDateKey = !TextUtils.isEmpty(startDateKey) ? startDateKey : START_DAY_DEFAULT_KEY;
        endDateKey = !TextUtils.isEmpty(endDateKey) ? endDateKey : END_DAY_DEFAULT_KEY;
        stateKey = !TextUtils.isEmpty(stateKey) ? stateKey : STATE_DEFAULT_KEY;
        calendar.setTime(date);
        /*
        * start of the given day
         * */
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        clearTimeFields();
        startDate.setTime(calendar.getTime().getTime());
        /*
        * last hour and minute of the given day
         * */
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        endDate.setTime(calendar.getTime().getTime());
        dayReferenceState = DateSwitcherReference.DAY.id;

        //save new range
        localDao.save(startDateKey, startDate.getTime(), LocalDao.StorageType.Sp);
        localDao.save(endDateKey, endDate.getTime(), LocalDao.StorageType.Sp);
        localDao.save(stateKey, dayReferenceState, LocalDao.StorageType.Sp);

        // While previousDate is null the DAY branch ignores isFromTab, even if the tab selection
        // just below sets it.
        isFromTab = false;
        this.previousDate = null;

        TabLayout.Tab day = tabLayout.getTabAt(dayReferenceState);
        if (day != null) {
            day.select();
        }

        updateRange(0);
        invalidate();
    }

    /**
     * Recomputes at step 0 so the label changes at once; only the DAY branch reads this flag.
     */
    public void setDisplayTwoDays(boolean displayTwoDays) {
        this.displayTwoDays = displayTwoDays;
        navigate(0);
    }

    /**
     * Holds a single listener: a new call replaces the old one, and null stops notifications.
     */
    public void setOnDateIntervalChangedListener(DateIntervalListener dateIntervalChangedListener) {
        this.dateIntervalListener = dateIntervalChangedListener;
    }

}

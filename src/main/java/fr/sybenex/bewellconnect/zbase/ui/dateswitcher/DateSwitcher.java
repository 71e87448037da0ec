/*
 * A compound view that holds one date range at a chosen granularity (day, week, month or year) and
 * lets the user move through ranges. The left and manual buttons step the range back or forward,
 * the plus and minus buttons change the granularity, and tapping the date opens a date picker.
 * Every path ends in shiftRange, which rebuilds startDate and endDate from startDate for the
 * current range, writes the date text and saves the dates and range id to LocalDao. The listener
 * is notified by onStateChanged, the two step buttons and onDateSet. init must create the calendar
 * before its first onStateChanged, and the dates are loaded lazily from stored millis.
 */
package fr.sybenex.bewellconnect.zbase.ui.dateswitcher;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DateSwitcher extends LinearLayout implements IDateSwitcher {

  /**
   * Last start date seen for each range, kept in memory only and updated by every shiftRange call;
   * restoreStartDate reads only the MONTH and YEAR entries.
   */
  private Map<DateSwitcherReference, Date> lastVisitedDays = new HashMap<>(4);
  /**
   * Keys under which the start millis, end millis and range id are stored in LocalDao; each falls
   * back to its default constant when empty.
   */
  private String startDateKey;
  private String endDateKey;
  private String stateKey;

  /**
   * When true, the DAY text shows the previous day and the current one, while startDate and
   * endDate still cover only the current day.
   */
  private boolean displayTwoDays = false;

  /**
   * Shared scratch calendar reused by shiftRange, the day/month/year getters and setDate; each use
   * sets its time first, so it holds no state between calls.
   */
  private Calendar calendar;
  /**
   * Changed in place with setTime rather than replaced, so the Date objects returned by
   * getStartDate and getEndDate follow later shifts.
   */
  private Date startDate;
  private Date endDate;
  /**
   * Id of the current DateSwitcherReference, from 0 to 3; the plus and minus buttons step it by
   * one.
   */
  private int dayReferenceState;
  private LocalDao localDao;
  private DateIntervalListener dateIntervalListener;
  private boolean isEnabled;
  private ViewHolder views;

  public DateSwitcher(final Context context) {
    super(context);
    // In the layout editor preview, init is skipped, so nothing is inflated and no stored state is
    // read.
    if (isInEditMode())
      return;
    init(context, null);
  }

  public DateSwitcher(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    if (isInEditMode())
      return;
    init(context, attrs);
  }

  public DateSwitcher(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    if (isInEditMode())
      return;
    init(context, attrs);
  }

  /**
   * Moves startDate by jump units of the current range, then snaps start and end to that range's
   * bounds, renders the text, records the start in lastVisitedDays and saves. A jump of 0 only
   * snaps. It does not notify the listener; callers do that.
   */
  private DateSwitcherReference shiftRange(final int jump) {
    final DateSwitcherReference range = DateSwitcherReference.fromId(dayReferenceState);
    calendar.setTime(startDate);
    Date end = null;
    switch (range) {
      case DAY:
        // DAY: for example, a jump of -1 from a 15:30 start gives the previous day, from
        // 00:00:00.000 to 23:59:59.999.
        calendar.add(Calendar.DAY_OF_MONTH, jump);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        clearTimeFields();
        startDate.setTime(calendar.getTime().getTime());
        // End of day is 23:59:59.999.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
        endDate.setTime(calendar.getTime().getTime());
        // The two-day text uses the WEEK format and runs from the day before startDate to
        // startDate.
        if(displayTwoDays){
          // show the previous day together with the current one
          calendar.setTime(startDate);
          calendar.add(Calendar.DAY_OF_MONTH, -1);
          end = calendar.getTime();
          showDateText(DateSwitcherReference.WEEK.getDateLabelFormat(), end, startDate);
          break;
        }
        showDateText(range.getDateLabelFormat(), startDate, null);
        break;
      case WEEK:
        // WEEK: from a Wednesday with jump 0, the start becomes the Monday before at 00:00:00.000,
        // since the first day of the week was set to Monday in init.
        calendar.add(Calendar.WEEK_OF_MONTH, jump);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        clearTimeFields();
        startDate.setTime(calendar.getTime().getTime());
        // Adding one week and then taking away one day turns the Monday start into the following
        // Sunday, which becomes the end at 23:59:59.999.
        calendar.add(Calendar.WEEK_OF_MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
        endDate.setTime(calendar.getTime().getTime());
        showDateText(range.getDateLabelFormat(), startDate, endDate);
        break;
      case MONTH:
        // MONTH: for example, a jump of -1 from mid-March gives 1 February to 28 or 29 February.
        calendar.add(Calendar.MONTH, jump);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        clearTimeFields();
        startDate.setTime(calendar.getTime().getTime());
        // The actual maximum depends on the month now in the calendar, from 28 to 31.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
        endDate.setTime(calendar.getTime().getTime());
        showDateText(range.getDateLabelFormat(), startDate, null);
        break;
      case YEAR:
        // YEAR: from 1 January to 31 December; the maximum DAY_OF_YEAR is 365 or 366.
        calendar.add(Calendar.YEAR, jump);
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMinimum(Calendar.DAY_OF_YEAR));
        clearTimeFields();
        startDate.setTime(calendar.getTime().getTime());
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
        endDate.setTime(calendar.getTime().getTime());
        showDateText(range.getDateLabelFormat(), startDate, null);
        break;
    }
    // A copy is stored because startDate itself is changed by later shifts.
    lastVisitedDays.put(range, new Date(startDate.getTime()));
    saveState();
    return range;
  }

  /**
   * Sets the hour to its minimum and clears minute, second and millisecond, which count as zero
   * when the calendar next computes its time. Callers set the date part first.
   */
  private void clearTimeFields() {
    calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
    int[] timeFields = new int[]{Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
    for (int timeField : timeFields) {
      calendar.clear(timeField);
    }
  }

  /**
   * Used when switching from YEAR to MONTH. If the last visited month falls in the year being
   * shown, that month is reopened. Otherwise startDate stays on the year's first day, so January
   * is shown. It needs both entries, which exist only after both ranges have been shown in this
   * instance.
   */
  private void restoreStartDate() {
    if (!lastVisitedDays.containsKey(DateSwitcherReference.MONTH) ||
        !lastVisitedDays.containsKey(DateSwitcherReference.YEAR)) {
      return;
    }
    Date monthDate = lastVisitedDays.get(DateSwitcherReference.MONTH);
    Date yearDate = lastVisitedDays.get(DateSwitcherReference.YEAR);
    Calendar monthCal = Calendar.getInstance();
    monthCal.setTime(monthDate);
    Calendar yearCal = Calendar.getInstance();
    yearCal.setTime(yearDate);
    if (monthCal.get(Calendar.YEAR) == yearCal.get(Calendar.YEAR)) {
      startDate.setTime(monthDate.getTime());
    }
  }

  /**
   * These getters read from startDate through the shared calendar and overwrite its time.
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
   * A stored 0, which is also the default for a missing key, means the current time. The loaded
   * dates are not yet aligned to a range; shiftRange does that.
   */
  protected void loadDates() {
    startDateKey = !TextUtils.isEmpty(startDateKey) ? startDateKey : START_DAY_DEFAULT_KEY;
    endDateKey = !TextUtils.isEmpty(endDateKey) ? endDateKey : END_DAY_DEFAULT_KEY;

    long startDateMillis = localDao.load(startDateKey, 0L);
    if (startDateMillis == 0) {
      startDateMillis = System.currentTimeMillis();
    }
    startDate = new Date(startDateMillis);

    long endDateMillis = localDao.load(endDateKey, 0L);
    if (endDateMillis == 0) {
      endDateMillis = System.currentTimeMillis();
    }
    endDate = new Date(endDateMillis);
  }

  @Override
  public void onStateChanged(int rangeIndex) {
    // Must be computed before dayReferenceState is overwritten below.
    final boolean isFromYearToMonth = dayReferenceState == DateSwitcherReference.YEAR.getId() &&
        rangeIndex == DateSwitcherReference.MONTH.getId();

    dayReferenceState = rangeIndex;

    // Dates are loaded only when missing. Later calls keep the in-memory dates.
    if (startDate == null || endDate == null) {
      loadDates();
    }

    if (isFromYearToMonth) {
      restoreStartDate();
    }

    // A jump of 0 snaps the current start into the new range. For example, going from DAY to WEEK
    // moves the start to the Monday of that week.
    final DateSwitcherReference range = shiftRange(0);

    views.getTextView(R.id.txt_date_references_lbl).setText(range.getLabel());

    // Label strings longer than six characters use 12sp, others 16sp, because setTextSize(float)
    // takes sp.
    final float textSize = getContext().getString(range.getLabel()).length() > 6 ? 12f : 16f;
    views.getTextView(R.id.txt_date_references_lbl).setTextSize(textSize);

    if (dateIntervalListener != null) {
      dateIntervalListener.onDateIntervalChanged(range, startDate, endDate);
    }

  }


  protected void init(final Context context, final AttributeSet attrs) {

    // Both click handlers do nothing unless this is true.
    isEnabled = true;

    final View layout = inflate(context, R.layout.date_switcher_widget, this);
    views = new ViewHolder(layout);

    if (attrs != null) {
      // Layout attributes can give each switcher its own storage keys. Empty or missing values
      // fall back to the default keys.
      final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DateSwitcher, 0, 0);
      String tempStartDateKey = typedArray.getString(R.styleable.DateSwitcher_startDateKey);
      startDateKey = !TextUtils.isEmpty(tempStartDateKey) ? tempStartDateKey : START_DAY_DEFAULT_KEY;
      String tempEndDateKey = typedArray.getString(R.styleable.DateSwitcher_endDateKey);
      endDateKey = !TextUtils.isEmpty(tempEndDateKey) ? tempEndDateKey : END_DAY_DEFAULT_KEY;
      String tempStateKey = typedArray.getString(R.styleable.DateSwitcher_stateKey);
      stateKey = !TextUtils.isEmpty(tempStateKey) ? tempStateKey : STATE_DEFAULT_KEY;
      typedArray.recycle();
    } else {
      startDateKey = START_DAY_DEFAULT_KEY;
      endDateKey = END_DAY_DEFAULT_KEY;
      stateKey = STATE_DEFAULT_KEY;
    }

    localDao = new LocalDao(getContext());
    // The stored range id, or 0 (DAY) when none has been saved.
    dayReferenceState = localDao.load(stateKey, 0);

    // The calendar and its Monday week start must exist before onStateChanged, which calls
    // shiftRange.
    calendar = Calendar.getInstance();
    calendar.setFirstDayOfWeek(Calendar.MONDAY);
    // This first render loads the dates and saves them. No listener can be set yet, so nobody is
    // notified.
    onStateChanged(dayReferenceState);

    // The view itself handles these four buttons in onClick.
    views.getImageButton(R.id.btn_left_arrow).setOnClickListener(this);
    views.getImageButton(R.id.btn_manual).setOnClickListener(this);
    views.getButton(R.id.btn_plus).setOnClickListener(this);
    views.getButton(R.id.btn_minus).setOnClickListener(this);
    views.getTextView(R.id.txt_date).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (isEnabled) {
          // The picker opens on the current start day, and its result arrives in onDateSet.
          DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), DateSwitcher.this, getCurrentYear(),
              getCurrentMonth(), getCurrentDay());
          datePickerDialog.show();
        }
      }
    });
  }

  /**
   * Each call builds a new formatter in the default locale. With an end date the text reads "start
   * - end".
   */
  protected void showDateText(final String format, final Date startDate, final Date endDate) {
    final SimpleDateFormat sdf = new SimpleDateFormat(format);
    if (endDate != null) {
      views.getTextView(R.id.txt_date).setText(sdf.format(startDate) + " - " + sdf.format(endDate));
    } else {
      views.getTextView(R.id.txt_date).setText(sdf.format(startDate));
    }
  }

  /**
   * Empty keys are re-defaulted before the start millis, end millis and range id are written with
   * StorageType.Sp.
   */
  protected void saveState() {

    startDateKey = !TextUtils.isEmpty(startDateKey) ? startDateKey : START_DAY_DEFAULT_KEY;
    endDateKey = !TextUtils.isEmpty(endDateKey) ? endDateKey : END_DAY_DEFAULT_KEY;
    stateKey = !TextUtils.isEmpty(stateKey) ? stateKey : STATE_DEFAULT_KEY;

    // Save the current state in local dao:
    localDao.save(startDateKey, startDate.getTime(), LocalDao.StorageType.Sp);
    localDao.save(endDateKey, endDate.getTime(), LocalDao.StorageType.Sp);
    localDao.save(stateKey, dayReferenceState, LocalDao.StorageType.Sp);
  }

  /**
   * Loads the dates if they are missing, then shifts. The listener is not called here.
   */
  protected void moveBy(final int jump) {
    if (startDate == null || endDate == null) {
      loadDates();
    }
    shiftRange(jump);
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

  @Override
  public void onClick(View v) {
    if (isEnabled) {
      // Only the arrow moves notify here; onStateChanged already notifies on its own.
      boolean callListener = false;
      switch (v.getId()) {
        case R.id.btn_left_arrow:
          moveBy(-1);
          callListener = true;
          break;
        case R.id.btn_manual:
          moveBy(1);
          callListener = true;
          break;
        case R.id.btn_plus:
          // Plus stops at the last id (YEAR, 3), so the modulo never wraps.
          if (dayReferenceState == DateSwitcherReference.values().length - 1) {
            return;
          }
          onStateChanged((dayReferenceState + 1) % DateSwitcherReference.values().length);
          break;
        case R.id.btn_minus: {
          // Minus stops at DAY (0), so newState here is 0 to 2.
          if (dayReferenceState == 0) {
            return;
          }
          int newState = dayReferenceState - 1;
          if (newState < 0) {
            newState += DateSwitcherReference.values().length;
            onStateChanged(newState);
          } else {
            onStateChanged(newState % DateSwitcherReference.values().length);
          }

          break;
        }
      }

      // Fires after the step so the listener sees the shifted dates.
      if (callListener && dateIntervalListener != null) {
        dateIntervalListener.onDateIntervalChanged(DateSwitcherReference.fromId(dayReferenceState),
            startDate, endDate);
      }
    }
  }

  /**
   * The picker month is zero-based, like Calendar's. The time fields keep earlier values until
   * shiftRange(0) snaps the picked day into the current range; for example, a Thursday picked in
   * WEEK gives that Monday-to-Sunday week.
   */
  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    calendar.set(year, monthOfYear, dayOfMonth);
    startDate.setTime(calendar.getTime().getTime());
    shiftRange(0);
    if (dateIntervalListener != null) {
      dateIntervalListener.onDateIntervalChanged(DateSwitcherReference.fromId(dayReferenceState),
          startDate, endDate);
    }
    saveState();
  }

  /**
   * Forces the DAY range around date and saves it. Needs startDate and endDate to exist already,
   * which init ensures through onStateChanged.
   */
  public void setDate(Date date) {
    startDateKey = !TextUtils.isEmpty(startDateKey) ? startDateKey : START_DAY_DEFAULT_KEY;
    endDateKey = !TextUtils.isEmpty(endDateKey) ? endDateKey : END_DAY_DEFAULT_KEY;
    stateKey = !TextUtils.isEmpty(stateKey) ? stateKey : STATE_DEFAULT_KEY;

    // Same day bounds as DAY in shiftRange. The end written here has its seconds cleared, but
    // shiftRange(0) below recomputes it to 23:59:59.999 and saves again.
    calendar.setTime(date);
    calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
    calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
    clearTimeFields();
    startDate.setTime(calendar.getTime().getTime());
    calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
    calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
    endDate.setTime(calendar.getTime().getTime());
    dayReferenceState = DateSwitcherReference.DAY.getId();
    final DateSwitcherReference range = DateSwitcherReference.DAY;
    // Only the granularity label text changes here. The listener is not notified by setDate.
    views.getTextView(R.id.txt_date_references_lbl).setText(range.getLabel());

    // Save the current state in local dao:
    localDao.save(startDateKey, startDate.getTime(), LocalDao.StorageType.Sp);
    localDao.save(endDateKey, endDate.getTime(), LocalDao.StorageType.Sp);
    localDao.save(stateKey, dayReferenceState, LocalDao.StorageType.Sp);

    // Renders the date text with the DAY format and saves the state.
    shiftRange(0);
    invalidate();
  }

  /**
   * moveBy(0) re-renders the date text in the new one- or two-day form without notifying the
   * listener.
   */
  public void setDisplayTwoDays(boolean displayTwoDays){
    this.displayTwoDays = displayTwoDays;
    moveBy(0);
  }

  public void setOnDateIntervalChangedListener(DateIntervalListener intervalListener) {
    dateIntervalListener = intervalListener;
  }
}

package fr.sybenex.bewellconnect.mycoach.data.holders;

import com.github.mikephil.charting.data.Entry;

import fr.sybenex.bewellconnect.myscale.data.logic.ScaleLogic;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Accumulates steps or kcal per chart index for one date range; keys are two-digit strings whose
 * meaning depends on reference.
 */
public class MeasuresHolder {
  private static final String TAG = "measureholder";
  private static final float DAY_KCAL_FACTOR = 1 / 24f;// one hour as a part of one day
  public HashMap<String, Float> measuresMap = new HashMap<>();
  public DateSwitcherReference reference;
  public int maxIndex;
  public float kcalFactor = 1;
  private int periodMaxIndex;
  private Calendar calendar;
  private Calendar measurementsCalendar;
  private Date measurementsDate;

  public MeasuresHolder(DateSwitcherReference reference, Date measurementsDate) {
    this.reference = reference;
    this.measurementsDate = measurementsDate;
  }

  /**
   * Repeated keys add up, so several segments in one slot sum.
   */
  private void addMeasurement(String key, float value) {
    if (measuresMap.containsKey(key)) {
      value += measuresMap.get(key);
    }

    measuresMap.put(key, value);
  }

  /**
   * returns the factor applied to the daily BMR kcal for the given key; for a year it is the
   * number of days of the month
   */
  private float computeKcalFactor(String currKey) {
    if (reference == DateSwitcherReference.YEAR) {//checking on year is just for month and not days
      Calendar c = Calendar.getInstance();
      c.setTime(this.measurementsDate);
      c.set(Calendar.DAY_OF_MONTH, 1);
      c.set(Calendar.MONTH, Integer.parseInt(currKey) - 1);//loop starts at 1 and get month uses 0 based
      return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    } else if (reference == DateSwitcherReference.DAY) {
      // Besides returning the factor, DAY and other references reset periodMaxIndex to maxIndex;
      // YEAR leaves it.
      periodMaxIndex = maxIndex;
      return DAY_KCAL_FACTOR;
    } else {
      periodMaxIndex = maxIndex;
      return 1;
    }
  }

  /**
   * Keys use the same zero-padded form as the indices in computeKcalMap and getEntries, e.g. "07".
   */
  private String getEntryKey(Date date) {
    String key = "";
    switch (reference) {
      case DAY:
        // fixed hour offset added to the hour of the date
        final int deltaTimezone = 2;
        // E.g. 08:xx gives "10"; the hour is read in the default time zone.
        int hoursFrom0 = Integer.parseInt(new SimpleDateFormat("HH").format(date)) + deltaTimezone;
        key = hoursFrom0 < 10 ? "0" + hoursFrom0 : Integer.toString(hoursFrom0);
        break;
      case WEEK:
        // put in list the steps by day
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_WEEK) - 1;// 1st day is Sunday so set DAY_OF_WEEK value = 7
        if (day == 0) day = 7;
        // Monday gives "01", Sunday "07".
        key = "0" + Integer.toString(day);
        break;
      case MONTH:
        // get each day of the month
        key = new SimpleDateFormat("dd").format(date);
        break;
      case YEAR:
        // get each month of the year
        key = new SimpleDateFormat("MM").format(date);
        break;
      default:
        key = new SimpleDateFormat("HH").format(date);
        break;
    }
    return key;
  }

  /**
   * Only DAY carries a running total. Called right after currKey was put into the map, so get
   * never returns null here.
   */
  private float getLastValueIfAvailable(String currKey) {
    switch (this.reference) {
      case DAY:
        return this.measuresMap.get(currKey);
      default:
        return 0;
    }
  }

  /**
   * Limits the chart to the index reached so far in the current period: the hour plus 2 today,
   * today's day of week (Monday is 1, Sunday is 7) this week, today's date this month. For YEAR a past year
   * shows 12 months, else up to the current one.
   */
  private void setMaxPeriod() {
    Calendar currentCalendar = Calendar.getInstance();
    currentCalendar.setTime(this.measurementsDate);
    Calendar nowCalendar = Calendar.getInstance();
    periodMaxIndex = maxIndex;
    switch (this.reference) {
      case DAY:
        if (nowCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)
          && nowCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
          && nowCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH)) {
          periodMaxIndex = nowCalendar.get(Calendar.HOUR_OF_DAY) + 2;
        }
        break;
      case WEEK:
        if (nowCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
          if (nowCalendar.get(Calendar.WEEK_OF_YEAR) == currentCalendar.get(Calendar.WEEK_OF_YEAR)) {
            periodMaxIndex = (nowCalendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
          }
        }
        break;
      case MONTH:
        if (nowCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)
          && nowCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
          periodMaxIndex = nowCalendar.get(Calendar.DAY_OF_MONTH);
        }
        break;
      case YEAR:
        int month = nowCalendar.get(Calendar.YEAR) > currentCalendar.get(Calendar.YEAR) ? nowCalendar.getActualMaximum(Calendar.MONTH) : nowCalendar.get(Calendar.MONTH);
        periodMaxIndex = month + 1;
        break;
      default:
        break;
    }
  }

  /**
   * Caps maxIndex at the slot reached now when the current date falls just after the measurements
   * date (next day, following days, next month, next year); otherwise maxIndex keeps its earlier
   * value.
   */
  private void stopDrawKcalUntilCurrentDate() {
    calendar = Calendar.getInstance();//current
    calendar.setTime(new Date());
    measurementsCalendar = Calendar.getInstance();//when measurements where get, in the past
    measurementsCalendar.setTime(this.measurementsDate);
    switch (this.reference) {
      case DAY:
        if (measurementsCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
          if (measurementsCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            if (measurementsCalendar.get(Calendar.DAY_OF_MONTH) + 1 == calendar.get(Calendar.DAY_OF_MONTH)) {
              maxIndex = calendar.get(Calendar.HOUR_OF_DAY) + 2;
            }
          }
        }
        break;
      case WEEK:
        // for case when 'current' date is just after measurements
        final Calendar start = (Calendar) measurementsCalendar.clone();
        start.set(Calendar.DAY_OF_MONTH, measurementsCalendar.get(Calendar.DAY_OF_MONTH) + 1);
        final Calendar end = (Calendar) measurementsCalendar.clone();
        end.set(Calendar.DAY_OF_MONTH, measurementsCalendar.get(Calendar.DAY_OF_MONTH) + 7);
        if (measurementsCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
          if (measurementsCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {

            if (start.get(Calendar.DAY_OF_MONTH) <= calendar.get(Calendar.DAY_OF_MONTH)
              && !calendar.after(end)) {

              maxIndex = calendar.get(Calendar.DAY_OF_MONTH) - measurementsCalendar.get(Calendar.DAY_OF_MONTH);
              maxIndex++;//add an index for graph
            }
          }
        }
        break;
      case MONTH:
        if (measurementsCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
          if (measurementsCalendar.get(Calendar.MONTH) + 1 == calendar.get(Calendar.MONTH)) {
            maxIndex = calendar.get(Calendar.DAY_OF_MONTH) + 1;
          }
        }
        break;
      case YEAR:
        if (measurementsCalendar.get(Calendar.YEAR) + 1 == calendar.get(Calendar.YEAR)) {
          maxIndex = calendar.get(Calendar.MONTH) + 1;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Segments with no steps are skipped even if they carry calories.
   */
  public void addCalories(List<Segment> dayInfo) {
    for (Segment segment : dayInfo) {
      if (segment.getSteps() > 0) {// there is activity data
        addMeasurement(getEntryKey(segment.getDate()), segment.getCalories());
      }
    }
  }

  public void addSteps(List<Segment> segments) {
    for (Segment segment : segments) {
      if (segment.getSteps() > 0) {// there is activity data
        addMeasurement(getEntryKey(segment.getDate()), segment.getSteps());
      }
    }
  }

  /**
   * computes for each calendar field the BMR (basic metabolic rate) kcal values
   */
  public void computeKcalMap() {
    // Without a current profile the map is left unchanged.
    if (Dao.profile().getCurrentProfile() == null)
      return;
    float[] values = ScaleLogic.getRecommendedCalories();
    //get kcal
    int startFrom;
    float kcal = values[2];//BMR kcal
    String currKey = "";
    kcalFactor = computeKcalFactor("" + 1);
    float lastValue = 0f;

    // In DAY mode slot "01" is only seeded with 0 when empty, and the loop starts at 2, so that
    // slot is never carried into later hours.
    if (this.reference == DateSwitcherReference.DAY) {
      startFrom = 2;// add average BMR kcal value
      currKey = "01";
      if (!measuresMap.containsKey(currKey)) {
        measuresMap.put(currKey, 0f);
      } else {
        measuresMap.put(currKey, measuresMap.get(currKey) + kcalFactor * kcal + 0);
      }
    } else {
      startFrom = 1;
    }
    //fill the map with computed calories for each index
    stopDrawKcalUntilCurrentDate();

    // Not idempotent: each call adds BMR again onto existing totals. E.g. BMR 1680 in DAY mode
    // adds 70 per hour, so empty slots read 70, 140, 210 from "02" on.
    for (int i = startFrom; i <= maxIndex; i++) {
      currKey = Integer.toString(i);
      currKey = i < 10 ? "0" + currKey : currKey;
      kcalFactor = computeKcalFactor(currKey);

      if (measuresMap.containsKey(currKey)) {
        measuresMap.put(currKey, measuresMap.get(currKey) + kcalFactor * kcal + lastValue);
      } else {
        measuresMap.put(currKey, lastValue + kcalFactor * kcal);
      }
      // for a day the values are cumulated from one index to the next
      lastValue = getLastValueIfAvailable(currKey);
    }
  }

  /**
   * @return all values related by current reference witch were posted in Measures map
   */
  public List<Entry> getEntries() {
    List<Entry> values = new ArrayList<>();
    setMaxPeriod();
    for (int i = 1; i <= periodMaxIndex; i++) { // collect all values starting 1 aka 00:00
      String index = Integer.toString(i);
      index = i < 10 ? "0" + index : index;
      if (measuresMap.get(index) != null) {
        Entry graphEntry = new Entry(measuresMap.get(index), Integer.parseInt(index));
        values.add(graphEntry);
      } else {
        values.add(new Entry(0, i));// show nothing
      }
    }
    return values;
  }

  public void setMaxIndex(int maxIndex) {
    this.maxIndex = maxIndex;
  }

  public void setReference(DateSwitcherReference reference) {
    this.reference = reference;
  }
}

/*
 * Lists the four range granularities used by DateSwitcher, each with an id, a string resource
 * label and three date patterns: one for the range text, one for chart labels and one for
 * granularity. DateSwitcher stores the id and steps it by one, so it depends on the ids 0 to 3
 * being consecutive.
 */
package fr.sybenex.bewellconnect.zbase.ui.dateswitcher;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DateUtils2;

import java.io.Serializable;

public enum DateSwitcherReference implements Serializable {


  /**
   * DAY, WEEK and MONTH override the getters so the DateUtils2 pattern is fetched on each call
   * rather than taken from the value stored at enum initialisation. DAY keeps its stored
   * "HH:mm:ss" granularity format.
   */
  DAY(0, DateUtils2.getShortLocaleDatePattern(), DateUtils2.getShortLocaleTimePattern(), "HH:mm:ss", R.string.general_day) {
    @Override
    public String getChartDateLabelFormat() {
      return DateUtils2.getShortLocaleTimePattern();
    }

    @Override
    public String getDateLabelFormat() {
      return DateUtils2.getShortLocaleDatePattern();
    }
  },
  WEEK(1, DateUtils2.getDayAndMonthLocaleDatePattern(),
          DateUtils2.getDayAndMonthLocaleDatePattern(),
          DateUtils2.getDayAndMonthLocaleDatePattern(), R.string.general_week) {
    @Override
    public String getChartDateLabelFormat() {
      return DateUtils2.getDayAndMonthLocaleDatePattern();
    }

    @Override
    public String getDateLabelFormat() {
      return DateUtils2.getDayAndMonthLocaleDatePattern();
    }

    @Override
    public String getGranularityDateFormat() {
      return DateUtils2.getDayAndMonthLocaleDatePattern();
    }
  },
  MONTH(2, DateUtils2.getMonthAndYearLocaleDatePattern(),
          DateUtils2.getDayAndMonthLocaleDatePattern(),
          DateUtils2.getDayAndMonthLocaleDatePattern(), R.string.general_month) {
    @Override
    public String getChartDateLabelFormat() {
      return DateUtils2.getDayAndMonthLocaleDatePattern();
    }

    @Override
    public String getDateLabelFormat() {
      return DateUtils2.getMonthAndYearLocaleDatePattern();
    }

    @Override
    public String getGranularityDateFormat() {
      return DateUtils2.getDayAndMonthLocaleDatePattern();
    }
  },
  /**
   * YEAR overrides nothing: the range text shows a four-digit year, and the chart and granularity
   * formats show the short month name.
   */
  YEAR(3, "yyyy", "MMM", "MMM", R.string.general_year);


  int id;
  /**
   * A string resource id, resolved by callers through the context.
   */
  int label;
  private String chartDateLabelFormat;
  private String dateLabelFormat;
  public String granularityDateFormat;

  DateSwitcherReference(int id,
                        String dateLabelFormat,
                        String chartDateLabelFormat,
                        String granularityDateFormat,
                        int label) {
    this.id = id;
    this.dateLabelFormat = dateLabelFormat;
    this.chartDateLabelFormat = chartDateLabelFormat;
    this.granularityDateFormat = granularityDateFormat;
    this.label = label;
  }


  /**
   * A linear search over the values. An unknown id, such as 7 read from storage, gives DAY rather
   * than null.
   */
  public static DateSwitcherReference fromId(int id) {
    for (DateSwitcherReference r : DateSwitcherReference.values()) {
      if (r.getId() == id) {
        return r;
      }
    }
    return DateSwitcherReference.DAY;
  }


  public int getId() {
    return id;
  }

  public int getLabel() {
    return label;
  }

	public String getGranularityDateFormat() {
		return granularityDateFormat;
	}

	public String getChartDateLabelFormat() {
    return chartDateLabelFormat;
  }

  public String getDateLabelFormat() {

    return dateLabelFormat;
  }
}

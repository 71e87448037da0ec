package fr.sybenex.bewellconnect.mycoach.chart;

import fr.sybenex.bewellconnect.zbase.charts.parsers.ParserAnnotations;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;

import java.util.Date;
import java.util.List;

/**
 * Carries the period the coach chart shows and the measure date. Both are null until their setters
 * are called.
 */
public class CoachArgsHolder<T extends List<?>> extends GeneralArgsHolder {

    /**
     * The chart date (i.e. the day, the week, month, year that the chart will display)
     */
    private Date date;

    /**
     * The measure date.
     */
    private Date measureDate;

    /**
     * chartType must be one of the ParserAnnotations.ChartType values.
     */
    public CoachArgsHolder(@ParserAnnotations.ChartType int chartType) {
        super(chartType);
    }

    public void setDate(Date chartDate) {
        date = chartDate;
    }

    public void setMeasureDate(Date measureDate) {
        this.measureDate = measureDate;
    }

    public Date getDate() {
        return date;
    }

    public Date getMeasureDate() {
        return measureDate;
    }
}

/*
 * Holds the arguments for the scale chart parsers. It extends GeneralArgsHolder over a list of
 * ScaleMeasurement and adds aggregated values, indicator flags and a dashboard response item, set
 * through setters before parsing. A null aggregation makes BodyCompChartDataParser fall back to
 * the raw measurement list.
 */
package fr.sybenex.bewellconnect.myscale.chars;

import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleMeasurement;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ParserAnnotations;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;

import java.util.ArrayList;
import java.util.List;

public class ScaleArgsHolder extends GeneralArgsHolder<List<ScaleMeasurement>> {

    private List<AggregationVO> aggregation;
    private List<AggregationVO> average;
    /**
     * Indicator arrays are stored and returned by reference, not copied.
     */
    private boolean[] indicators;
    private DashboardResponseItem responseItem;
    private boolean[] weightIndicators;

    public ScaleArgsHolder(@ParserAnnotations.ChartType int chartType) {
        super(chartType);
    }

    public void setResponseItem(DashboardResponseItem  responseItem) {
        this.responseItem = responseItem;
    }

    public void setIndicators(boolean[] indicators) {
        this.indicators = indicators;
    }

    public void setAggregation(List<AggregationVO> aggregation) {
        this.aggregation = aggregation;
    }

    public void setWeightIndicators(boolean[] weightIndicators) {
        this.weightIndicators = weightIndicators;
    }

    /**
     * Returns a new list holding the same AggregationVO objects, so callers can sort or modify the
     * list without touching this holder's list; returns null when no aggregation was set.
     */
    public List<AggregationVO> getAggregation() {
        if(aggregation != null){
            return new ArrayList<>(aggregation);
        }
        return null;
    }

    public List<AggregationVO> getAverage() {
        return average;
    }

    public boolean[] getIndicators() {
        return indicators;
    }

    public DashboardResponseItem getResponseItem() {
        return responseItem;
    }

    public boolean[] getWeightIndicators() {
        return weightIndicators;
    }
}

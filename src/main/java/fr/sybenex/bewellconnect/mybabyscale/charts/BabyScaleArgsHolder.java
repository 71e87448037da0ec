/*
 * Argument holder for the baby scale chart parsers. It carries a list of raw measurements (from
 * GeneralArgsHolder), plus aggregated values, prepared chart series, limit curves and the server
 * response item. Setters fill it, usually from the response item in prepareData, and the chart
 * classes read it while building chart data.
 */
package fr.sybenex.bewellconnect.mybabyscale.charts;

import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.mybabyscale.charts.data.LimitData;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleChartData;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleMeasurement;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ParserAnnotations;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;

import java.util.ArrayList;
import java.util.List;

public class BabyScaleArgsHolder extends GeneralArgsHolder<List<BabyScaleMeasurement>> {
    private List<AggregationVO> aggregation;
    private ArrayList<BabyScaleChartData> chartData;
    private LimitData limitData;
    private DashboardResponseItem responseItem;

    public BabyScaleArgsHolder(@ParserAnnotations.ChartType int chartType) {
        super(chartType);
    }

    /**
     * Returns this so the call can be chained, unlike the other setters.
     */
    public BabyScaleArgsHolder setLimitData(LimitData limitData) {
        this.limitData = limitData;
        return this;
    }

    public void setResponseItem(DashboardResponseItem responseItem) {
        this.responseItem = responseItem;
    }

    public void setChartData(ArrayList<BabyScaleChartData> chartData) {
        this.chartData = chartData;
    }

    public void setAggregation(List<AggregationVO> aggregation) {
        this.aggregation = aggregation;
    }

    /**
     * Returns a new list on each call, empty when nothing was set, so the result is never null.
     * Callers that sort the result sort their own copy and leave the stored list in its order.
     */
    public List<AggregationVO> getAggregation() {
        if (aggregation != null) {
            return new ArrayList<>(aggregation);
        }
        return new ArrayList<AggregationVO>();
    }

    /**
     * May be null; BodyHeightLimitChart uses null to mean no prepared series.
     */
    public ArrayList<BabyScaleChartData> getChartData() {
        return chartData;
    }

    public LimitData getLimitData() {
        return limitData;
    }

    public DashboardResponseItem getResponseItem() {
        return responseItem;
    }
}

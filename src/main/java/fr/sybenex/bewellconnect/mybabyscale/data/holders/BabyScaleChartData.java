/*
 * Serializable holder for one chart series: a chart type string, a units label for the x axis and
 * a list of BabyScaleChartDataPoint values. BabyScaleChartDataResponseItem groups several of these
 * series.
 */
package fr.sybenex.bewellconnect.mybabyscale.data.holders;

import java.io.Serializable;
import java.util.ArrayList;

public class BabyScaleChartData implements Serializable {

    private String                             chartType;
    private String                             unitsX;
    /**
     * The list is stored and returned by reference, so changes made through getData() are seen by
     * every holder that shares it.
     */
    private ArrayList<BabyScaleChartDataPoint> data;

    public BabyScaleChartData() {
    }

    public BabyScaleChartData(String chartType, String unitsX, ArrayList<BabyScaleChartDataPoint> data) {
        this.chartType = chartType;
        this.unitsX = unitsX;
        this.data = data;
    }

    public String getChartType() {
        return chartType;
    }

    public ArrayList<BabyScaleChartDataPoint> getData() {
        return data;
    }

    public String getUnitsX() {
        return unitsX;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public void setData(ArrayList<BabyScaleChartDataPoint> data) {
        this.data = data;
    }

    public void setUnitsX(String unitsX) {
        this.unitsX = unitsX;
    }
}

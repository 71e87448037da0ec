/*
 * Holds the arguments for LineChartDataParser, which reads this holder's data list as glucose
 * readings; the constructor only passes the chart type to GeneralArgsHolder.
 */
package fr.sybenex.bewellconnect.mygluco.charts;

import fr.sybenex.bewellconnect.mygluco.data.holders.GlucoDashboardResponse;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ParserAnnotations;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;

public class LineChartArgsHolder extends GeneralArgsHolder {
    private GlucoDashboardResponse data;
    public LineChartArgsHolder(@ParserAnnotations.ChartType int chartType) {
        super(chartType);
    }
}

/*
 * Carries a chart's data together with its GeneralArgsHolder as one mutable object, so the two
 * travel as a single value; either can be replaced through its setter after construction.
 */
package fr.sybenex.bewellconnect.mytensio.data.events;

import com.github.mikephil.charting.data.ChartData;

import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;

public class FullscreenGraphEvent {
    /**
     * ChartData is the MPAndroidChart base type, so any of its data subclasses can be carried
     * here.
     */
    private ChartData chartData;
    private GeneralArgsHolder argsHolder;

    public FullscreenGraphEvent(ChartData chartData, GeneralArgsHolder argsHolder) {
        this.chartData = chartData;
        this.argsHolder = argsHolder;
    }

    public GeneralArgsHolder getArgsHolder() {
        return argsHolder;
    }

    public ChartData getChartData() {
        return chartData;
    }

    public void setArgsHolder(GeneralArgsHolder argsHolder) {
        this.argsHolder = argsHolder;
    }

    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }
}

package fr.sybenex.bewellconnect.zbase.charts.parsers;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.ArgsHolder;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns the data of an args holder into the chart data of one chart. A parser overrides one of
 * buildChartData, createChartData, parse, createData or getChartData: each of them hands on to the
 * next, so buildChartData, which the loaders call, reaches whichever one the parser fills.
 *
 * @param <T> the args holder type the parser reads
 */
public abstract class ChartDataParser<T extends ArgsHolder> {

    /**
     * One holder; viewFinder and holder are the names some parsers read it under.
     */
    protected T argsHolder;
    protected T viewFinder;
    protected T holder;

    public ChartDataParser(T argsHolder) {
        this.argsHolder = argsHolder;
        this.viewFinder = argsHolder;
        this.holder = argsHolder;
    }

    public T getArgsHolder() {
        return argsHolder;
    }

    public T getViewFinder() {
        return argsHolder;
    }

    public T getHolder() {
        return argsHolder;
    }

    public T getChartConfig() {
        return argsHolder;
    }

    /**
     * The chart data, or null when there is nothing to draw.
     */
    public ChartData buildChartData() {
        return createChartData();
    }

    public ChartData createChartData() {
        return parse();
    }

    public ChartData parse() {
        return createData();
    }

    public ChartData createData() {
        return getChartData();
    }

    public ChartData getChartData() {
        return null;
    }

    /**
     * The x labels for entries keyed by their formatted date, with x indices from 1: a blank label
     * at 0, the keys in order, then an empty label that pads the axis after the last point.
     */
    protected ArrayList<String> formatLabels(HashMap<String, Entry> entries, DateSwitcherReference dateRef) {
        ArrayList<String> labels = new ArrayList<>();
        labels.add(" ");
        labels.addAll(entries.keySet());
        labels.add("");
        return labels;
    }

    public ArrayList<String> getXValues(HashMap<String, Entry> entries, DateSwitcherReference dateRef) {
        return formatLabels(entries, dateRef);
    }

    public ArrayList<String> createXValues(HashMap<String, Entry> entries, DateSwitcherReference dateRef) {
        return formatLabels(entries, dateRef);
    }
}

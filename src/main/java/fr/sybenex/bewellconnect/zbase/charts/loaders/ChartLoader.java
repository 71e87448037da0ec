package fr.sybenex.bewellconnect.zbase.charts.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.github.mikephil.charting.data.ChartData;

import fr.sybenex.bewellconnect.zbase.charts.parsers.ChartDataParser;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ChartParserProvider;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.ArgsHolder;

/**
 * Builds the chart data of an args holder off the main thread, with the parser the provider picks
 * for it. The result is null when no parser fits or the parser has nothing to draw.
 */
public class ChartLoader extends AsyncTaskLoader<ChartData> {

    private final ChartParserProvider parserProvider;
    private final ArgsHolder argsHolder;
    private ChartData chartData;

    public ChartLoader(Context context, ChartParserProvider parserProvider, ArgsHolder argsHolder) {
        super(context);
        this.parserProvider = parserProvider;
        this.argsHolder = argsHolder;
    }

    @Override
    public ChartData loadInBackground() {
        ChartDataParser parser = parserProvider.createParser(argsHolder);
        return parser == null ? null : parser.buildChartData();
    }

    @Override
    public void deliverResult(ChartData data) {
        chartData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * A result already built is delivered again instead of being rebuilt.
     */
    @Override
    protected void onStartLoading() {
        if (chartData != null) {
            deliverResult(chartData);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        chartData = null;
    }
}

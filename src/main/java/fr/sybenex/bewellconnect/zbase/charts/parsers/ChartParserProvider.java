package fr.sybenex.bewellconnect.zbase.charts.parsers;

import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.ArgsHolder;

/**
 * Picks the parser for the chart type of an args holder.
 */
public interface ChartParserProvider {

    /**
     * Null when no parser fits the holder.
     */
    ChartDataParser createParser(ArgsHolder argsHolder);
}

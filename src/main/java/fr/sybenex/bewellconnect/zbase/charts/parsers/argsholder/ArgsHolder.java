/*
 * Base argument holder for chart parsers, carrying one chart type int restricted by the ChartType
 * annotation; it implements Serializable so holders can be serialized.
 */
package fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder;

import fr.sybenex.bewellconnect.zbase.charts.parsers.ParserAnnotations;

import java.io.Serializable;

public class ArgsHolder implements Serializable {
    @ParserAnnotations.ChartType
    private int type;

    public ArgsHolder(@ParserAnnotations.ChartType int type) {
        this.type = type;
    }

    @ParserAnnotations.ChartType
    public Integer getType() {
        return type;
    }

    public void setType(@ParserAnnotations.ChartType int type) {
        this.type = type;
    }
}

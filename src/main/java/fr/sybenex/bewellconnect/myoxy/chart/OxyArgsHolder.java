/*
 * Chart argument holder that adds oxy settings to the general holder: a green range, a
 * pulse-or-SpO2 selector and a title. The parser reads its data list and reference through the
 * inherited getters.
 */
package fr.sybenex.bewellconnect.myoxy.chart;

import fr.sybenex.bewellconnect.myoxy.historylevelgraphic.PulseOrSP02;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ParserAnnotations;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;

import java.util.List;

public class OxyArgsHolder<T extends List<?>> extends GeneralArgsHolder {

    /**
     * Stored as passed in; the array is not copied, so later changes by the caller show through
     * getGreenRange.
     */
    private double[] greenRange;
    private PulseOrSP02 pulseOrSP02;
    private String title;

    public OxyArgsHolder(@ParserAnnotations.ChartType int chartType) {
        super(chartType);
    }

    public void setPulseOrSP02(PulseOrSP02 pulseOrSP02) {
        this.pulseOrSP02 = pulseOrSP02;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGreenRange(double[] greenRange){
        this.greenRange = greenRange;
    }

    public double[] getGreenRange() {
        return greenRange;
    }

    public PulseOrSP02 getPulseOrSP02() {
        return pulseOrSP02;
    }

    public String getTitle() {
        return title;
    }
}

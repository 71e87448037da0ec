/*
 * Combines a date switcher reference with up to two nested holders, a general one and a bar chart
 * aggregation one, plus a pulse or SpO2 selector. Context and reference setters forward to the
 * nested holders rather than storing values here. The two holder setters return this, so they can
 * be chained after the constructor.
 */
package fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder;

import android.content.Context;

import fr.sybenex.bewellconnect.myoxy.historylevelgraphic.PulseOrSP02;
import fr.sybenex.bewellconnect.zbase.charts.parsers.BarChartParser;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ParserAnnotations;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

public class CombinedArgsHolder extends GeneralArgsHolder {
    private DateSwitcherReference reference;
    private GeneralArgsHolder generalArgsHolder;
    private BarChartParser.ArgsHolder aggregationArgsHolder;
    private PulseOrSP02 pulseOrSP02;

    /**
     * The reference passed here is the only value getReference ever returns; setReference does not
     * replace it.
     */
    public CombinedArgsHolder(@ParserAnnotations.ChartType int type, DateSwitcherReference reference) {
        super(type);
        this.reference = reference;
    }

    /**
     * Returns this so calls can be chained.
     */
    public CombinedArgsHolder setAggregationArgsHolder(BarChartParser.ArgsHolder aggregationArgsHolder) {
        this.aggregationArgsHolder = aggregationArgsHolder;
        return this;
    }

    public CombinedArgsHolder setGeneralArgsHolder(GeneralArgsHolder generalArgsHolder) {
        this.generalArgsHolder = generalArgsHolder;
        return this;
    }

    /**
     * Does not call super, so this holder's own context stays unset; only the nested holders that
     * are present receive it.
     */
    @Override
    public void setContext(Context context) {
        if (generalArgsHolder != null) {
            generalArgsHolder.setContext(context);
        }
        if (aggregationArgsHolder != null) {
            aggregationArgsHolder.setContext(context);
        }
    }

    public void setPulseOrSP02(PulseOrSP02 pulseOrSP02) {
        this.pulseOrSP02 = pulseOrSP02;
    }

    /**
     * Forwards to the nested holders without changing this holder's reference field.
     * setGeneralArgsHolder must have been called first, because generalArgsHolder is dereferenced
     * without a null check.
     */
    @Override
    public void setReference(DateSwitcherReference reference) {
        generalArgsHolder.setReference(reference);
        if (aggregationArgsHolder != null) {
            aggregationArgsHolder.setReference(reference);
        }
    }

    @Override
    public DateSwitcherReference getReference() {
        return reference;
    }

    public BarChartParser.ArgsHolder getAggregationArgsHolder() {
        return aggregationArgsHolder;
    }

    public GeneralArgsHolder getGeneralArgsHolder() {
        return generalArgsHolder;
    }

    public PulseOrSP02 getPulseOrSP02() {
        return pulseOrSP02;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // super.equals compares exact classes and the inherited data fields, so only another
        // CombinedArgsHolder with equal base state gets past this point.
        if (!(o instanceof CombinedArgsHolder) || !super.equals(o)) {
            return false;
        }
        CombinedArgsHolder that = (CombinedArgsHolder) o;
        return same(reference, that.reference)
                && same(generalArgsHolder, that.generalArgsHolder)
                && same(aggregationArgsHolder, that.aggregationArgsHolder)
                && same(pulseOrSP02, that.pulseOrSP02);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (reference != null ? reference.hashCode() : 0);
        result = 31 * result + (generalArgsHolder != null ? generalArgsHolder.hashCode() : 0);
        result = 31 * result + (aggregationArgsHolder != null ? aggregationArgsHolder.hashCode() : 0);
        result = 31 * result + (pulseOrSP02 != null ? pulseOrSP02.hashCode() : 0);
        return result;
    }

    /**
     * Null-safe equality: two nulls match, and a single null never matches.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}

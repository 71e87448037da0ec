/*
 * Formats chart point values for display by passing each float through AppUtils.formatDouble; the
 * entry, data set index and viewport arguments play no part in the result.
 */
package fr.sybenex.bewellconnect.mybabyscale.charts;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import fr.sybenex.bewellconnect.util2.AppUtils;

import java.text.DecimalFormat;

public class ChartValueFormatter implements ValueFormatter {
    private DecimalFormat df = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return AppUtils.formatDouble(value);
    }
}

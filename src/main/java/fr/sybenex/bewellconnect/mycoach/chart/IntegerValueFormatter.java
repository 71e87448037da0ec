/*
 * Formats chart values as whole numbers by rounding to the nearest integer, e.g. 12.5 becomes "13"
 * and 12.4 becomes "12".
 */
package fr.sybenex.bewellconnect.mycoach.chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class IntegerValueFormatter implements ValueFormatter {

    public IntegerValueFormatter() {
        new DecimalFormat("###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return Integer.toString(Math.round(value));
    }
}

/*
 * Chart value formatter that writes a value with a caller-given DecimalFormat and appends a
 * percent sign; with the pattern used for the goal pie, 36.0 becomes 36%.
 */
package fr.sybenex.bewellconnect.mynutriscale.editgoals;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class DecimalPercentFormatter extends PercentFormatter {

    public DecimalPercentFormatter(DecimalFormat format){
        this.mFormat = format;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return mFormat.format(value) + "%";
    }

}

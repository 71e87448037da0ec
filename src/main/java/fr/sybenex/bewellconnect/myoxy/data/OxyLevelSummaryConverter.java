/*
 * Builds the dashboard summary for the latest oxygen reading. It takes the first measurement's
 * first value as a whole percent, adds that measurement's date and tendency, and asks the base
 * converter for the grading color.
 */
package fr.sybenex.bewellconnect.myoxy.data;

import android.content.Context;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.common.summary.BaseSummaryConverter;
import fr.sybenex.bewellconnect.common.summary.MeasurementValue;

import java.util.Date;
import java.util.List;

public class OxyLevelSummaryConverter extends BaseSummaryConverter {
    private Context context;

    public OxyLevelSummaryConverter(Context context) {
        this.context = context;
    }

    @Override
    protected MeasurementValue getMeasurement(List<fr.sybenex.bewellconnect.dashboard.data.holders.Measurements> measurements) {
        try {
            double value = measurements.get(0).getData().get(0).getDoubleValue();
            Date recentDate = measurements.get(0).getDate();
            String recentTendency = measurements.get(0).getTendency();
            // The int cast truncates rather than rounds, so 97.8 is shown as "97 %".
            String oxyText = ((int) value) + " %";
            int color = getGradingColor(measurements.get(0));

            MeasurementValue measurementValue = new MeasurementValue();
            measurementValue.setDate(recentDate);
            measurementValue.setValueText(oxyText);
            measurementValue.setGradingColor(color);
            measurementValue.setTendency(recentTendency);
            return measurementValue;
        } catch (Exception e) {
            Logs.e(e);
        }
        return null;
    }

}

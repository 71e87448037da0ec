/*
 * Builds the dashboard summary for the latest pulse reading. It takes the first measurement's
 * first value as a whole number followed by the localized beats-per-minute unit. It adds that
 * measurement's date and tendency and the base converter's grading color.
 */
package fr.sybenex.bewellconnect.myoxy.data;

import android.content.Context;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.summary.BaseSummaryConverter;
import fr.sybenex.bewellconnect.common.summary.MeasurementValue;

import java.util.Date;
import java.util.List;

public class OxyPulseSummaryConverter extends BaseSummaryConverter {
    /**
     * Used when converting to resolve the unit string resource, so it must be set before
     * getMeasurement runs.
     */
    private Context context;

    public OxyPulseSummaryConverter(Context context) {
        this.context = context;
    }

    @Override
    protected MeasurementValue getMeasurement(List<fr.sybenex.bewellconnect.dashboard.data.holders.Measurements> measurements) {
        try {
            double value = measurements.get(0).getData().get(0).getDoubleValue();
            Date recentDate = measurements.get(0).getDate();
            String recentTendency = measurements.get(0).getTendency();
            // Truncates before appending the unit, so 72.9 becomes "72" followed by a space and
            // the unit text.
            String pulseText = ((int) value) + " " + context.getString(R.string.unit_bpm);
            int color = getGradingColor(measurements.get(0));

            MeasurementValue measurementValue = new MeasurementValue();
            measurementValue.setDate(recentDate);
            measurementValue.setValueText(pulseText);
            measurementValue.setGradingColor(color);
            measurementValue.setTendency(recentTendency);
            return measurementValue;
        } catch (Exception e) {
            Logs.e(e);
        }
        return null;
    }

}

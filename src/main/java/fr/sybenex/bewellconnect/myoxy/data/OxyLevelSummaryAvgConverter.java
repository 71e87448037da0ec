/*
 * Turns a list of dashboard measurements into a summary value that shows one oxygen reading
 * rounded to a whole percent. It colors that value using the current profile's oxygen grading
 * table.
 */
package fr.sybenex.bewellconnect.myoxy.data;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.goals.oxygen.GoalGradingTable;
import fr.sybenex.bewellconnect.common.summary.MeasurementListConverter;
import fr.sybenex.bewellconnect.common.summary.MeasurementValue;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.List;

public class OxyLevelSummaryAvgConverter implements MeasurementListConverter {
    @Override
    public MeasurementValue convertFrom(List<fr.sybenex.bewellconnect.dashboard.data.holders.Measurements> measurementsList) {
        try {
            if (measurementsList != null && !measurementsList.isEmpty()) {
                MeasurementValue result = new MeasurementValue();
                // Only the first measurement's first data field is read. For example, 96.6 rounds
                // to 97, so the text becomes "97 %" and 97 picks the grading color.
                int avgOxy = Math.round(measurementsList.get(0).getData().get(0).getFloatValue(0.0F));
                int color = new GoalGradingTable(Dao.profile().getCurrentProfile()).getColor(avgOxy).color;
                result.setValueText(avgOxy + " %");
                result.setGradingColor(color);

                return result;
            }
        } catch (NullPointerException npe) {
            Logs.e(npe);
        }
        return null;
    }
}

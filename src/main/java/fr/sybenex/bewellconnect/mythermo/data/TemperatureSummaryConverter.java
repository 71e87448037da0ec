/*
 * Builds the latest temperature summary from the first element of the list. That element supplies
 * the converted value formatted with one decimal and the unit label, its date and tendency, and a
 * color mapped from its bwGrading. Null or empty input returns null, and any exception while
 * reading is logged and also yields null.
 */
package fr.sybenex.bewellconnect.mythermo.data;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.common.summary.BaseSummaryConverter;
import fr.sybenex.bewellconnect.common.summary.MeasurementValue;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.util.Date;
import java.util.List;

public class TemperatureSummaryConverter extends BaseSummaryConverter {
	@Override
	protected MeasurementValue getMeasurement(List<Measurements> summaries) {
		if (summaries == null || summaries.size() == 0) {
			return null;
		}

		try {
			double value = ((ValueUnitPair) summaries.get(0).getData().get(0)).getDoubleValue();
			// Date and tendency are copied from the first element as they are.
			Date date = summaries.get(0).getDate();
			String tendency = summaries.get(0).getTendency();

			UnitValue temp = Units.temp();
			temp.setFromDefaultUnit(value);
			temp.formatWithDigits(1);
			temp.appendLabel();

			String tempFormated = temp.getText();
			// Unlike the average converter, the color follows the measurement's own grading.
			int tempGradColor = MeasurementColor.from(summaries.get(0).bwGrading).color;


			MeasurementValue measurementValue = new MeasurementValue();
			measurementValue.setDate(date);
			measurementValue.setValueText(tempFormated);
			measurementValue.setGradingColor(tempGradColor);
			measurementValue.setTendency(tendency);

			return measurementValue;
		} catch (Exception e) {
			Logs.e(e);
		}
		return null;
	}
}

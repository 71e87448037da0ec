/*
 * Builds the temperature summary value from the first measurement only. It reads the first data
 * value as a double, converts it from the default unit, and formats it with one decimal and the
 * unit label. The grading color is always green. Null or empty input returns null, and a
 * NullPointerException while reading is logged and also returns null.
 */
package fr.sybenex.bewellconnect.mythermo.data;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.common.summary.MeasurementListConverter;
import fr.sybenex.bewellconnect.common.summary.MeasurementValue;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.util.List;

public class TemperatureSummaryAvgConverter implements MeasurementListConverter {
	@Override
	public MeasurementValue convertFrom(List<Measurements> summaries) {
		if (summaries == null || summaries.size() == 0) {
			return null;
		}
		// Created before the try block but returned only when every step succeeds.
		MeasurementValue measurementValue = new MeasurementValue();

		try {
			double value = ((ValueUnitPair) summaries.get(0).getData().get(0)).getDoubleValue();
			UnitValue temp = Units.temp();
			temp.setFromDefaultUnit(value);
			temp.formatWithDigits(1);
			temp.appendLabel();

			String tempFormated = temp.getText();
			// The grading color is fixed to green here, whatever the measurement's grading.
			int tempGradColor = MeasurementColor.GREEN.color;

			measurementValue.setValueText(tempFormated);
			measurementValue.setGradingColor(tempGradColor);
		} catch (NullPointerException e) {
			Logs.e(e);
			return null;
		}
		return measurementValue;
	}
}

/*
 * Turns blood-pressure measurement lists into display values made of a "systolic/diastolic unit"
 * text and a grading colour, plus a date and tendency for summaries.
 * convertFrom(SummaryMeasurements) stores its input in a field, then builds the last, min and max
 * values. Each goes through getMeasurement, which looks up the systolic and diastolic pairs by
 * field name and packs them into a SummaryBloodPressure, and then through the private convertFrom,
 * which formats it. convertFrom(List) instead reads the two values as floats, rounds them and
 * colours them against the current profile's BloodPressureGoal. A missing systolic or diastolic
 * value gives null on both paths.
 */
package fr.sybenex.bewellconnect.mytensio.data;

import android.content.Context;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.summary.MeasurementListConverter;
import fr.sybenex.bewellconnect.common.summary.MeasurementValue;
import fr.sybenex.bewellconnect.common.summary.SummaryConverter;
import fr.sybenex.bewellconnect.common.summary.SummaryValues;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.goals.bloodpressure.BloodPressureGoal;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.SummaryMeasurements;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.util.Date;
import java.util.List;

public class BloodPressureConverter implements SummaryConverter, MeasurementListConverter {

	private static final String TAG = "BloodPressureConverter";

	/**
	 * Marks a systolic or diastolic value that was not found; the -1.0f returned by
	 * getFieldFloatValue compares equal to it, so both lookups share this sentinel.
	 */
	public static final int NO_VALUE = -1;
    /**
     * Set by convertFrom(SummaryMeasurements) and read by the three public getters, which
     * therefore need that call to have run first.
     */
    private SummaryMeasurements summaryMeasurements;
    private String bloodPressureUnit;

    public BloodPressureConverter(Context context) {
        bloodPressureUnit = context.getString(R.string.unit_mmHg);
    }

	/**
	 * Null input comes from getMeasurement when either value is missing. For example, systolic 120
	 * and diastolic 80 give the text "120/80" followed by a space and the unit text.
	 */
	private MeasurementValue convertFrom(SummaryBloodPressure summaryBloodPressure) {
		if (summaryBloodPressure == null) return null;

		MeasurementValue measurementValue = new MeasurementValue();
		measurementValue.setDate(summaryBloodPressure.date);
		measurementValue.setValueText(summaryBloodPressure.systolic + "/" + summaryBloodPressure.diastolic + " " + bloodPressureUnit);
		measurementValue.setTendency(summaryBloodPressure.tendency);
		measurementValue.setGradingColor(summaryBloodPressure.color);

		return measurementValue;
	}

	/**
	 * Scans the lists in order, skipping null lists or null data, and returns the first pair whose
	 * name matches, or -1.0f when none does.
	 */
	private float getFieldFloatValue(String fieldName, List<Measurements> measurementsList) {
		for (Measurements measurementsItem : measurementsList) {
			if (measurementsItem != null && measurementsItem.getData() != null) {
				for (ValueUnitPair pair : measurementsItem.getData()) {
					if (pair.getFieldName().equals(fieldName)) {
						return pair.getFloatValue(0);
					}
				}
			}
		}

		return -1.0f;
	}

	/**
	 * Every value starts in its empty state, so whatever was read before an exception survives the
	 * catch. A result is built only when both systolic and diastolic were found.
	 */
	private SummaryBloodPressure getMeasurement(List<Measurements> measurements) {
		String tendency = null;
		Date date = null;
		int color = 0;
		int systolic = NO_VALUE;
		int diastolic = NO_VALUE;

		try {
			String systolicGrading;
			String diastolicGrading;
			ValueUnitPair systolicPair = getValueUnitPair("Systolic blood pressure", measurements);
			ValueUnitPair diastolicPair = getValueUnitPair("Diastolic blood pressure", measurements);
			systolic = systolicPair == null ? NO_VALUE : systolicPair.getIntValue();
			systolicGrading = systolicPair != null && systolicPair.getBwGrading() != null ? systolicPair.getBwGrading() : null;
			// Fall back to the grading stored on the measurements themselves
			if (systolicGrading == null) {
				// Tries the first measurement's grading, then the second's only if the first is
				// null.
				systolicGrading = measurements.get(0).bwGrading;
				systolicGrading = systolicGrading == null ? measurements.get(1).bwGrading : systolicGrading;
			}
			// Colour comes from the systolic grading alone, or is 0 when there is no grading; it
			// is replaced below when both pairs exist.
			color = systolicGrading != null ? MeasurementColor.from(systolicGrading).color : 0;
			diastolic = diastolicPair == null ? NO_VALUE : diastolicPair.getIntValue();
			diastolicGrading = diastolicPair == null ? null : diastolicPair.getBwGrading();
			// With both pairs present, the colour is the worse of the two gradings as chosen by
			// MeasurementColor.getWorst.
			if (systolicPair != null && diastolicPair != null)
				color = MeasurementColor.getWorst(MeasurementColor.from(systolicGrading), MeasurementColor.from(diastolicGrading)).color;
			date = measurements.get(0).getDate();
			// Unlike the date, the tendency comes from the second entry. With fewer than two
			// entries this throws, tendency stays null, and the values already read are kept.
			tendency = measurements.get(1).getTendency();
		} catch (Exception e) {
			Logs.e(e);
		}
		return systolic != NO_VALUE && diastolic != NO_VALUE ?
				new SummaryBloodPressure(systolic, diastolic, date, tendency, color) : null;
	}

	private ValueUnitPair getValueUnitPair(String fieldName, List<Measurements> measurements) {
		for (Measurements list : measurements) {
			if (list != null && list.getData() != null) {
				for (ValueUnitPair pair : list.getData()) {
					if (pair.getFieldName().equals(fieldName)) {
						return pair;
					}
				}
			}
		}

		return null;
	}

	@Override
	public SummaryValues convertFrom(SummaryMeasurements summaryMeasurements) {
		// Must be stored before the getter calls below, since each of them reads this field.
		this.summaryMeasurements = summaryMeasurements;
		SummaryValues summaryValues = new SummaryValues();

		MeasurementValue lastMeasurement = convertFrom(getLastMeasure());
		MeasurementValue minMeasurement = convertFrom(getMinMeasurement());
		MeasurementValue maxMeasurement = convertFrom(getMaxMeasurement());

		summaryValues.setLastMeasure(lastMeasurement);
		summaryValues.setMinMeasure(minMeasurement);
		summaryValues.setMaxMeasure(maxMeasurement);

		return summaryValues;
	}

	/**
	 * Uses no summary state and colours each rounded value against the current profile's goal,
	 * keeping the worse colour. For example, 119.6 and 79.4 round to 120 and 80. A
	 * NullPointerException from the lookups or the profile is logged at debug level when it has a
	 * message, and the method returns null.
	 */
	@Override
	public MeasurementValue convertFrom(List<Measurements> measurementValues) {
		try {
			MeasurementValue value = new MeasurementValue();

			float systolic = getFieldFloatValue("Systolic blood pressure", measurementValues);
			float diastolic = getFieldFloatValue("Diastolic blood pressure", measurementValues);
			// A missing field yields -1.0f, which equals NO_VALUE, so the reading is dropped
			// instead of shown as -1.
			if (systolic == NO_VALUE || diastolic == NO_VALUE) return null;
			int s = Math.round(systolic);
			int d = Math.round(diastolic);
			String valueText = s + "/" + d + " " + bloodPressureUnit;
			BloodPressureGoal goal = new BloodPressureGoal(Dao.profile().getCurrentProfile());
			MeasurementColor systolicColor = goal.systolicColor(s);
			MeasurementColor diastolicColor = goal.diastolicColor(d);
			int gradingColor = MeasurementColor.getWorst(systolicColor, diastolicColor).color;
			value.setValueText(valueText);
			value.setGradingColor(gradingColor);

			return value;
		} catch (NullPointerException npe) {
			if (npe.getMessage() != null)
				Logs.d(TAG, npe.getMessage());
		}

		return null;
	}

	/**
	 * getLastMeasure, getMaxMeasurement and getMinMeasurement read the field set by
	 * convertFrom(SummaryMeasurements) and need that call to have run first.
	 */
	public SummaryBloodPressure getLastMeasure() {
		return getMeasurement(summaryMeasurements.getLastMeasurements());
	}

	public SummaryBloodPressure getMaxMeasurement() {
		return getMeasurement(summaryMeasurements.getMaxMeasurements());
	}

	public SummaryBloodPressure getMinMeasurement() {
		return getMeasurement(summaryMeasurements.getMinMeasurements());
	}

}

/*
 * Wraps a Measurements record as a temperature reading, taking the temperature from the first
 * value pair. Bundle id and grading come from the wrapped record and return null when no record is
 * set.
 */
package fr.sybenex.bewellconnect.mythermo.data;

import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.zbase.data.MeasurementInterpreter;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class TermoMeasurement extends MeasurementInterpreter implements Serializable {

	/**
	 * A single formatter shared by all instances, built with the default locale.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DateUtils2.getDateFormatOficial());

	public TermoMeasurement() {}


	public TermoMeasurement(Measurements measurements) {
		super(measurements);
	}

	public String getBundleId() {
		return measurements != null ? measurements.getBundleId() : null;
	}

	/**
	 * Reads the grading from the temperature value pair, while getGrading reads it from the
	 * wrapped record.
	 */
	public String getBwGrading() {
		return getTemp().getBwGrading();
	}

	public String getGrading() {
		return measurements != null ? measurements.bwGrading : null;
	}

	/**
	 * The temperature is always the value pair at index 0.
	 */
	public ValueUnitPair getTemp() {
		return getValueNamePair(0);
	}

	public interface FieldNames {
		String BodyTemperature = "Body temperature";
	}
}

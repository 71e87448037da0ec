/*
 * Turns coach activity data into a JSON array of observation bundles for upload. Segment values
 * and heart-rate readings from the device collect in one observation array, and manual entries
 * collect in a second one. Each value becomes one ObservationJsonBuilder entry that has a code, a
 * date and an "applies" span. Callers chain the add methods and then call build(), which wraps
 * each non-empty array in its own filled copy of the coach template. The arrays are never cleared,
 * so a second build() call includes everything added before it.
 */
package fr.sybenex.bewellconnect.mycoach.data.json;

import android.content.Context;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.JsonTemplateRecord;
import fr.sybenex.bewellconnect.mycoach.data.DayHRData;
import fr.sybenex.bewellconnect.mycoach.data.holders.DayInfo;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.myscale.data.json.ObservationJsonBuilder;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoachDataJsonBuilder extends JsonTemplateRecord {

	private String deviceMac;

	/**
	 * Receives observations from addDayInfo and also every heart-rate reading from
	 * addHRMeasurements, and is emitted under "Connected Device".
	 */
	private JSONArray pedometerObservations = new JSONArray();
	private JSONArray manualDataObservations = new JSONArray();

	public CoachDataJsonBuilder(Context context, Date instant, String reference, String deviceMac) {
		super(context, "json_patterns/coach_general.json", instant, reference);
		// Every observation helper reads this class's own private context field, so it must be set
		// here before any add method runs.
		this.context = context;
		this.deviceMac = deviceMac;
		this.phoneId = AppUtils.getDeviceID();
	}

	private void addCalories(JSONArray containedArray, Date observationDate, long applies, float value) {
		ObservationJsonBuilder calories = new ObservationJsonBuilder(context, "OBS_CALORIES_ACTIVITY", observationDate, applies);
		calories.addValues(value);
		containedArray.put(calories.buildJson());
	}

	private void addDistance(JSONArray containedArray, Date observationDate, long applies, float value) {
		ObservationJsonBuilder distance = new ObservationJsonBuilder(context, "OBS_DISTANCE", observationDate, applies);
		// The value is divided by 1000 before it is stored, so 2500 is sent as 2.5.
		distance.addValues(value / 1000);
		containedArray.put(distance.buildJson());
	}

	/**
	 * Each segment yields up to four observations, all spanning getSegmentSize(). Calories are
	 * kept only when positive, distance only when a current profile is loaded and the value is
	 * non-zero, steps only when non-zero, and sleep quality only when the array is non-null. A
	 * null collection throws IllegalArgumentException.
	 */
	private void addSegments(Collection<Segment> segments, JSONArray containedArray) {

		if (segments == null) {
			throw new IllegalArgumentException("The segments array cannot be null");
		}

		for (Segment segment : segments) {

			long applies = segment.getSegmentSize();

			if (segment.getCalories() > 0) {
				addCalories(containedArray, segment.getDate(), applies, segment.getCalories());
			}

			if (Dao.profile().getCurrentProfile() != null && segment.getDistance() != 0.0f) {
				addDistance(containedArray, segment.getDate(), applies, segment.getDistance());
			}

			if (segment.getSteps() != 0.0f) {
				addStepsMeasurement(containedArray, segment.getDate(), applies, segment.getSteps());
			}

			if (segment.getSleepQuality() != null) {
				addSleepQuality(containedArray, segment.getDate(), applies, segment.getSleepQuality());
			}
		}
	}

	private void addSleepQuality(JSONArray containedArray, Date observationDate, long applies, int[] values) {
		ObservationJsonBuilder steps = new ObservationJsonBuilder(context, "OBS_SLEEP_QUALITY", observationDate, applies);
		steps.addValues(values);
		containedArray.put(steps.buildJson());
	}

	private void addStepsMeasurement(JSONArray arrayToAdd, Date instant, long applies, float values) {
		ObservationJsonBuilder obs = new ObservationJsonBuilder(context, "OBS_NO_STEPS", instant, applies);
		obs.addValues(values);
		arrayToAdd.put(obs.buildJson());
	}

	private JSONObject buildObservationsObject(JSONArray observations, String deviceReference) throws JSONException {
		// The arguments follow the order of the template's format placeholders: instant, phone id,
		// device reference, reference, then MAC. Reordering them puts values in the wrong fields.
		String jsonObjectString = String.format(jsonTemplate, instant, phoneId, deviceReference, reference, deviceMac);
		JSONObject json = new JSONObject(jsonObjectString);

		if (observations != null) {
			// The template must hold a "contained" object, or getJSONObject throws and build()
			// returns null.
			JSONObject contained = json.getJSONObject("contained");
			contained.put("observation", observations);
		}
		return json;

	}

	public CoachDataJsonBuilder addDayInfo(DayInfo info) {
		// A day with a null or empty pedometer map adds nothing. Otherwise only the map's values
		// are used and its keys are ignored.
		if (info.getPedometerData() == null || info.getPedometerData().isEmpty()) {
			return this;
		}
		addSegments(info.getPedometerData().values(), pedometerObservations);

		return this;
	}

	public CoachDataJsonBuilder addHRMeasurements(DayHRData dayHRData) {
		try {
			// One builder is reused for every reading: it sets the value, moves the window to the
			// reading's timestamp with a 300000 ms (5 minute) span, builds, and clears the values
			// so readings do not pile up. If an exception occurs, the remaining readings are
			// dropped, but those already put stay in the array.
			ObservationJsonBuilder hr = new ObservationJsonBuilder(context, "OBS_HR", null, 0l);

			for (DayHRData.DayHRMeasurement measurement : dayHRData.getMeasurements()) {
				hr.addValues(new int[]{measurement.getHrValue()});
				hr.setApplies(new Date(measurement.getTimestamp()), 300000L);
				pedometerObservations.put(hr.buildJson());
				hr.clearValues();
			}
		} catch (Exception e) {
			Logs.e(CoachDataJsonBuilder.class.getSimpleName(), "addHRMeasurements() ", e);
		}
		return this;
	}

	public CoachDataJsonBuilder addManualDistance(Date observationDate, long applies, float distance) {
		addDistance(manualDataObservations, observationDate, applies, distance);
		return this;
	}

	public CoachDataJsonBuilder addManualSegments(List<Segment> segments) {
		addSegments(segments, manualDataObservations);
		return this;
	}

	/**
	 * The int step count is widened to float for the shared helper.
	 */
	public CoachDataJsonBuilder addManualStepsMeasurement(Date observationDate, long applies, int stepsValue) {
		addStepsMeasurement(manualDataObservations, observationDate, applies, stepsValue);
		return this;
	}

	@Override
	public JSONArray build() {
		JSONArray result;
		try {
			result = new JSONArray();

			if (pedometerObservations != null && pedometerObservations.length() > 0) {
				JSONObject observationsObject = buildObservationsObject(pedometerObservations, "Connected Device");
				result.put(observationsObject);
			}

			if (manualDataObservations != null && manualDataObservations.length() > 0) {
				JSONObject observationsObject = buildObservationsObject(manualDataObservations, "Manual Data");
				result.put(observationsObject);
			}
		} catch (Exception e) {
			Logs.e(e);
			result = null;
		}
		return result;
	}

	private String phoneId;
	private Context context;
}

/*
 * Builds the JSON array sent for one scale measurement by formatting a template with the inherited
 * instant and reference plus phone ID, measure mode and device MAC, then appending each queued
 * observation into the first element's contained.observation array. The full constructor fills the
 * queue from a ScaleBleData reading and the profile (weight, height, BMI with grading, body
 * composition). The short constructor starts with an empty queue for weight and waist to fill.
 * Fields still null when build runs, such as an unset measure mode, are formatted as they are.
 */
package fr.sybenex.bewellconnect.myscale.data.json;

import android.content.Context;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.dashboard.data.holders.MeasureMode;
import fr.sybenex.bewellconnect.display.DisplayItem;
import fr.sybenex.bewellconnect.myscale.data.holders.BmiGoal;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleBleData;
import fr.sybenex.bewellconnect.myscale.data.logic.ScaleLogic;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.JsonTemplateRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendScaleDataJsonBuilder extends JsonTemplateRecord {

    /**
     * Stays null unless setMeasureMode is called before build.
     */
    @MeasureMode.Values
    private String              measureMode;
    /**
     * Observations in insertion order; build appends them to the payload in that same order.
     */
    private List<DisplayItem>   observations = new ArrayList<>();
    /**
     * Set only by the full constructor, like deviceMac; with the short constructor both are null
     * when build formats them.
     */
    private String              phoneId;
    private String              deviceMac;

    /**
     * The profile supplies both the record id and the height and BMI goal used for the BMI entry.
     */
    public SendScaleDataJsonBuilder(Context context, Date instant, ProfileListResponse profile, ScaleBleData scaleData) {
        super(context, "json_patterns/send_scale.JSON", instant, profile.getId());
        this.deviceMac = scaleData.deviceMac;
        this.phoneId = AppUtils.getDeviceID();
        buildObservationList(scaleData, profile);
    }

    public SendScaleDataJsonBuilder(Context context, Date instant, String profileId) {
        super(context, "json_patterns/send_scale.JSON", instant, profileId);
    }

    /**
     * Skips non-positive values, so a zero reading such as an unmeasured fat percentage is
     * omitted; value must be non-null, since floatValue is called on it. A non-null unit becomes
     * the "bwGrading" field.
     */
    private void addObservation(String key, Number value, String unit) {
        if(value.floatValue() > 0) {
            DisplayItem observation = new DisplayItem(key, value, unit);
            observations.add(observation);
        }
    }

    private void buildObservationList(ScaleBleData scaleBleData, ProfileListResponse profile) {

        // Weight goes through weight(), not addObservation, so it is queued even when zero.
        weight(scaleBleData.bodyWeight);
        addObservation("OBS_HEIGHT", scaleBleData.bodyHeight, null);

        // Uses the profile height, e.g. 70 kg at 175 cm gives 70 / 1.75² ≈ 22.86; a zero height
        // yields 0 and the BMI entry is skipped.
        float bmi = ScaleLogic.getBMIFromWeight(scaleBleData.bodyWeight, profile);
        if (bmi != 0) {
            // The BmiGoal grading string is passed as the unit, which fromObservation writes out
            // as "bwGrading".
            String unit = BmiGoal.gradingOf(profile.getBmiGoal(), bmi).toString();
            addObservation("OBS_BMI", bmi, unit);
        }


        addObservation("OBS_FAT", scaleBleData.fatPercentage, null);
        addObservation("OBS_BONE", scaleBleData.boneWeight, null);
        addObservation("OBS_MUSCLE", scaleBleData.muscle, null);
        addObservation("OBS_VISCERAL_FAT", scaleBleData.visceraFatPercentage, null);
        addObservation("OBS_WATER", scaleBleData.waterPercentage, null);
        addObservation("OBS_CALORIE_24", scaleBleData.kCalories, null);
    }

    /**
     * Assembles the text by concatenation, e.g.
     * {"name":{"coding":[{"display":"OBS_WEIGHT"}]},"valueQuantity":[{"value":72.5}]}; key and
     * unit are inserted without escaping, so they must not contain quotes or backslashes or
     * parsing throws JSONException.
     */
    private JSONObject fromObservation(DisplayItem observation) throws JSONException {
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"name\":{");
        sb.append("\"coding\":");
        sb.append("[");
        sb.append("{\"display\":\"");
        sb.append(observation.key);
        sb.append("\"}]},\"valueQuantity\":[{\"value\":");
        sb.append(observation.value);
        sb.append("}]");
        if(observation.unit != null) {
            sb.append(",\"bwGrading\":\"");
            sb.append(observation.unit);
            sb.append("\"");
        }
        sb.append('}');
        return new JSONObject(sb.toString());
    }

    @Override
    public JSONArray build() {
        // Argument order must match the template's placeholders: instant, phoneId, measureMode,
        // reference, deviceMac.
        String template = String.format(jsonTemplate, instant, phoneId, measureMode, reference, deviceMac);
        try {
            JSONArray array = new JSONArray(template);
            // Requires the template's first element to hold contained.observation; entries are
            // appended to that array in place, so the returned array includes them.
            JSONArray dataArray = array.getJSONObject(0).getJSONObject("contained").getJSONArray("observation");
            for(DisplayItem observation :observations) {
                dataArray.put(fromObservation(observation));
            }
            return array;
        } catch (JSONException e) {
            Logs.e(e);
        }
        return null;
    }

    public SendScaleDataJsonBuilder setMeasureMode(@MeasureMode.Values String measureMode) {
        this.measureMode = measureMode;
        return this;
    }


    /**
     * Only a null waist is skipped; zero or negative values are queued, unlike the positive filter
     * in addObservation.
     */
    public SendScaleDataJsonBuilder waist(Float waist) {
        if(waist != null) {
            DisplayItem observation = new DisplayItem("OBS_WAIST", waist);
            observations.add(observation);
        }
        return this;
    }

    /**
     * Queues unconditionally, so calling it twice (or after the full constructor) yields two
     * OBS_WEIGHT entries.
     */
    public SendScaleDataJsonBuilder weight(double weight) {
        DisplayItem observation = new DisplayItem("OBS_WEIGHT", Double.valueOf(weight), null);
        observations.add(observation);
        return this;
    }

    public SendScaleDataJsonBuilder weight(float weight) {
        // Widening a float to double can emit extra digits from float rounding rather than the
        // short decimal shown on the scale.
        return weight(Float.valueOf(weight).doubleValue());
    }


}

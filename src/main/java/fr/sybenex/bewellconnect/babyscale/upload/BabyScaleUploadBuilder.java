/*
 * Turns one baby-scale reading, plus optional feeding data and free-text notes, into the JSON
 * array uploaded for a profile. The constructor converts positive weight, height and
 * head-circumference values into DisplayItem observations and stores the feeding info, notes and
 * device identifiers. setMeasureMode can be chained before build(). build() formats the JSON
 * template named in the super call and parses it, then appends each observation under the first
 * element's contained.observation array. It adds at most one entry to
 * contained.babyScaleDetailsList, chosen by whether feeding info and notes are present, and parses
 * the template afresh on every call, so repeated calls give the same output.
 */
package fr.sybenex.bewellconnect.babyscale.upload;

import android.content.Context;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.JsonTemplateRecord;
import fr.sybenex.bewellconnect.dashboard.data.holders.MeasureMode;
import fr.sybenex.bewellconnect.display.DisplayItem;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleData;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FeedingInfo;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyScaleUploadBuilder extends JsonTemplateRecord {
    private static final String TAG = "a";

    /**
     * Key of the object inside the template's first array element that holds both the observation
     * array and the details list; build() expects both arrays to exist there already and otherwise
     * falls into its JSONException path.
     */
    private static final String CONTAINED = "contained";
    private static final String BABYSCALE_DETAILS_LIST = "babyScaleDetailsList";
    /**
     * Filled only by the constructor and read by build() without being cleared; the order of the
     * three checks in addMeasurements sets the order of observations in the output.
     */
    private List<DisplayItem> observations = new ArrayList<>();

    private String deviceMac;
    private FeedingInfo feeding;
    /**
     * Null until setMeasureMode is called; build() reads it once as the third format argument, so
     * it has to be set before build() to reach the output.
     */
    @MeasureMode.Values
    private String measureMode;
    private List<String> additionalInformation;
    private String deviceId;

    /**
     * profile and data must be non-null because their getters are called directly; feedingInfo may
     * be null, which build() treats as no feeding entry.
     */
    public BabyScaleUploadBuilder(Context context, Date date, ProfileListResponse profile, BabyScaleData data, FeedingInfo feedingInfo, List<String> additionalInformation) {
        super(context, "json_patterns/send_babyscale.JSON", date, profile.getId());
        addMeasurements(data);
        deviceMac = data.getDeviceMac();
        this.feeding = feedingInfo;
        this.additionalInformation = additionalInformation;
        this.deviceId = AppUtils.getDeviceID();
    }

    /**
     * Returns this so the call can be chained between the constructor and build().
     */
    public BabyScaleUploadBuilder setMeasureMode(@MeasureMode.Values String measureMode) {
        this.measureMode = measureMode;
        return this;
    }

    /**
     * {"additionalInformation":[...]}
     *
     * @return {@code JSONObject}
     * @throws JSONException
     */
    private JSONObject buildAdditionalInformation() throws JSONException {
        // The list is inserted as a JSON array of strings, e.g. ["a","b"], and parsed back by
        // JSONObject.
        String ai = "{\"additionalInformation\":" + new JSONArray(additionalInformation).toString() + "}";
        return new JSONObject(ai);
    }

    /**
     * A measurement is sent only when its raw value is positive; the value is read in the user's
     * selected unit, passed through setFromSelectedUnit, and getValue() is what gets uploaded. For
     * example a head circumference of 0 adds nothing while weight and height still appear.
     */
    private void addMeasurements(BabyScaleData data) {
        if (data.getBodyWeight() > 0) {
            UnitValue unitValue = Units.weight();
            unitValue.setFromSelectedUnit(data.getBodyWeight());
            addObservation("OBS_WEIGHT", unitValue.getValue(), null);
        }
        if (data.getBodyHeight() > 0) {
            UnitValue unitValue = Units.length();
            unitValue.setFromSelectedUnit(data.getBodyHeight());
            addObservation("OBS_HEIGHT", unitValue.getValue(), null);
        }
        if (data.getHeadCirc() > 0) {
            UnitValue unitValue = Units.length();
            unitValue.setFromSelectedUnit(data.getHeadCirc());
            addObservation("OBS_HEADCIRC", unitValue.getValue(), null);
        }
    }

    private void addObservation(String key, Number value, String unit) {
        // Second guard applied after unit conversion, so a converted value that is zero or
        // negative is dropped too; every call from addMeasurements passes a null unit.
        if (value.floatValue() > 0) {
            DisplayItem item = new DisplayItem(key, value, unit);
            observations.add(item);
        }
    }

    /**
     * {"feedingDetails":{"leftBreastFeedingDuration":...,"rightBreastFeedingDuration":...,"bottlePowderMilkQuantity":...,"bottleBreastMilkQuantity":...}}
     *
     * @return {@code JSONObject}
     */
    private JSONObject buildFeedingDetails() throws JSONException {
        // Calculate seconds for left feeding side
        long leftSideFeedingSeconds = feeding.getLeftSideFeedingSeconds();

        // Calculate seconds for right feeding side
        long rightSideFeedingSeconds = feeding.getRightSideFeedingSeconds();

        double powderMilkQuantity = feeding.getPowderMilkQuantity();

        double breastMilkQuantity = feeding.getBreastMilkQuantity();

        // With 300 s left, 240 s right, 90.0 powder and 0.0 breast milk this gives
        // {"feedingDetails":{"leftBreastFeedingDuration":300,"rightBreastFeedingDuration":240,"bottlePowderMilkQuantity":90.0,"bottleBreastMilkQuantity":0.0}};
        // the longs print without a decimal point, the doubles with one.
        String fd = "{\"feedingDetails\":{\"leftBreastFeedingDuration\":" + leftSideFeedingSeconds + ",\"rightBreastFeedingDuration\":" + rightSideFeedingSeconds + ",\"bottlePowderMilkQuantity\":" + powderMilkQuantity + ",\"bottleBreastMilkQuantity\":" + breastMilkQuantity + "}}";

        return new JSONObject(fd);
    }

    private JSONObject buildFeedingWithInfo() throws JSONException {
        // Calculate seconds for left feeding side
        long leftSideFeedingSeconds = feeding.getLeftSideFeedingSeconds();

        // Calculate seconds for right feeding side
        long rightSideFeedingSeconds = feeding.getRightSideFeedingSeconds();

        double powderMilkQuantity = feeding.getPowderMilkQuantity();

        double breastMilkQuantity = feeding.getBreastMilkQuantity();

        // Same feedingDetails object as buildFeedingDetails, with the notes array as a sibling key
        // in the same object, so both reach the details list as a single entry.
        String fd = "{\"feedingDetails\":{\"leftBreastFeedingDuration\":" + leftSideFeedingSeconds + ",\"rightBreastFeedingDuration\":" + rightSideFeedingSeconds + ",\"bottlePowderMilkQuantity\":" + powderMilkQuantity + ",\"bottleBreastMilkQuantity\":" + breastMilkQuantity + "},"
                + "\"additionalInformation\":" + new JSONArray(additionalInformation).toString() + "}";

        return new JSONObject(fd);
    }

    /**
     * {"name":{"coding":[{"display":...}]},"valueQuantity":[{"value":...}]}
     */
    private JSONObject fromObservation(DisplayItem displayItem) throws JSONException {
        // The text is built by hand and then parsed, so the key is placed between quotes as it
        // stands and must not need JSON escaping; OBS_WEIGHT with 3.5 gives
        // {"name":{"coding":[{"display":"OBS_WEIGHT"}]},"valueQuantity":[{"value":3.5}]}.
        StringBuilder json = new StringBuilder();
        json.append("{");
        json.append("\"name\":{\"coding\":[{\"display\":\"");
        json.append(displayItem.key);
        json.append("\"}]}");
        json.append(",");

        json.append("\"valueQuantity\":[{\"value\":");
        json.append(displayItem.value);
        json.append("}]");

        if (displayItem.unit != null) {
            json.append(",");
            json.append("\"bwGrading\":\"");
            json.append(displayItem.unit);
            json.append("\"");
            json.append("}");
        }

        json.append('}');
        return new JSONObject(json.toString());
    }

    @Override
    public JSONArray build() {
        // The template's format placeholders must take the arguments in this order: instant,
        // deviceId, measureMode, reference, deviceMac.
        String json = String.format(jsonTemplate, instant, deviceId, measureMode, reference, deviceMac);

        try {
            JSONArray jsonArray = new JSONArray(json);

            JSONArray feedingDetails;

            // Only the first element of the parsed array is edited.
            JSONArray observation = jsonArray.getJSONObject(0)
                    .getJSONObject(CONTAINED)
                    .getJSONArray("observation");

            for (DisplayItem holder : observations) {
                observation.put(fromObservation(holder));
            }

            // Exactly one branch runs: feeding and notes give one combined entry, feeding alone
            // gives the feeding details, notes alone give the notes, and with neither the details
            // list stays as it is in the template.
            if (feeding != null && !ListUtils.isEmpty(additionalInformation)) {
                feedingDetails = jsonArray.getJSONObject(0)
                        .getJSONObject(CONTAINED)
                        .getJSONArray(BABYSCALE_DETAILS_LIST);

                feedingDetails.put(buildFeedingWithInfo());
            } else if (feeding != null) {
                feedingDetails = jsonArray.getJSONObject(0)
                        .getJSONObject(CONTAINED)
                        .getJSONArray(BABYSCALE_DETAILS_LIST);

                feedingDetails.put(buildFeedingDetails());
            } else if (!ListUtils.isEmpty(additionalInformation)) {
                feedingDetails = jsonArray.getJSONObject(0)
                        .getJSONObject(CONTAINED)
                        .getJSONArray(BABYSCALE_DETAILS_LIST);

                feedingDetails.put(buildAdditionalInformation());
            }
            return jsonArray;
        } catch (JSONException e) {
            Logs.e(e);
            Logs.e(TAG, "build()", e);
        }

        // Any JSON error, including a key missing from the template, is logged and turns into this
        // null result, so callers have to handle null.
        return null;
    }
}

/*
 * Builds one observation JSON object by formatting the inherited jsonTemplate with a display code,
 * then attaching an optional "applies" date pair and an optional "valueQuantity" array. Values
 * build up across addValues calls until clearValues drops them, and setApplies replaces the time
 * window, so one builder can be reused between buildJson calls. buildJson is the method that
 * produces output here, while the overridden build returns null. Failures inside the JSON steps
 * are logged and give null rather than throwing.
 */
package fr.sybenex.bewellconnect.myscale.data.json;

import android.content.Context;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.mycoach.data.holders.Duration;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.util2.JsonTemplateRecord;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObservationJsonBuilder extends JsonTemplateRecord {

    /**
     * The constant name and its string can differ: OBS_CALORIES carries "OBS_CALORIES_ACTIVITY",
     * and that string is what reaches the JSON.
     */
    public static final  String OBS_SLEEP_QUALITY  = "OBS_SLEEP_QUALITY";
    public static final  String OBS_CALORIES       = "OBS_CALORIES_ACTIVITY";
    public static final  String OBS_DISTANCE       = "OBS_DISTANCE";
    public static final  String OBS_DAILY_STEPS    = "OBS_DAILY_STEPS";
    public static final  String OBS_NO_STEPS       = "OBS_NO_STEPS";
    public static final  String OBS_HR             = "OBS_HR";

    /**
     * Display code substituted into the template's format placeholder in buildJson.
     */
    private String     diplay;
    private Date       start;
    /**
     * Window length in milliseconds; createApplies emits the date pair only when this is positive.
     */
    private long       durationMillis;
    /**
     * Created on the first non-empty addValues; null, as after clearValues, means no valueQuantity
     * is written.
     */
    private List<Float> values;

    /**
     * A null start leaves "applies" out of the output until setApplies supplies one.
     */
    public ObservationJsonBuilder(Context context, @Display String display, Date start, long durationMillis) {
        super(context, "json_patterns/coach_observation.json", null, null);

        this.start = start;
        this.durationMillis = durationMillis;
        this.diplay = display;
    }

    /**
     * Appends each value in call order; null or empty varargs do nothing and leave an absent list
     * absent.
     */
    public ObservationJsonBuilder addValues(float... values) {
        if (values == null || values.length == 0) {
            return this;
        }
        if (this.values == null) {
            this.values = new ArrayList<>();
        }
        for (int i = 0; i < values.length; i++) {
            this.values.add(values[i]);
        }
        return this;
    }

    /**
     * Widens each int to Float, so addValues(72, 80) stores [72.0, 80.0] in the same list the
     * float overload fills.
     */
    public ObservationJsonBuilder addValues(int... values) {
        if (values == null || values.length == 0) {
            return this;
        }
        if (this.values == null) {
            this.values = new ArrayList<>();
        }
        for (int i = 0; i < values.length; i++) {
            this.values.add(Float.valueOf(values[i]));
        }
        return this;
    }

    /**
     * Returns null for this type; callers needing the observation must use buildJson.
     */
    @Override
    public JSONArray build() {
        return null;
    }

    public JSONObject buildJson() {
        // Runs outside the try, so a format error from the template propagates instead of being
        // logged.
        String template = String.format(jsonTemplate, diplay);
        try {
            JSONObject observation = new JSONObject(template);
            if (start != null) {
                // When createApplies returns null, org.json's put with a null value removes the
                // key, so no "applies" appears.
                observation.put("applies", createApplies(start, durationMillis));
            }
            if (!ListUtils.isEmpty(values)) {
                observation.put("valueQuantity", createValueQuantity());
            }
            return observation;
        } catch (Exception e) {
            Logs.e(e);
        }
        return null;
    }

    public ObservationJsonBuilder clearValues() {
        this.values = null;
        return this;
    }

    /**
     * Produces [formatted start, formatted end], with the end taken from Duration.getEndDate; a
     * non-positive duration is only logged and yields null.
     */
    public JSONArray createApplies(Date start, long durationMillis) {
        try {
            if (durationMillis > 0) {
                JSONArray array = new JSONArray();
                array.put(DateUtils2.formatDate(start));
                array.put(DateUtils2.formatDate(Duration.getEndDate(start, durationMillis)));
                return array;
            } else {
                Logs.d("coach_syncing", "createApplies: " + start.toString() + ",   durationMillis=" + durationMillis);
            }
        } catch (Exception e) {
            Logs.e(e);
        }

        return null;
    }

    /**
     * Wraps each value in its own object, e.g. values [70.5, 71.0] become
     * [{"value":70.5},{"value":71.0}]; a null list raises inside the try, which is logged and
     * returns null.
     */
    public JSONArray createValueQuantity() {
        try {
            JSONArray array = new JSONArray();
            for (Float value : values) {
                JSONObject object = new JSONObject();
                object.put("value", value);
                array.put(object);
            }
            return array;

        } catch (Exception e) {
            Logs.e(e);
        }
        return null;
    }

    /**
     * Only stores the window; it takes effect at the next buildJson.
     */
    public ObservationJsonBuilder setApplies(Date start, long durationMillis) {
        this.start = start;
        this.durationMillis = durationMillis;
        return this;
    }

    /**
     * Marker annotation for the display parameter; it declares no members.
     */
    public @interface Display {

    }
}

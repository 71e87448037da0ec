/*
 * Builds the JSON payload that sends one glucose reading. Callers set fields through chained
 * setters, and build then fills the asset template named in the constructor with String.format and
 * parses the result into a JSONArray. Medication favourites and additional infos go into a nested
 * details block taken from a second template. medicine and additionalInfos must be set before
 * build, since both are read without a null check.
 */
package fr.sybenex.bewellconnect.mygluco.data.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.util2.AssetJsonUtils;
import fr.sybenex.bewellconnect.util2.JsonTemplateRecord;
import fr.sybenex.bewellconnect.dashboard.data.holders.MeasureMode;
import fr.sybenex.bewellconnect.mygluco.data.holders.Medicine;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendGlucoseRequest extends JsonTemplateRecord {

    private double glucoseValue;
    private Medicine medicine;
    private String remark;
    private String tag;
    private String notes;
    private String deviceName;
    private String deviceMac;
    private String source;
    private long timestamp;
    @MeasureMode.Values
    private String measureMode;
    private List<String> additionalInfos;
    /**
     * Kept so build can read the details template asset.
     */
    private Context appContext;

    /**
     * The Date goes to the superclass; the timestamp written into the JSON is the separate long
     * set by setTimestamp.
     */
    public SendGlucoseRequest(Context context, Date timestamp, String patientId) {
        super(context, "json_patterns/send_glucose.json", timestamp, patientId);
        appContext = context;
    }

    public SendGlucoseRequest setGlucoseValue(double glucoseValue) {
        this.glucoseValue = glucoseValue;
        return this;
    }

    public SendGlucoseRequest setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public SendGlucoseRequest setMedicine(Medicine medicine) {
        this.medicine = medicine;
        return this;
    }

    public SendGlucoseRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public SendGlucoseRequest setAdditionalInfos(List<String> additionalInfos) {
        this.additionalInfos = additionalInfos;
        return this;
    }

    public String serializeMedicine() {
        Gson gson = new Gson();
        String medicals = gson.toJson(medicine);
        return medicals;
    }

    public SendGlucoseRequest setSource(String source) {
        this.source = source;
        return this;
    }

    @Override
    public JSONArray build() {

        String detailsString = null;

        // The medicine is serialized only when it has at least one insulin or pill favourite.
        if (medicine.getInsulineFavorites().size() > 0
                || medicine.getPillsFavorites().size() > 0) {
            detailsString = serializeMedicine();
        }

        // If only additionalInfos is non-empty, detailsString is still null here, and %s renders
        // it as the text "null". The list is rendered as a JSON array, for example ["Snack","Tired"].
        if (additionalInfos.size() > 0
                || detailsString != null) {
            // The details template takes two %s arguments: the medicine JSON and the
            // additional-infos array.
            String detailsPatternList = AssetJsonUtils.readJsonStringFromAssets(appContext, "json_patterns/glucose_detailslist.json");
            detailsString = String.format(detailsPatternList, detailsString, new Gson().toJson(additionalInfos));
        } else {
            // With no favourites and no infos, the details slot is filled with an empty string.
            detailsString = "";
        }

        // For example, 105.0 gives "105.0"; any comma is turned into a dot so the number stays
        // valid JSON.
        String glucoString = String.valueOf(glucoseValue).replace(',', '.');
        // The arguments fill the template's placeholders by position, so their order must match
        // it. Only notes, remark and tag are escaped, and an unset field formats as the text null.
        String jsonString = String.format(jsonTemplate, timestamp, deviceName, measureMode, reference, source, escapeJson(notes), glucoString, escapeJson(remark), escapeJson(tag), deviceMac, detailsString);

        try {
            return new JSONArray(jsonString);
        } catch (JSONException e) {
            Logs.e(e);
            return null;
        }
    }

    /**
     * Escapes a value for use inside a JSON string the template already quotes: JSONObject.quote
     * adds quotes and escapes, and the outer pair is cut off, so He said "hi" becomes He said
     * \"hi\". A null value stays null.
     */
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    public SendGlucoseRequest setNotes(String notes) {
        this.notes = notes;
        return this;
    }

    public SendGlucoseRequest setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public SendGlucoseRequest setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public SendGlucoseRequest setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
        return this;
    }

    public SendGlucoseRequest setMeasureMode(@MeasureMode.Values String measureMode) {
        this.measureMode = measureMode;
        return this;
    }
}

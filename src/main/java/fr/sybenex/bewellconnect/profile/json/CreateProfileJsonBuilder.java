/*
 * Builds the JSON body for a profile by filling a text template loaded from assets with
 * String.format. Chained setters fill fields, and build serializes the lists and map with Gson and
 * the measurements with JsonFieldFormatter. Free-text fields are escaped, the result is parsed
 * into a JSONObject, and an "id" is added when a profile id is set. Any field never set is
 * formatted as the text null. A template that fails to parse after filling is logged, and build
 * returns null.
 */
package fr.sybenex.bewellconnect.profile.json;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.profile.data.holders.Gender;
import fr.sybenex.bewellconnect.profile.data.holders.Measurement;
import fr.sybenex.bewellconnect.profile.data.holders.MedicalHistoryInfo;
import fr.sybenex.bewellconnect.profile.data.holders.Morphology;
import fr.sybenex.bewellconnect.util2.AssetJsonUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.util2.JsonPatternHolder;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateProfileJsonBuilder extends JsonPatternHolder {

    String jsonTemplate;
    String gender;
    String morphology;
    String address;
    String email;
    String phone;
    String note;
    String birthDate;
    String comment;
    String profileId;
    List<MedicalHistoryInfo> medicalHistory;
    List<Measurement> measurements;
    HashMap<String, Float> values;

    public CreateProfileJsonBuilder(Context context) {
        super("json_patterns/create_profile.json");
        // The template is read once here. Every build formats against it with positional
        // placeholders.
        jsonTemplate = AssetJsonUtils.readJsonStringFromAssets(context, path);
    }

    public CreateProfileJsonBuilder setGender(Gender gender) {
        // Dereferences gender, so it must not be null.
        this.gender = gender.genderStr;
        return this;
    }

    public CreateProfileJsonBuilder setMorphology(Morphology morphology) {
        // A null morphology leaves any earlier value in place.
        if (morphology != null) {
            this.morphology = morphology.getMorphologyStr();
        }
        return this;
    }

    public CreateProfileJsonBuilder setEmail(String email) {
        this.email = email;
        return this;
    }

    public CreateProfileJsonBuilder setBirthDate(Date date) {
        // Stored as formatted text. The date is not escaped when placed into the template.
        this.birthDate = DateUtils2.formatDate(date);
        return this;
    }

    public CreateProfileJsonBuilder setMeasurements(List<Measurement> measurements) {
        this.measurements = measurements;
        return this;
    }

    public CreateProfileJsonBuilder setValues(HashMap<String, Float> values) {
        this.values = values;
        return this;
    }


    public JSONObject build() {
        String medicalHistoryStr = null;

        if (medicalHistory != null) {
            medicalHistoryStr = new Gson().toJson(medicalHistory);
        }
        String valuesStr = null;

        if (values != null) {
            valuesStr = new Gson().toJson(values);
        }

        // Arguments must match the template's placeholder order: birth date, gender, morphology,
        // address, email, phone, note, comment, medical history, measurements, values. Only
        // address, email, phone, note and comment are escaped. Null arguments are printed as null.
        String jsonStr = String.format(jsonTemplate, birthDate, gender, morphology, escapeJson(address), escapeJson(email), escapeJson(phone), escapeJson(note), escapeJson(comment), medicalHistoryStr, JsonFieldFormatter.formatMeasurements(measurements), valuesStr);

        try {
            JSONObject profile = new JSONObject(jsonStr);
            // The id is added only when a non-empty profile id was set, so a build without one has
            // no "id" key.
            if (!TextUtils.isEmpty(profileId)) {
                profile.put("id", profileId);
            }
            return profile;
        } catch (JSONException e) {
            // After logging, build returns null, so callers must handle a null body.
            Logs.e(e);
        }
        return null;
    }

    public CreateProfileJsonBuilder setMedicalHistory(List<MedicalHistoryInfo> medicalHistory) {
        // A null list is ignored, keeping any earlier history.
        if (medicalHistory != null) {
            this.medicalHistory = medicalHistory;
        }
        return this;
    }

    public CreateProfileJsonBuilder setAddress(String address) {
        this.address = address;
        return this;
    }

    public CreateProfileJsonBuilder setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public CreateProfileJsonBuilder setProfileId(String profileId) {
        this.profileId = profileId;
        return this;
    }

    public CreateProfileJsonBuilder setComment(String comment) {
        // Null or empty becomes "", so once set the comment is never formatted as null.
        this.comment = TextUtils.isEmpty(comment) ? "" : comment;
        return this;
    }

    public CreateProfileJsonBuilder setNote(String note) {
        this.note = note;
        return this;
    }

    /**
     * Escapes a value for placement inside quotes the template supplies. JSONObject.quote adds the
     * surrounding quotes and they are stripped: He said "hi" becomes He said \"hi\". Null passes
     * through as null.
     */
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }
}

package fr.sybenex.bewellconnect.profile.json;

import com.google.gson.Gson;

import fr.sybenex.bewellconnect.profile.data.holders.Measurement;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns values into the JSON text that goes into a template's placeholders.
 */
public class JsonFieldFormatter {

    /**
     * The measurements as a JSON array of {name, value, toBeDeleted}; a measurement without a value
     * leaves the stored one unchanged. A null list gives an empty array.
     */
    public static String formatMeasurements(List<Measurement> measurements) {
        return new Gson().toJson(measurements != null ? measurements : new ArrayList<Measurement>());
    }
}

/*
 * Abstract base for classes that build a JSONArray from a pattern path; it keeps a Gson instance
 * and maps an asset JSON file onto a given class.
 */
package fr.sybenex.bewellconnect.util2;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONArray;

public abstract class JsonPatternBuilder {

    public String jsonPatternPath;
    public Gson gson;

    public JsonPatternBuilder(String path) {
        this.jsonPatternPath = path;
        gson = new Gson();
    }

    public abstract JSONArray build();

    public <T> T createObjectFromPath(Context context, String path, Class<T> clazz) {
        // The asset is read as a JSON object, turned back into text and then bound to clazz by
        // Gson.
        return gson.fromJson(AssetJsonUtils.readJsonObjectFromAssets(context, path).toString(), clazz);
    }
}

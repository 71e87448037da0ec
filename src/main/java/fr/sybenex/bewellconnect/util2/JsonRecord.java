package fr.sybenex.bewellconnect.util2;

import org.json.JSONArray;

/**
 * A request body built from the JSON template at an assets path.
 */
public abstract class JsonRecord {

    protected String templatePath;

    public JsonRecord(String templatePath) {
        this.templatePath = templatePath;
    }

    /**
     * The body to send; null when the template could not be filled.
     */
    public abstract JSONArray build();
}

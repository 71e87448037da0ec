package fr.sybenex.bewellconnect.util2;

import android.content.Context;

import java.util.Date;

/**
 * Base for records built from a JSON template stored in the assets. The constructor passes the
 * path to JsonRecord, loads the template text, and stores the formatted instant and the reference
 * in protected fields that subclasses can read.
 */
abstract public class JsonTemplateRecord extends JsonRecord {

    protected String instant;
    protected String jsonTemplate;
    protected String reference;

    public JsonTemplateRecord(Context context, String templatePath, Date templateDate, String templateReference) {
        super(templatePath);
        jsonTemplate = AssetJsonUtils.readJsonStringFromAssets(context, templatePath);
        setInstant(templateDate);
        reference = templateReference;
    }

    public String getInstant() {
        return instant;
    }

    public String getReference() {
        return reference;
    }

    /**
     * A null date leaves the previous value, so a record built with a null date keeps a null
     * instant.
     */
    public void setInstant(Date instant) {
        if (instant != null) {
            this.instant = DateUtils2.formatDate(instant);
        }
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}

/*
 * Builds the JSON array that sends one oximetry reading, by filling the send_oxy.json template
 * held by JsonTemplateRecord with values given through chained setters. Callers create it with a
 * context, instant and reference, call the setters, then call build(). A setter that is never
 * called leaves 0 or null among the format arguments.
 */
package fr.sybenex.bewellconnect.myoxy.data.json;

import android.content.Context;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.util2.JsonTemplateRecord;
import fr.sybenex.bewellconnect.dashboard.data.holders.MeasureMode;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class SendOxyDataJsonBuilder extends JsonTemplateRecord {

    private String greadingOxigenLevel;

    private String greadingPulse;

    private String deviceMac;

    @MeasureMode.Values
    private String measureMode;

    private int oxygenLevel;

    private int pulseLevel;

    public SendOxyDataJsonBuilder(final Context context, final Date instant, final String reference) {

        super(context, "json_patterns/send_oxy.json", instant, reference);
    }

    @Override
    public JSONArray build() {

        // The arguments are positional, so their order must match the template's placeholders:
        // instant, mode, reference, pulse and its grading, a literal percent sign, oxygen level
        // and its grading, then the MAC. Passing "%" as an argument lets the template print it
        // without escaping.
        String oxyDataJson = String.format(jsonTemplate,
                instant,
                measureMode,
                reference,
                pulseLevel,
                greadingPulse,
                "%",
                oxygenLevel,
                greadingOxigenLevel,
                deviceMac);

        try {

            return new JSONArray(oxyDataJson);
        } catch (JSONException e) {

            // Formatted text that does not parse as a JSON array is logged and gives null, so
            // callers must handle a null result.
            Logs.e(e);
            return null;
        }
    }

    public SendOxyDataJsonBuilder setDeviceMac(final String deviceMac) {

        this.deviceMac = deviceMac;
        return this;
    }

    public SendOxyDataJsonBuilder setMeasureMode(@MeasureMode.Values String measureMode) {

        this.measureMode = measureMode;
        return this;
    }

    public SendOxyDataJsonBuilder setOxygenLevel(final int oxygenLevel) {

        this.oxygenLevel = oxygenLevel;
        return this;
    }

    public SendOxyDataJsonBuilder setOxygenLevelGreading(final String oxygenLevelGreading) {

        this.greadingOxigenLevel = oxygenLevelGreading;
        return this;
    }

    public SendOxyDataJsonBuilder setPulseGrading(final String pulseGreading) {

        this.greadingPulse = pulseGreading;
        return this;
    }

    public SendOxyDataJsonBuilder setPulseLevel(final int pulseLevel) {

        this.pulseLevel = pulseLevel;
        return this;
    }
}

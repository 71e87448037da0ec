/*
 * Gson-mapped pair of strings, a moment and its timeline, read from the JSON keys "moment" and
 * "timeline". It can be built empty for field binding or with both values.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MomentsOfDayTimeline {

    @SerializedName("moment")
    @Expose
    private String moment;
    @SerializedName("timeline")
    @Expose
    private String timeline;

    public MomentsOfDayTimeline() {
        // empty
    }

    public MomentsOfDayTimeline(String moment, String timeline) {
        this.moment = moment;
        this.timeline = timeline;
    }

    public String getMoment() {
        return moment;
    }

    public String getTimeline() {
        return timeline;
    }

    public void setMoment(String moment) {
        this.moment = moment;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }
}

/*
 * Gson-mapped plan for one kind of day: the named moments with their times, and the English
 * weekday names the plan applies to. Both lists start empty rather than null.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DayPlan {

    @Expose
    @SerializedName("momentsOfDayTimeline")
    private List<MomentsOfDayTimeline> momentsOfDayTimeline = new ArrayList<>();
    /**
     * Weekday names as written by DayPlanning, such as "Monday", which DayPlanning matches by
     * exact string.
     */
    @Expose
    @SerializedName("daysToApply")
    private List<String> daysToApply = new ArrayList<>();

    public List<String> getDaysToApply() {
        return daysToApply;
    }

    public List<MomentsOfDayTimeline> getMomentsOfDayTimeline() {
        return momentsOfDayTimeline;
    }

    public void setDaysToApply(List<String> daysToApply) {
        this.daysToApply = daysToApply;
    }

    public void setMomentsOfDayTimeline(List<MomentsOfDayTimeline> momentsOfDayTimeline) {
        this.momentsOfDayTimeline = momentsOfDayTimeline;
    }
}
